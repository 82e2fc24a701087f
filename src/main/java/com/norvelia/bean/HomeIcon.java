/*
 * Holder with id and name setters but a getter only for extra.
 */
package com.norvelia.bean;

import java.util.Map;

public class HomeIcon {
	private String id;
	private String name;
	private Map<String, String> extra;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, String> extra) {
		this.extra = extra;
	}
}
