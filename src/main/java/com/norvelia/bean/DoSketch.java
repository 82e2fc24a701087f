/*
 * Serializable summary row for one item in a workflow list: title, instance and workflow ids, task
 * and process fields, state, status and the previous actor. type is meant to hold one of the three
 * TYPE_ constants and preAcotorType one of the four PREACOTORTYPE constants, but both setters
 * accept any int. Every accessor only stores or returns its own field.
 */
package com.norvelia.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing fields changes the computed value and
 * instances serialized earlier no longer load.
 */
public class DoSketch implements Serializable {
	public static final int TYPE_INCOMING=0;
	public static final int TYPE_OUTGOING=1;
	public static final int TYPE_ACTIVITY=2;
	/**
	 * All fields are private, so unlike Comment or Document, other classes reach them only through
	 * the accessors.
	 */
	private String title;
	private String shouwenshijian;
	private String zhusong;
	private String commingUnit;
	private String classify;
	private String instanceGUID;
	private String state;
	private String astUpdateDate;
	/**
	 * An object whose type was never set reads 0 here, which equals TYPE_INCOMING.
	 */
	private int type;
	private int preAcotorType;
	private String preAcotor;
	/**
	 * status and state are separate String fields, each with its own getter and setter.
	 */
	private String status;
	private String workflowGUID;
	private String deleteReason;
	
	/**
	 * Values 0 to 3 for preAcotorType. Its default of 0 matches PREACOTORTYPE, so an instance
	 * never given a type already equals that constant.
	 */
	public static final int PREACOTORTYPE=0;
	public static final int PREACOTORTYPE1=1;
	public static final int PREACOTORTYPE2=2;
	public static final int PREACOTORTYPE3=3;
	/**
	 * The task fields and process fields below are separate strings, none derived from another, so
	 * each one must be filled on its own.
	 */
	private String taskDefinitionKey;
	private String taskAssignee;
	private String taskID;
	
	private String taskAssigneeId;
	
	private String processDefinitionKey;	
	/**
	 * documentTitle and title are separate fields with their own accessors, so setting one leaves
	 * the other unchanged.
	 */
	private String documentTitle;
	private String businessIds;
	private String processSerialNumber;
	private String processDefinitionId;
	
	private String taskName;
	
	
	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}
	public String getDeleteReason() {
		return deleteReason;
	}
	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}
	public void setTaskDefinitionKey(String taskDefinitionKey) {
		this.taskDefinitionKey = taskDefinitionKey;
	}
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public String getTaskAssignee() {
		return taskAssignee;
	}
	public void setTaskAssignee(String taskAssignee) {
		this.taskAssignee = taskAssignee;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskAssigneeId() {
		return taskAssigneeId;
	}
	public void setTaskAssigneeId(String taskAssigneeId) {
		this.taskAssigneeId = taskAssigneeId;
	}
	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}
	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}
	public String getDocumentTitle() {
		return documentTitle;
	}
	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}
	public String getBusinessIds() {
		return businessIds;
	}
	public void setBusinessIds(String businessIds) {
		this.businessIds = businessIds;
	}
	public String getProcessSerialNumber() {
		return processSerialNumber;
	}
	public void setProcessSerialNumber(String processSerialNumber) {
		this.processSerialNumber = processSerialNumber;
	}
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	public String getTitle() {
		return title;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getShouwenshijian() {
		return shouwenshijian;
	}
	public void setShouwenshijian(String shouwenshijian) {
		this.shouwenshijian = shouwenshijian;
	}
	public int getPreAcotorType() {
		return preAcotorType;
	}
	public void setPreAcotorType(int preAcotorType) {
		this.preAcotorType = preAcotorType;
	}
	public String getZhusong() {
		return zhusong;
	}
	public void setZhusong(String zhusong) {
		this.zhusong = zhusong;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAstUpdateDate() {
		return astUpdateDate;
	}
	public void setAstUpdateDate(String astUpdateDate) {
		this.astUpdateDate = astUpdateDate;
	}
	public String getCommingUnit() {
		return commingUnit;
	}
	public void setCommingUnit(String commingUnit) {
		this.commingUnit = commingUnit;
	}
	public String getWorkflowGUID() {
		return workflowGUID;
	}
	public void setWorkflowGUID(String workflowGUID) {
		this.workflowGUID = workflowGUID;
	}
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
	public String getPreAcotor() {
		return preAcotor;
	}
	public void setPreAcotor(String preAcotor) {
		this.preAcotor = preAcotor;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getInstanceGUID() {
		return instanceGUID;
	}
	public void setInstanceGUID(String instanceGUID) {
		this.instanceGUID = instanceGUID;
	}

}
