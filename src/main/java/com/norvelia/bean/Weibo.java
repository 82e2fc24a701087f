/*
 * Post draft: message text, an int share range and three lists of strings.
 */
package com.norvelia.bean;

import java.util.ArrayList;

public class Weibo {
	private String message;
	private int shareRange;
	/**
	 * Each list starts empty, but its setter replaces the reference, which can then be null.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> files = new ArrayList<String>();
	private ArrayList<String> groupVisible = new ArrayList<String>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getShareRange() {
		return shareRange;
	}

	public void setShareRange(int shareRange) {
		this.shareRange = shareRange;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public ArrayList<String> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<String> files) {
		this.files = files;
	}

	public ArrayList<String> getGroupVisible() {
		return groupVisible;
	}

	public void setGroupVisible(ArrayList<String> groupVisible) {
		this.groupVisible = groupVisible;
	}
}
