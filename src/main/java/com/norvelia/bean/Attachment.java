/*
 * Serializable holder of one attachment's fields, each read and written only through its getter
 * and setter. There are no checks, so strings start null and type starts at 0.
 */
package com.norvelia.bean;

import java.io.Serializable;

public class Attachment implements Serializable {
	/**
	 * A fixed serialVersionUID keeps streams from compatible versions of the class readable.
	 */
	private static final long serialVersionUID = 1L;
	private String fileGUID;
	private String fileName;
	private String creater;
	private String createTime;
	private String number;
	private int type;

	public String getFileGUID() {
		return fileGUID;
	}

	public void setFileGUID(String fileGUID) {
		this.fileGUID = fileGUID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
