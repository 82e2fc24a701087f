/*
 * Office stand-in, home desktop: GET /hdpt/rest/desktop answers the modules and information
 * channels of stubs/data/desktop.json ({"desktop_resources":[{"id","name","extra":{...}}],
 * "info_resources":[{"id","name"}]}). Needs a session.
 */
package com.norvelia.stub;

import org.json.JSONObject;

class DesktopRoutes {

	static void install(OfficeServer s) throws Exception {
		JSONObject desktop = s.seed("desktop.json");
		s.route("/hdpt/rest/desktop", c -> {
			if (c.user() == null) {
				c.refuse();
			} else {
				c.json(desktop);
			}
		});
	}
}
