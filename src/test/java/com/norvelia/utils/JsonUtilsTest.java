/*
 * Tests JsonUtils getters on one sample object. When a key is present, each getter returns its
 * value. When a key is missing, the string getter returns "", the int getter returns -1, the
 * boolean getter returns the default it is given, and the object and array getters return null.
 * Text that is not JSON fails isJson and parses to null.
 */
package com.norvelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	/**
	 * The sample holds one key of each kind the getters read: string, int, boolean, nested object
	 * and array.
	 */
	private static final String TEXT =
			"{\"title\":\"会议\",\"count\":3,\"favor\":true,\"poster\":{\"nickName\":\"甲\"},\"list\":[1,2]}";

	@Test
	public void presentKeysGiveTheirValues() throws Exception {
		JSONObject o = JsonUtils.getJSONObject(TEXT);
		assertTrue(JsonUtils.isJson(TEXT));
		assertEquals("会议", JsonUtils.getJSONString(o, "title"));
		assertEquals(3, JsonUtils.getJSONInt(o, "count"));
		assertTrue(JsonUtils.getJSONBoolean(o, "favor", false));
		assertEquals("甲", JsonUtils.getJSONString(JsonUtils.getJSONObject(o, "poster"), "nickName"));
		assertEquals(2, JsonUtils.getJsonArray(o, "list").length());
	}

	@Test
	public void missingKeysGiveTheDefaults() throws Exception {
		// The object is built with org.json directly, so this test does not depend on JsonUtils
		// parsing.
		JSONObject o = new JSONObject(TEXT);
		assertEquals("", JsonUtils.getJSONString(o, "content"));
		assertEquals(-1, JsonUtils.getJSONInt(o, "total"));
		// The default passed is true, so getting true back shows the caller's default is returned,
		// not a fixed false.
		assertTrue(JsonUtils.getJSONBoolean(o, "isShow", true));
		assertNull(JsonUtils.getJSONObject(o, "source"));
		assertNull(JsonUtils.getJsonArray(o, "attachments"));
		assertFalse(JsonUtils.isJson("<html>"));
		// The string overload returns null instead of throwing when the text cannot be parsed.
		assertNull(JsonUtils.getJSONObject("<html>"));
	}
}
