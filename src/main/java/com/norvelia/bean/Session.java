/*
 * Serializable conversation summary: the same sid, uid, name, img and msg fields as MsgItem, plus
 * int type, doType and unread counts and a long time.
 */
package com.norvelia.bean;

import java.io.Serializable;

public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sid;
	private String uid;
	private String name;
	private String img;
	private String msg;
	private int type;
	private int doType;
	/**
	 * unread is an int that starts at 0; setUnread stores any value, negative included.
	 */
	private int unread;
	/**
	 * A long, like MsgItem's time.
	 */
	private long time;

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

	public int getDoType() {
		return doType;
	}

	public void setDoType(int doType) {
		this.doType = doType;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
