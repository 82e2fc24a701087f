/*
 * Holds in-memory client state: a fixed table of 120 face tokens mapped to drawable resources,
 * built once in the constructor, plus a list of chosen contacts, a list of advice templates and
 * three boolean flags. The collections are final fields, and their getters return the fields
 * themselves rather than copies. So every screen holding this context reads and changes one shared
 * copy. The add and clear methods are shortcuts onto those same lists.
 */
package com.norvelia.service;

import com.norvelia.bean.Contact;
import com.norvelia.cjdb.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端运行时的共享状态，由 ClientController 持有，进程内只有一份。
 * 表情表、选中的联系人、意见模板和几个界面状态标记都放在这里。
 */
public class ClientContext {

	/**
	 * 每页表情数。表情页的第 FACE_NUM 个格子是退格键，所以一页共 FACE_NUM + 1 格。
	 */
	public static final int FACE_NUM = 20;

	/**
	 * 表情文字到图片资源的对应表。用 LinkedHashMap 保证遍历顺序固定：
	 * 表情页按下标 page * FACE_NUM + cell 取 keySet() 和 values() 的同一位置。
	 */
	private final Map<String, Integer> faceMap = new LinkedHashMap<String, Integer>();

	// 选中的联系人（发送下一步、会议回执、邮件转发共用）
	private final List<Contact> selectContacts = new ArrayList<Contact>();

	// 常用意见模板
	private final List<String> adviceTemplates = new ArrayList<String>();

	/**
	 * Kept only through isTogether and setTogether. It starts false, and this class never reads it
	 * itself.
	 */
	private boolean together = false;

	// 主界面是否在前台；在前台时收到消息不发通知
	public boolean isChatActivity = false;

	// 是否有未处理的消息通知
	private boolean notification = false;

	/**
	 * The face table is filled here, so getFaceMap already returns all 120 entries to its first
	 * caller.
	 */
	public ClientContext() {
		initFaceMap();
	}

	/**
	 * Pairs faces[i] with the token "[表情" + (i + 1) + "]", so array order fixes both the numbering
	 * and the map order. Index 0 gives "[表情1]" for vw_face_001, and index 119 gives "[表情120]".
	 * With FACE_NUM of 20, the 120 entries fill exactly 6 face pages; page 2, cell 5 reads index
	 * 45, which is "[表情46]".
	 */
	private void initFaceMap() {
		int[] faces = { R.drawable.vw_face_001, R.drawable.vw_face_002,
				R.drawable.vw_face_003, R.drawable.vw_face_004,
				R.drawable.vw_face_005, R.drawable.vw_face_006,
				R.drawable.vw_face_007, R.drawable.vw_face_008,
				R.drawable.vw_face_009, R.drawable.vw_face_010,
				R.drawable.vw_face_011, R.drawable.vw_face_012,
				R.drawable.vw_face_013, R.drawable.vw_face_014,
				R.drawable.vw_face_015, R.drawable.vw_face_016,
				R.drawable.vw_face_017, R.drawable.vw_face_018,
				R.drawable.vw_face_019, R.drawable.vw_face_020,
				R.drawable.vw_face_021, R.drawable.vw_face_022,
				R.drawable.vw_face_023, R.drawable.vw_face_024,
				R.drawable.vw_face_025, R.drawable.vw_face_026,
				R.drawable.vw_face_027, R.drawable.vw_face_028,
				R.drawable.vw_face_029, R.drawable.vw_face_030,
				R.drawable.vw_face_031, R.drawable.vw_face_032,
				R.drawable.vw_face_033, R.drawable.vw_face_034,
				R.drawable.vw_face_035, R.drawable.vw_face_036,
				R.drawable.vw_face_037, R.drawable.vw_face_038,
				R.drawable.vw_face_039, R.drawable.vw_face_040,
				R.drawable.vw_face_041, R.drawable.vw_face_042,
				R.drawable.vw_face_043, R.drawable.vw_face_044,
				R.drawable.vw_face_045, R.drawable.vw_face_046,
				R.drawable.vw_face_047, R.drawable.vw_face_048,
				R.drawable.vw_face_049, R.drawable.vw_face_050,
				R.drawable.vw_face_051, R.drawable.vw_face_052,
				R.drawable.vw_face_053, R.drawable.vw_face_054,
				R.drawable.vw_face_055, R.drawable.vw_face_056,
				R.drawable.vw_face_057, R.drawable.vw_face_058,
				R.drawable.vw_face_059, R.drawable.vw_face_060,
				R.drawable.vw_face_061, R.drawable.vw_face_062,
				R.drawable.vw_face_063, R.drawable.vw_face_064,
				R.drawable.vw_face_065, R.drawable.vw_face_066,
				R.drawable.vw_face_067, R.drawable.vw_face_068,
				R.drawable.vw_face_069, R.drawable.vw_face_070,
				R.drawable.vw_face_071, R.drawable.vw_face_072,
				R.drawable.vw_face_073, R.drawable.vw_face_074,
				R.drawable.vw_face_075, R.drawable.vw_face_076,
				R.drawable.vw_face_077, R.drawable.vw_face_078,
				R.drawable.vw_face_079, R.drawable.vw_face_080,
				R.drawable.vw_face_081, R.drawable.vw_face_082,
				R.drawable.vw_face_083, R.drawable.vw_face_084,
				R.drawable.vw_face_085, R.drawable.vw_face_086,
				R.drawable.vw_face_087, R.drawable.vw_face_088,
				R.drawable.vw_face_089, R.drawable.vw_face_090,
				R.drawable.vw_face_091, R.drawable.vw_face_092,
				R.drawable.vw_face_093, R.drawable.vw_face_094,
				R.drawable.vw_face_095, R.drawable.vw_face_096,
				R.drawable.vw_face_097, R.drawable.vw_face_098,
				R.drawable.vw_face_099, R.drawable.vw_face_100,
				R.drawable.vw_face_101, R.drawable.vw_face_102,
				R.drawable.vw_face_103, R.drawable.vw_face_104,
				R.drawable.vw_face_105, R.drawable.vw_face_106,
				R.drawable.vw_face_107, R.drawable.vw_face_108,
				R.drawable.vw_face_109, R.drawable.vw_face_110,
				R.drawable.vw_face_111, R.drawable.vw_face_112,
				R.drawable.vw_face_113, R.drawable.vw_face_114,
				R.drawable.vw_face_115, R.drawable.vw_face_116,
				R.drawable.vw_face_117, R.drawable.vw_face_118,
				R.drawable.vw_face_119, R.drawable.vw_face_120 };
		// "[表情1]" ... "[表情120]"，最长 7 个字符，聊天列表只识别 8 个字符以内的表情文字
		for (int i = 0; i < faces.length; i++) {
			// put replaces on a repeated key, but i + 1 differs for every index, so all 120 tokens
			// stay separate entries.
			faceMap.put("[表情" + (i + 1) + "]", faces[i]);
		}
	}

	/**
	 * Returns the map itself, and face pages index into its insertion order. A put or remove by a
	 * caller would shift every later page position.
	 */
	public Map<String, Integer> getFaceMap() {
		return faceMap;
	}

	/**
	 * Returns the live list, so contacts one caller leaves in it are seen by the next user of this
	 * context unless clearSelectContacts runs first.
	 */
	public List<Contact> getSelectContacts() {
		return selectContacts;
	}

	/**
	 * Appends without a duplicate check, so adding the same contact twice keeps both entries.
	 */
	public void addSelectContact(Contact contact) {
		selectContacts.add(contact);
	}

	public void clearSelectContacts() {
		selectContacts.clear();
	}

	public boolean isTogether() {
		return together;
	}

	public void setTogether(boolean together) {
		this.together = together;
	}

	/**
	 * Also the live list: additions and clears made through this context show up in what callers
	 * already hold.
	 */
	public List<String> getAdviceTemplates() {
		return adviceTemplates;
	}

	public void addAdviceTemplate(String template) {
		adviceTemplates.add(template);
	}

	public void clearAdviceTemplates() {
		adviceTemplates.clear();
	}

	/**
	 * The field is public as well, so this setter and direct writes to isChatActivity change the
	 * same value.
	 */
	public void setChatActivity(boolean isChatActivity) {
		this.isChatActivity = isChatActivity;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}
}
