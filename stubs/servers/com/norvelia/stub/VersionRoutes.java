/*
 * Office stand-in, version files: each path of office.json "versions" (/doc/haidian_version.json,
 * /doc/app_version.json, /workcircle_version.json, /weizhiquan_version.json) answers a JSON array
 * of its seeded versions, newest (highest versionCode) first, each with downloadServer pointing
 * back at this server's file download path, so downloadServer + apkFile fetches the seeded APK.
 */
package com.norvelia.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class VersionRoutes {

	static void install(OfficeServer s) throws Exception {
		JSONObject versions = s.seed().getJSONObject("versions");
		for (java.util.Iterator<String> it = versions.keys(); it.hasNext();) {
			String path = it.next();
			JSONArray list = versions.getJSONArray(path);
			s.route(path, c -> c.json(newestFirst(list, c.base() + "/fxspt/files/download/")));
		}
	}

	private static JSONArray newestFirst(JSONArray seeded, String downloadServer) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject v = new JSONObject(seeded.getJSONObject(i).toString());
			v.put("downloadServer", downloadServer);
			list.add(v);
		}
		list.sort((a, b) -> Integer.parseInt(b.optString("versionCode")) - Integer.parseInt(a.optString("versionCode")));
		return new JSONArray(list);
	}
}
