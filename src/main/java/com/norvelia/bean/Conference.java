/*
 * Holds one meeting's id, name, place, begin and end dates, ISCHECKIN, SENDID and
 * MEETING_UNDERTAKEDEPT, all as strings returned unchanged.
 */
package com.norvelia.bean;

public class Conference {

	String MEETING_GUID;

	String MEETING_NAME;
	String MEETING_PLACE;
	String MEETING_BEGINDATE;
	String MEETING_ENDDATE;
	String ISCHECKIN;
	String SENDID;
	
	public String getSENDID() {
		return SENDID;
	}

	/**
	 * The parameter differs from the field only in case, so the assignment reaches the field
	 * without "this". The other setters work the same way.
	 */
	public void setSENDID(String sENDID) {
		SENDID = sENDID;
	}

	public String getMEETING_GUID() {
		return MEETING_GUID;
	}

	public void setMEETING_GUID(String mEETING_GUID) {
		MEETING_GUID = mEETING_GUID;
	}

	public String getMEETING_UNDERTAKEDEPT() {
		return MEETING_UNDERTAKEDEPT;
	}

	public void setMEETING_UNDERTAKEDEPT(String mEETING_UNDERTAKEDEPT) {
		MEETING_UNDERTAKEDEPT = mEETING_UNDERTAKEDEPT;
	}

	public String getMEETING_NAME() {
		return MEETING_NAME;
	}

	public void setMEETING_NAME(String mEETING_NAME) {
		MEETING_NAME = mEETING_NAME;
	}

	public String getMEETING_PLACE() {
		return MEETING_PLACE;
	}

	public void setMEETING_PLACE(String mEETING_PLACE) {
		MEETING_PLACE = mEETING_PLACE;
	}

	public String getMEETING_BEGINDATE() {
		return MEETING_BEGINDATE;
	}

	public void setMEETING_BEGINDATE(String mEETING_BEGINDATE) {
		MEETING_BEGINDATE = mEETING_BEGINDATE;
	}

	public String getMEETING_ENDDATE() {
		return MEETING_ENDDATE;
	}

	public void setMEETING_ENDDATE(String mEETING_ENDDATE) {
		MEETING_ENDDATE = mEETING_ENDDATE;
	}

	public String getISCHECKIN() {
		return ISCHECKIN;
	}

	public void setISCHECKIN(String iSCHECKIN) {
		ISCHECKIN = iSCHECKIN;
	}

	/**
	 * Declared after its accessors, which Java allows because field order does not affect methods.
	 */
	String MEETING_UNDERTAKEDEPT;
}
