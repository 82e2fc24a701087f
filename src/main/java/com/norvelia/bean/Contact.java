/*
 * Serializable record of one contact: identity, display names, contact details and department, an
 * int type and two flags. SelectAdapter shows nickName when it is non-empty and name otherwise.
 */
package com.norvelia.bean;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Left null or empty, this makes the contact display under name.
	 */
	private String nickName;
	private String img;
	private String mobile;
	private String telephone;
	private String mailbox;
	private String department;
	private String title;
	private int type;
	/**
	 * Both flags start false until set, and they travel with the object when it is serialized.
	 */
	private boolean selected;
	private boolean harmast;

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHarmast() {
		return harmast;
	}

	public void setHarmast(boolean harmast) {
		this.harmast = harmast;
	}
}
