/*
 * Holds the display state of a volume indicator: a background number, a draw flag, a prompt text,
 * a volume value and an icon resource.
 */
package com.norvelia.bean;

import com.norvelia.cjdb.R;

public class VolumeEntity {
	private int bgNum;
	private boolean isDrawVol;
	private String prText;
	public int getBgNum() {
		return bgNum;
	}

	public void setBgNum(int bgNum) {
		this.bgNum = bgNum;
	}

	private int mVolumeValue = 1;
	/**
	 * Defaults to the R.drawable.vol_del1 resource ID when the object is built.
	 */
	private int iBpNum = R.drawable.vol_del1;

	public int getiBpNum() {
		return iBpNum;
	}

	public void setiBpNum(int iBpNum) {
		this.iBpNum = iBpNum;
	}

	public boolean isDrawVol() {
		return isDrawVol;
	}

	public void setDrawVol(boolean isDrawVol) {
		this.isDrawVol = isDrawVol;
	}

	/**
	 * An alias for getBgNum; getBackgroud and setBackgroud read and write the same bgNum field.
	 */
	public int getBackgroud() {
		return bgNum;
	}

	public void setBackgroud(int backgroud) {
		this.bgNum = backgroud;
	}

	public String getPrText() {
		return prText;
	}

	public void setPrText(String prText) {
		this.prText = prText;
	}

	public int getmVolumeValue() {
		return mVolumeValue;
	}

	public void setmVolumeValue(int mVolumeValue) {
		this.mVolumeValue = mVolumeValue;
	}

}
