/*
 * Groups the Comment entries for one workflow instance under one comment name, with a single edit
 * flag for the whole group.
 */
package com.norvelia.bean;

import java.util.ArrayList;
import java.util.List;

public class Comments {

	String instanceGUID;
	String workflowGUID;
	String commentGUID;
	String commentName;
	boolean isEdit;
	/**
	 * Starts as an empty list, so getComments never returns null unless setComments has been given
	 * null.
	 */
	List<Comment> comments=new ArrayList<Comment>();
	public String getInstanceGUID() {
		return instanceGUID;
	}
	public void setInstanceGUID(String instanceGUID) {
		this.instanceGUID = instanceGUID;
	}
	public String getWorkflowGUID() {
		return workflowGUID;
	}
	public void setWorkflowGUID(String workflowGUID) {
		this.workflowGUID = workflowGUID;
	}
	public String getCommentGUID() {
		return commentGUID;
	}
	public void setCommentGUID(String commentGUID) {
		this.commentGUID = commentGUID;
	}
	public String getCommentName() {
		return commentName;
	}
	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}
	public boolean isEdit() {
		return isEdit;
	}
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public List<Comment> getComments() {
		return comments;
	}
	/**
	 * Replaces the list reference, so later changes the caller makes to its own list also show up
	 * here.
	 */
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	
}
