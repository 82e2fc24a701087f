package com.norvelia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvelia.bean.Version;
import com.norvelia.cjdb.Globals;
import com.norvelia.download.FileDownloader;
import com.norvelia.stub.OfficeServer;
import com.norvelia.test.TestData;
import com.norvelia.thread.DownloadThread;
import com.norvelia.utils.CheckUpdateUtils;
import com.norvelia.utils.HttpUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP layer (HttpService, HttpUtils, DownloadThread, CheckUpdateUtils) against the office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
	private static OfficeServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new OfficeServer().start().setProperties();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void noSession() {
		TestData.TEST_DATA = false;
		HttpUtils.JSESSIONID = "";
		HttpUtils.JSESSIONID2 = "";
	}

	private static String uploadUrl() {
		return "http://" + Globals.server() + "/fxspt/files/upload";
	}

	private File file(String name, byte[] bytes) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void loginKeepsTheSessionAndAWrongPasswordGetsAMessage() throws Exception {
		JSONObject ok = new JSONObject(HttpService.login("zhangsan", "123"));
		assertTrue(ok.getBoolean("success"));
		assertEquals("张三", ok.getString("userName"));
		assertFalse(HttpUtils.JSESSIONID.isEmpty());
		assertEquals(ok.getString("sessionId"), HttpUtils.JSESSIONID);

		HttpUtils.JSESSIONID = "";
		JSONObject wrong = new JSONObject(HttpService.login("zhangsan", "12"));
		assertFalse(wrong.getBoolean("success"));
		assertEquals("用户名或密码错误", wrong.getString("msg"));
		assertEquals("", HttpUtils.JSESSIONID);
	}

	@Test
	public void theSessionCarriesCallsUntilLogout() throws Exception {
		HttpService.login("lisi", "123");
		File f = file("note.txt", "便签".getBytes("UTF-8"));
		assertTrue(new JSONObject(HttpUtils.doUploadFile(uploadUrl(), f.getPath())).has("id"));

		assertTrue(new JSONObject(HttpService.logout()).getBoolean("isSuccess"));
		JSONObject refused = new JSONObject(HttpUtils.doUploadFile(uploadUrl(), f.getPath()));
		assertFalse(refused.getBoolean("success"));
		assertFalse(refused.has("id"));
		assertFalse(new JSONObject(HttpService.logout()).getBoolean("isSuccess"));
	}

	@Test
	public void workCircleLoginKeepsTheSecondSessionUntilSignout() throws Exception {
		HttpService.login("wangwu", "123");
		String first = HttpUtils.JSESSIONID;
		HttpService.loginWorkCircle("wangwu", "123");
		assertFalse(HttpUtils.JSESSIONID2.isEmpty());
		assertNotEquals(first, HttpUtils.JSESSIONID2);
		assertEquals(first, HttpUtils.JSESSIONID);

		JSONObject out = new JSONObject(HttpService.logoutCricl());
		assertEquals(1, out.getJSONObject("RESULT").getInt("MSG_CODE"));
		assertFalse(new JSONObject(HttpService.logoutCricl()).getBoolean("success"));
		// the first session lives on
		assertTrue(new JSONObject(HttpService.logout()).getBoolean("isSuccess"));
	}

	@Test
	public void downloadThreadFetchesTheUploadedBytes() throws Exception {
		HttpService.login("zhangsan", "123");
		byte[] bytes = new byte[5000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		String id = new JSONObject(HttpUtils.doUploadFile(uploadUrl(), file("voice.amr", bytes).getPath())).getString("id");

		final AtomicReference<File> done = new AtomicReference<>();
		File dir = tmp.newFolder("Voice");
		DownloadThread t = new DownloadThread(RuntimeEnvironment.getApplication(),
				"http://" + Globals.server() + "/fxspt/files/download/" + id, dir.getPath(), id + ".amr", true,
				new DownloadThread.OnDownloadListener() {
					public void onDownloadProgress(int total, int download) {
					}

					public void onDownloadFinish(File file) {
						done.set(file);
					}
				});
		t.start();
		t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(bytes, Files.readAllBytes(done.get().toPath()));
	}

	@Test
	public void getNewVersionReadsTheNewestVersionWhoseApkDownloadsInParts() throws Exception {
		Version v = CheckUpdateUtils.getNewVersion(RuntimeEnvironment.getApplication(),
				"http://" + Globals.server() + "/doc/haidian_version.json");
		assertEquals(2, v.getVersionCode());
		assertEquals("1.0.1", v.getVersionName());
		assertFalse(v.getForce_update());
		// before login: the update APK needs no session; three threads fetch it by Range
		FileDownloader downer = new FileDownloader(RuntimeEnvironment.getApplication(),
				v.getDownloadServer() + v.getApkFile(), tmp.newFolder("update"), 3);
		downer.start(null);
		assertEquals("norvelia-1.0.1.apk", downer.getSaveFile().getName());
		assertTrue(new String(Files.readAllBytes(downer.getSaveFile().toPath()), "UTF-8").startsWith("placeholder for the 1.0.1 APK"));

		assertNull(CheckUpdateUtils.getNewVersion(RuntimeEnvironment.getApplication(),
				"http://" + Globals.server() + "/doc/no_version.json"));
	}
}
