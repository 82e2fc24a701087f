/*
 * Holds one date-time string, stored and returned unchanged.
 */
package com.norvelia.bean;

public class CalendarTime {

	String dataTime;

	public String getDataTime() {
		return dataTime;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}
}
