/*
 * Lighter comment record with the same edit, instance, step, date, content, person and row id
 * fields as Comment, but it is not Serializable, so it cannot be passed where a Serializable is
 * required.
 */
package com.norvelia.bean;

public class DoComment {
	
	boolean edit;
	String instanceGUID;
	int step;
	String commentDate;
	String commentContent;
	String commentPerson;
	/**
	 * No constructor sets any field, so every instance starts with null strings, step 0 and edit
	 * false.
	 */
	String rowGUID;
	public String getRowGUID() {
		return rowGUID;
	}
	public void setRowGUID(String rowGUID) {
		this.rowGUID = rowGUID;
	}
	public boolean isEdit() {
		return edit;
	}
	public void setEdit(boolean edit) {
		this.edit = edit;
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
	
	
}
