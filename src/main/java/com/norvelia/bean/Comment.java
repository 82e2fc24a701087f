/*
 * Serializable record for one comment or opinion in a workflow, with two sets of fields: short
 * display fields ending in _comment, and process fields such as tenant, task, department, agent
 * and signature ids. Every accessor only reads or writes its own field with no conversion, so
 * values keep whatever format the caller supplies. The edit flag and maxLine describe how the
 * entry is handled or shown rather than its content.
 */
package com.norvelia.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed value and instances
 * serialized earlier fail to load. Every field is a String, int or boolean, so all of them
 * serialize.
 */
public class Comment implements Serializable{
	/**
	 * Package-private like every field here, so other classes in this package can read the fields
	 * without the accessors.
	 */
	boolean edit;
	/**
	 * id_comment and id are separate fields with separate accessors, so setting one leaves the
	 * other unchanged.
	 */
	String 	id_comment;
	String icon_comment;
	String name_comment;
	String time_comment;
	String text_comment;
	String user_name_comment;
	String userId;
	
	/**
	 * isDepartmentOpinion and isAgent hold text, not booleans.
	 */
	String isDepartmentOpinion;
	String id;
	String tenantId;
	String processSerialNumber;
	String opinionType;
	String isAgent;
	String agentUserId;
	String agentUserDeptId;
	String agentUserName;
	String departmentName;
	String agentUserDeptName;
	String departmentId;
	String taskId;
	String signatureName;
	String saveDate;
	/**
	 * processInstanceId and instanceGUID are independent, and neither accessor derives one from
	 * the other.
	 */
	String processInstanceId;
	String instanceGUID;
	/**
	 * step is an int here, while Document keeps its step as a String.
	 */
	int step;
	String commentDate;
	String commentContent;
	String commentPerson;
	String rowGUID;
	/**
	 * Starts at 3 for every new instance and changes only through setMaxLine.
	 */
	int maxLine=3;
	
	
	public String getAgentUserDeptId() {
		return agentUserDeptId;
	}

	public void setAgentUserDeptId(String agentUserDeptId) {
		this.agentUserDeptId = agentUserDeptId;
	}

	public String getAgentUserDeptName() {
		return agentUserDeptName;
	}

	public void setAgentUserDeptName(String agentUserDeptName) {
		this.agentUserDeptName = agentUserDeptName;
	}

	public String getAgentUserId() {
		return agentUserId;
	}

	public void setAgentUserId(String agentUserId) {
		this.agentUserId = agentUserId;
	}

	public String getAgentUserName() {
		return agentUserName;
	}

	public void setAgentUserName(String agentUserName) {
		this.agentUserName = agentUserName;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsAgent() {
		return isAgent;
	}

	public void setIsAgent(String isAgent) {
		this.isAgent = isAgent;
	}

	public String getIsDepartmentOpinion() {
		return isDepartmentOpinion;
	}

	public void setIsDepartmentOpinion(String isDepartmentOpinion) {
		this.isDepartmentOpinion = isDepartmentOpinion;
	}

	public String getOpinionType() {
		return opinionType;
	}

	public void setOpinionType(String opinionType) {
		this.opinionType = opinionType;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessSerialNumber() {
		return processSerialNumber;
	}

	public void setProcessSerialNumber(String processSerialNumber) {
		this.processSerialNumber = processSerialNumber;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public String getSignatureName() {
		return signatureName;
	}

	public void setSignatureName(String signatureName) {
		this.signatureName = signatureName;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getId_comment() {
		return id_comment;
	}

	public void setId_comment(String id_comment) {
		this.id_comment = id_comment;
	}

	public String getIcon_comment() {
		return icon_comment;
	}

	public void setIcon_comment(String icon_comment) {
		this.icon_comment = icon_comment;
	}

	public String getName_comment() {
		return name_comment;
	}

	public void setName_comment(String name_comment) {
		this.name_comment = name_comment;
	}

	public String getTime_comment() {
		return time_comment;
	}

	public void setTime_comment(String time_comment) {
		this.time_comment = time_comment;
	}

	public String getText_comment() {
		return text_comment;
	}

	public void setText_comment(String text_comment) {
		this.text_comment = text_comment;
	}

	public String getUser_name_comment() {
		return user_name_comment;
	}

	public void setUser_name_comment(String user_name_comment) {
		this.user_name_comment = user_name_comment;
	}

	public String getInstanceGUID() {
		return instanceGUID;
	}

	public void setInstanceGUID(String instanceGUID) {
		this.instanceGUID = instanceGUID;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentPerson() {
		return commentPerson;
	}

	public void setCommentPerson(String commentPerson) {
		this.commentPerson = commentPerson;
	}

	public String getRowGUID() {
		return rowGUID;
	}

	public void setRowGUID(String rowGUID) {
		this.rowGUID = rowGUID;
	}

	/**
	 * The boolean accessor is named isEdit, so bean-style tools see the property as "edit".
	 */
	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public int getMaxLine() {
		return maxLine;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}
	
}
