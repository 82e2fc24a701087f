package com.norvelia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void threePartsReassembleTheFile() throws Exception {
		final byte[] data = new byte[100001]; // not divisible by 3
		new Random(7).nextBytes(data);
		final List<String> ranges = new CopyOnWriteArrayList<String>();
		// test scaffolding: serves data, answering "Range: bytes=a-b" with 206 and that slice
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/doc/app.apk", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			byte[] body = data;
			int code = 200;
			if (range != null) {
				ranges.add(range);
				String[] ab = range.substring("bytes=".length()).split("-");
				body = Arrays.copyOfRange(data, Integer.parseInt(ab[0]), Integer.parseInt(ab[1]) + 1);
				code = 206;
			}
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc/app.apk";
			File dir = tmp.newFolder("dl");
			FileDownloader downer = new FileDownloader(RuntimeEnvironment.getApplication(), url, dir, 3);
			assertEquals(data.length, downer.getFileSize());
			assertEquals(new File(dir, "app.apk"), downer.getSaveFile());

			final List<Integer> sizes = new CopyOnWriteArrayList<Integer>();
			downer.start(size -> sizes.add(size));

			assertEquals(new TreeSet<String>(Arrays.asList("bytes=0-33333", "bytes=33334-66667",
					"bytes=66668-100000")), new TreeSet<String>(ranges));
			assertEquals(Integer.valueOf(data.length), sizes.get(sizes.size() - 1));
			assertEquals(Collections.max(sizes), sizes.get(sizes.size() - 1));
			assertArrayEquals(data, Files.readAllBytes(downer.getSaveFile().toPath()));
		} finally {
			server.stop(0);
		}
	}
}
