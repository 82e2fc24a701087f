/*
 * Holder of three string fields with plain accessors; unlike several beans here it is not
 * Serializable.
 */
package com.norvelia.bean;

public class DoDetailsShow {
	private String e_id;
	private String e_name;
	private String e_value;

	public String getE_id() {
		return e_id;
	}

	public void setE_id(String e_id) {
		this.e_id = e_id;
	}

	public String getE_name() {
		return e_name;
	}

	public void setE_name(String e_name) {
		this.e_name = e_name;
	}

	public String getE_value() {
		return e_value;
	}

	public void setE_value(String e_value) {
		this.e_value = e_value;
	}
}
