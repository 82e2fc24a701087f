/*
 * Serializable holder for an agenda entry: ids, title, content, start and finish times, reminder
 * settings and creator. Every value is stored as passed, with no parsing or checks. Times are
 * plain strings, and the reminder flags and types are ints whose meaning the callers decide.
 */
package com.norvelia.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and adding or
 * removing fields breaks reading instances serialized earlier.
 */
public class Agenda implements Serializable{
	private String guid;
	private String title;
	private String content;
	private String starttime;
	private String finishtime;
	private int isremind;
	private int remindtype;
	private int isaddcalendar;
	private String remindtime;
	private int remindperiod;
	private String creatorguid;
	private String creator;
	
	/**
	 * Neither constructor sets this field, so it stays null until setCategory is called.
	 */
	private String category;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Leaves every String null and every int 0.
	 */
	public Agenda() {
		
	}

	/**
	 * The int arguments come in the order isremind, isaddcalendar, remindtype, which is not the
	 * field order. Because all three are int, a caller who swaps the last two gets no compile
	 * error.
	 */
	public Agenda(String guid, String title, String content, String starttime,
			String finishtime, int isremind,int isaddcalendar,int remindtype, 
			String remindtime, int remindperiod,
			String otheruserguid, String otherusername,
			String creatorguid, String creator) {
		this.guid = guid;
		this.title = title;
		this.content = content;
		this.starttime = starttime;
		this.finishtime = finishtime;
		this.isremind = isremind;
		this.isaddcalendar = isaddcalendar;
		this.remindtype = remindtype;
		this.remindtime = remindtime;
		this.remindperiod = remindperiod;
		this.creatorguid = creatorguid;
		this.creator = creator;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getFinishtime() {
		return finishtime;
	}
	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}

	public int getIsremind() {
		return isremind;
	}

	public void setIsremind(int isremind) {
		this.isremind = isremind;
	}

	public int getIsaddcalendar() {
		return isaddcalendar;
	}

	public void setIsaddcalendar(int isaddcalendar) {
		this.isaddcalendar = isaddcalendar;
	}

	public String getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(String remindtime) {
		this.remindtime = remindtime;
	}

	public int getRemindperiod() {
		return remindperiod;
	}

	public void setRemindperiod(int remindperiod) {
		this.remindperiod = remindperiod;
	}

	public int getRemindtype() {
		return remindtype;
	}

	public void setRemindtype(int remindtype) {
		this.remindtype = remindtype;
	}

	public String getCreatorguid() {
		return creatorguid;
	}

	public void setCreatorguid(String creatorguid) {
		this.creatorguid = creatorguid;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

}
