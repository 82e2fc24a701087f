/*
 * Serializable record of one chat message. It holds sender fields, the text, int type and state, a
 * long time, income and play flags, and the file fields for an attached file. Every field has a
 * plain getter and setter with no checks, so strings start null, numbers start 0 and flags start
 * false.
 */
package com.norvelia.bean;

import java.io.Serializable;

public class MsgItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mid;
	private String sid;
	private String uid;
	private String sender;
	private String name;
	private String img;
	private String msg;
	private int type;
	private int state;
	/**
	 * time and fileSize are longs, so values beyond the int range fit.
	 */
	private long time;
	private boolean income;
	/**
	 * play starts false and changes only through setPlay.
	 */
	private boolean play;
	/**
	 * The four file fields are independent of msg; nothing here keeps them consistent with type.
	 */
	private String fileId;
	private String fileName;
	private String filePath;
	private long fileSize;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isIncome() {
		return income;
	}

	public void setIncome(boolean income) {
		this.income = income;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
