package com.norvelia.bean;

/**
 * One home module: its number (1 to 8, the order of Config.HOME_ICON_1..8), its name, its icon
 * and whether it is switched on.
 */
public class Item {
	private int id;
	private String name;
	private int drawable;
	private boolean checked;

	public Item(int id, String name, int drawable) {
		this(id, name, drawable, true);
	}

	public Item(int id, String name, int drawable, boolean checked) {
		this.id = id;
		this.name = name;
		this.drawable = drawable;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public int getDrawable() {
		return drawable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
