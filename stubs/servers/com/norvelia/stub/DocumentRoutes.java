/*
 * Office stand-in, documents workflow (收文 shouwen / 发文 fawen / 请假 qingjia; shared/API.md
 * "Documents", checked against the app's parsers). Seeded from stubs/data/documents.json. Each
 * document keeps in memory the box it is in for each participant (todo 待办, doing 在途, done 已办),
 * the task id of each todo holder, who sent it to them, the current step and the opinion frame of
 * that step, who has read it, and its opinions. Every path needs a session; a user sees only the
 * documents they take part in.
 *
 *   GET  /hdpt/rest/workflow?method=list&<desktop extra: moduleId, ...>&itembox=todo|doing|done&pageSize=&pageNum=
 *        {"total" (todo count),"doingCount","copytoCount","doneCount","sumCount","list":[...]}, the
 *        user's documents of the module in that box (todo when none is named), newest first
 *   GET  /hdpt/rest/workflow?method=detail&instanceId=&type=&folder=&moduleId= (the document's module)
 *        a JSON array with one form: {"formName","formId","fromData":[{"table_row"},{"table_row_more"}],
 *        "opinionFrame":[...],"files":[{"fileGUID","fileName"}],"document":{...} (main text, if any)}.
 *        A frame's "readOnly" is "true" for the frame the user may write in now (a todo holder's
 *        step frame), as DoDetailActivity reads it (it makes the write button show); an opinion is
 *        "editable" when it is the user's own in such a frame. Opening marks the document read.
 *   GET  /bpm/mobile/document/createButton?taskId=&itembox=
 *        {"buttonNames","buttonIds","buttonOrders","isButtonShow","buttonActions","buttonStatus"}: the
 *        module's send buttons for the holder of the task; buttonActions holds each button's
 *        next-step path, buttonStatus its kind as DoMenuItem names them (43 a fixed next step,
 *        1 a choice among candidates)
 *   GET  /hdpt/rest/workflow?method=nextStep&activityInstanceId=<task id>&transitionId=<button id>
 *        {"msg","recipientsGUID","actionGUID"}
 *   GET  /hdpt/rest/workflow?method=candidates&activityInstanceId=&transitionId=
 *        {"total_count","result":[{"id","name","type":2,"mobile","title"}]}
 *   POST /hdpt/rest/workflow?method=signal  form activityInstanceId, transitionId, recipients
 *        (user ids, comma separated) -> {"isSuccess"}: the holder's task moves on to the recipients
 *        (their todo; the holder's doing), or, for an ending button, the document is done for all
 *   GET  /bpm/mobile/document/personalSetup -> {"comments":[{"comment"}]}
 *   POST /mobile/office.do?method=saveComment  form instanceGUID, comment_guid (frame id), content,
 *        rowGUID (edit) -> {"rowGUID"} (the opinion id; "" when refused)
 *   GET  /bpm/mobile/document/comment/delete?id= -> {"isSuccess"} (own opinions only)
 *   GET  /mobile/office.do?method=searchList&keyword=&leibie=&pageSize=&pageNumber= (GBK)
 *        {"sumCount","list":[...]}; keyword in the title, leibie 收文 / 发文 / 活动 (请假); the text
 *        "null" (what the app sends for none) does not filter
 *   GET  /mobile/office.do?method=getFileDetail&fileGUID=&type=1 -> {"file":{"fileName","creatorName","createDate"}}
 *        and type=0 with the instance id -> {"document":{"documentTitle","createDate","creatorName"}}
 *   GET  /mobile/office.do?method=downloadFile&fileGUID= and ?method=downloadDocument&instanceGUID=:
 *        the bytes, with Content-Length
 *   GET  /moa/utils/offices/attachment.html?fileguid=&JSESSIONID= and
 *        /moa/utils/offices/maintext.html?instanceGUID=&DocumentRowGUID=&step=&JSESSIONID=: the
 *        online preview pages (HTML with the file's name and text)
 */
package com.norvelia.stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class DocumentRoutes {

	/** One document and its workflow state. */
	private static class Doc {
		JSONObject seed;
		JSONObject module;
		String id;
		final Map<String, String> boxes = new LinkedHashMap<>();
		final Map<String, String> tasks = new LinkedHashMap<>();
		final List<String> read = new ArrayList<>();
		String sender;
		String step;
		String frame;
		String taskTime;
		String ended;
		String last;
		final List<JSONObject> opinions = new ArrayList<>();
	}

	private final OfficeServer server;
	private final JSONObject seed;
	private final Map<String, Doc> docs = new LinkedHashMap<>();
	private int serial;

	private DocumentRoutes(OfficeServer server, JSONObject seed) throws Exception {
		this.server = server;
		this.seed = seed;
		JSONArray list = seed.getJSONArray("documents");
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			Doc d = new Doc();
			d.seed = s;
			d.id = s.getString("id");
			d.module = seed.getJSONObject("modules").getJSONObject(s.getString("module"));
			JSONObject boxes = s.getJSONObject("boxes");
			for (java.util.Iterator<String> it = boxes.keys(); it.hasNext();) {
				String account = it.next();
				d.boxes.put(account, boxes.getString(account));
				if ("todo".equals(boxes.getString(account))) {
					d.tasks.put(account, newId("T"));
				}
			}
			d.sender = s.getString("sender");
			d.step = s.getString("step");
			d.frame = s.getString("frame");
			d.taskTime = s.getString("created");
			d.ended = s.optString("ended", "");
			d.last = s.optString("last", "");
			JSONArray ops = s.optJSONArray("opinions");
			for (int k = 0; ops != null && k < ops.length(); k++) {
				JSONObject o = ops.getJSONObject(k);
				d.opinions.add(new JSONObject().put("id", newId("OP")).put("frame", o.getString("frame"))
						.put("user", o.getString("user")).put("content", o.getString("content"))
						.put("date", o.getString("date")));
			}
			docs.put(d.id, d);
		}
	}

	static void install(OfficeServer s) throws Exception {
		DocumentRoutes r = new DocumentRoutes(s, s.seed("documents.json"));
		s.route("/hdpt/rest/workflow", r::workflow);
		s.route("/bpm/mobile/document/createButton", c -> r.withUser(c, r::buttons));
		s.route("/bpm/mobile/document/personalSetup", c -> r.withUser(c, r::templates));
		s.route("/bpm/mobile/document/comment/delete", c -> r.withUser(c, r::delete));
		s.route("/mobile/office.do", r::office);
		s.route("/moa/utils/offices/attachment.html", c -> r.withUser(c, r::attachmentPage));
		s.route("/moa/utils/offices/maintext.html", c -> r.withUser(c, r::mainTextPage));
	}

	private interface UserRoute {
		void handle(Call c, JSONObject user) throws Exception;
	}

	private void withUser(Call c, UserRoute route) throws Exception {
		JSONObject user = c.user();
		if (user == null) {
			c.refuse();
		} else {
			route.handle(c, user);
		}
	}

	private void workflow(Call c) throws Exception {
		String method = String.valueOf(c.param("method"));
		switch (method) {
		case "list":
			withUser(c, this::list);
			break;
		case "detail":
			withUser(c, this::detail);
			break;
		case "nextStep":
			withUser(c, this::nextStep);
			break;
		case "candidates":
			withUser(c, this::candidates);
			break;
		case "signal":
			withUser(c, this::signal);
			break;
		default:
			c.error(404, "no such method: " + method);
		}
	}

	private void office(Call c) throws Exception {
		String method = String.valueOf(c.param("method"));
		switch (method) {
		case "saveComment":
			withUser(c, this::save);
			break;
		case "searchList":
			withUser(c, this::search);
			break;
		case "getFileDetail":
			withUser(c, this::fileDetail);
			break;
		case "downloadFile":
		case "downloadDocument":
			withUser(c, this::download);
			break;
		default:
			c.error(404, "no such method: " + method);
		}
	}

	// ---- lists ----

	private void list(Call c, JSONObject user) throws Exception {
		String account = user.getString("account");
		String module = c.param("moduleId");
		String box = c.param("itembox") == null ? "todo" : c.param("itembox");
		int size = Integer.parseInt(c.param("pageSize"));
		int page = Integer.parseInt(c.param("pageNum"));
		Map<String, Integer> counts = new LinkedHashMap<>();
		List<Doc> rows = new ArrayList<>();
		for (Doc d : newestFirst()) {
			String b = d.boxes.get(account);
			if (b == null || !d.seed.getString("module").equals(module)) {
				continue;
			}
			counts.merge(b, 1, Integer::sum);
			if (b.equals(box)) {
				rows.add(d);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			list.put(row(rows.get(i), account, box));
		}
		int todo = counts.getOrDefault("todo", 0);
		int doing = counts.getOrDefault("doing", 0);
		int done = counts.getOrDefault("done", 0);
		c.json(new JSONObject().put("total", todo).put("doingCount", doing).put("copytoCount", 0)
				.put("doneCount", done).put("sumCount", todo + doing + done).put("list", list));
	}

	private JSONObject row(Doc d, String account, String box) throws Exception {
		JSONObject user = server.userByAccount(account);
		JSONObject r = new JSONObject()
				.put("documentTitle", d.seed.getString("title"))
				.put("updateDate", d.taskTime)
				.put("leibie", d.module.getString("leibie"))
				.put("taskCreateTime", d.taskTime)
				.put("workflowGUID", d.seed.getString("module"))
				.put("commingUnit", d.seed.getString("unit"))
				.put("zhusong", d.seed.getString("zhusong"))
				.put("status", d.read.contains(account) ? "已阅" : "未阅")
				.put("processInstanceId", d.id)
				.put("taskId", d.tasks.containsKey(account) ? d.tasks.get(account) : "")
				.put("taskAssignee", user.getString("name"))
				.put("taskAssigneeId", user.getString("id"))
				.put("taskName", d.step)
				.put("processDefinitionKey", d.seed.getString("module"))
				.put("taskDefinitionKey", d.frame)
				.put("businessIds", d.id)
				.put("processSerialNumber", d.id)
				.put("processDefinitionId", d.seed.getString("module") + ":1")
				.put("type", d.module.getInt("type"));
		if ("todo".equals(box)) {
			r.put("taskSender", name(d.sender));
		} else if ("doing".equals(box)) {
			// 在途: 当前的办理人
			List<String> holders = new ArrayList<>();
			for (String a : d.tasks.keySet()) {
				holders.add(name(a));
			}
			r.put("taskSender", String.join("，", holders));
		} else {
			r.put("lastAssigneeName", name(d.last)).put("endTime", d.ended)
					.put("startTime", d.seed.getString("created")).put("deleteReason", JSONObject.NULL);
		}
		return r;
	}

	private List<Doc> newestFirst() {
		List<Doc> all = new ArrayList<>(docs.values());
		all.sort((a, b) -> b.taskTime.compareTo(a.taskTime));
		return all;
	}

	// ---- detail ----

	private void detail(Call c, JSONObject user) throws Exception {
		String account = user.getString("account");
		Doc d = docs.get(c.param("instanceId"));
		if (d == null || !d.boxes.containsKey(account) || !d.seed.getString("module").equals(c.param("moduleId"))) {
			c.error(404, "no such document");
			return;
		}
		if (!d.read.contains(account)) {
			d.read.add(account);
		}
		JSONObject fields = d.seed.optJSONObject("fields");
		JSONObject form = new JSONObject()
				.put("formName", d.module.getString("formName"))
				.put("formId", d.module.getString("formId"))
				.put("fromData", new JSONArray()
						.put(new JSONObject().put("table_row", rows(d, fields, "rows")))
						.put(new JSONObject().put("table_row_more", rows(d, fields, "more"))));
		String writable = d.tasks.containsKey(account) ? d.frame : null;
		JSONArray frames = new JSONArray();
		JSONArray defs = d.module.getJSONArray("frames");
		for (int i = 0; i < defs.length(); i++) {
			String frameId = defs.getJSONArray(i).getString(0);
			boolean mine = frameId.equals(writable);
			JSONArray opinions = new JSONArray();
			for (JSONObject o : d.opinions) {
				if (o.getString("frame").equals(frameId)) {
					boolean own = mine && o.getString("user").equals(account);
					opinions.put(new JSONObject().put("id", o.getString("id")).put("category", frameId)
							.put("content", o.getString("content")).put("opinionDate", o.getString("date"))
							.put("userName", name(o.getString("user"))).put("userId", server.userByAccount(o.getString("user")).getString("id"))
							.put("processInstanceId", d.id).put("editable", String.valueOf(own)));
				}
			}
			frames.put(new JSONObject().put("readOnly", String.valueOf(mine))
					.put("OpinionFrameName", defs.getJSONArray(i).getString(1))
					.put("OpinionFrameId", frameId).put("opinions", opinions));
		}
		form.put("opinionFrame", frames);
		JSONArray files = new JSONArray();
		JSONArray seeded = d.seed.optJSONArray("files");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			files.put(new JSONObject().put("fileGUID", seeded.getJSONObject(i).getString("id"))
					.put("fileName", seeded.getJSONObject(i).getString("name")));
		}
		form.put("files", files);
		JSONObject text = d.seed.optJSONObject("text");
		if (text != null) {
			form.put("document", new JSONObject().put("workflowinstanceGUID", d.id)
					.put("documentrowGUID", text.getString("rowId")).put("step", text.getString("step"))
					.put("documentTitle", d.seed.getString("title")).put("creatorName", name(text.getString("creator")))
					.put("createDate", text.getString("date")));
		}
		c.json(new JSONArray().put(form));
	}

	private JSONArray rows(Doc d, JSONObject fields, String which) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray defs = d.module.getJSONArray(which);
		String dates = d.module.getJSONArray("dates").toString();
		for (int i = 0; i < defs.length(); i++) {
			String id = defs.getJSONArray(i).getString(0);
			String value = fields != null && fields.has(id) ? fields.getString(id) : d.seed.optString(id, "");
			Object shown = value;
			if (dates.contains("\"" + id + "\"") && !value.isEmpty()) {
				// 日期字段按 {"year","month","day"} 给出
				String[] ymd = value.split("-");
				shown = new JSONObject().put("year", Integer.parseInt(ymd[0])).put("month", Integer.parseInt(ymd[1]))
						.put("day", Integer.parseInt(ymd[2]));
			}
			out.put(new JSONObject().put("id", id).put("name", defs.getJSONArray(i).getString(1)).put("value", shown));
		}
		return out;
	}

	// ---- send ----

	/** The document whose task this is, held by the user; null when none. */
	private Doc byTask(String taskId, String account) {
		for (Doc d : docs.values()) {
			if (taskId != null && taskId.equals(d.tasks.get(account))) {
				return d;
			}
		}
		return null;
	}

	private JSONObject button(Doc d, String id) throws Exception {
		JSONArray buttons = d.module.getJSONArray("buttons");
		for (int i = 0; i < buttons.length(); i++) {
			if (buttons.getJSONObject(i).getString("id").equals(id) && buttons.getJSONObject(i).has("status")) {
				return buttons.getJSONObject(i);
			}
		}
		return null;
	}

	private void buttons(Call c, JSONObject user) throws Exception {
		String taskId = c.param("taskId");
		Doc d = byTask(taskId, user.getString("account"));
		if (d == null) {
			c.error(404, "no such task");
			return;
		}
		JSONArray names = new JSONArray(), ids = new JSONArray(), orders = new JSONArray(), shows = new JSONArray();
		JSONArray actions = new JSONArray(), status = new JSONArray();
		JSONArray buttons = d.module.getJSONArray("buttons");
		for (int i = 0; i < buttons.length(); i++) {
			JSONObject b = buttons.getJSONObject(i);
			names.put(b.getString("name"));
			ids.put(b.getString("id"));
			orders.put(b.getInt("order"));
			shows.put(b.getBoolean("show"));
			int kind = b.optInt("status", 0);
			status.put(kind);
			actions.put(kind == 0 ? "" : "/hdpt/rest/workflow?method=" + (kind == 43 ? "nextStep" : "candidates")
					+ "&activityInstanceId=" + taskId + "&transitionId=" + b.getString("id"));
		}
		c.json(new JSONObject().put("buttonNames", names).put("buttonIds", ids).put("buttonOrders", orders)
				.put("isButtonShow", shows).put("buttonActions", actions).put("buttonStatus", status));
	}

	private void nextStep(Call c, JSONObject user) throws Exception {
		Doc d = byTask(c.param("activityInstanceId"), user.getString("account"));
		JSONObject b = d == null ? null : button(d, c.param("transitionId"));
		if (b == null) {
			c.error(404, "no such step");
			return;
		}
		List<String> ids = new ArrayList<>(), names = new ArrayList<>();
		JSONArray to = b.optJSONArray("to");
		for (int i = 0; to != null && i < to.length(); i++) {
			ids.add(server.userByAccount(to.getString(i)).getString("id"));
			names.add(name(to.getString(i)));
		}
		String msg = b.optBoolean("end") ? "本文件将办结，不再送交他人。" : "您的文件将发送给" + String.join("，", names) + "。";
		c.json(new JSONObject().put("msg", msg).put("recipientsGUID", String.join(",", ids))
				.put("actionGUID", b.getString("id")));
	}

	private void candidates(Call c, JSONObject user) throws Exception {
		Doc d = byTask(c.param("activityInstanceId"), user.getString("account"));
		JSONObject b = d == null ? null : button(d, c.param("transitionId"));
		if (b == null) {
			c.error(404, "no such step");
			return;
		}
		JSONArray result = new JSONArray();
		JSONArray to = b.optJSONArray("to");
		for (int i = 0; to != null && i < to.length(); i++) {
			JSONObject u = server.userByAccount(to.getString(i));
			result.put(new JSONObject().put("id", u.getString("id")).put("name", u.getString("name")).put("type", 2)
					.put("mobile", u.getString("mobile")).put("title", u.getString("orgName")));
		}
		c.json(new JSONObject().put("total_count", result.length()).put("result", result));
	}

	private void signal(Call c, JSONObject user) throws Exception {
		String account = user.getString("account");
		Doc d = byTask(c.param("activityInstanceId"), account);
		JSONObject b = d == null ? null : button(d, c.param("transitionId"));
		List<String> to = new ArrayList<>();
		for (String id : String.valueOf(c.param("recipients")).split(",")) {
			if (!id.trim().isEmpty()) {
				to.add(accountOf(id.trim()));
			}
		}
		List<String> allowed = new ArrayList<>();
		JSONArray candidates = b == null ? null : b.optJSONArray("to");
		for (int i = 0; candidates != null && i < candidates.length(); i++) {
			allowed.add(candidates.getString(i));
		}
		boolean ok = b != null && (b.optBoolean("end") ? to.isEmpty() : !to.isEmpty() && allowed.containsAll(to));
		if (ok) {
			String now = now("yyyy-MM-dd HH:mm:ss");
			d.tasks.remove(account);
			if (b.optBoolean("end")) {
				for (String a : d.boxes.keySet()) {
					d.boxes.put(a, "done");
				}
				d.tasks.clear();
				d.ended = now;
				d.last = account;
			} else {
				d.boxes.put(account, "doing");
				for (String a : to) {
					d.boxes.put(a, "todo");
					d.tasks.put(a, newId("T"));
					d.read.remove(a);
				}
				d.sender = account;
				d.step = b.getString("step");
				d.frame = b.getString("frame");
			}
			d.taskTime = now;
		}
		c.json(new JSONObject().put("isSuccess", ok));
	}

	// ---- opinions ----

	private void templates(Call c, JSONObject user) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray t = seed.getJSONArray("templates");
		for (int i = 0; i < t.length(); i++) {
			out.put(new JSONObject().put("comment", t.getString(i)));
		}
		c.json(new JSONObject().put("comments", out));
	}

	private void save(Call c, JSONObject user) throws Exception {
		String account = user.getString("account");
		Doc d = docs.get(c.param("instanceGUID"));
		String frame = c.param("comment_guid");
		String content = c.param("content");
		String rowGUID = c.param("rowGUID");
		String id = "";
		// 只有待办人可在当前步骤的意见框里签写
		if (d != null && d.tasks.containsKey(account) && d.frame.equals(frame) && content != null && !content.isEmpty()) {
			if (rowGUID == null || rowGUID.isEmpty()) {
				JSONObject o = new JSONObject().put("id", newId("OP")).put("frame", frame).put("user", account)
						.put("content", content).put("date", now("yyyy-MM-dd"));
				d.opinions.add(o);
				id = o.getString("id");
			} else {
				for (JSONObject o : d.opinions) {
					if (o.getString("id").equals(rowGUID) && o.getString("user").equals(account)
							&& o.getString("frame").equals(frame)) {
						o.put("content", content).put("date", now("yyyy-MM-dd"));
						id = rowGUID;
					}
				}
			}
		}
		c.json(new JSONObject().put("rowGUID", id));
	}

	private void delete(Call c, JSONObject user) throws Exception {
		String id = c.param("id", "GBK");
		boolean ok = false;
		for (Doc d : docs.values()) {
			for (JSONObject o : d.opinions) {
				if (o.getString("id").equals(id) && o.getString("user").equals(user.getString("account"))) {
					ok = d.opinions.remove(o);
					break;
				}
			}
		}
		c.json(new JSONObject().put("isSuccess", ok));
	}

	// ---- search ----

	private void search(Call c, JSONObject user) throws Exception {
		String account = user.getString("account");
		String keyword = c.param("keyword", "GBK");
		String leibie = c.param("leibie", "GBK");
		int size = Integer.parseInt(c.param("pageSize"));
		int page = Integer.parseInt(c.param("pageNumber"));
		List<Doc> found = new ArrayList<>();
		for (Doc d : newestFirst()) {
			if (d.boxes.containsKey(account)
					&& (absent(keyword) || d.seed.getString("title").contains(keyword))
					&& (absent(leibie) || d.module.getString("leibie").equals(leibie))) {
				found.add(d);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			Doc d = found.get(i);
			list.put(new JSONObject().put("title", d.seed.getString("title")).put("lastUpdateDate", d.taskTime)
					.put("leibie", d.module.getString("leibie")).put("shouwenshijian", d.seed.getString("created"))
					.put("workflowGUID", d.seed.getString("module")).put("commingUnit", d.seed.getString("unit"))
					.put("zhusong", d.seed.getString("zhusong")).put("preAcotor", name(d.sender))
					.put("status", d.read.contains(account) ? "已阅" : "未阅").put("instanceGUID", d.id)
					.put("type", d.module.getString("leibie")));
		}
		c.json(new JSONObject().put("sumCount", found.size()).put("list", list));
	}

	private static boolean absent(String s) {
		return s == null || s.isEmpty() || "null".equals(s);
	}

	// ---- files ----

	/** The seeded attachment {"id","name","creator","date","text"} with this id, of a document the user takes part in. */
	private JSONObject attachment(String fileGUID, String account) throws Exception {
		for (Doc d : docs.values()) {
			JSONArray files = d.seed.optJSONArray("files");
			for (int i = 0; files != null && i < files.length(); i++) {
				if (files.getJSONObject(i).getString("id").equals(fileGUID) && d.boxes.containsKey(account)) {
					return files.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private void fileDetail(Call c, JSONObject user) throws Exception {
		String account = user.getString("account");
		String guid = c.param("fileGUID");
		if ("0".equals(c.param("type"))) {
			Doc d = docs.get(guid);
			JSONObject text = d == null || !d.boxes.containsKey(account) ? null : d.seed.optJSONObject("text");
			if (text == null) {
				c.error(404, "no such document");
				return;
			}
			c.json(new JSONObject().put("document", new JSONObject().put("documentTitle", d.seed.getString("title"))
					.put("createDate", text.getString("date")).put("creatorName", name(text.getString("creator")))));
		} else {
			JSONObject f = attachment(guid, account);
			if (f == null) {
				c.error(404, "no such file");
				return;
			}
			c.json(new JSONObject().put("file", new JSONObject().put("fileName", f.getString("name"))
					.put("creatorName", name(f.getString("creator"))).put("createDate", f.getString("date"))));
		}
	}

	private void download(Call c, JSONObject user) throws Exception {
		String account = user.getString("account");
		String text = null;
		if ("downloadFile".equals(c.param("method"))) {
			JSONObject f = attachment(c.param("fileGUID"), account);
			text = f == null ? null : f.getString("text");
		} else {
			Doc d = docs.get(c.param("instanceGUID"));
			JSONObject t = d == null || !d.boxes.containsKey(account) ? null : d.seed.optJSONObject("text");
			text = t == null ? null : t.getString("content");
		}
		if (text == null) {
			c.error(404, "no such file");
		} else {
			c.send(200, "application/octet-stream", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void attachmentPage(Call c, JSONObject user) throws Exception {
		JSONObject f = attachment(c.param("fileguid"), user.getString("account"));
		if (f == null) {
			c.error(404, "no such file");
		} else {
			page(c, f.getString("name"), f.getString("text"));
		}
	}

	private void mainTextPage(Call c, JSONObject user) throws Exception {
		Doc d = docs.get(c.param("instanceGUID"));
		JSONObject t = d == null || !d.boxes.containsKey(user.getString("account")) ? null : d.seed.optJSONObject("text");
		if (t == null || !t.getString("rowId").equals(c.param("DocumentRowGUID"))) {
			c.error(404, "no such document");
		} else {
			page(c, d.seed.getString("title"), t.getString("content"));
		}
	}

	private static void page(Call c, String title, String text) throws Exception {
		String html = "<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body><h3>"
				+ escape(title) + "</h3><p>" + escape(text) + "</p></body></html>";
		c.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- helpers ----

	private String name(String account) throws Exception {
		JSONObject u = server.userByAccount(account);
		return u == null ? "" : u.getString("name");
	}

	/** The account of a user id (u_zhangsan -> zhangsan). */
	private String accountOf(String id) throws Exception {
		JSONArray users = server.seed().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("id").equals(id)) {
				return users.getJSONObject(i).getString("account");
			}
		}
		return id;
	}

	private String newId(String prefix) {
		return prefix + "-" + (++serial);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
