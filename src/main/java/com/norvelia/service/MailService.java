/*
 * Wraps the internal mail endpoints of the server given by Globals.server(). These cover listing,
 * reading one message, replying, sending and forwarding. Each method builds an http URL: the two
 * read calls fetch it with HttpUtils.getData, while the three write calls first pass it through
 * convertAction and then post form pairs with HttpUtils.postData. Every method first holds a fixed
 * JSON reply and swaps in the server's answer only when TestData.TEST_DATA is false, so demo mode
 * never touches the network. All methods are static and share no state between calls.
 */
package com.norvelia.service;

import android.util.Log;

import com.norvelia.cjdb.Globals;
import com.norvelia.test.TestData;
import com.norvelia.utils.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 内网邮件接口（演示账号返回固定的示例数据）
 */
public class MailService {
	/**
	 * Mail API helper: each method sends the request it builds through HttpUtils and returns the
	 * reply; the demo account (TestData.TEST_DATA) gets fixed JSON strings instead.
	 */
	private static String TAG =  "HttpService";
	/**
	 * Scheme prefix put in front of Globals.server() in every URL built in this class, including
	 * UPLOAD_URL.
	 */
	public static final String HTTP = "http://";
	/**
	 * 上传路径
	 */
	public static final String UPLOAD_URL = HTTP+Globals.server()+"/fxspt/files/upload";
	/**
	 * 内网邮件列表
	 * @param userGUID 用户id
	 * @param pageNumber
	 *            页码
	 * @param pageSize
	 *            每页显示数
	 * @return
	 * @throws Exception
	 */
    public static String getMail(String userGUID, String pageNumber,String pageSize)
			throws Exception {
		String url = null;
			// userGUID is percent-encoded as UTF-8, so its braces are already escaped, e.g. {A}
			// becomes %7BA%7D, and this URL skips convertAction; status=0 is fixed, while pageSize
			// and pageNumber are appended as given.
			url = MailService.HTTP
					+ Globals.server() + "/spring/internalMail/list/"
					+ URLEncoder.encode(userGUID, "UTF-8")
					+ "/?status=0&pageSize=" + pageSize
					+ "&pageNumber=" + pageNumber;
		// Fixed reply for the demo account: an object with count, pageSize, pageNumber and list,
		// where each list row is an array of six values.
		String content = "{\"count\":42,\"pageSize\":10,\"pageNumber\":1,\"list\":[[\"{BFA80B69-0000-0000-0AF8-700D000059FE}\",\"分拨中心资料\",null,\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2015-01-21 18:10:05\"],[\"{BFA80B04-FFFF-FFFF-BD3F-EAB4000136C8}\",\"test\",\"test\",\"{09A90208-0000-0000-66DC-CD1400000021}\",\"赵六\",\"2015-01-06 11:19:15\"],[\"{BFA80B6A-FFFF-FFFF-7FFF-05E1FFFFF2CD}\",\"请添加到0163号文下\",null,\"{09A90208-0000-0000-0DA5-2C1F00000052}\",\"钱七\",\"2014-12-25 18:30:04\"],[\"{BFA80B01-0000-0000-7151-19EA0005614B}\",\"分拨流程图\",\"吴先生：\r\n    我简单画了下房中房问题分拨业务流程图，你再把我细化以下\",\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2014-12-22 17:25:48\"],[\"{BFA80B04-0000-0000-5688-1D390000E3C4}\",\"方案确认表\",\"吴先生，乙方盖章。\",\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2014-12-17 17:15:45\"],[\"{BFA80B01-0000-0000-573A-75B300009E56}\",\"pda事项情况表\",null,\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2014-12-17 15:50:56\"],[\"{BFA80B02-0000-0000-50C9-9A7D000061D6}\",\"罗湖区网格加街道\",null,\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2014-12-16 14:30:39\"],[\"{BFA80B04-0000-0000-2787-21F4000354A9}\",\"数据字典\",null,\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2014-12-08 14:12:32\"],[\"{BFA80B04-0000-0000-18D4-92B30001C425}\",\"升级改造合同\",null,\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2014-12-05 17:43:54\"],[\"{BFA80B04-0000-0000-189F-7B5A00019E96}\",\"物业调查表格\",null,\"{09A90208-0000-0000-1A70-7A970000126C}\",\"张 三\",\"2014-12-05 16:44:49\"]]}";
		// The network is used only outside demo mode; any exception from HttpUtils.getData reaches
		// the caller through the throws clause.
		if (!TestData.TEST_DATA) {
			content = HttpUtils.getData(url, "UTF-8");
		}
		return content;
	}

	/**
	 * 内网邮件内容
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String getMailContent(String url)
			throws Exception {
		// The caller passes a complete URL, so nothing is built or escaped here; the demo reply
		// holds a files array, a mail object and a fileurl path.
		String content = "{\"files\":[{\"fileGUID\":\"{BFA80B01-0000-0000-714E-B6FF00055EC9}\",\"fileName\":\"房中房问题分拨业务流程图.doc\",\"creatorGUID\":null,\"creatorName\":null,\"departmentGUID\":null,\"departmentName\":null,\"createDate\":null},{\"fileGUID\":\"{BFA80B01-0000-0000-714E-C11100055ECB}\",\"fileName\":\"附件1：北京市海淀区人民政府房屋分割出租违法行为查处工作管理办法（审议修改稿）.doc\",\"creatorGUID\":null,\"creatorName\":null,\"departmentGUID\":null,\"departmentName\":null,\"createDate\":null},{\"fileGUID\":\"{BFA80B01-0000-0000-714E-CD3600055EDA}\",\"fileName\":\"海淀区出租屋信息排查处置监察子系统业务流程图.gif\",\"creatorGUID\":null,\"creatorName\":null,\"departmentGUID\":null,\"departmentName\":null,\"createDate\":null},{\"fileGUID\":\"{BFA80B01-0000-0000-714E-DE9200055EEB}\",\"fileName\":\"执法流程.doc\",\"creatorGUID\":null,\"creatorName\":null,\"departmentGUID\":null,\"departmentName\":null,\"createDate\":null}],\"mail\":{\"filetransferguid\":\"{BFA80B01-0000-0000-7151-19EA0005614B}\",\"fileInfoGuid\":null,\"title\":\"分拨流程图\",\"content\":\"吴先生：\r\n    我简单画了下房中房问题分拨业务流程图，你再把我细化以下\",\"receiverGUID\":\"{09A90208-FFFF-FFFF-92D3-2A67000004FB};\",\"receiver\":\"演示账号,\",\"status\":1,\"senderGUID\":\"{09A90208-0000-0000-1A70-7A970000126C}\",\"sender\":\"张 三\",\"sendtime\":\"2014-12-22 17:25:48\",\"createtime\":\"2014-12-22 17:25:48\",\"readStatus\":1,\"fileGuid\":\"{BFA80B01-0000-0000-714F-44EC00055F78}\",\"sendDepartName\":\"流动人口和出租屋综合管理办(房屋租赁管理局)\",\"receiverDepartName\":null,\"sign\":\"0\",\"signReceiver\":\"0\",\"isZhuanFa\":0,\"catalogName\":\"个人邮箱\",\"catalogguid\":\"0\",\"employeeInternalMail\":[],\"rname\":null,\"receiverCount\":0,\"showmore\":null,\"deleteguid\":null},\"fileurl\":\"/servlet/RisefileViewData1\"}";
		if (!TestData.TEST_DATA) {
			content = HttpUtils.getData(url, "UTF-8");
		}
		return content;
	}

    /**
	 * 内网邮件回复
	 * @param mailGUID
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static String postReturnMail(String mailGUID,String content)
			throws Exception {
		String url = null;
		// mailGUID goes into the path unencoded, and convertAction then escapes only its braces,
		// e.g. /reply/{X}/ becomes /reply/%7BX%7D/.
		url = MailService.HTTP + Globals.server() + "/spring/internalMail/reply/"
				+ mailGUID + "/";
		url = convertAction(url);
		// mailGUID is sent both in the path and as a form field, next to the reply text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mailGUID", mailGUID));
		params.add(new BasicNameValuePair("content", content));
		// In demo mode the method reports success without posting anything.
		String ret = "{\"isSuccess\":\"true\"}";
		if (!TestData.TEST_DATA) {
			ret = HttpUtils.postData(url, params);
		}
		return ret;
	}


	/**
	 * 发布内网邮件
	 * @param address
	 *            接收人
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param userGUID
	 *            用户id
	 * @return
	 * @throws Exception
	 */
	public static String postMail( String address,
			String title, String content, String userGUID)
			throws Exception {
		String url = null;
		// address is appended raw as the receiverGUIDs query value; convertAction escapes only its
		// braces, so any other reserved characters in it stay as they are.
		url = MailService.HTTP
				+ Globals.server() + "/spring/internalMail/save/?receiverGUIDs="
				+ address;
		url = convertAction(url);
		Log.e("url", url);
		// title, content and userGUID go in the form body, not the URL, so the brace escaping does
		// not touch the free text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("userGUID", userGUID));
		String ret = "{\"isSuccess\":\"true\"}";
		if (!TestData.TEST_DATA) {
			ret = HttpUtils.postData(url, params);
		}
		return ret;
	}
	/**
	 * 转发内网邮件
	 * @param mailGUID
	 * @param userGUID
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public static String postTransmitMail(String mailGUID, String userGUID,
			String content)
			throws Exception {
		String url = null;
		// Here userGUID fills receiverGUIDs, the list of receivers for the forward, and is also
		// posted again as a form field with mailGUID and content.
		url = MailService.HTTP
				+ Globals.server() + "/spring/internalMail/forward/" + mailGUID
				+ "/?receiverGUIDs=" + userGUID;
		url = convertAction(url);
		Log.e("url", url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mailGUID", mailGUID));
		params.add(new BasicNameValuePair("userGUID", userGUID));
		params.add(new BasicNameValuePair("content", content));
		String ret = "{\"isSuccess\":\"true\"}";
		if (!TestData.TEST_DATA) {
			ret = HttpUtils.postData(url, params);
		}
		return ret;
	}
	/**
	 * 处理url地址，把url中的 { } 符号转换成 %7B %7D
	 * @param url
	 * @return
	 */
	private static String convertAction(String url) {
		url = url.replace("=","=");
		url = url.replace("&","&");
		// Only { and } change, e.g. ?receiverGUIDs={A};{B} becomes ?receiverGUIDs=%7BA%7D;%7BB%7D,
		// while semicolons, spaces and every other character are left as they are.
		url = url.replace("{", "%7B");  
		url = url.replace("}", "%7D");

		return url;
	}
}
