/*
 * Menu entry with a name, an action string, an action status and child entries, so items nest into
 * a tree.
 */
package com.norvelia.bean;

import java.util.ArrayList;

public class DoMenuItem {
	public static final int STATUS_NEXT_STEP=43;// 下一步动作
	public static final int STATUS_CONTACT=1;// 办件联系人
	public static final int STATUS_SUB_MENU=88;// 有子菜单
	/**
	 * Starts at 0, which matches none of the three constants above.
	 */
	int actionStatus;
	public int getActionStatus() {
		return actionStatus;
	}
	public void setActionStatus(int actionStatus) {
		this.actionStatus = actionStatus;
	}
	String itemName;
	String itemAction;
	/**
	 * Has no setter, so children are added through the live list returned by getSubMenuItems.
	 */
	private ArrayList<DoMenuItem> subMenuItems=new ArrayList<DoMenuItem>();
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemAction() {
		return itemAction;
	}
	public void setItemAction(String itemAction) {
		this.itemAction = itemAction;
	}
	public ArrayList<DoMenuItem> getSubMenuItems() {
		return subMenuItems;
	}
	
	

}
