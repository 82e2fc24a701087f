/*
 * Serializable holder of a shared file's fields, set and read through plain accessors with no
 * checks.
 */
package com.norvelia.bean;

import java.io.Serializable;

public class Attachment_share implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String fileId;
	private String fileName;
	/**
	 * fileSize and size are separate int fields; an int holds at most 2,147,483,647.
	 */
	private int fileSize;
	private int size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
