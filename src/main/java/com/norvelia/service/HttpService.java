/*
 * Builds HTTP requests for meeting notices, workflow lists and details, comments, contacts,
 * microblog posts, groups, schedules and duty rosters, and returns each reply body to the caller
 * as a string for parsing. Every URL is HTTP followed by HOST and PORT, whose toString rereads
 * Globals.server() on each concatenation, so a changed server setting applies from the next call
 * on. Query values are passed through URLEncoder as UTF-8 or GBK, or appended raw, in which case
 * the caller must supply URL-safe text. When TestData.TEST_DATA is true, each method with a test
 * branch returns a fixed JSON string and makes no request. Methods without such a branch reach the
 * network in either mode.
 */
package com.norvelia.service;

import android.text.TextUtils;
import android.util.Log;

import com.norvelia.bean.Agenda;
import com.norvelia.bean.Contact;
import com.norvelia.cjdb.Globals;
import com.norvelia.test.TestData;
import com.norvelia.utils.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpService {
    private static String TAG = "HttpService";
    /**
     * Prefix of every request URL built here, followed by HOST, PORT and a server-relative path,
     * so all calls use plain HTTP on the configured server.
     */
    public static final String HTTP = "http://";
    // HOST、PORT 取自地址设置 Globals.server()（oa.server），拼接 URL 时才读取
    private static final Object HOST = new Object() { public String toString() { return Globals.server().replaceFirst(":.*$", ""); } };
    /**
     * Removes every leading non-colon character, so "server:8080" yields ":8080" with the colon
     * kept, ready to follow HOST directly; a setting with no colon yields an empty string and the
     * URL carries no explicit port.
     */
    private static final Object PORT = new Object() { public String toString() { return Globals.server().replaceFirst("^[^:]*", ""); } };
    /**
     * Unlike HOST and PORT, this string is built once when the class is initialized, so it keeps
     * the server setting of that moment and does not follow later changes to Globals.server().
     */
    public static final String UPLOAD_URL = "http://" + Globals.server() + "/fxspt/files/upload";//上传地址

    public static String login(String account, String password) throws Exception {

        // Both account and password are URL-encoded as UTF-8, so an account "a b" is sent as
        // "a+b"; a null account or password makes URLEncoder throw NullPointerException before any
        // request is made.
        String url = HTTP + HOST + PORT + "/hdpt/rest/sso?userName=" + URLEncoder.encode(account, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&method=login";
        // 日志中不输出密码
        Log.e("login_url", "login_url = " + HTTP + HOST + PORT + "/hdpt/rest/sso?userName=" + URLEncoder.encode(account, "UTF-8") + "&method=login");

        String login_result = "";

        // In test mode a fixed login reply is returned that already carries a sessionId and
        // success "true", so the login screen proceeds without a server.
        if (TestData.TEST_DATA) {
            login_result = "{\"sessionId\":\"FB399CA951D9173C88031CF55BFD5CD1\",\"userId\":\"_9AT7wGqIEeKS387DoNvEfg\",\"userName\":\"用户甲\",\"orgName\":\"\u6d77\u6dc0\u56ed\u7ba1\u59d4\u4f1a\uff08\u79d1\u59d4\uff09\",\"msg\":\"\u767b\u9646\u6210\u529f\uff01\",\"success\":\"true\"}";
        } else {
            // The full URL, password included, is handed to getDataAndCookie; the reply text is
            // returned unparsed and the caller decides success from its fields.
            login_result = HttpUtils.getDataAndCookie(url, "UTF-8");//保存cookie
        }

        return login_result;
    }

    //验证登录设备
    public static String login_check(String account, String imei, String iccid, String model, String systemversion) throws Exception {

        // Device check endpoint; unlike login it has no test branch, so it always contacts the
        // server, even when TestData.TEST_DATA is true.
        String login_url = HTTP + HOST + PORT + "/moa/device/validdevice.json";
        // All five device fields are URL-encoded as UTF-8 and must be non-null, since URLEncoder
        // throws on null; for example a model "X 1" is sent as "X+1".
        String url = login_url + "?username=" + URLEncoder.encode(account, "UTF-8") + "&imei=" + URLEncoder.encode(imei, "UTF-8") + "&iccid=" + URLEncoder.encode(iccid, "UTF-8") + "&model=" + URLEncoder.encode(model, "UTF-8") + "&systemversion=" + URLEncoder.encode(systemversion, "UTF-8");
        System.out.print(url);
        String login_result = "";
        // Goes through the same getDataAndCookie helper as login, so this request is made with
        // whatever cookie handling that helper applies.
        login_result = HttpUtils.getDataAndCookie(url, "UTF-8");//保存cookie

        return login_result;
    }

    // --------------工作圈登录接口--------------------
    public static String loginWorkCircle(String account, String password) throws Exception {
        // Second login against the /fxspt paths; the credentials are sent as loginName and
        // loginPwd, both UTF-8 encoded, rather than userName and password as in login.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/user/login" + "?loginName=" + URLEncoder.encode(account, "UTF-8") + "&loginPwd=" + URLEncoder.encode(password, "UTF-8");
        String login_result = "";
        if (TestData.TEST_DATA) {
            login_result = "{\"sessionId\":\"FB399CA951D9173C88031CF55BFD5CD1\",\"userId\":\"_9AT7wGqIEeKS387DoNvEfg\",\"userName\":\"用户甲\",\"orgName\":\"\u6d77\u6dc0\u56ed\u7ba1\u59d4\u4f1a\uff08\u79d1\u59d4\uff09\",\"msg\":\"\u767b\u9646\u6210\u529f\uff01\",\"success\":\"true\"}";
        } else {
            // Uses getDataAndCookie2, the same helper as logoutCricl and the microblog calls
            // below, while login and logout use getDataAndCookie.
            login_result = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        }
        return login_result;
    }

    public static String logout() throws Exception {
        // Logout carries no user parameter; the request relies on whatever session the
        // getDataAndCookie helper sends with it.
        String url = HTTP + HOST + PORT + "/hdpt/rest/sso?method=logout";
        String login_result = "";

        // Test mode returns the same fixed reply as login, so callers reading fields such as
        // success get the same values on logout.
        if (TestData.TEST_DATA) {
            login_result = "{\"sessionId\":\"FB399CA951D9173C88031CF55BFD5CD1\",\"userId\":\"_9AT7wGqIEeKS387DoNvEfg\",\"userName\":\"用户甲\",\"orgName\":\"\u6d77\u6dc0\u56ed\u7ba1\u59d4\u4f1a\uff08\u79d1\u59d4\uff09\",\"msg\":\"\u767b\u9646\u6210\u529f\uff01\",\"success\":\"true\"}";
        } else {
            login_result = HttpUtils.getDataAndCookie(url, "UTF-8");//保存cookie
        }
        return login_result;

    }

    // --------------工作圈退出登录接口--------------------
    public static String logoutCricl() throws Exception {
        // Counterpart of loginWorkCircle, sent through getDataAndCookie2 with no parameters of its
        // own.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/user/signout";
        String login_result = "";
        if (TestData.TEST_DATA) {
            login_result = "{\"sessionId\":\"FB399CA951D9173C88031CF55BFD5CD1\",\"userId\":\"_9AT7wGqIEeKS387DoNvEfg\",\"userName\":\"用户甲\",\"orgName\":\"\u6d77\u6dc0\u56ed\u7ba1\u59d4\u4f1a\uff08\u79d1\u59d4\uff09\",\"msg\":\"\u767b\u9646\u6210\u529f\uff01\",\"success\":\"true\"}";
        } else {
            login_result = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        }
        return login_result;
    }

    //会议通知列表
    public static String getConference(String userGUID, String page, String size) throws Exception {
        // page and size are appended without encoding and must be plain numeric text; pageNum and
        // pageSize are the only filters sent.
        String url = HTTP + HOST + PORT + "/hdpt/rest/meeting/notice?method=list&pageNum=" + page + "&pageSize=" + size;

        Log.e("url", url);
        String meeting_data;
        if (!TestData.TEST_DATA) {
            // The reply is read as UTF-8 through getDataAndCookie; in test mode a single-item list
            // with totalcount 1 is returned instead.
            meeting_data = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            meeting_data = "{\"totalcount\":1,\"list\":[{\"meetingId\":\"_tVHKQKU6EeSeQfzURAKzIw\",\"meetingTime\":\"2015-01-29 05:07:00\",\"meetingName\":\"\u6d77\u6dc0\u533a\u4fe1\u606f\u4e2d\u5fc32015\u5e74\u653f\u5e9c\u6295\u8d44\",\"meetingPlace\":\"\u7b2c\u4e00\u4f1a\u8bae\u5ba4\",\"organizer\":\"\u6d77\u6dc0\u533a\u4fe1\u606f\u4e2d\u5fc3\",\"createTime\":\"2015-01-26 05:08:45\",\"status\":\"\u672a\u9605\",\"sendId\":\"_7m0VUKU6EeSeQfzURAKzIw\"} ] }";
        }
        return meeting_data;
    }

    /**
     * 会议详情
     */
    public static String getConferenceDetail(String SendId) throws Exception {
        String url;
        String metting_detail;
        // The send id, not a meeting id, selects the notice; it is UTF-8 encoded, so braces or
        // spaces in it are percent-escaped.
        url = HTTP + HOST + PORT + "/hdpt/rest/meeting/notice?method=detail&sendId=" + URLEncoder.encode(SendId, "UTF-8");
        Log.e("url_meeting", url);
        if (!TestData.TEST_DATA) {
            metting_detail = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            // The fixed detail reply includes a files array and a recipt object, which callers of
            // this method read along with the meeting fields.
            metting_detail = "{\"recipt\":{\"isReceipt\":\"true\"},\"MEETING_ATTENDEES\":\"0\",\"files\":[{\"size\":\"100\",\"createTime\":\"2015-04-22\",\"fileName\":\"\u6d77\u6dc0\u533a\u4fe1\u606f\u4e2d\u5fc32015\u5e74\u653f\u5e9c\u6295\u8d44\u6750\u65991\",\"id\":\"{BFA80B14-0000-0000-45A7-529700000005}\"}, {\"size\":\"100\",\"createTime\":\"2015-04-22\",\"fileName\":\"\u6d77\u6dc0\u533a\u4fe1\u606f\u4e2d\u5fc32015\u5e74\u653f\u5e9c\u6295\u8d44\u6750\u65992\",\"id\":\"{BFA80B14-0000-0000-45A7-529700000005}\"}],\"meetingPlace\":\"\u4e94\u697c\u529e\u516c\u5ba4\",\"meetingTime\":\"2015-05-14\",\"meetingContent\":\"\u6d77\u6dc0\u533a\u4fe1\u606f\u4e2d\u5fc32015\u5e74\u653f\u5e9c\u6295\u8d44\",\"contactPhone\":\"13800000000\",\"remark\":\"\u653f\u5e9c\u6295\u8d44\",\"contact\":\"用户乙\",\"notice\":{\"WORKFLOWINSTANCE_GUID\":\"{0A08027A-0000-0000-7DDB-63D30000000E}\",\"BIAOTI\":\"2013-11-22-001\"}}";
        }
        return metting_detail;

    }


    //会议签到
    public static String submitConferenceSign(String meetingGUID) throws Exception {
        // This path uses GBK for both the query encoding and the reply, unlike the /hdpt meeting
        // calls that use UTF-8; status is always sent as 1.
        String url = HTTP + HOST + PORT + "/spring/meetingmobile/sign/?meetingGUID=" + URLEncoder.encode(meetingGUID, "GBK") + "&status=1";
        String meeting_sign;
        if (!TestData.TEST_DATA) {
            meeting_sign = HttpUtils.getData(url, "GBK");
        } else {
            // Test mode returns the bare text "1", not a JSON object, so a caller that parses this
            // reply as JSON fails in test mode.
            meeting_sign = "1";
        }
        return meeting_sign;
    }

    //会议签收接口 arg4 为姓名
    public static String submitConferenceReceipt(String meetingGUID, String actorStatus, String substituteGuid, String substituteName, String substitutePost) throws Exception {
        // All five values are GBK-encoded and none may be null; a substitute that is not used must
        // still be passed as a string, for example an empty one, which encodes to nothing.
        String url = HTTP + HOST + PORT + "/spring/meetingmobile/updateReceipt?meetingGUID=" + URLEncoder.encode(meetingGUID, "GBK") + "&actorStatus=" + URLEncoder.encode(actorStatus, "GBK") + "&substituteGuid=" + URLEncoder.encode(substituteGuid, "GBK") + "&substituteName=" + URLEncoder.encode(substituteName, "GBK") + "&substitutePost=" + URLEncoder.encode(substitutePost, "GBK");
        String meeting_receipt = "";
        if (TestData.TEST_DATA) {
            // Test mode returns a one-field JSON object instead of calling the server.
            meeting_receipt = "{\"resutl\":1}";
        } else {
            meeting_receipt = HttpUtils.getData(url, "GBK");
        }
        return meeting_receipt;
    }

    //提交会议签收
    //contactPhone:联系人电话
    //contact:联系人
    public static String submitConferenceReceipt2(List<Contact> incontact, List<Contact> outcontact, boolean flag, String meetingGUID, String userId, String contactPhone, String contactname, boolean flag_if, String reason) throws Exception {

        // attend goes into the URL rather than the form body, and it also decides below which form
        // fields are sent: "1" for attending, "0" for not.
        String attend;
        if (flag_if) {
            attend = "1";
        } else {
            attend = "0";
        }
        String meeting_receipt = "";
        // Escapes any braces in the built URL, for example an attend query with no braces passes
        // through unchanged; the meeting id itself travels in the POST body, not here.
        String url = HTTP + HOST + PORT + "/hdpt/rest/meeting/notice?method=receipt&attend=" + attend;
        url = convertAction(url); //参数设置
        // Fields are collected as name-value pairs for HttpUtils.postData1; the four fields added
        // next are sent whatever flag_if is.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("meetingId", meetingGUID));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("contactPhone", contactPhone));
        params.add(new BasicNameValuePair("contact", contactname));
        // Attending adds the calendar flag and both contact lists; not attending sends only the
        // reason, so contact lists and flag are ignored when flag_if is false.
        if (flag_if) {
            // flag maps to "1" or "0", so syncCalendar is always present for an attending reply.
            params.add(new BasicNameValuePair("syncCalendar", flag ? "1" : "0"));    //同步日程安排
            // Each inner contact becomes its own "inner" field holding a JSON object with name,
            // phone and personid, so two contacts give two fields with the same name; an empty
            // list adds none, and a null list throws NullPointerException here.
            for (Contact contact : incontact) {
                JSONObject obj = new JSONObject();
                obj.put("name", contact.getNickName());
                obj.put("phone", contact.getTelephone());
                obj.put("personid", contact.getId());
                params.add(new BasicNameValuePair("inner", obj.toString()));
            }
            // Outside contacts are sent the same way under the field name "outter" but without
            // personid, since only nickname and telephone are put into each object.
            for (Contact contact : outcontact) {
                JSONObject obj = new JSONObject();
                obj.put("name", contact.getNickName());
                obj.put("phone", contact.getTelephone());
                params.add(new BasicNameValuePair("outter", obj.toString()));
            }
        } else {
            // Sent only when not attending; no other branch adds reason.
            params.add(new BasicNameValuePair("reason", reason));
        }

        if (TestData.TEST_DATA) {
            meeting_receipt = "{\"message\":0}";
        } else {
            // postData1 is used here and in postAgenda, while postAdvice and postSend use
            // postData.
            meeting_receipt = HttpUtils.postData1(url, params);
        }
        return meeting_receipt;
    }

    //提交会议纪要
    public static String submitConferenceMemo(String meetingGUID, String content) throws Exception {
        // Memo text and meeting id are GBK-encoded into a GET query; this call has no test branch,
        // so it always reaches the server, and long content makes a long URL.
        String url = HTTP + HOST + PORT + "/spring/meetingmobile/updateMemo?meetingGUID=" + URLEncoder.encode(meetingGUID, "GBK") + "&content=" + URLEncoder.encode(content, "GBK");
        String meeting_memo = HttpUtils.getData(url, "GBK");
        return meeting_memo;
    }


    /**
     * Five-argument listing that selects by type, processId and folder; only userGUID is encoded,
     * while page, size and folder are appended as given.
     */
    public static String getDo(String userGUID, String folder, int type, String page, String size) throws Exception {
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=list&type=" + type + "&processId=" + URLEncoder.encode(userGUID, "UTF-8") + "&pageSize=" + size + "&pageNum=" + page + "&folder=" + folder;
        String do_list;
        if (!TestData.TEST_DATA) {
            // Reads the reply as UTF-8 through getData, not the cookie helpers used by login and
            // the /fxspt calls.
            do_list = HttpUtils.getData(url, "UTF-8");
        } else {
            do_list = "{\"totalCount\": 2,\"list\":[{\"taskId\": \"1222554\", \"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 11:44:16\",\"taskAssignee\": \"用户丁\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1222501\",\"taskAssigneeId\": \"_9bMNIB_aEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"\u6d4b\u8bd5\u7b7e\u6536-0.0\",\"businessIds\": \"9da2b1e85791458f851a3eaec173494d\",\"processSerialNumber\": \"202a88b39c314d8789f5e523fcba93f7\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"},{\"taskId\": \"1220024\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 10:45:49\",\"taskAssignee\": \"用户丙\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1207501\",\"taskAssigneeId\": \"_T-KxMB_jEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"ddddd\",\"businessIds\": \"138955619e964c3ba39f8860bbdb461f\",\"processSerialNumber\": \"139d27e27aa14d4180707f1494f2ecb0\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"}]}";
        }
        return do_list;
    }

    // 列表的 itembox 指明标签: 待办 todo (getDo, getDoHolday), 在途 doing (getDo2), 已办 done (getDo3)
    public static String getDo(String extra, String page, String size) throws Exception {
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=list&" + extra + "&pageSize=" + size + "&pageNum=" + page + "&itembox=todo";
        // Runs after extra is joined in, so braces anywhere in the fragment are escaped as %7B and
        // %7D before sending.
        url = convertAction(url); //参数设置
        String do_list;
        String notTest = String.valueOf(!TestData.TEST_DATA);
        Log.e("tag", "debug" + notTest);
        if (!TestData.TEST_DATA) {
            Log.e("tag", "" + HttpUtils.getData(url, "UTF-8"));
            do_list = HttpUtils.getData(url, "UTF-8");
        } else {
            do_list = "{\"totalCount\": 2,\"list\":[{\"taskId\": \"1222554\", \"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 11:44:16\",\"taskAssignee\": \"用户丁\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1222501\",\"taskAssigneeId\": \"_9bMNIB_aEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"\u6d4b\u8bd5\u7b7e\u6536-0.0\",\"businessIds\": \"9da2b1e85791458f851a3eaec173494d\",\"processSerialNumber\": \"202a88b39c314d8789f5e523fcba93f7\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"},{\"taskId\": \"1220024\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 10:45:49\",\"taskAssignee\": \"用户丙\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1207501\",\"taskAssigneeId\": \"_T-KxMB_jEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"ddddd\",\"businessIds\": \"138955619e964c3ba39f8860bbdb461f\",\"processSerialNumber\": \"139d27e27aa14d4180707f1494f2ecb0\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"}]}";
        }
        return do_list;
    }
    //获取请假
    public static String getDoHolday(String extra, String page, String size) throws Exception {
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=list&" + extra + "&pageSize=" + size + "&pageNum=" + page + "&itembox=todo";
        url = convertAction(url); //参数设置
        String do_list;


        String notTest = String.valueOf(!TestData.TEST_DATA);
        Log.e("tag", "debug" + notTest);
        if (!TestData.TEST_DATA) {
            Log.e("tag", "" + HttpUtils.getData(url, "UTF-8"));
            do_list = HttpUtils.getData(url, "UTF-8");
        } else {
            Log.e("tag", "debug2" + notTest);
            do_list = "{\"totalCount\": 2,\"list\":[{\"taskId\": \"1222554\", \"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 11:44:16\",\"taskAssignee\": \"用户丁\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1222501\",\"taskAssigneeId\": \"_9bMNIB_aEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"\u6d4b\u8bd5\u7b7e\u6536-0.0\",\"businessIds\": \"9da2b1e85791458f851a3eaec173494d\",\"processSerialNumber\": \"202a88b39c314d8789f5e523fcba93f7\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"},{\"taskId\": \"1220024\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 10:45:49\",\"taskAssignee\": \"用户丙\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1207501\",\"taskAssigneeId\": \"_T-KxMB_jEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"ddddd\",\"businessIds\": \"138955619e964c3ba39f8860bbdb461f\",\"processSerialNumber\": \"139d27e27aa14d4180707f1494f2ecb0\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"}]}";
        }
        return do_list;
    }

    public static String getDo2(String userGUID, String folder, int type, String page, String size) throws Exception {
        // Same URL as the five-argument getDo; the overloads differ only in the fixed reply
        // returned in test mode.
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=list&type=" + type + "&processId=" + URLEncoder.encode(userGUID, "UTF-8") + "&pageSize=" + size + "&pageNum=" + page + "&folder=" + folder;

        String do_list;
        if (!TestData.TEST_DATA) {
            do_list = HttpUtils.getData(url, "UTF-8");
        } else {
            do_list = "{\"totalCount\": 2,\"list\":[{\"taskId\": \"767560\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-03 11:41:08\",\"taskAssignee\": \"用户戊\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"767501\",\"taskAssigneeId\": \"_C2FvkB_bEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"\u6587\u4ef6\u6807\u9898*\",\"businessIds\": \"df2149ae3f4440fdad74ec939a416f7a\",\"processSerialNumber\": \"7d7b42b519af417dafef37ee0c90fb44\",\"processDefinitionId\": \"freeworkflow-banwen:2:680035\"},{\"taskId\":\"766224\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-03 11:21:03\",\"taskAssignee\": \"用户丁\",\"taskName\": \"\u5355\u4f4d\u5185\u9886\u5bfc-\u4e32\u884c\",\"processInstanceId\": \"766172\",\"taskAssigneeId\": \"_9bMNIB_aEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"luohuquzhengfubanwen\",\"taskDefinitionKey\": \"internalflow1\",\"documentTitle\": \"dddd\",\"businessIds\": \"bdc13d9859d04a1c89c9db0d9cea0fba\",\"processSerialNumber\": \"25c757a3018c44bd8b77a6bbdf577513\",\"processDefinitionId\": \"luohuquzhengfubanwen:1:215038\"}]}";
        }
        return do_list;
    }

    public static String getDo2(String extra, String page, String size) throws Exception {
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=list&" + extra + "&pageSize=" + size + "&pageNum=" + page + "&itembox=doing";
        url = convertAction(url); //参数设置
        String do_list;
        if (!TestData.TEST_DATA) {
            do_list = HttpUtils.getData(url, "UTF-8");
        } else {
            do_list = "{\"totalCount\": 2,\"list\":[{\"taskId\": \"767560\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-03 11:41:08\",\"taskAssignee\": \"用户戊\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"767501\",\"taskAssigneeId\": \"_C2FvkB_bEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"\u6587\u4ef6\u6807\u9898*\",\"businessIds\": \"df2149ae3f4440fdad74ec939a416f7a\",\"processSerialNumber\": \"7d7b42b519af417dafef37ee0c90fb44\",\"processDefinitionId\": \"freeworkflow-banwen:2:680035\"},{\"taskId\":\"766224\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-03 11:21:03\",\"taskAssignee\": \"用户丁\",\"taskName\": \"\u5355\u4f4d\u5185\u9886\u5bfc-\u4e32\u884c\",\"processInstanceId\": \"766172\",\"taskAssigneeId\": \"_9bMNIB_aEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"luohuquzhengfubanwen\",\"taskDefinitionKey\": \"internalflow1\",\"documentTitle\": \"dddd\",\"businessIds\": \"bdc13d9859d04a1c89c9db0d9cea0fba\",\"processSerialNumber\": \"25c757a3018c44bd8b77a6bbdf577513\",\"processDefinitionId\": \"luohuquzhengfubanwen:1:215038\"}]}";
        }
        return do_list;
    }

    public static String getDo3(String extra, String page, String size) throws Exception {
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=list&" + extra + "&pageSize=" + size + "&pageNum=" + page + "&itembox=done";
        url = convertAction(url); //参数设置
        String do_list;
        if (!TestData.TEST_DATA) {
            do_list = HttpUtils.getData(url, "UTF-8");
        } else {
            do_list = "{\"totalCount\": 4,\"list\":[{\"startTime\": \"2015-06-16 15:46:05\",\"processInstanceId\": \"1205001\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"lastAssigneeName\": \"用户丙\",\"taskDefinitionKey\": \"\",\"documentTitle\": \"dddd\",\"businessIds\": \"fe71fea8229a403f88e54515542923bb\",\"endTime\": \"2015-06-18 11:43:18\",\"processSerialNumber\": \"9b13bb5fc2e5421b81e7914b96aa761a\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\",\"deleteReason\": null},{\"startTime\": \"2015-06-12 09:38:55\",\"processInstanceId\": \"1145001\",\"processDefinitionKey\": \"freeworkflow-banwen\", \"lastAssigneeName\": \"用户丙\",\"taskDefinitionKey\": \"\",\"documentTitle\": \"\u6d4b\u8bd5\u50ac\u529e\",\"businessIds\": \"a4bba16dded84873b2f574a7c0935f37\",\"endTime\": \"2015-06-18 11:41:52\",\"processSerialNumber\": \"cff7fa5dbcf44e919811c59c814ca872\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\",\"deleteReason\": null},{\"startTime\": \"2015-06-04 17:53:33\",\"processInstanceId\": \"1102608\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"lastAssigneeName\": \"用户丙\",\"taskDefinitionKey\":\"\",\"documentTitle\": \"5555\",\"businessIds\": \"b744af8183c6407c94975b9612b4d761\",\"endTime\": \"2015-06-05 17:26:25\",\"processSerialNumber\": \"547e9c4b23eb4ef7a5ccd6b5ff0d6cb6\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\",\"deleteReason\": null},{\"startTime\": \"2015-06-03 12:14:04\",\"processInstanceId\": \"1075237\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"lastAssigneeName\": \"用户丙\",\"taskDefinitionKey\": \"\",\"documentTitle\": \"bbbbbbbbbbbbbbbbbbb\",\"businessIds\": \"c3b386d1617445ebaaffd75f9d3747a2\",\"endTime\": \"2015-06-03 12:18:24\",\"processSerialNumber\": \"ab3781fc790c48c58cd9d3b63a9ea30b\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\",\"deleteReason\": null}]}";
        }
        return do_list;
    }

    // 非测试模式下使用内置的意见模板，测试模式下才请求服务器
    public static String getAdviceTemplate(String userGUID) throws Exception {
        // The built URL is only requested in test mode, per the branch below; userGUID is not part
        // of the request.
        String url = HTTP + HOST + PORT + "/mobile/office.do?method=PersonalSetup";
        String advice_temp;
        if (!TestData.TEST_DATA) {
            advice_temp = "{\"comments\":[{\"comment\":\"\u5982\u62df\u3002\"},{\"comment\":\"\u540c\u610f\u3002\"},{\"comment\":\"\u5df2\u9605\u3002\"},{\"comment\":\"\u5df2\u6838\u3002\"},{\"comment\":\"\u5448用户己\u540c\u5fd7\u9605\u793a\u3002\"},{\"comment\":\"\u5448用户己\u540c\u5fd7\u5ba1\u793a\u3002\"},{\"comment\":\"\u8bf7\u7814\u7a76\u529e\u7406\u3002\"},{\"comment\":\"\u8bf7\u4f20\u9605\u3002\"},{\"comment\":\"\u8bf7\u6293\u7d27\u529e\u7406\u3002\"},{\"comment\":\"\u8bf7\u901f\u529e\u3002\"},{\"comment\":\"\u4e0d\u540c\u610f\u3002\"},{\"comment\":\"\u4f9b\u53c2\u8003\u3002\"}]}";
        } else {
            // The reply is read as GBK, matching the other /mobile/office.do calls.
            advice_temp = HttpUtils.getData(url, "GBK");
        }
        return advice_temp;
    }

    public static String getAdviceTemplate_cjdb() throws Exception {
        // Comment templates from the /bpm path, read as GBK; here the test flag has its usual
        // meaning, so test mode returns the fixed template list.
        String url = HTTP + HOST + PORT + "/bpm/mobile/document/personalSetup";
        String advice_temp;
        if (!TestData.TEST_DATA) {
            advice_temp = HttpUtils.getData(url, "GBK");
        } else {
            Log.e("test", "test = " + TestData.TEST_DATA);
            advice_temp = "{\"comments\":[{\"comment\":\"\u5982\u62df\u3002\"},{\"comment\":\"\u540c\u610f\u3002\"},{\"comment\":\"\u5df2\u9605\u3002\"},{\"comment\":\"\u5df2\u6838\u3002\"},{\"comment\":\"\u5448用户己\u540c\u5fd7\u9605\u793a\u3002\"},{\"comment\":\"\u5448用户己\u540c\u5fd7\u5ba1\u793a\u3002\"},{\"comment\":\"\u8bf7\u7814\u7a76\u529e\u7406\u3002\"},{\"comment\":\"\u8bf7\u4f20\u9605\u3002\"},{\"comment\":\"\u8bf7\u6293\u7d27\u529e\u7406\u3002\"},{\"comment\":\"\u8bf7\u901f\u529e\u3002\"},{\"comment\":\"\u4e0d\u540c\u610f\u3002\"},{\"comment\":\"\u4f9b\u53c2\u8003\u3002\"}]}";
        }
        return advice_temp;
    }

    public static String postAdvice(String userGUID, String instanceGUID, String comment_guid, String content, String rowGUID) throws Exception {
        // Saves a comment with a form POST; the values go in the body, so no URL encoding is
        // applied here and HttpUtils.postData handles the form encoding.
        String url = HTTP + HOST + PORT + "/mobile/office.do?method=saveComment";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userGUID", userGUID));
        params.add(new BasicNameValuePair("instanceGUID", instanceGUID));
        params.add(new BasicNameValuePair("comment_guid", comment_guid));
        params.add(new BasicNameValuePair("content", content));
        // rowGUID is sent only when non-empty; TextUtils.isEmpty treats null and "" alike, so
        // either leaves the field out.
        if (!TextUtils.isEmpty(rowGUID)) {
            params.add(new BasicNameValuePair("rowGUID", rowGUID));
        }
        String advice;
        if (!TestData.TEST_DATA) {
            advice = HttpUtils.postData(url, params);
        } else {
            // Test mode returns a JSON object with a rowGUID, the same key the request can carry.
            advice = "{\"rowGUID\": \"{BFA78003-0000-0000-0C40-9C910000426A}\"}";
        }
        return advice;
    }

    public static String deleteComment(String rowGUID) throws Exception {
        // Deletes by rowGUID through a GET with a GBK-encoded id; no test branch, so this always
        // contacts the server.
        String url = HTTP + HOST + PORT + "/mobile/office.do?method=deleteComment&rowGUID=" + URLEncoder.encode(rowGUID, "GBK");
        String advice = HttpUtils.getData(url, "GBK");
        return advice;
    }

    public static String deleteComment_cjdb(String id) throws Exception {
        // Same deletion pattern for the /bpm path, keyed by id instead of rowGUID; also without a
        // test branch.
        String url = HTTP + HOST + PORT + "/bpm/mobile/document/comment/delete?id=" + URLEncoder.encode(id, "GBK");
        String advice = HttpUtils.getData(url, "GBK");
        return advice;
    }

    public static String getFileDetail(String fileGUID, int type) throws Exception {
        // fileGUID is encoded as UTF-8 while the reply is read as GBK; type is an int and is
        // appended as its decimal text.
        String url = HTTP + HOST + PORT + "/mobile/office.do?method=getFileDetail&fileGUID=" + URLEncoder.encode(fileGUID, "UTF-8") + "&type=" + type;
        String file_detail = "";
        if (!TestData.TEST_DATA) {
            file_detail = HttpUtils.getData(url, "GBK");
        } else {
            file_detail = "{\"file\":{\"fileGUID\":\"{BFA78041-0000-0000-3FC6-39B50000000F}\",\"fileName\":\"\u9633\u5149\u53d1\u6539\u4fee\u6539\u9700\u6c420928.docx\",\"creatorName\":\"用户庚\",\"createDate\":\"2014-10-24\",\"filenumber\":0},\"fileurl\":\"/mobile/office.do?method=downloadFile\"}";
        }
        return file_detail;
    }

    public static String getDownloadFile(String fileGUID, String filenumber) throws Exception {
        // fileGUID is GBK-encoded but filenumber is appended raw, so it must be URL-safe, for
        // example a plain number such as "0".
        String url = HTTP + HOST + PORT + "/mobile/notice.do?method=getFileDetail&fileGUID="
                + URLEncoder.encode(fileGUID, "GBK") + "&filenumber=" + filenumber;

        // No test branch: this request runs in test mode too.
        String downloadFile = HttpUtils.getData(url, "GBK");

        return downloadFile;
    }


    public static String getDoDetails(String userGUID, String instanceGUID, int letterType, String folder) throws Exception {
        // instanceGUID and folder are UTF-8 encoded and letterType is appended as decimal text;
        // userGUID is accepted but not placed in the URL.
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=detail&instanceId=" + URLEncoder.encode(instanceGUID, "UTF-8") + "&type=" + letterType + "&folder=" + URLEncoder.encode(folder, "UTF-8");
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.getData(url, "UTF-8");
        } else {
            do_detail = "{\"laiwendanwei\": \"\u5e02\u5de5\u4e1a\u548c\u4fe1\u606f\u59d4\u5458\u4f1a\",\"shouwenbianhao\": \"20145602\",\"shouwenshijian\": \"2014-08-25\",\"title\": \"\u5317\u4eac\u5e02\u534f\u8c03\u89e3\u51b3\u7701\u91cd\u70b9\u4ea7\u4e1a\u96c6\u95ee\u9898\u7684\u51fd\",\"type\": \"\u6536\u6587\",\"zhuyaoneirong\": \"\u89c1\u6765\u6587\",\"files\": [{\"fileGUID\": \"{BFA78041-0000-0000-3FC6-39B50000000F}\",\"fileName\": \"\u9633\u5149\u53d1\u6539\u4fee\u6539\u9700\u6c420928.docx\",\"filenumber\": 0}],\"zhubanchushi\": \"\u5546\u54c1\u4ef7\u683c\u7ba1\u7406\u5904\",\"leibie\": \"\u884c\u653f\u5ba1\u6279\",\"allComment\": [{\"commentGUID\": \"{BFA781E9-FFFF-FFFF-8A86-11E90000003A}\",\"commentName\": \"\u62df\u529e\u610f\u89c1\",\"isEdit\": true,\"comments\": [{\"rowGUID\": \"{BFA78003-0000-0000-0C40-9C910000426A}\",\"instanceGUID\": \"{BFA78003-0000-0000-0C26-AF3700003994}\",\"step\": 2,\"commentDate\": \"2014-08-25\",\"commentContent\": \"\u62df\u5448用户辛\u540c\u5fd7\u9605\u793a\uff0c\u8bf7\u5546\u4ef7\u5904\u9605\u5904\u3002\u59a5\u5426\uff0c\u8bf7\u529e\u516c\u5ba4用户癸\u540c\u5fd7\u793a\u3002\",\"commentPerson\": \"用户壬\",\"isEdit\": true,\"commentGUID\": \"{BFA781E9-FFFF-FFFF-8A86-11E90000003A}\"},{\"rowGUID\": \"{BFA78003-0000-0000-0C55-FF0800004392}\",\"instanceGUID\": \"{BFA78003-0000-0000-0C26-AF3700003994}\",\"step\": 3,\"commentDate\": \"2014-08-25\",\"commentContent\": \"\u5982\u62df\u3002\",\"commentPerson\": \"用户癸\",\"isEdit\": false,\"commentGUID\": \"{BFA781E9-FFFF-FFFF-8A86-11E90000003A}\"}]},{\"commentGUID\": \"{BFA781E9-FFFF-FFFF-8A85-DDC40000003C}\",\"commentName\": \"\u9886\u5bfc\u6279\u793a\",\"isEdit\": false,\"comments\": [{\"rowGUID\": \"{BFA78003-0000-0000-0EBF-1E0000000405}\",\"instanceGUID\": \"{BFA78003-0000-0000-0C26-AF3700003994}\",\"step\": 5,\"commentDate\": \"2014-08-26\",\"commentContent\": \"\u5df2\u9605\u3002\",\"commentPerson\": \"用户辛\",\"isEdit\": false,\"commentGUID\": \"{BFA781E9-FFFF-FFFF-8A85-DDC40000003C}\"}]},{\"commentGUID\": \"{0A24000D-0000-0000-6B09-914500000002}\",\"commentName\": \"\u4e3b\u529e\u610f\u89c1\",\"isEdit\": false,\"comments\": [{\"rowGUID\": \"{BFA78003-0000-0000-105C-901300001F15}\",\"instanceGUID\": \"{BFA78003-0000-0000-0C26-AF3700003994}\",\"step\": 8,\"commentDate\": \"2014-08-26\",\"commentContent\": \"\u8bf7用户子\u540c\u5fd7\u9605\u5904\u3002\",\"commentPerson\": \"用户丑\",\"isEdit\": false,\"commentGUID\": \"{0A24000D-0000-0000-6B09-914500000002}\"},{\"rowGUID\": \"{BFA78003-0000-0000-0F89-3337000020E3}\",\"instanceGUID\": \"{BFA78003-0000-0000-0C26-AF3700003994}\",\"step\": 9,\"commentDate\": \"2014-08-26\",\"commentContent\": \"\u8bf7用户寅\u540c\u5fd7\u9605\u5904\u3002\", \"commentPerson\": \"用户子\",\"isEdit\": false,\"commentGUID\": \"{0A24000D-0000-0000-6B09-914500000002}\"}]},{\"commentGUID\": \"{BFA78003-0000-0000-23C3-0E55000002E9}\",\"commentName\": \"\u4f1a\u529e\u610f\u89c1\",\"isEdit\": false,\"comments\": []}],\"instanceGUID\": \"{BFA78003-0000-0000-0C26-AF3700003994}\",\"isEdit\": true,\"menu\": {\"menuName\": \"\u53d1\u9001\",\"menuItems\": [{\"itemName\": \"\u9001\u79d1\u957f\u5ba1\u6838\",\"actionStatus\": 88,\"menuItems\": [{\"itemName\": \"\u9001\u4e3b\u4efb\u6279\u793a\",\"itemAction\": \"/mobile/quickSend.do?instanceGUID={BFA78003-0000-0000-0C26-AF3700003994}&WorkflowInstanceAction_GUID={BFA78003-0000-0000-3946-90C400001B75}&userGUID={BFA78003-0000-0000-2F98-56D500000005}&folder=todo\",\"actionStatus\": 43}]},{\"itemName\": \"\u9001\u4e3b\u4efb\u6279\u793a\",\"itemAction\": \"/mobile/office.do?method=Candidates&instanceGUID={BFA78003-0000-0000-0C26-AF3700003994}&WorkflowInstanceAction_GUID={C76E17BC-C50D-474C-B579-51E8883C43CF}&folder=todo\",\"actionStatus\": 0}]}}";
        }
        return do_detail;
    }

    public static String getDoDetails(String userGUID, String instanceGUID, int letterType, String folder, String moduleId) throws Exception {
        // Extends the four-argument detail URL with a UTF-8 encoded moduleId; a null moduleId
        // throws before the request.
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=detail&instanceId=" + URLEncoder.encode(instanceGUID, "UTF-8") + "&type=" + letterType + "&folder=" + URLEncoder.encode(folder, "UTF-8") + "&moduleId=" + URLEncoder.encode(moduleId,"UTF-8");
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.getData(url, "UTF-8");
        } else {
			// The test reply is shared with the five-argument getDoDetails2 through
			// TestData.GET_DO_DETAIL2_U, so both return the same text in test mode.
			do_detail = TestData.GET_DO_DETAIL2_U;
        }
        return do_detail;
    }

    public static String getDoDetails_fragment(String userGUID, String instanceGUID, int letterType, String folder, String moduleId) throws Exception {
        // Sends the same URL as the five-argument getDoDetails; the difference lies only in the
        // test reply, which is a JSON array of opinion frames instead of an object.
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=detail&instanceId=" + URLEncoder.encode(instanceGUID, "UTF-8") + "&type=" + letterType + "&folder=" + URLEncoder.encode(folder, "UTF-8") + "&moduleId=" + URLEncoder.encode(moduleId,"UTF-8");
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.getData(url, "UTF-8");
        } else {
            do_detail = "[{\"opinionFrame\": [{\"readOnly\": \"true\",\"guids\": \"_T-KxMB_jEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"OpinionFrameName\": \"\u62df\u529e\u610f\u89c1/\u90e8\u95e8\u610f\u89c1\",\"OpinionFrameId\": \"{31b4597f-750a-43ac-9106-cf648a8010fb}\",\"OpinionFrameType\": 2,\"opinions\":[{\"agentUserDeptId\": \"\",\"agentUserDeptName\": \"\",\"agentUserId\": \"\",\"agentUserName\": \"\",\"category\": \"rise2\",\"content\": \"\u90e8\u95e8\u610f\u89c1111\",\"departmentId\": \"_NdUe8AkcEeKCYZgpLRsxfw\",\"departmentName\": \"\u79d8\u4e66\u79d1 \",\"id\": \"7a88550eb525487ba040b3087627da7e\",\"isAgent\": 0,\"isDepartmentOpinion\": 1,\"opinionDate\": \"2015-07-03\",\"opinionType\": 2,\"processInstanceId\": \"1232501\",\"processSerialNumber\": \"108d42d078b9403396a7b43d1caebde8\",\"saveDate\": \"2015-07-03\",\"signatureName\": \"\",\"taskId\": \"1232528\",\"tenantId\": \"6559883e58d0480eaca44fcfaa6e9993\",\"userId\": \"_T-KxMB_jEeK9qP_70Nt6Jw\",\"userName\": \"用户丙\",\"editable\": \"true\"}]}]},{\"opinionFrame\": [{\"readOnly\": \"false\",\"guids\": \"_T-KxMB_jEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"OpinionFrameName\": \"\u9886\u5bfc\u610f\u89c1\",\"OpinionFrameId\": \"{31b4597f-750a-43ac-9106-cf648a8010fb}\",\"OpinionFrameType\": 2,\"opinions\":[{\"agentUserDeptId\": \"\",\"agentUserDeptName\": \"\",\"agentUserId\": \"\",\"agentUserName\": \"\",\"category\": \"rise3\",\"content\": \"\u9886\u5bfc\u610f\u89c1111\",\"departmentId\": \"_NdUe8AkcEeKCYZgpLRsxfw\",\"departmentName\": \"\u79d8\u4e66\u79d1 \",\"id\": \"7a88550eb525487ba040b3087345da7e\",\"isAgent\": 0,\"isDepartmentOpinion\": 1,\"opinionDate\": \"2015-07-03\",\"opinionType\": 2,\"processInstanceId\": \"1232501\",\"processSerialNumber\": \"108d42d078b9403396a7b43d1caebde8\",\"saveDate\": \"2015-07-03\",\"signatureName\": \"\",\"taskId\": \"1232528\",\"tenantId\": \"6559883e58d0480eaca44fcfaa6e9993\",\"userId\": \"_T-KxMB_jEeK9qP_70Nt6Jw\",\"userName\": \"用户丙\",\"editable\": \"false\"}]}]}\t,{\"opinionFrame\": [{\"readOnly\": \"false\",\"guids\": \"_T-KxMB_jEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"OpinionFrameName\": \"\u4e0a\u7ea7\u9886\u5bfc\u6279\u793a\",\"OpinionFrameId\": \"{31b4597f-750a-43ac-9106-cf648a8010fb}\",\"OpinionFrameType\": 2,\"opinions\":[{\"agentUserDeptId\": \"\",\"agentUserDeptName\": \"\",\"agentUserId\": \"\",\"agentUserName\": \"\",\"category\": \"rise2\",\"content\": \"\u90e8\u95e8\u610f\u89c1111\",\"departmentId\": \"_NdUe8AkcEeKCYZgpLRsxfw\",\"departmentName\": \"\u79d8\u4e66\u79d1 \",\"id\": \"7a88550eb525487ba040b3087627da7e\",\"isAgent\": 0,\"isDepartmentOpinion\": 1,\"opinionDate\": \"2015-07-03\",\"opinionType\": 2,\"processInstanceId\": \"1232501\",\"processSerialNumber\": \"108d42d078b9403396a7b43d1caebde8\",\"saveDate\": \"2015-07-03\",\"signatureName\": \"\",\"taskId\": \"1232528\",\"tenantId\": \"6559883e58d0480eaca44fcfaa6e9993\",\"userId\": \"_T-KxMB_jEeK9qP_70Nt6Jw\",\"userName\": \"用户丙\",\"editable\": \"false\"}]}]}]";
        }
        return do_detail;
    }

    public static String getDoDetails2(String userGUID, String instanceGUID, int letterType, String folder) throws Exception {
        // Same URL as the four-argument getDoDetails; only the fixed test reply differs, here a
        // document with a document block and menu.
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=detail&instanceId=" + URLEncoder.encode(instanceGUID, "UTF-8") + "&type=" + letterType + "&folder=" + URLEncoder.encode(folder, "UTF-8");
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.getData(url, "UTF-8");
        } else {
            do_detail = "{\"laiwendanwei\":\"\",\"title\":\"\u516c\u6587\u4f20\u8f932014-9-8\",\"type\":\"\u53d1\u6587\",\"huanji\":\"\u7d27\u6025\",\"zhusong\":\"\u7ecf\u6d4e\u5904\",\"shifougongkai\":\"\u514d\u4e8e\u516c\u5f00\",\"chaosong\":\"\u7ecf\u6d4e\u5904\",\"files\":[{\"fileGUID\":\"{BFA78041-0000-0000-6404-067A00000025}\",\"fileName\":\"\u7acb\u6863\u5355\u4f4d\u6570\u5b57\u6863\u6848\u96c6\u6210\u7ba1\u7406\u7cfb\u7edf--\u6587\u4e66\u7c7b\u7535\u5b50\u6587\u4ef6\u63a5\u6536\u524d\u7f6e\u673a\u63a5\u53e3\u89c4\u8303.pdf\",\"filenumber\":0},{\"fileGUID\":\"{BFA78041-0000-0000-6404-4FBA00000026}\",\"fileName\":\"\u7cfb\u7edf\u5b50\u5e73\u53f0\u5bf9\u5e94\u5904\u5ba4\u5355\u4f4d0902.xls\",\"filenumber\":0}],\"zhubanchushi\":\"\u519c\u6751\u7ecf\u6d4e\u5904\",\"leibie\":\"\u4e00\u822c\u53d1\u6587\",\"allComment\":[{\"commentGUID\":\"{BFA781E9-FFFF-FFFF-A615-EF5B0000001B}\",\"commentName\":\"\u9886\u5bfc\u7b7e\u53d1\",\"isEdit\":false,\"comments\":[]},{\"commentGUID\":\"{BFA781E9-FFFF-FFFF-A617-0B300000001C}\",\"commentName\":\"\u9886\u5bfc\u5ba1\u6838\",\"isEdit\":false,\"comments\":[]},{\"commentGUID\":\"{BFA781E9-FFFF-FFFF-A616-5E8500000018}\",\"commentName\":\"\u5904\u5ba4\u5ba1\u6838\",\"isEdit\":false,\"comments\":[]},{\"commentGUID\":\"{BFA781E9-FFFF-FFFF-A615-968D00000019}\",\"commentName\":\"\u529e\u516c\u5ba4\u6838\u7a3f\",\"isEdit\":false,\"comments\":[{\"rowGUID\":\"{BFA78026-FFFF-FFFF-8782-9D930000001A}\",\"instanceGUID\":\"{BFA78026-FFFF-FFFF-8780-DB1C00000006}\",\"step\":2,\"commentDate\":\"2014-09-18\",\"commentContent\":\"\u540c\u610f\u3002\",\"commentPerson\":\"用户卯\",\"isEdit\":true,\"commentGUID\":\"{BFA781E9-FFFF-FFFF-A615-968D00000019}\"}]},{\"commentGUID\":\"{BFA78003-0000-0000-2A18-BB2BFFFFFF9E}\",\"commentName\":\"\u4f1a\u529e\u5904\u5ba4\",\"isEdit\":false,\"comments\":[]}],\"document\":{\"workflowGUID\":\"{BFA78185-0000-0000-6302-348400000001}\",\"documentrowGUID\":\"{BFA78041-FFFF-FFFF-F91F-925C0000005E}\",\"step\":6,\"templateName\":\"newWord\",\"templateGUID\":\"newWord                               \",\"workflowinstanceGUID\":\"{BFA78026-FFFF-FFFF-8780-DB1C00000006}\",\"uploadPersonGUID\":\"{0A24000D-0000-0000-5BA1-34FE00000013}\",\"createDate\":\"2014-10-10\",\"creatorName\":\"用户辰\",\"documentTitle\":\"newWord\",\"documentFileName\":\"{BFA78026-FFFF-FFFF-8780-DB1C00000006}.doc\"},\"instanceGUID\":\"{BFA78026-FFFF-FFFF-8780-DB1C00000006}\",\"fawenhao\":\"\",\"menu\":{\"menuName\":\"\u53d1\u9001\",\"menuItems\":[{\"itemName\":\"\u9001\u79d1\u957f\u6838\u7a3f\",\"itemAction\":\"/mobile/office.do?method=Candidates&instanceGUID={BFA78026-FFFF-FFFF-8780-DB1C00000006}&WorkflowInstanceAction_GUID={144DD172-EB21-487D-8744-5078677CEA54}&folder=todo\",\"actionStatus\":0},{\"itemName\":\"\u4e3b\u7ba1\u4e3b\u4efb\u5ba1\u6279\",\"itemAction\":\"/mobile/office.do?method=backSend&instanceGUID={BFA78026-FFFF-FFFF-8780-DB1C00000006}&actionGUID={4D3CA412-39AA-410E-A79D-9B078B3844B1}\",\"actionStatus\":43}]},\"preActor\":\"用户巳\"}";
        }
        return do_detail;
    }

    public static String getDoDetails2(String userGUID, String instanceGUID, int letterType, String folder, String moduleId) throws Exception {
        // Same URL as the five-argument getDoDetails and the same TestData reply in test mode, so
        // the two are interchangeable in both modes.
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=detail&instanceId=" + URLEncoder.encode(instanceGUID, "UTF-8") + "&type=" + letterType + "&folder=" + URLEncoder.encode(folder, "UTF-8") + "&moduleId=" + URLEncoder.encode(moduleId,"UTF-8");
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.getData(url, "UTF-8");
        } else {
            do_detail = TestData.GET_DO_DETAIL2_U;
        }
        return do_detail;
    }

    public static String getDoDetailsWitdBtn(String taskId, String itembox) throws Exception {
        // taskId and itembox are appended without encoding and must be URL-safe text.
        String url = HTTP + HOST + PORT + "/bpm/mobile/document/createButton?taskId=" + taskId + "&itembox=" + itembox;
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.getData(url, "UTF-8");
        } else {
            // The fixed reply holds five parallel arrays of fifteen entries each, index-aligned,
            // so entry i of buttonIds, buttonNames, buttonOrders, isButtonShow and buttonIconCls
            // describe one button.
            do_detail = "{\"buttonIconCls\":[\"icon-save\",\"icon-redo\",\"icon-back\",\"icon-undo\",\"icon-redo\",\"icon-redo\",\"icon-ok\",\"icon-redo\",\"icon-ok\",\"icon-ok\",\"icon-cancel\",\"icon-ok\",\"icon-redo\",\"icon-redo\",\"icon-redo\"],\"buttonNames\":[\"\u4fdd\u5b58\",\"\u53d1\u9001\",\"\u8fd4\u56de\",\"\u9000\u56de\",\"\u59d4\u6258\",\"\u534f\u5546\",\"\u5b8c\u6210\",\"\u9001\u4e0b\u4e00\u4eba\",\"\u529e\u7406\u5b8c\u6210\",\"\u7b7e\u6536\",\"\u62d2\u7b7e\",\"\u529e\u7ed3\",\"\u76f4\u63a5\u53d1\u9001\",\"\u6536\u56de\",\"\u5f3a\u5236\u6536\u56de\"],\"buttonIds\":[\"01\",\"02\",\"03\",\"04\",\"05\",\"06\",\"07\",\"08\",\"09\",\"10\",\"11\",\"12\",\"13\",\"14\",\"15\"],\"buttonOrders\":[10,11,1,2,13,4,5,6,7,8,9,12,3,14,15],\"isButtonShow\":[true,true,true,false,false,false,false,false,false,false,false,true,false,false,false]}";
        }
        return do_detail;
    }

    public static String postSend(String userGUID, String instanceGUID, String actionGUID, String recipientsGUID, String routeType) throws Exception {
        // Form POST to the send action; every argument goes into the body and none is URL-encoded
        // here.
        String url = HTTP + HOST + PORT + "/mobile/office.do?method=send";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userGUID", userGUID));
        params.add(new BasicNameValuePair("instanceGUID", instanceGUID));
        params.add(new BasicNameValuePair("actionGUID", actionGUID));
        params.add(new BasicNameValuePair("recipientsGUID", recipientsGUID));
        params.add(new BasicNameValuePair("routeType", routeType));
        // WorkflowInstanceActionStatus is always posted as "2", whatever the caller passes.
        params.add(new BasicNameValuePair("WorkflowInstanceActionStatus", "2"));
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.postData(url, params);
        } else {
            do_detail = "{\"isSuccess\":true}";
        }
        return do_detail;
    }


    public static String postSend(String userGUID, String activityInstanceId, String transitionId, String recipients) throws Exception {
        // Four-argument overload posting to the /hdpt signal action with activityInstanceId,
        // transitionId and recipients; userGUID is not sent.
        String url = HTTP + HOST + PORT + "/hdpt/rest/workflow?method=signal";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("activityInstanceId", activityInstanceId));
        params.add(new BasicNameValuePair("transitionId", transitionId));
        params.add(new BasicNameValuePair("recipients", recipients));
        String do_detail = "";
        if (!TestData.TEST_DATA) {
            do_detail = HttpUtils.postData(url, params);
        } else {
            do_detail = "{\"isSuccess\":true}";
        }
        return do_detail;
    }


    public static String getSendNextStep(String action) throws Exception {
        // action is a server-relative path with its own query, such as the itemAction values in
        // the detail replies; braces are escaped before HTTP, HOST and PORT are prefixed.
        String url = HTTP + HOST + PORT + convertAction(action);
        String next_step = "";
        if (!TestData.TEST_DATA) {
            next_step = HttpUtils.getData(url, "GBK");
        } else {
            // Test mode returns a JSON object with recipientsGUID, msg and actionGUID fields.
            next_step = "{\"recipientsGUID\":\"\",\"msg\":\"您的文件将发送给某副主任。\",\"actionGUID\":\"{64281E5C-6378-43EE-97C9-775738551C20}\"}";
        }
        return next_step;
    }

    public static String postSendNextStep(String action) throws Exception {
        // Same URL building as getSendNextStep, but sent as a POST.
        String url = HTTP + HOST + PORT + convertAction(action);

        // The form body is empty; all data travels in the query of action, and there is no test
        // branch.
        List<NameValuePair> params = new ArrayList<>();
        String send_post = HttpUtils.postData(url, params);
        return send_post;
    }


    /**
     * Escapes only the characters that change: each "{" becomes "%7B" and each "}" becomes "%7D",
     * so "id={A}" becomes "id=%7BA%7D"; other text, including already-escaped sequences, passes
     * through as is.
     */
    private static String convertAction(String action) {
        action = action.replace("=", "=");
        action = action.replace("&", "&");
        action = action.replace("{", "%7B");
        action = action.replace("}", "%7D");

        return action;
    }

    public static String getSpecialContacts(String action) throws Exception {
        // Like getSendNextStep, the caller passes a path and query; the reply is read as UTF-8
        // instead of GBK.
        String url = HTTP + HOST + PORT + convertAction(action);
        String contacts_list = "";
        if (!TestData.TEST_DATA) {
            contacts_list = HttpUtils.getData(url, "UTF-8");
        } else {
            contacts_list = "{\"total_count\":3, \"result\":[{\"title\":\"\", \"type\":2, \"name\":\"用户午\", \"id\":\"4997\"},{\"title\":\"\", \"type\":2, \"name\":\"用户未\", \"id\":\"4998\"},{\"title\":\"\", \"type\":2, \"name\":\"用户申\", \"id\":\"4999\"},{\"title\":\"\", \"type\":2, \"name\":\"用户酉\", \"id\":\"5000\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户戌\", \"id\":\"5001\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户亥\", \"id\":\"5001\"} ]}";
        }
        return contacts_list;
    }

    public static String getContactList(String id) throws Exception {
        // id is appended raw as departmentId, so it must be URL-safe; the reply comes through
        // getDataAndCookie.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/addressBook/allAddressBook?departmentId=" + id;
        String contacts_list = "";
        if (!TestData.TEST_DATA) {
            contacts_list = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            // Test mode picks a reply by whether id is "0"; "0".equals(id) is false for null, so a
            // null id takes the second branch.
            if ("0".equals(id)) {
                contacts_list = "{\"total_count\":3, \"result\":[{\"title\":\"\", \"type\":2, \"name\":\"用户午\", \"id\":\"4997\"},{\"title\":\"\", \"type\":2, \"name\":\"用户未\", \"id\":\"4998\"},{\"title\":\"\", \"type\":2, \"name\":\"用户申\", \"id\":\"4999\"},{\"title\":\"\", \"type\":2, \"name\":\"用户酉\", \"id\":\"5000\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户戌\", \"id\":\"5001\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户亥\", \"id\":\"5001\"} ]}";
            } else {
                contacts_list = "{\"total_count\":3, \"result\":[{\"title\":\"\", \"type\":2, \"name\":\"用户午\", \"id\":\"4997\"},{\"title\":\"\", \"type\":2, \"name\":\"用户未\", \"id\":\"4998\"},{\"title\":\"\", \"type\":2, \"name\":\"用户申\", \"id\":\"4999\"},{\"title\":\"\", \"type\":2, \"name\":\"用户酉\", \"id\":\"5000\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户戌\", \"id\":\"5001\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户亥\", \"id\":\"5001\"} ]}";

            }
        }
        return contacts_list;
    }


    public static String getContactList1(String type, String orgId) throws Exception {
        // type and orgId are appended raw, so both must be URL-safe; the /hdpt contact endpoint is
        // also used by getContactDetail(type, orgId) and getWorkGroupContactList.
        String url = HTTP + HOST + PORT + "/hdpt/rest/contact?type=" + type + "&orgId=" + orgId;
        String contacts_list = "";
        if (!TestData.TEST_DATA) {
            contacts_list = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            if ("0".equals(type)) {
                contacts_list = "{\"total_count\":3, \"result\":[{\"title\":\"\", \"type\":2, \"name\":\"用户午\", \"id\":\"4997\"},{\"title\":\"\", \"type\":2, \"name\":\"用户未\", \"id\":\"4998\"},{\"title\":\"\", \"type\":2, \"name\":\"用户申\", \"id\":\"4999\"},{\"title\":\"\", \"type\":2, \"name\":\"用户酉\", \"id\":\"5000\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户戌\", \"id\":\"5001\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户亥\", \"id\":\"5001\"} ]}";
            } else {
                contacts_list = "{\"total_count\":3, \"result\":[{\"title\":\"\", \"type\":2, \"name\":\"用户午\", \"id\":\"4997\"},{\"title\":\"\", \"type\":2, \"name\":\"用户未\", \"id\":\"4998\"},{\"title\":\"\", \"type\":2, \"name\":\"用户申\", \"id\":\"4999\"},{\"title\":\"\", \"type\":2, \"name\":\"用户酉\", \"id\":\"5000\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户戌\", \"id\":\"5001\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户亥\", \"id\":\"5001\"} ]}";

            }
        }
        return contacts_list;
    }

    public static String getContactDetail(String id) throws Exception {
        // Person detail on the /fxspt path with a UTF-8 encoded id, read through getDataAndCookie.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/user/detail?id=" + URLEncoder.encode(id, "UTF-8");
        String contact_detail = "";
        if (!TestData.TEST_DATA) {
            contact_detail = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            contact_detail = "{\"result\":[ {\"orgname\":\"\u4fe1\u606f\u4e2d\u5fc3\", \"name\":\"用户午\", \"officephone\":\"16816888\", \"mobile\":\"16800000000\", \"email\":\"user@mail.example\"}]}";
        }
        return contact_detail;
    }

    public static String getContactDetail(String type, String orgId) throws Exception {
        // Same /hdpt contact endpoint as getContactList1, but type is UTF-8 encoded here while
        // orgId stays raw.
        String url = HTTP + HOST + PORT + "/hdpt/rest/contact?type=" + URLEncoder.encode(type, "UTF-8") + "&orgId=" + orgId;
        String contact_detail = "";
        if (!TestData.TEST_DATA) {
            contact_detail = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            contact_detail = "{\"result\":[ {\"orgname\":\"\u4fe1\u606f\u4e2d\u5fc3\", \"name\":\"用户午\", \"officephone\":\"16816888\", \"mobile\":\"16800000000\", \"email\":\"user@mail.example\"}]}";
        }
        return contact_detail;
    }

    public static String searchContact(String word) throws Exception {
        // The search word is UTF-8 encoded, so a Chinese word becomes percent-escaped bytes; an
        // empty word sends nickname= with no value.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/addressBook/search?nickname=" + URLEncoder.encode(word, "UTF-8");
        String search_contact = "";
        if (!TestData.TEST_DATA) {
            search_contact = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            search_contact = "{\"TOTAL_COUNT\":1,\"RESULT\":[{\"id\":\"\", \"nickName\":\"联系人丙\", \"mobile\":\"13800000000\", \"telephone\":\"077566666666\", \"mail\":\"\", \"post\":\"\", \"agency\":\"\u90e8\u95e8\"}]}";
        }
        return search_contact;
    }

    public static String sendFavor(String microblogId, int action) throws Exception {
        // action is appended as its decimal value; the microblogId is UTF-8 encoded, and there is
        // no test branch.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/microblog/favor?microblogId=" + URLEncoder.encode(microblogId, "UTF-8") + "&action=" + action;
        String send_favor = HttpUtils.getDataAndCookie2(url, "UTF-8");
        return send_favor;
    }

    public static String sendComment(String content, int shareScope, String shareGroup, String originalMicroblog, int isComment, int isForward, String replyCommentId) throws Exception {
        // content is UTF-8 encoded; no test branch, so the comment or forward is always sent to
        // the server.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/mbfunc/commentAndForward?content=" + URLEncoder.encode(content, "UTF-8");
        // shareScope is always sent as FOLLOWER; the int shareScope parameter does not change the
        // URL.
        url = url + "&shareScope=" + URLEncoder.encode("FOLLOWER", "UTF-8");              //分享访问范围

        // originalMicroblog and shareGroup are added only when non-empty, so null or "" leaves the
        // parameter out.
        if (!TextUtils.isEmpty(originalMicroblog)) {
            url = url + "&originalMicroblog=" + URLEncoder.encode(originalMicroblog, "UTF-8");        //原微博编号
        }

        if (!TextUtils.isEmpty(shareGroup)) { //分享微群
            url = url + "&shareGroup=" + URLEncoder.encode(shareGroup, "UTF-8");
        }
        // String.valueOf of an int is never empty, so the outer check always passes; the inner
        // check sends isComment only when it is 0, and any other value leaves it out.
        if (!TextUtils.isEmpty(String.valueOf(isComment))) {            //是否评论
            if (isComment == 0) {
                url = url + "&isComment=" + isComment;
            }
        }
        // Same rule as isComment: isForward=0 is sent for 0, nothing for other values;
        // replyCommentId is not added to the URL.
        if (!TextUtils.isEmpty(String.valueOf(isForward))) {                //是否同时转发
            if (isForward == 0) {
                url = url + "&isForward=" + isForward;
            }
        }

        String send_forwards = HttpUtils.getDataAndCookie2(url, "UTF-8");
        return send_forwards;
    }

    public static String getPublicList(int start, int size) throws Exception {
        // The page index is start divided by size with integer division, for example start 25 and
        // size 10 give page 2; size 0 throws ArithmeticException, and size itself is not sent.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/microblog/all?page=" + (start / size);
        String public_list = "";
        if (!TestData.TEST_DATA) {
            public_list = HttpUtils.getDataAndCookie2(url, "UTF-8");
        } else {
            public_list = "{\"TOTAL_PAGE\": 2,\"TOTAL_COUNT\": 4,\"NOW_PAGE\": 0,\"RESULT\": [{\"attachments\": [],\"commentCount\": 0,\"content\": \"\u63a8\u8fdb\u4eba\u7c7b\u6587\u660e\u4ea4\u6d41\",\"displayContent\": \"\u63a8\u8fdb\u4eba\u7c7b\u6587\u660e\u4ea4\u6d41\",\"favor\": false,\"forwardCount\": 0,\"id\": \"19b4467de0c04668bbe737fc9da27184\",\"postDate\": \"2014-09-25 17:08:00\",\"poster\": {\"id\": 1,\"nickName\": \"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"username\": \"systemadmin\"},\"source\": {\"attachments\": [{\"id\": \"958c5c75c8134519b9e55b3fa0c76e8d\",\"name\": \"1.jpg\",\"owner\": {\"id\": 1,\"nickName\": \"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"username\": \"systemadmin\"}, \"parentDirectory\": \"/usr/local/tomcat/D:/attachments/1eQHKLn9jwSuRsHKe\",\"size\": 614001,\"storeLocation\": \"/usr/local/tomcat/D:/attachments/1eQHKLn9jwSuRsHKe/1.jpg\",\"thumbnail\": \"to_1.jpg\", \"type\": \"IMAGE\"}],\"commentCount\": 5,\"content\": \"\u65b0\u534e\u7f51\u5317\u4eac9\u670824\u65e5\u7535\uff08\u8bb0\u8005\u94b1\u5f64\uff09 \u56fd\u5bb6\u4e3b\u5e2d\u4e60\u8fd1\u5e7324\u65e5\u5728\u4eba\u6c11\u5927\u4f1a\u5802\u51fa\u5e2d\u7eaa\u5ff5\u5b54\u5b50\u8bde\u8fb02565\u5468\u5e74\u56fd\u9645\u5b66\u672f\u7814\u8ba8\u4f1a\u66a8\u56fd\u9645\u5112\u5b66\u8054\u5408\u4f1a\u7b2c\u4e94\u5c4a\u4f1a\u5458\u5927\u4f1a\u5f00\u5e55\u4f1a\u5e76\u53d1\u8868\u91cd\u8981\u8bb2\u8bdd\u3002\u4ed6\u5f3a\u8c03\uff0c\u4e0d\u5fd8\u5386\u53f2\u624d\u80fd\u5f00\u8f9f\u672a\u6765\uff0c\u5584\u4e8e\u7ee7\u627f\u624d\u80fd\u5584\u4e8e\u521b\u65b0\u3002\u53ea\u6709\u575a\u6301\u4ece\u5386\u53f2\u8d70\u5411\u672a\u6765\uff0c\u4ece\u5ef6\u7eed\u6c11\u65cf\u6587\u5316\u8840\u8109\u4e2d\u5f00\u62d3\u524d\u8fdb\uff0c\u6211\u4eec\u624d\u80fd\u505a\u597d\u4eca\u5929\u7684\u4e8b\u4e1a\u3002\u63a8\u8fdb\u4eba\u7c7b\u5404\u79cd\u6587\u660e\u4ea4\u6d41\u4ea4\u878d\u3001\u4e92\u5b66\u4e92\u9274\uff0c\u662f\u8ba9\u4e16\u754c\u53d8\u5f97\u66f4\u52a0\u7f8e\u4e3d\u3001\u5404\u56fd\u4eba\u6c11\u751f\u6d3b\u5f97\u66f4\u52a0\u7f8e\u597d\u7684\u5fc5\u7531\u4e4b\u8def\u3002\",\"displayContent\": \"\u65b0\u534e\u7f51\u5317\u4eac9\u670824\u65e5\u7535\uff08\u8bb0\u8005\u94b1\u5f64\uff09 \u56fd\u5bb6\u4e3b\u5e2d\u4e60\u8fd1\u5e7324\u65e5\u5728\u4eba\u6c11\u5927\u4f1a\u5802\u51fa\u5e2d\u7eaa\u5ff5\u5b54\u5b50\u8bde\u8fb02565\u5468\u5e74\u56fd\u9645\u5b66\u672f\u7814\u8ba8\u4f1a\u66a8\u56fd\u9645\u5112\u5b66\u8054\u5408\u4f1a\u7b2c\u4e94\u5c4a\u4f1a\u5458\u5927\u4f1a\u5f00\u5e55\u4f1a\u5e76\u53d1\u8868\u91cd\u8981\u8bb2\u8bdd\u3002\u4ed6\u5f3a\u8c03\uff0c\u4e0d\u5fd8\u5386\u53f2\u624d\u80fd\u5f00\u8f9f\u672a\u6765\uff0c\u5584\u4e8e\u7ee7\u627f\u624d\u80fd\u5584\u4e8e\u521b\u65b0\u3002\u53ea\u6709\u575a\u6301\u4ece\u5386\u53f2\u8d70\u5411\u672a\u6765\uff0c\u4ece\u5ef6\u7eed\u6c11\u65cf\u6587\u5316\u8840\u8109\u4e2d\u5f00\u62d3\u524d\u8fdb\uff0c\u6211\u4eec\u624d\u80fd\u505a\u597d\u4eca\u5929\u7684\u4e8b\u4e1a\u3002\u63a8\u8fdb\u4eba\u7c7b\u5404\u79cd\u6587\u660e\u4ea4\u6d41\u4ea4\u878d\u3001\u4e92\u5b66\u4e92\u9274\uff0c\u662f\u8ba9\u4e16\u754c\u53d8\u5f97\u66f4\u52a0\u7f8e\u4e3d\u3001\u5404\u56fd\u4eba\u6c11\u751f\u6d3b\u5f97\u66f4\u52a0\u7f8e\u597d\u7684\u5fc5\u7531\u4e4b\u8def\u3002\",\"favor\": false,\"forwardCount\": 3,\"id\": \"5b98e8689b6649e4b3ee2dda71236043\",\"postDate\": \"2014-09-25 17:00:11\",\"poster\": {\"nickName\": \"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"username\": \"systemadmin\"}}},{\"attachments\": [{\"id\": \"958c5c75c8134519b9e55b3fa0c76e8d\",\"name\": \"1.jpg\",\"owner\": {\"id\": 1,\"nickName\": \"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"username\": \"systemadmin\"},\"parentDirectory\": \"/usr/local/tomcat/D:/attachments/1eQHKLn9jwSuRsHKe\",\"size\": 614001,\"storeLocation\": \"/usr/local/tomcat/D:/attachments/1eQHKLn9jwSuRsHKe/1.jpg\",\"thumbnail\": \"to_1.jpg\",\"type\": \"IMAGE\"}],\"commentCount\": 0,\"content\": \"\u65b0\u534e\u7f51\u5317\u4eac9\u670824\u65e5\u7535\uff08\u8bb0\u8005\u94b1\u5f64\uff09 \u56fd\u5bb6\u4e3b\u5e2d\u4e60\u8fd1\u5e7324\u65e5\u5728\u4eba\u6c11\u5927\u4f1a\u5802\u51fa\u5e2d\u7eaa\u5ff5\u5b54\u5b50\u8bde\u8fb02565\u5468\u5e74\u56fd\u9645\u5b66\u672f\u7814\u8ba8\u4f1a\u66a8\u56fd\u9645\u5112\u5b66\u8054\u5408\u4f1a\u7b2c\u4e94\u5c4a\u4f1a\u5458\u5927\u4f1a\u5f00\u5e55\u4f1a\u5e76\u53d1\u8868\u91cd\u8981\u8bb2\u8bdd\u3002\u4ed6\u5f3a\u8c03\uff0c\u4e0d\u5fd8\u5386\u53f2\u624d\u80fd\u5f00\u8f9f\u672a\u6765\uff0c\u5584\u4e8e\u7ee7\u627f\u624d\u80fd\u5584\u4e8e\u521b\u65b0\u3002\u53ea\u6709\u575a\u6301\u4ece\u5386\u53f2\u8d70\u5411\u672a\u6765\uff0c\u4ece\u5ef6\u7eed\u6c11\u65cf\u6587\u5316\u8840\u8109\u4e2d\u5f00\u62d3\u524d\u8fdb\uff0c\u6211\u4eec\u624d\u80fd\u505a\u597d\u4eca\u5929\u7684\u4e8b\u4e1a\u3002\u63a8\u8fdb\u4eba\u7c7b\u5404\u79cd\u6587\u660e\u4ea4\u6d41\u4ea4\u878d\u3001\u4e92\u5b66\u4e92\u9274\uff0c\u662f\u8ba9\u4e16\u754c\u53d8\u5f97\u66f4\u52a0\u7f8e\u4e3d\u3001\u5404\u56fd\u4eba\u6c11\u751f\u6d3b\u5f97\u66f4\u52a0\u7f8e\u597d\u7684\u5fc5\u7531\u4e4b\u8def\u3002\",\"displayContent\": \"\u65b0\u534e\u7f51\u5317\u4eac9\u670824\u65e5\u7535\uff08\u8bb0\u8005\u94b1\u5f64\uff09 \u56fd\u5bb6\u4e3b\u5e2d\u4e60\u8fd1\u5e7324\u65e5\u5728\u4eba\u6c11\u5927\u4f1a\u5802\u51fa\u5e2d\u7eaa\u5ff5\u5b54\u5b50\u8bde\u8fb02565\u5468\u5e74\u56fd\u9645\u5b66\u672f\u7814\u8ba8\u4f1a\u66a8\u56fd\u9645\u5112\u5b66\u8054\u5408\u4f1a\u7b2c\u4e94\u5c4a\u4f1a\u5458\u5927\u4f1a\u5f00\u5e55\u4f1a\u5e76\u53d1\u8868\u91cd\u8981\u8bb2\u8bdd\u3002\u4ed6\u5f3a\u8c03\uff0c\u4e0d\u5fd8\u5386\u53f2\u624d\u80fd\u5f00\u8f9f\u672a\u6765\uff0c\u5584\u4e8e\u7ee7\u627f\u624d\u80fd\u5584\u4e8e\u521b\u65b0\u3002\u53ea\u6709\u575a\u6301\u4ece\u5386\u53f2\u8d70\u5411\u672a\u6765\uff0c\u4ece\u5ef6\u7eed\u6c11\u65cf\u6587\u5316\u8840\u8109\u4e2d\u5f00\u62d3\u524d\u8fdb\uff0c\u6211\u4eec\u624d\u80fd\u505a\u597d\u4eca\u5929\u7684\u4e8b\u4e1a\u3002\u63a8\u8fdb\u4eba\u7c7b\u5404\u79cd\u6587\u660e\u4ea4\u6d41\u4ea4\u878d\u3001\u4e92\u5b66\u4e92\u9274\uff0c\u662f\u8ba9\u4e16\u754c\u53d8\u5f97\u66f4\u52a0\u7f8e\u4e3d\u3001\u5404\u56fd\u4eba\u6c11\u751f\u6d3b\u5f97\u66f4\u52a0\u7f8e\u597d\u7684\u5fc5\u7531\u4e4b\u8def\u3002\",\"favor\": false, \"forwardCount\": 0,\"id\": \"9ef0553e664d488e8663a5e313ac2ff1\", \"postDate\": \"2014-09-25 17:06:54\",\"poster\": {\"nickName\": \"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"username\": \"systemadmin\"},\"source\": {\"attachments\": [],\"commentCount\": 5,\"content\": \"\",\"displayContent\": \"\",\"favor\": false,\"forwardCount\": 3,\"id\": \"5b98e8689b6649e4b3ee2dda71236043\",\"postDate\": \"2014-09-25 17:00:11\",\"poster\": {\"nickName\": \"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"username\": \"systemadmin\"}}}]}";
        }
        return public_list;
    }

    public static String deleteShare(String id) throws Exception {
        // Removal by microblogId with no test branch, so it always reaches the server.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/microblog/remove?microblogId=" + URLEncoder.encode(id, "UTF-8");
        String delete_share = HttpUtils.getDataAndCookie2(url, "UTF-8");
        return delete_share;
    }

    public static String getAttention(int start, int size) throws Exception {
        // Same page rule as getPublicList: page = start / size, with size required to be non-zero.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/microblog/at?page=" + (start / size);
        String get_attention = "";
        if (!TestData.TEST_DATA) {
            Log.e("@我的数据下载地址", url);
            get_attention = HttpUtils.getDataAndCookie2(url, "UTF-8");
        } else {
            // Test mode returns an empty page with TOTAL_COUNT 0 and an empty RESULT array.
            get_attention = "{\"TOTAL_PAGE\":0,\"TOTAL_COUNT\":0,\"NOW_PAGE\":0,\"RESULT\":[]}";
        }
        return get_attention;
    }

    public static String getCommentList(String id) throws Exception {
        // id is appended raw; the fixed test reply is an empty result page like getAttention's.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/mbfunc/comments?id=" + id;
        String comment_list = "";
        if (!TestData.TEST_DATA) {
            comment_list = HttpUtils.getDataAndCookie2(url, "UTF-8");
        } else {
            comment_list = "{\"TOTAL_PAGE\":0,\"TOTAL_COUNT\":0,\"NOW_PAGE\":0,\"RESULT\":[]}";
        }
        return comment_list;
    }

    public static String getForwardsList(String id) throws Exception {
        // Same pattern as getCommentList on the forwards path, with id appended without encoding.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/mbfunc/forwards?id=" + id;
        String forwards_list = "";
        if (!TestData.TEST_DATA) {
            forwards_list = HttpUtils.getDataAndCookie2(url, "UTF-8");
        } else {
            forwards_list = "{\"TOTAL_PAGE\":0,\"TOTAL_COUNT\":0,\"NOW_PAGE\":0,\"RESULT\":[]}";
        }
        return forwards_list;
    }

    public static String doDeleteComment(String id) throws Exception {
        // Comment removal with a UTF-8 encoded id and no test branch.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/mbfunc/removeComment?id=" + URLEncoder.encode(id, "UTF-8");
        String delete_comment = HttpUtils.getDataAndCookie2(url, "UTF-8");
        return delete_comment;
    }
    //-------------------发布微博-----------------------------------

    /**
     * content内容
     * shareScope:分享对象 0公开 1私密
     * originalMicroblog原微博id
     * shareGroup微群id
     * atchIdList附件列表id
     */
    public static String sendWeibo(String content, int shareScope, String originalMicroblog, ArrayList<String> shareGroup, ArrayList<String> attachIds) throws Exception {
        // content is UTF-8 encoded and an empty referencesource is always sent; no test branch, so
        // posting always reaches the server.
        String url = HTTP + HOST + PORT + "/fxspt/open/http/share/talkfrom?content=" + URLEncoder.encode(content, "UTF-8") + "&referencesource=";
        Log.e("content", content);
        String tempShareScope = "PUBLIC_GROUP";
        // shareScope 0 maps to PUBLIC_GROUP and 1 to PRIVATE_GROUP; any other value keeps the
        // PUBLIC_GROUP default set above.
        switch (shareScope) {
            case 0:
                tempShareScope = "PUBLIC_GROUP";
                break;
            case 1:
                tempShareScope = "PRIVATE_GROUP";
                break;
        }
        url = url + "&shareScope=" + URLEncoder.encode(tempShareScope, "UTF-8");

        if (!TextUtils.isEmpty(originalMicroblog)) {
            url = url + "&originalMicroblog=" + URLEncoder.encode(originalMicroblog, "UTF-8");        //原微博编号
        }

        // Each group id becomes its own shareGroup parameter, so two ids give two shareGroup
        // entries; an empty list adds none and a null list throws NullPointerException.
        for (String temp : shareGroup) {
            url = url + "&shareGroup=" + URLEncoder.encode(temp, "UTF-8");
        }

        // Each attachment id is sent as a repeated atchIdList[] parameter; the name's brackets are
        // written as is, while each value is encoded.
        for (String temp : attachIds) {
            url = url + "&atchIdList[]=" + URLEncoder.encode(temp, "UTF-8");
        }

        String send_forwards = HttpUtils.getDataAndCookie2(url, "UTF-8");
        return send_forwards;
    }
    //-------------------我的群组-----------------------------------

    public static String getMyGroupList() throws Exception {
        // Joined groups, read through getDataAndCookie2; test mode returns a fixed five-group
        // reply.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/join";
        String my_group_list = "";
        if (!TestData.TEST_DATA) {
            my_group_list = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            my_group_list = "{\"TOTAL_COUNT\":5,\"RESULT\":[{\"createdOn\":\"2014-08-2216:10:49\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"icon\":\"/images/pic5.jpg\",\"id\":\"f1907a3b3c624b2aa725d92cb3968421\",\"isJoin\":0,\"memberNum\":3,\"name\":\"\u6211\u7684\u7fa4\u7ec4\",\"permission\":\"PUBLIC\",\"pinyin\":\"wodequnzu\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-2111:00:54\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"description\":\"\u6587\u827a\u8282\u76ee\",\"icon\":\"/files/download/4aa3b3adb3434490bab9d2be538f2f26\",\"id\":\"1c4ee4db78ad4b8d934b27bd443ff5ad\",\"isJoin\":0,\"memberNum\":5,\"name\":\"\u6d4b\u8bd5\u7fa4\u7ec4\",\"permission\":\"PUBLIC\",\"pinyin\":\"ceshiqunzu\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-2110:41:31\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"icon\":\"/files/download/22a8249866a04b4b8d8886c6919f5cba\",\"id\":\"751cc60ca6ff4ac8a80f4673035b29f2\",\"isJoin\":0,\"memberNum\":2,\"name\":\"\u804a\u5929\u4ea4\u53cb\u7fa4\",\"permission\":\"PUBLIC\",\"pinyin\":\"liaotianjiaoyouqun\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-1814:35:07\",\"creator\":{\"attentionNum\":0,\"avatarLink\":\"/images/pic5.jpg\",\"departUsers\":[{\"departmentInfo\":{\"departmentName\":\"\u4e34\u65f6\u5de5\",\"description\":\"1231q13\",\"id\":22150,\"isDepartment\":1,\"orderId\":11001,\"parent\":{\"departmentName\":\"\u533a\u9886\u5bfc\",\"id\":385,\"isDepartment\":1,\"orderId\":50000,\"parent\":{\"departmentName\":\"\u7f57\u6e56\u533a\",\"id\":20,\"orderId\":0,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},\"id\":23300,\"user\":null}],\"email\":\"user@mail.example\",\"fansNum\":0,\"fingNum\":0,\"id\":23250,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u6253\u9171\u6cb92\",\"pinyin\":\"dajiangyou\",\"tabIndex\":110001,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"userType\":0,\"username\":\"djy\"},\"icon\":\"/files/download/b4900194fc614cb8a69f7a80e22e17f1\",\"id\":\"eed020fd96514cd6a8e7c91204af07e7\",\"isJoin\":0,\"memberNum\":3,\"name\":\"\u6d4b\u8bd5\u7528\u6237\u7fa4\",\"permission\":\"PUBLIC\",\"pinyin\":\"ceshiyonghuqun\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-1519:15:32\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"description\":\"\u6d4b\u8bd5\u79c1\u5bc6\u7fa4\",\"icon\":\"/images/pic5.jpg\",\"id\":\"64cc4918f1414376993bf56a7eb3d432\",\"isJoin\":0,\"memberNum\":16,\"name\":\"\u6d4b\u8bd5\u79c1\u5bc6\u7fa4\",\"permission\":\"PUBLIC\",\"pinyin\":\"ceshisimiqun\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}}]}";
        }
        return my_group_list;
    }

    //所有群组列表
    public static String getAllGroupList(String start, String size) throws Exception {
        // The URL carries no paging values; the request is the same whatever start and size are.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/all";
        String all_group_list = "";
        if (!TestData.TEST_DATA) {
            all_group_list = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            all_group_list = "{\"TOTAL_COUNT\":5,\"RESULT\":[{\"createdOn\":\"2014-08-2216:10:49\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"icon\":\"/images/pic5.jpg\",\"id\":\"f1907a3b3c624b2aa725d92cb3968421\",\"isJoin\":0,\"memberNum\":3,\"name\":\"\u6211\u7684\u7fa4\u7ec4\",\"permission\":\"PUBLIC\",\"pinyin\":\"wodequnzu\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-2111:00:54\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"description\":\"\u6587\u827a\u8282\u76ee\",\"icon\":\"/files/download/4aa3b3adb3434490bab9d2be538f2f26\",\"id\":\"1c4ee4db78ad4b8d934b27bd443ff5ad\",\"isJoin\":0,\"memberNum\":5,\"name\":\"\u6d4b\u8bd5\u7fa4\u7ec4\",\"permission\":\"PUBLIC\",\"pinyin\":\"ceshiqunzu\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-2110:41:31\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"icon\":\"/files/download/22a8249866a04b4b8d8886c6919f5cba\",\"id\":\"751cc60ca6ff4ac8a80f4673035b29f2\",\"isJoin\":0,\"memberNum\":2,\"name\":\"\u804a\u5929\u4ea4\u53cb\u7fa4\",\"permission\":\"PUBLIC\",\"pinyin\":\"liaotianjiaoyouqun\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-1814:35:07\",\"creator\":{\"attentionNum\":0,\"avatarLink\":\"/images/pic5.jpg\",\"departUsers\":[{\"departmentInfo\":{\"departmentName\":\"\u4e34\u65f6\u5de5\",\"description\":\"1231q13\",\"id\":22150,\"isDepartment\":1,\"orderId\":11001,\"parent\":{\"departmentName\":\"\u533a\u9886\u5bfc\",\"id\":385,\"isDepartment\":1,\"orderId\":50000,\"parent\":{\"departmentName\":\"\u7f57\u6e56\u533a\",\"id\":20,\"orderId\":0,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},\"id\":23300,\"user\":null}],\"email\":\"user@mail.example\",\"fansNum\":0,\"fingNum\":0,\"id\":23250,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u6253\u9171\u6cb92\",\"pinyin\":\"dajiangyou\",\"tabIndex\":110001,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"userType\":0,\"username\":\"djy\"},\"icon\":\"/files/download/b4900194fc614cb8a69f7a80e22e17f1\",\"id\":\"eed020fd96514cd6a8e7c91204af07e7\",\"isJoin\":0,\"memberNum\":3,\"name\":\"\u6d4b\u8bd5\u7528\u6237\u7fa4\",\"permission\":\"PUBLIC\",\"pinyin\":\"ceshiyonghuqun\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}},{\"createdOn\":\"2014-08-1519:15:32\",\"creator\":{\"attentionNum\":0,\"departUsers\":[],\"fansNum\":0,\"fingNum\":0,\"id\":1,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"jobTitle\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"\u7cfb\u7edf\u7ba1\u7406\u5458\",\"tabIndex\":9997,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"systemadmin\"},\"description\":\"\u6d4b\u8bd5\u79c1\u5bc6\u7fa4\",\"icon\":\"/images/pic5.jpg\",\"id\":\"64cc4918f1414376993bf56a7eb3d432\",\"isJoin\":0,\"memberNum\":16,\"name\":\"\u6d4b\u8bd5\u79c1\u5bc6\u7fa4\",\"permission\":\"PUBLIC\",\"pinyin\":\"ceshisimiqun\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}}]}";
        }
        return all_group_list;
    }


    //------------------------信息通知（公告首页)---------------------
    //通知列表
    public static String getNotice(String userId, String page, String size, String unread) throws Exception {
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/all";
        String all_group_list = "";
        if (!TestData.TEST_DATA) {
            all_group_list = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            all_group_list = "{\"count\":5,\"list\":[{\"id\":\"0\",\"title\":\"\u533a\u53d1\u6539\u59d4\u5173\u4e8e\u63a8\u9009\u201c\u9f9a\u81ea\u73cd\u5f0f\u597d\u5e72\u90e8\u201d\",\"bumen\":\"\u76f4\u5c5e\u673a\u5173\u515a\u59d4\",\"createdate\":\"3\u5206\u949f\u524d\"},{\"id\":\"1\",\"title\":\"\u6d77\u6dc0\u533a\u653f\u5e9c\u529e\u516c\u5ba42013\u5e74\u5ea6\u90e8\u95e8\u51b3\u7b97\u201d\",\"bumen\":\"\u653f\u5e9c\u529e\",\"createdate\":\"\u6628\u5929 12\uff1a01\"},{\"id\":\"2\",\"title\":\"\u5173\u4e8e\u4e3e\u529e\u7b2c\u4e5d\u671f\u201c\u53d1\u6539\u8bba\u575b\u201d\u7684\u901a\u77e5\",\"bumen\":\"\u5e72\u90e8\u6559\u80b2\u57f9\u8bad\u4e2d\u5fc3\",\"createdate\":\"2014-07-07 10\uff1a25\"},{\"id\":\"3\",\"title\":\"\u5173\u4e8e\u673a\u52a8\u8f66\u8f86\u8fdb\u51fa\u7701\u653f\u5e9c\u5927\u9662\u529e\u7406\u201d\",\"bumen\":\"\u533a\u53d1\u653f\u59d4\",\"createdate\":\"2013-07-03 16\uff1a01\"},{\"id\":\"4\",\"title\":\"\u5173\u4e8e\u89c4\u8303\u300a\u6d77\u6dc0\u533a\u53d1\u6539\u52a8\u6001\u300b\u4e13\u520a\u7f16\u53d1\u201d\",\"bumen\":\"\u533a\u7ecf\u4fe1\u529e\",\"createdate\":\"2014-03-25 17:40\"}]}";
        }
        return all_group_list;
    }

    //通知的详情页
    public static String getNoticeDetail(String userId, String id, String type) throws Exception {
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/all";
        String all_group_list = "";
        if (!TestData.TEST_DATA) {
            all_group_list = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            all_group_list = "{\"files\":[{\"id\":\"1001\",\"fileName\":\"\u6d77\u6dc0\u533a\u653f\u5e9c\u529e\u516c\u5ba42013\u5e74\u5ea6\u90e8\u95e8\u51b3\u7b97\u53ca\u8bf4\u660e.doc\",\"size\":\"201300001\"}]}";
        }
        return all_group_list;
    }

    //通知的详情页
    public static String getNoticeDetail(String id) throws Exception {
        // id is appended raw, then convertAction escapes braces, so an id like "{A}" is sent as
        // "%7BA%7D".
        String url = HTTP + HOST + PORT + "/hdpt/rest/info?method=detail&id=" + id;
        url = convertAction(url);
        String all_group_list = "";
        if (!TestData.TEST_DATA) {
            all_group_list = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            all_group_list = "{\"files\":[{\"id\":\"1001\",\"fileName\":\"\u6d77\u6dc0\u533a\u653f\u5e9c\u529e\u516c\u5ba42013\u5e74\u5ea6\u90e8\u95e8\u51b3\u7b97\u53ca\u8bf4\u660e.doc\",\"size\":\"201300001\"}]}";
        }
        return all_group_list;
    }

    //通知的详情页附件列表
    public static String getNoticeDetailFile(String id) throws Exception {
        // Same id handling as getNoticeDetail(id), with method=files to fetch the attachment list.
        String url = HTTP + HOST + PORT + "/hdpt/rest/info?method=files&id=" + id;
        url = convertAction(url);
        String all_group_list = "";
        if (!TestData.TEST_DATA) {
            all_group_list = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            all_group_list = "{\"files\":[{\"id\":\"1001\",\"fileName\":\"\u6d77\u6dc0\u533a\u653f\u5e9c\u529e\u516c\u5ba42013\u5e74\u5ea6\u90e8\u95e8\u51b3\u7b97\u53ca\u8bf4\u660e.doc\",\"size\":\"201300001\"}]}";
        }
        return all_group_list;
    }

    //退出群组
    public static String requestExitGroup(String id) throws Exception {
        // Group id is sent as gid, UTF-8 encoded; test mode returns a RESULT object with MSG_CODE
        // "1".
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/quit?gid=" + URLEncoder.encode(id, "UTF-8");
        String exit_group_result = "";
        if (!TestData.TEST_DATA) {
            exit_group_result = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            exit_group_result = "{\"RESULT\":{\"MSG_CODE\":\"1\",\"MSG_INFO\":\"\"}}";
        }
        return exit_group_result;
    }

    //群组详情
    public static String getGroupDetail(String guid) throws Exception {
        // guid is UTF-8 encoded; the test reply is a single group under RESULT.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/groupsDetail?id=" + URLEncoder.encode(guid, "UTF-8");
        String group_detail = "";
        if (!TestData.TEST_DATA) {
            group_detail = HttpUtils.getDataAndCookie2(url, "UTF-8");
        } else {
            group_detail = "{\"RESULT\":{\"createdOn\":\"2014-09-26 14:22:46\",\"creator\":{\"attentionNum\":0,\"fansNum\":0,\"fingNum\":0,\"id\":2892,\"inGroup\":0,\"isAttention\":0,\"isManager\":0,\"linkManAction\":0,\"mbNum\":0,\"microblogNum\":0,\"nickName\":\"联系人丁\",\"phone\":\"13800000000\",\"pinyin\":\"user01\",\"tabIndex\":100000,\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"},\"username\":\"user01\"},\"icon\":\"/files/download/9eda98da0e0e49a7a34ba6ae6816c62e\",\"id\":\"64beaf08334b4e30b81c475e0a5ed035\",\"isJoin\":1,\"memberNum\":1,\"name\":\"\u804a\u5929\u4ea4\u53cb\u7fa4\",\"permission\":\"APPLIABLE\",\"pinyin\":\"liaotianjiaoyouqun\",\"tenant\":{\"id\":51,\"name\":\"\u6df1\u5733\u5e02\u7f57\u6e56\u533a\u4eba\u6c11\u653f\u5e9c\"}}}";
        }
        return group_detail;
    }

    // ----------------发送加群请求------------------
    //id群组id
    public static String requestJoinGroup(String id, String postscript) throws Exception {
        // id and postscript are both UTF-8 encoded and neither may be null; test mode returns the
        // same MSG_CODE "1" shape as requestExitGroup.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/jointo?id=" + URLEncoder.encode(id, "UTF-8") + "&postscript=" + URLEncoder.encode(postscript, "UTF-8");
        String join_result = "";
        if (!TestData.TEST_DATA) {
            join_result = HttpUtils.getDataAndCookie2(url, "UTF-8");//保存cookie
        } else {
            join_result = "{\"RESULT\":{\"MSG_CODE\":\"1\",\"MSG_INFO\":\"\"}}";
        }

        return join_result;
    }

    public static String getSearchOfficial(String userGUID, String word, String leibie, String page, String size) throws Exception {
        // userGUID, word and leibie are GBK-encoded; calling toString on word and leibie throws
        // NullPointerException for null before URLEncoder is reached; page and size are appended
        // raw.
        String url = HTTP + HOST + PORT + "/mobile/office.do?method=searchList&userGUID=" + URLEncoder.encode(userGUID, "GBK")
                + "&keyword=" + URLEncoder.encode(word.toString(), "GBK") + "&leibie=" + URLEncoder.encode(leibie.toString(), "GBK")
                + "&pageSize=" + size + "&pageNumber=" + page;

        String do_list = "";
        if (!TestData.TEST_DATA) {

            do_list = HttpUtils.getData(url, "GBK");
        } else {
            do_list = "{\"totalCount\": 2,\"list\":[{\"taskId\": \"1222554\", \"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 11:44:16\",\"taskAssignee\": \"用户丁\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1222501\",\"taskAssigneeId\": \"_9bMNIB_aEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"\u6d4b\u8bd5\u7b7e\u6536-0.0\",\"businessIds\": \"9da2b1e85791458f851a3eaec173494d\",\"processSerialNumber\": \"202a88b39c314d8789f5e523fcba93f7\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"},{\"taskId\": \"1220024\",\"taskSender\": \"用户丙\",\"taskCreateTime\": \"2015-06-19 10:45:49\",\"taskAssignee\": \"用户丙\",\"taskName\": \"\u987a\u5e8f\u529e\u7406\",\"processInstanceId\": \"1207501\",\"taskAssigneeId\": \"_T-KxMB_jEeK9qP_70Nt6Jw:_NdUe8AkcEeKCYZgpLRsxfw\",\"processDefinitionKey\": \"freeworkflow-banwen\",\"taskDefinitionKey\": \"freeworkflowshunxu\",\"documentTitle\": \"ddddd\",\"businessIds\": \"138955619e964c3ba39f8860bbdb461f\",\"processSerialNumber\": \"139d27e27aa14d4180707f1494f2ecb0\",\"processDefinitionId\": \"freeworkflow-banwen:5:977534\"}]}";
        }
        return do_list;
    }

    //根据时间查询日程
    /**
     * day:yyyy-MM-dd
     */
    public static String requestAgendaByDay(String day, String userguid) throws Exception {
        // day is expected as yyyy-MM-dd, for example "2014-12-02", and is UTF-8 encoded; userguid
        // is not sent.
        String url = HTTP + HOST + PORT + "/hdpt/rest/schedule?date=" + URLEncoder.encode(day, "UTF-8") + "&method=fetch_day";
        String requestAgenda_result = "";
        if (!TestData.TEST_DATA) {
            requestAgenda_result = HttpUtils.getData(url, "UTF-8");
        } else {
            requestAgenda_result = "{\"message\":\"0\",\"list\":[{\"guid\":\"{09C4D703-0000-0000-0795-AF8300000AE2}\",\"title\":\"\u516c\u52a1\u6d3b\u52a8\u5b89\u6392\uff08\u65b0\u533a\u9886\u5bfc\u7387\u961f\u5230\u6df1\u5733\u5b89\u742a\u98df\u54c1\u6709\u9650\u516c\u53f8\u8c03\u7814\uff09\",\"content\":\"\u5b9a\u4e8e2014\u5e7412\u67082(\u661f\u671f\u4e8c)\u4e0b\u5348  2:30,\u5728,\u53ec\u5f00\u516c\u52a1\u6d3b\u52a8\u5b89\u6392\uff08\u65b0\u533a\u9886\u5bfc\u7387\u961f\u5230\u6df1\u5733\u5b89\u742a\u98df\u54c1\u6709\u9650\u516c\u53f8\u8c03\u7814\uff09,\u8bf7\u51c6\u65f6\u53c2\u52a0\",\"starttime\":1417501800000,\"finishtime\":1417501800000,\"isremind\":\"1\",\"remindtype\":\"0\",\"mobileno\":\"null\",\"remindtime\":1417482600000,\"remindperiod\":\"0\",\"otheruserguid\":\"{09E4B05F-0000-0000-04BB-921700000351}\",\"otherusername\":\"联系人戊\",\"createtime\":1417483300000,\"creatorguid\":\"{09E4B05F-0000-0000-04BB-96AA0000035A}\",\"creator\":\"联系人己\"}]}";
        }
        return requestAgenda_result;
    }

    //根据某一月查询日程

    /***
     *date:yyyy-MM-dd格式
     */
    public static String requestAgendaByMonth(String YearAndMonthAndDay, String userguid) throws Exception {
        // The month query also takes a full yyyy-MM-dd date and is sent with method=fetch_month;
        // the test reply adds a datelist of days that have entries.
        String url = HTTP + HOST + PORT + "/hdpt/rest/schedule?date=" + URLEncoder.encode(YearAndMonthAndDay, "UTF-8") + "&method=fetch_month";
        String requestAgenda_result = "";
        if (!TestData.TEST_DATA) {
            requestAgenda_result = HttpUtils.getData(url, "UTF-8");
        } else {
            requestAgenda_result = "{\"message\":\"0\",\"datelist\":[{\"starttime\":\"2014-12-2 0:00:00\"},{\"starttime\":\"2014-12-3 0:00:00\"}],\"list\":[{\"guid\":\"{09C4D703-0000-0000-0795-AF8300000AE2}\",\"title\":\"\u516c\u52a1\u6d3b\u52a8\u5b89\u6392\uff08\u65b0\u533a\u9886\u5bfc\u7387\u961f\u5230\u6df1\u5733\u5b89\u742a\u98df\u54c1\u6709\u9650\u516c\u53f8\u8c03\u7814\uff09\",\"content\":\"\u5b9a\u4e8e2014\u5e7412\u67082(\u661f\u671f\u4e8c)\u4e0b\u5348  2:30,\u5728,\u53ec\u5f00\u516c\u52a1\u6d3b\u52a8\u5b89\u6392\uff08\u65b0\u533a\u9886\u5bfc\u7387\u961f\u5230\u6df1\u5733\u5b89\u742a\u98df\u54c1\u6709\u9650\u516c\u53f8\u8c03\u7814\uff09,\u8bf7\u51c6\u65f6\u53c2\u52a0\",\"starttime\":\"2014-12-2 14:30:00\",\"finishtime\":\"2014-12-2 14:30:00\",\"isremind\":\"1\",\"remindtype\":\"0\",\"mobileno\":\"null\",\"remindtime\":\"2014-12-2 9:10:00\",\"remindperiod\":\"0\",\"otheruserguid\":\"{09E4B05F-0000-0000-04BB-921700000351}\",\"otherusername\":\"联系人戊\",\"createtime\":\"2014-12-2 9:21:40\",\"creatorguid\":\"{09E4B05F-0000-0000-04BB-96AA0000035A}\",\"creator\":\"联系人己\"}]}";
        }
        return requestAgenda_result;
    }

    //添加日程
    public static String postAgenda(Agenda agenda) throws Exception {
        // The add action is a POST; convertAction escapes braces in the URL, while the agenda
        // fields go in the form body.
        String str = HTTP + HOST + PORT + "/hdpt/rest/schedule?method=add";
        String url = convertAction(str);
        Log.e("url", url);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("title", agenda.getTitle()));
        params.add(new BasicNameValuePair("content", agenda.getContent()));
        params.add(new BasicNameValuePair("starttime", agenda.getStarttime()));
        params.add(new BasicNameValuePair("finishtime", agenda.getFinishtime()));
        // isremind and remindperiod are turned into text with + "", so whatever their type, their
        // string form is posted.
        params.add(new BasicNameValuePair("isremind", agenda.getIsremind() + ""));
        params.add(new BasicNameValuePair("remindperiod", agenda.getRemindperiod() + ""));
        params.add(new BasicNameValuePair("remindtime", agenda.getRemindtime()));

        String agenda_result = "";
        if (!TestData.TEST_DATA) {
            // Sent through postData1 like submitConferenceReceipt2; test mode returns a JSON
            // object with message 0.
            agenda_result = HttpUtils.postData1(url, params);
        } else {
            agenda_result = "{\"message\":0}";
        }
        return agenda_result;
    }

    //添加日程
    public static String addAgenda(Agenda agenda) throws Exception {
        // Every text field is GBK-encoded into a GET query and must be non-null; the numeric flags
        // isremind, isaddcalendar, remindtype and remindperiod are appended as their string forms.
        String url = HTTP + HOST + PORT + "/spring/schedules/addSchedule/?title=" + URLEncoder.encode(agenda.getTitle(), "GBK") + "&content=" + URLEncoder.encode(agenda.getContent(), "GBK")
                + "&startdate=" + URLEncoder.encode(agenda.getStarttime(), "GBK") + "&enddate=" + URLEncoder.encode(agenda.getFinishtime(), "GBK") + "&isremind=" + agenda.getIsremind() + "&isaddcalendar=" + agenda.getIsaddcalendar() + "&remindtype=" + agenda.getRemindtype() + "&remindperiod=" + agenda.getRemindperiod()
                + "&creatorguid=" + URLEncoder.encode(agenda.getCreatorguid(), "GBK") + "&creator=" + URLEncoder.encode(agenda.getCreator(), "GBK") + "&reminddate=" + URLEncoder.encode(agenda.getRemindtime(), "GBK");
        String search_notice = "";
        if (!TestData.TEST_DATA) {
            search_notice = HttpUtils.getData(url, "GBK");
        } else {
            search_notice = "{\"message\":0}";
        }
        return search_notice;
    }


    //获取值班数据
    public static String getDuty(String day) throws Exception {
        // The date is UTF-8 encoded; the test reply lists duty entries per day with a weekDay
        // number and dutyDetail rows.
        String url = HTTP + HOST + PORT + "/hdpt/rest/duty?date=" + URLEncoder.encode(day, "UTF-8");
        String duty_leader = "";
        if (!TestData.TEST_DATA) {
            duty_leader = HttpUtils.getDataAndCookie(url, "UTF-8");//保存cookie
        } else {
            duty_leader = "{\"result\":[{\"dutyDate\":\"2015-05-10\",\"weekDay\":1,\"dutyDetail\":[{\"gname\":\"\u5e26\u73ed\u9886\u5bfc\",\"pname\":\"值班甲\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-11\",\"weekDay\":2,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班乙\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-12\",\"weekDay\":3,\"dutyDetail\":[{\"gname\":\"\u5e26\u73ed\u9886\u5bfc\",\"pname\":\"值班丙\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-13\",\"weekDay\":4,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班丁\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-14\",\"weekDay\":5,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班戊\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"},{\"gname\":\"\u53f8\u673a\",\"pname\":\"\u738b\u5c0f\u4e8c\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"},{\"gname\":\"\u53f8\u673a\",\"pname\":\"\u738b\u5c0f\u4e09\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-15\",\"weekDay\":6,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班己\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-16\",\"weekDay\":0,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班庚\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-17\",\"weekDay\":1,\"dutyDetail\":[{\"gname\":\"\u5e26\u73ed\u9886\u5bfc\",\"pname\":\"值班甲\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-18\",\"weekDay\":2,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班乙\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-19\",\"weekDay\":3,\"dutyDetail\":[{\"gname\":\"\u5e26\u73ed\u9886\u5bfc\",\"pname\":\"值班丙\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-20\",\"weekDay\":4,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班丁\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-21\",\"weekDay\":5,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班戊\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"},{\"gname\":\"\u53f8\u673a\",\"pname\":\"\u738b\u5c0f\u4e8c\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"},{\"gname\":\"\u53f8\u673a\",\"pname\":\"\u738b\u5c0f\u4e09\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-22\",\"weekDay\":6,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班己\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]},{\"dutyDate\":\"2015-05-23\",\"weekDay\":0,\"dutyDetail\":[{\"gname\":\"\u503c\u73ed\u5e72\u90e8\",\"pname\":\"值班庚\",\"phone\":\"13800000000\",\"dtype\":\"\u767d\u73ed\",\"stime\":\"09:00\",\"etime\":\"18:00\"}]}]}";
        }
        return duty_leader;
    }

    //获取首页数据
    public static String getHomedata(String userGUID) throws Exception {
        String url_home = HTTP + HOST + PORT + "/hdpt/rest/duty?date=2014-11-20" + URLEncoder.encode(userGUID, "UTF-8");

        String home_list = "";
        if (!TestData.TEST_DATA) {
            home_list = HttpUtils.getData(url_home, "UTF-8");
        } else {
            home_list = "{\"message\":0}";
        }
        return home_list;
    }

    //获取首页数据
    public static String getHomedata( ) throws Exception {
        String home_data="";

        // Desktop data comes from a fixed path with no parameters, read through getDataAndCookie.
        String url=HTTP+HOST+PORT + "/hdpt/rest/desktop";
        if(!TestData.TEST_DATA){
            home_data = HttpUtils.getDataAndCookie(url,"UTF-8");
        }else{
            // The fixed reply lists desktop_resources whose extra objects carry moduleId, type,
            // processId and folder, the kind of values the listing calls take through extra and
            // moduleId.
            home_data = "{\"info_resources\":[{\"id\":\"_T9BigAf7EeSjCfDH_h1wZA\",\"name\":\"\u901a\u77e5\u516c\u544a\"},{\"id\":\"_duQ7oJDKEeSun_EwnYMJFw\",\"name\":\"\u5185\u90e8\u520a\u7269\"},{\"id\":\"_1n0vgAjHEeSderNwMU0hYg\",\"name\":\"\u9886\u5bfc\u8bb2\u8bdd\"},{\"id\":\"_hPG8AAidEeSderNwMU0hYg\",\"name\":\"\u8d44\u6599\u4e0b\u8f7d\"}],\"desktop_resources\":[{\"id\":\"_tOT0IOmVEeSzItseOpTCaA\",\"extra\":{\"moduleId\":\"shouwen\",\"type\":\"0\",\"processId\":\"_JiRTcCEsEeSqzIAm76cbRA\",\"folder\":\"managedoing\"},\"name\":\"\u6536\u6587\u7ba1\u7406\"},{\"id\":\"_Dst64OmWEeSzItseOpTCaA\",\"extra\":{\"moduleId\":\"fawen\",\"type\":\"1\",\"processId\":\"_1WFn0B7XEeSBxqtjiYGaZw\",\"folder\":\"managedoing\"},\"name\":\"\u53d1\u6587\u7ba1\u7406\"},{\"id\": \"_Dst64OmWEfsgftseOpTCaA\",\"extra\": {\"moduleId\": \"qingjia\",\"type\": \"2\",\"processId\": \"_1WFn0B7XdgsdgqtjiYGaZw\",\"folder\": \"managedoing\"}, \"name\": \"\u53d1\u6587\u7ba1\u7406\"}]}";
        }
        return home_data;
    }

    // (信息)部门新闻动态列表
    public static String getDepartmentNewsList(String userGUID, String page, String size) throws Exception {

        // No parameters reach the URL; userGUID, page and size are not sent.
        String url = HTTP + HOST + PORT + "/hdpt/rest/info?method=fetch";
        String home_list = "";
        if (!TestData.TEST_DATA) {
            home_list = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            home_list = "[{\"article_id\": 750,\"user_id\": 3424,\"title\": \"\u65b0\u7248\u529e\u516c\u7cfb\u7edf\u5df2\u7ecf\u4e0a\u7ebf\u5566\",\"release_date\": 1405301645000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 842,\"user_id\": 3424,\"title\": \"\u6d4b\u8bd51\",\"release_date\": 1407600000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 843,\"user_id\": 3424,\"title\": \"\u6d4b\u8bd51\",\"release_date\": 1407600000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 854,\"user_id\": 3424,\"title\": \"222222222\",\"release_date\": 1407686400000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 858,\"user_id\": 3423,\"title\": \"\u6d4b\u8bd5\",\"release_date\": 1407772800000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 891,\"user_id\": 3423,\"title\": \"\u65b0\u7248\u529e\u516c\u7cfb\u7edf\u5df2\u7ecf\u4e0a\u7ebf\u5566\",\"release_date\": 1408464000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 938,\"user_id\": 3413,\"title\": \"\u6211\u7684\u5de5\u4f5c\u52a8\u6001\",\"release_date\": 1409673600000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 939,\"user_id\": 3413,\"title\": \"\u6d4b\u8bd5\u52a8\u6001\",\"release_date\": 1409673600000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1044,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241507\",\"release_date\": 1411488000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1045,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241510\",\"release_date\": 1411488000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1046,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241512\",\"release_date\": 1411488000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1047,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241514\",\"release_date\": 1411542729000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1048,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241516\",\"release_date\": 1411542784000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1060,\"user_id\": 4418,\"title\": \"\u6d4b\u8bd5\u798f\u4fdd\u5de5\u4f5c\u52a8\u6001\",\"release_date\": 1411833600000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"}]";
        }
        return home_list;
    }

    // (信息)部门新闻动态列表
    /***
     * id:栏目id
     */
    public static String getDepartmentNewsList(String id) throws Exception {
        // id is appended raw as channelid and then braces are escaped; the test reply is a JSON
        // array, not an object.
        String url = HTTP + HOST + PORT + "/cms/articleController/getArticleList.jsp?channelid=" + id;
        url = convertAction(url);                   //参数化
        String home_list = "";
        if (!TestData.TEST_DATA) {
            home_list = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            home_list = "[{\"article_id\": 750,\"user_id\": 3424,\"title\": \"\u65b0\u7248\u529e\u516c\u7cfb\u7edf\u5df2\u7ecf\u4e0a\u7ebf\u5566\",\"release_date\": 1405301645000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 842,\"user_id\": 3424,\"title\": \"\u6d4b\u8bd51\",\"release_date\": 1407600000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 843,\"user_id\": 3424,\"title\": \"\u6d4b\u8bd51\",\"release_date\": 1407600000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 854,\"user_id\": 3424,\"title\": \"222222222\",\"release_date\": 1407686400000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 858,\"user_id\": 3423,\"title\": \"\u6d4b\u8bd5\",\"release_date\": 1407772800000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 891,\"user_id\": 3423,\"title\": \"\u65b0\u7248\u529e\u516c\u7cfb\u7edf\u5df2\u7ecf\u4e0a\u7ebf\u5566\",\"release_date\": 1408464000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 938,\"user_id\": 3413,\"title\": \"\u6211\u7684\u5de5\u4f5c\u52a8\u6001\",\"release_date\": 1409673600000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 939,\"user_id\": 3413,\"title\": \"\u6d4b\u8bd5\u52a8\u6001\",\"release_date\": 1409673600000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1044,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241507\",\"release_date\": 1411488000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1045,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241510\",\"release_date\": 1411488000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1046,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241512\",\"release_date\": 1411488000000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1047,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241514\",\"release_date\": 1411542729000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1048,\"user_id\": 4674,\"title\": \"\u6d4b\u8bd5\u5de5\u4f5c\u52a8\u600109241516\",\"release_date\": 1411542784000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"},{\"article_id\": 1060,\"user_id\": 4418,\"title\": \"\u6d4b\u8bd5\u798f\u4fdd\u5de5\u4f5c\u52a8\u6001\",\"release_date\": 1411833600000,\"summary\": \"\u6458\u8981\u4fe1\u606f\"}]";
        }
        return home_list;
    }

    // (信息)部门新闻动态列表Header
    public static String getDepartmentNewsListHeader() throws Exception {

        // Channel header list for the news pages; the test reply is a JSON array of id and name
        // pairs.
        String url = HTTP + HOST + PORT + "/articleController/getShowChannel.jsp";
        String home_list = "";
        if (!TestData.TEST_DATA) {
            home_list = HttpUtils.getDataAndCookie(url, "UTF-8");

        } else {
            home_list = "[{\"id\":\"226\",\"name\":\"\u65b0\u95fb\"},{\"id\":\"227\",\"name\":\"\u901a\u77e5\u516c\u544a\"},{\"id\":\"225\",\"name\":\"\u5de5\u4f5c\u52a8\u6001\"},{\"id\":\"228\",\"name\":\"\u653f\u7b56\u6cd5\u89c4\"},{\"id\":\"229\",\"name\":\"\u9886\u5bfc\u8bb2\u8bdd\"},{\"id\":\"230\",\"name\":\"\u7ba1\u7406\u5236\u5ea6\"},{\"id\":\"231\",\"name\":\"\u90e8\u95e8\u8981\u95fb\"}] ";
        }
        return home_list;
    }


    //PAD--创建群组
    public static String createGroup(String groupName, String permission, String protraitId) throws Exception {
        // Name, permission and icon id are UTF-8 encoded and must be non-null; no test branch, so
        // the group is always created on the server.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/createGroup?name=" + URLEncoder.encode(groupName, "UTF-8") + "&permission=" + URLEncoder.encode(permission, "UTF-8") + "&icon=" + URLEncoder.encode(protraitId, "UTF-8");
        Log.e("url_image", url);
        String create_group_result = HttpUtils.getDataAndCookie2(url, "UTF-8");
        return create_group_result;
    }

    //PAD-查看群成员
    public static String getGroupMembersList(String id) throws Exception {
        // Group members are read through getDataAndCookie rather than getDataAndCookie2; the test
        // reply lists two members with isManager flags.
        String url = HTTP + HOST + PORT + "/fxspt/mobile/groups/getMembers?id=" + URLEncoder.encode(id, "UTF-8");
        String member_list = "";
        if (!TestData.TEST_DATA) {
            member_list = HttpUtils.getDataAndCookie(url, "UTF-8");

        } else {
            member_list = "{\"TOTAL_COUNT\":2, \"RESULT\":[{\"nickName\":\"\u6124\u6012\u7684\u5c0f\u9e1f\",\"id\":\"1\", \"isManager\":\"1\"}, {\"nickName\":\"\u6124\u6012\u7684\u6de1\u84dd\", \"iconUrl\":\"\", \"id\":\"2\", \"isManager\":\"0\"} ]}";
        }
        return member_list;
    }


    //获取联系人列表
    public static String getWorkGroupContactList(String type, String orgId) throws Exception {

        // Same URL as getContactList1; type and orgId are appended raw and must be URL-safe.
        String url = HTTP + HOST + PORT + "/hdpt/rest/contact?type=" + type + "&orgId=" + orgId;

        String contacts_list = "";
        if (!TestData.TEST_DATA) {
            contacts_list = HttpUtils.getDataAndCookie(url, "UTF-8");
        } else {
            // For type "0" the test reply lists entries of type 0 and 1, for any other type the
            // same person list as getContactList1.
            if ("0".equals(type)) {
                contacts_list = "{\"total_count\":5, \"result\":[ {\"title\":\"\", \"type\":0, \"name\":\"\u5168\u533a\u901a\u8fc5\u5f55\", \"id\":\"-2\"}, {\"title\":\"\", \"type\":0, \"name\":\"\u5355\u4f4d\u901a\u8fc5\u5f55\", \"id\":\"-4\"}, {\"title\":\"\u6700\u8fd1\u8054\u7cfb\u4eba\", \"type\":1, \"name\":\"联系人甲\", \"id\":\"5675\"}, {\"title\":\"\", \"type\":1, \"name\":\"联系人乙\", \"id\":\"5001\"} ]}";

            } else {
                contacts_list = "{\"total_count\":3, \"result\":[{\"title\":\"\", \"type\":2, \"name\":\"用户午\", \"id\":\"4997\"},{\"title\":\"\", \"type\":2, \"name\":\"用户未\", \"id\":\"4998\"},{\"title\":\"\", \"type\":2, \"name\":\"用户申\", \"id\":\"4999\"},{\"title\":\"\", \"type\":2, \"name\":\"用户酉\", \"id\":\"5000\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户戌\", \"id\":\"5001\"}, {\"title\":\"\", \"type\":2, \"name\":\"用户亥\", \"id\":\"5001\"} ]}";

            }
        }
        return contacts_list;
    }

    //群组中发布微博
    /**
     * content 内容
     * shareScope 共享范围：0为公开，1为私密
     * icontent 为空时使用 content
     */
    public static String WorkGroupSendWeibo(String content, int shareScope, String originalMicroblog, ArrayList<String> shareGroup, ArrayList<String> attachIds, String icontent) throws Exception {

        // Builds the same URL as sendWeibo, then adds icontent; no test branch, so it always posts
        // to the server.
        String url = HTTP + HOST + PORT + "/fxspt/open/http/share/talkfrom?content=" + URLEncoder.encode(content, "UTF-8") + "&referencesource=";
        Log.e("content", content);
        String tempShareScope = "PUBLIC_GROUP";
        // Same mapping as sendWeibo: 0 gives PUBLIC_GROUP, 1 gives PRIVATE_GROUP and any other
        // value keeps PUBLIC_GROUP.
        switch (shareScope) {
            case 0:
                tempShareScope = "PUBLIC_GROUP";
                break;
            case 1:
                tempShareScope = "PRIVATE_GROUP";
                break;
        }
        url = url + "&shareScope=" + URLEncoder.encode(tempShareScope, "UTF-8");

        if (!TextUtils.isEmpty(originalMicroblog)) {
            url = url + "&originalMicroblog=" + URLEncoder.encode(originalMicroblog, "UTF-8");        //原微博编号
        }

        // Each group id and each attachment id becomes its own repeated parameter; null lists
        // throw NullPointerException in the loop.
        for (String temp : shareGroup) {
            url = url + "&shareGroup=" + URLEncoder.encode(temp, "UTF-8");
        }
        for (String temp : attachIds) {
            url = url + "&atchIdList[]=" + URLEncoder.encode(temp, "UTF-8");
        }

        // icontent is therefore always in the URL: the given text when non-empty, otherwise the
        // encoded content, so content "hi" with an empty icontent sends icontent=hi.
        if (!TextUtils.isEmpty(icontent)) {
            url = url + "&icontent=" + URLEncoder.encode(icontent, "UTF-8");
            Log.e("icontent", icontent);
        } else {
            url = url + "&icontent=" + URLEncoder.encode(content, "UTF-8");
        }
        String send_forwards = HttpUtils.getDataAndCookie2(url, "UTF-8");
        return send_forwards;
    }

}
