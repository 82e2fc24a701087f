/*
 * Button record: names and ids as strings, an int order and a show flag.
 */
package com.norvelia.bean;

public class SendButon {
	private String buttonNames;
	private String buttonIds;
	/**
	 * An int field that starts at 0 when never set.
	 */
	private int buttonOrders;
	private boolean buttonShow;

	public String getButtonNames() {
		return buttonNames;
	}

	public void setButtonNames(String buttonNames) {
		this.buttonNames = buttonNames;
	}

	public String getButtonIds() {
		return buttonIds;
	}

	public void setButtonIds(String buttonIds) {
		this.buttonIds = buttonIds;
	}

	public int getButtonOrders() {
		return buttonOrders;
	}

	public void setButtonOrders(int buttonOrders) {
		this.buttonOrders = buttonOrders;
	}

	public boolean isButtonShow() {
		return buttonShow;
	}

	public void setButtonShow(boolean buttonShow) {
		this.buttonShow = buttonShow;
	}
}
