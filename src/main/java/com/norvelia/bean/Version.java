/*
 * Version record: app name, force flag, version name and int code, download server, apk file and
 * description. All fields have plain accessors.
 */
package com.norvelia.bean;

public class Version {
	private String appName;
	private boolean force_update;
	private String versionName;
	private int versionCode;
	private String downloadServer;
	private String apkFile;
	private String versiondescribed;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * This boolean getter uses the get prefix rather than is.
	 */
	public boolean getForce_update() {
		return force_update;
	}

	public void setForce_update(boolean force_update) {
		this.force_update = force_update;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * versionCode is an int and versionName a free string; nothing here ties them together.
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownloadServer() {
		return downloadServer;
	}

	public void setDownloadServer(String downloadServer) {
		this.downloadServer = downloadServer;
	}

	public String getApkFile() {
		return apkFile;
	}

	public void setApkFile(String apkFile) {
		this.apkFile = apkFile;
	}

	public String getVersiondescribed() {
		return versiondescribed;
	}

	public void setVersiondescribed(String versiondescribed) {
		this.versiondescribed = versiondescribed;
	}
}
