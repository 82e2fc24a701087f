/*
 * Office stand-in, information (news and notices): the channels, each channel's articles, the
 * article page as HTML, an article's attachments, and the preview pages of stored files, from the
 * channels and articles of stubs/data/info.json. The articles' attachments become files of the
 * stand-in (downloaded by /fxspt/files/download/<id>, see FileRoutes). Every path needs a session.
 *
 * GET /articleController/getShowChannel.jsp -> [{"id","name"}]
 * GET /cms/articleController/getArticleList.jsp?channelid= -> [{"article_id","user_id","title","release_date","summary"}], newest first
 * GET /hdpt/rest/info?method=detail&id= -> the article page (HTML)
 * GET /hdpt/rest/info?method=files&id= -> {"files":[{"id","fileName","size","creater","createTime"}]}
 * GET /moa/utils/offices/attachview.html?fileid=, Attachment.html and Attachment_share.html?fileguid=
 *     -> a page showing a stored file (its text, when it is text). (attachment.html and
 *     maintext.html, the documents' pages, are DocumentRoutes'.)
 */
package com.norvelia.stub;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class InfoRoutes {
	private static final String OFFICES = "/moa/utils/offices/";

	// 频道 (种子里的顺序) 和文章 (按 id)
	private final JSONArray channels;
	private final Map<String, JSONObject> articles = new LinkedHashMap<>();

	private InfoRoutes(OfficeServer s) throws Exception {
		JSONObject seed = s.seed("info.json");
		channels = seed.getJSONArray("channels");
		JSONArray list = seed.getJSONArray("articles");
		for (int i = 0; i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			articles.put(a.getString("article_id"), a);
			JSONArray files = a.getJSONArray("files");
			for (int j = 0; j < files.length(); j++) {
				JSONObject f = files.getJSONObject(j);
				s.putFile(new OfficeServer.StoredFile(f.getString("id"), f.getString("name"),
						f.getString("text").getBytes(StandardCharsets.UTF_8), false));
			}
		}
	}

	static void install(OfficeServer s) throws Exception {
		InfoRoutes info = new InfoRoutes(s);
		s.route("/articleController/getShowChannel.jsp", info::channels);
		s.route("/cms/articleController/getArticleList.jsp", info::articleList);
		s.route("/hdpt/rest/info", info::info);
		s.route(OFFICES + "attachview.html", c -> preview(c, "fileid"));
		s.route(OFFICES + "Attachment.html", c -> preview(c, "fileguid"));
		s.route(OFFICES + "Attachment_share.html", c -> preview(c, "fileguid"));
	}

	private void channels(Call c) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < channels.length(); i++) {
			JSONObject ch = channels.getJSONObject(i);
			out.put(new JSONObject().put("id", ch.getString("id")).put("name", ch.getString("name")));
		}
		c.json(out);
	}

	private void articleList(Call c) throws Exception {
		if (c.user() == null) {
			c.refuse();
			return;
		}
		String channel = c.param("channelid");
		if (!hasChannel(channel)) {
			c.error(404, "no such channel: " + channel);
			return;
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : articles.values()) {
			if (a.getString("channel").equals(channel)) {
				list.add(a);
			}
		}
		// 新的在前 ("yyyy-MM-dd HH:mm" 按字符串比较即按时间)
		list.sort((x, y) -> y.optString("release_date").compareTo(x.optString("release_date")));
		JSONArray out = new JSONArray();
		for (JSONObject a : list) {
			out.put(new JSONObject()
					.put("article_id", a.getString("article_id"))
					.put("user_id", c.server().userByAccount(a.getString("account")).getString("id"))
					.put("title", a.getString("title"))
					.put("release_date", a.getString("release_date"))
					.put("summary", a.getString("summary")));
		}
		c.json(out);
	}

	private boolean hasChannel(String id) throws Exception {
		for (int i = 0; i < channels.length(); i++) {
			if (channels.getJSONObject(i).getString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	// GET /hdpt/rest/info?method=detail|files&id=
	private void info(Call c) throws Exception {
		String method = c.param("method");
		JSONObject a = articles.get(String.valueOf(c.param("id")));
		if ("detail".equals(method)) {
			if (c.user() == null) {
				page(c, 401, "未登录", "<p>未登录或会话已失效</p>");
			} else if (a == null) {
				page(c, 404, "文章不存在", "<p>文章不存在</p>");
			} else {
				page(c, 200, a.getString("title"), articleBody(c, a));
			}
		} else if ("files".equals(method)) {
			if (c.user() == null) {
				c.refuse();
			} else if (a == null) {
				c.error(404, "no such article");
			} else {
				c.json(new JSONObject().put("files", files(c, a)));
			}
		} else {
			c.error(400, "unknown method: " + method);
		}
	}

	private static String articleBody(Call c, JSONObject a) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>").append(html(a.getString("title"))).append("</h2>\n");
		sb.append("<p class=\"meta\">")
				.append(html(c.server().userByAccount(a.getString("account")).getString("name")))
				.append(" 发布于 ").append(html(a.getString("release_date"))).append("</p>\n");
		JSONArray body = a.getJSONArray("body");
		for (int i = 0; i < body.length(); i++) {
			sb.append("<p>").append(html(body.getString(i))).append("</p>\n");
		}
		return sb.toString();
	}

	private static JSONArray files(Call c, JSONObject a) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray files = a.getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			OfficeServer.StoredFile stored = c.server().file(f.getString("id"));
			out.put(new JSONObject()
					.put("id", stored.id)
					.put("fileName", stored.name)
					.put("size", String.valueOf(stored.bytes.length))
					.put("creater", c.server().userByAccount(f.getString("account")).getString("name"))
					.put("createTime", f.getString("createTime")));
		}
		return out;
	}

	// 文件预览页: 文件名、大小, 是文本时显示其内容
	private static void preview(Call c, String idParam) throws Exception {
		if (c.user() == null) {
			page(c, 401, "未登录", "<p>未登录或会话已失效</p>");
			return;
		}
		OfficeServer.StoredFile f = c.server().file(String.valueOf(c.param(idParam)));
		if (f == null) {
			page(c, 404, "文件不存在", "<p>文件不存在</p>");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<h3>").append(html(f.name)).append("</h3>\n");
		sb.append("<p class=\"meta\">").append(f.bytes.length).append(" 字节</p>\n");
		String text = text(f.bytes);
		sb.append(text == null ? "<p>此文件不能在线预览，请下载后查看</p>\n" : "<pre>" + html(text) + "</pre>\n");
		page(c, 200, f.name, sb.toString());
	}

	/** The bytes as UTF-8 text, or null when they are not text. */
	private static String text(byte[] bytes) {
		try {
			String s = StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
			return s.indexOf('\0') >= 0 ? null : s;
		} catch (CharacterCodingException e) {
			return null;
		}
	}

	private static void page(Call c, int status, String title, String body) throws Exception {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title)
				+ "</title></head>\n<body>\n" + body + "</body></html>\n";
		c.send(status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
