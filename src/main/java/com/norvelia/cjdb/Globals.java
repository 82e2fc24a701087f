/*
 * Gathers app-wide constants: download and server addresses built from system properties,
 * external-storage folders for images, voice and files, intent extra keys, handler message codes,
 * event codes and broadcast action names. The address fields call server() or checkServer() once
 * while the class initializes. The save paths read the external storage directory at that same
 * moment, so both stay fixed for the life of the loaded class.
 */
package com.norvelia.cjdb;

import android.os.Environment;

public class Globals {

	// 下载服务器
    public static final String DOWNLOAD_ADDRESS = "http://" + server() + "/fxspt/files/download/";

	// 下载服务器
    public static final String DOWNLOAD_ADDRESS2 = "http://" + server() + "/fxspt/files/download/";
	// 下载服务器
    public static final String DOWNLOAD_ADDRESS3 = "http://" + server() + "/fxspt";

	// 图片保存路径
	public static final String IMAGE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Images/";
	// 语音保存路径
	public static final String VOICE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Voice/";
	// 文件保存路径
	public static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/File/";
	public static final String REFRESH_EVENT = "refresh.event";
	// 跳转模式
	public static final int GOTO_DO_DETAIL_ACTIVITY = 0;
	/**
	 * Shares the value 1 with EVENT_WEIBO_SEND_FINISH and EVENT_LIST_MODE_CHANGE, so a receiver
	 * must know which set a number comes from.
	 */
	public static final int GOTO_MORE_ACTIVITY = 1;
	public static final int GOTO_CONTACT_SUB_ACTIVITY = 2;
	public static final int GOTO_COFERENCE_DETAIL_ACTIVITY = 3;
	public static final int GOTO_RECEIPT_ACTIVITY = 4;

	/**
	 * The update extras use fully qualified names, while the size, packet and ID extras below use
	 * bare names.
	 */
	public static final String EXTRA_IS_FORCE_UPDATE = "com.app.intent.extra.EXTRA_IS_FORCE_UPDATE";
	public static final String EXTRA_UPDATE_VERSION = "com.app.intent.extra.EXTRA_UPDATE_VERSION";
	public static final String EXTRA_UPDATE_URL = "com.app.intent.extra.EXTRA_UPDATE_URL";
	public static final String EXTRA_TOTAL_SIZE = "EXTRA_TOTAL_SIZE";
	public static final String EXTRA_SEND_SIZE = "EXTRA_SEND_SIZE";
	public static final String EXTRA_PACKET_ID = "EXTRA_PACKET_ID";
	public static final String EXTRA_ID = "EXTRA_ID";

	/** 网络连接超时 */
	public static final int MSG_TIME_OUT = 1001;
	/** 查询失败 */
	public static final int MSG_EXCPTION = 1002;
	/** 查询成功 */
	public static final int MSG_SUCCESS = 1003;
	/** 请求失败 */
	public static final int MSG_FAILURE = 1004;
	/** 收藏失败 */
	public static final int MSG_COLLECT_FAILURE = 1005;
	/** 收藏成功 */
	public static final int MSG_COLLECT_SUCCESS = 1006;
	/** 取消收藏成功 */
	public static final int MSG_COLLECT_CANCEL_SUCCESS = 1007;
	/** 注销 */
	public static final int MSG_LOGOUT = 8005;
	/** 下载进度 */
	public static final int MSG_DOWNLOAD_PROGRESS = 8006;
	/** 下载完成 */
	public static final int MSG_DOWNLOAD_FINISH = 8007;
	/** 下载失败 */
	public static final int MSG_DOWNLOAD_FAIL = 8008;
	/** 无数据 */
	public static final int MSG_NO_DATA = 8009;
	
	/** 微博发送完成 */
	public static final int EVENT_WEIBO_SEND_FINISH = 1;
	public static final String EVENT_TYPE = "event_type";
	/**操作修改列表样式*/
	public static final int EVENT_LIST_MODE_CHANGE = 1;

	/** 网络错误 */
	public static final int MSG_NETWORK_ERROR = 1000;

	public static final boolean VPN_ENABLE = false;

	public static final String ACTION_REFRESH = "action.refresh";
	public static final String ACTION_PROGRESS = "action.progress";
	// 发布说说刷新的广播
	public static final String ACTION_UI_REFRESH = "com.notrhdoo_work.action.UIRefreshEvent";
	// 发布转发广播
	public static final String ACTION_FORWARD_REFRESH = "action.forward.refresh";
	// 发布评论广播
	public static final String ACTION_COMMENT_REFRESH = "action.comment.refresh";

	// 服务器地址
	public static final String SERVER_ADDRESS = server();

     // 服务器地址
    public static final String SERVER_IP2 = server();


    // 服务器地址
    public static final String SERVER_CHECK_ADDRESS = checkServer("192.168.1.200:8080");

	// 地址设置：系统属性（调用时读取），未设置时为原地址
	public static String server() {
		// Reads the oa.server property on every call and falls back to the built-in host and port
		// when it is unset. DOWNLOAD_ADDRESS, DOWNLOAD_ADDRESS2, DOWNLOAD_ADDRESS3, SERVER_ADDRESS
		// and SERVER_IP2 took their value from it only once, so setting the property later changes
		// only direct callers.
		return System.getProperty("oa.server", "192.168.1.200:8080");
	}

	public static String server2() {
		// Uses its own property, oa.server2, with a separate default, and no constant here is
		// built from it.
		return System.getProperty("oa.server2", "203.0.113.10:8080");
	}

	// 版本文件的服务器，def 为调用处原写的 host[:port]
	public static String checkServer(String def) {
		// Unlike server(), the fallback comes from the caller, so each call site picks its own
		// default; SERVER_CHECK_ADDRESS passes the same default as server().
		return System.getProperty("oa.check.server", def);
	}
}
