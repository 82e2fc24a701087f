/*
 * Holds one document's row id, file name, upload date, title, step and workflow instance id, all
 * as strings stored and returned unchanged.
 */
package com.norvelia.bean;

public class Document {
	String documentrowGUID;
	String documentFileName;
	String uploadDate;
	String documentTitle;
	/**
	 * step is a String here, unlike the int step in Comment and DoComment, so getStep returns text
	 * rather than a number.
	 */
	String step;
	String workflowinstanceGUID;
	public String getWorkflowinstanceGUID() {
		return workflowinstanceGUID;
	}
	public void setWorkflowinstanceGUID(String workflowinstanceGUID) {
		this.workflowinstanceGUID = workflowinstanceGUID;
	}
	public String getDocumentFileName() {
		return documentFileName;
	}
	public void setDocumentFileName(String documentFileName) {
		this.documentFileName = documentFileName;
	}
	public String getDocumentrowGUID() {
		return documentrowGUID;
	}
	public void setDocumentrowGUID(String documentrowGUID) {
		this.documentrowGUID = documentrowGUID;
	}
	public String getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
	public String getDocumentTitle() {
		return documentTitle;
	}
	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	
}
