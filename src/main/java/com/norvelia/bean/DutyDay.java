/*
 * One day of a duty roster: two strings plus its list of DutyDetail entries.
 */
package com.norvelia.bean;

import java.util.ArrayList;
import java.util.List;

public class DutyDay {
	private String dutyDate;
	private String weekDay;
	/**
	 * The list starts empty rather than null, but the setter can replace it with any list,
	 * including null.
	 */
	private List<DutyDetail> dutyDetail = new ArrayList<DutyDetail>();

	public String getDutyDate() {
		return dutyDate;
	}

	public void setDutyDate(String dutyDate) {
		this.dutyDate = dutyDate;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public List<DutyDetail> getDutyDetail() {
		return dutyDetail;
	}

	public void setDutyDetail(List<DutyDetail> dutyDetail) {
		this.dutyDetail = dutyDetail;
	}
}
