/*
 * Collects string key names and two flags used as shared setting constants: login state, reminder
 * start and end hour and minute, account and profile fields, session IDs, list mode, home icon
 * states and the restart time.
 */
package com.norvelia.cjdb;

public class Config {
	public static final String FILE = "config";
	public static final String IS_Login="isLogin";
	public static final String STARTTIME_HOUR = "starttime_hour";
	public static final String STARTTIME_MIN = "starttime_minute";
	public static final String ENDTTIME_HOUR = "endtime_hour";
	public static final String ENDTTIME_MIN = "endtime_minute";
	public static final String MESSAGE_REMIND = "message_remind";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String RECENT_ACCOUNT = "recentAccount";
	public static final String NICK_NAME = "nick_name";
	public static final String TELEPHONE = "telephone";
	public static final String LIST_MODE = "list_mode";// 设置文件列表风格
	public static final String ORG_NAME = "org_name";
	public static final String HEAD_IMG = "head_img";
	public static final String NEWS_STATUS = "news_status";

	public static final String USER_NAME = "userName";
	public static final String USER_ID = "user_id";
	public static final String RESTART_TIME = "restart_time";// 自动重启时间
	/**
	 * The key values run from true1 to true8, one for each constant from HOME_ICON_1 to
	 * HOME_ICON_8.
	 */
	public static final String HOME_ICON_1 = "true1";// 主页图标状态
	public static final String HOME_ICON_2 = "true2";
	public static final String HOME_ICON_3 = "true3";
	public static final String HOME_ICON_4 = "true4";
	public static final String HOME_ICON_5 = "true5";
	public static final String HOME_ICON_6 = "true6";
	public static final String HOME_ICON_7 = "true7";
	public static final String HOME_ICON_8 = "true8";

	public static final String INFORMATIONFRAGMENT_HEAD = "infromation";
	public static final String USER_GUID = "userGUID";

	/**
	 * These are two distinct keys; the lowercase name and the JSESSIONID name do not refer to the
	 * same entry.
	 */
	public static final String SESSIONID = "sessionid";
	public static final String JSESSIONID = "JSESSIONID";

	public static final String FAWEN_MODULEID = "fawen";

	public static final String OFF="off";// 关闭即时消息接收提示服务

	/**
	 * A compile-time constant, so callers compile false in directly and need recompiling after a
	 * change; the same holds for every String key here.
	 */
	public static final boolean isOff = false;

}
