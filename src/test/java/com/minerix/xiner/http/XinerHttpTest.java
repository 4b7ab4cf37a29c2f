/*
 * Drives XinerHttp against a loopback HttpServer. For each request the handler records the path,
 * content type, Range header and full body, then replies by path. /voice.amr sends a 1000-byte
 * pattern from an optional range start, /error returns 500, and any other path returns a fixed
 * JSON. Recorder keeps what each AjaxCallBack hook received, and done() lets the test poll with
 * until. The tests check form encoding, a multipart upload with a thread id and progress, a
 * resumed download, and failures from a server error and from no network.
 */
package com.minerix.xiner.http;

import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** 表单 POST、multipart 上传、断点续传下载和无网络失败，对本机上的测试服务器。 */
@RunWith(RobolectricTestRunner.class)
public class XinerHttpTest {

	/** 服务器收到的一个请求 */
	static class Seen {
		String path;
		String contentType;
		String range;
		byte[] body;
	}

	/**
	 * Synchronized because the server thread adds to it while the test thread reads it.
	 */
	private final List<Seen> seen = Collections.synchronizedList(new ArrayList<Seen>());
	private final byte[] voice = new byte[1000];
	private HttpServer server;
	private String base;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// The cast wraps at 256, so the bytes cycle 0 to 255. A byte out of place or out of order
		// then shows in the array compare.
		for (int i = 0; i < voice.length; i++) {
			voice[i] = (byte) i;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					answer(exchange);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Reads the whole request body before replying, so the body of every request can be checked
	 * afterwards.
	 */
	private void answer(HttpExchange exchange) throws Exception {
		Seen request = new Seen();
		request.path = exchange.getRequestURI().getPath();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		request.range = exchange.getRequestHeaders().getFirst("Range");
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			body.write(buffer, 0, read);
		}
		request.body = body.toByteArray();
		seen.add(request);
		byte[] out;
		int code = 200;
		if (request.path.equals("/voice.amr")) {
			int start = request.range == null ? 0
					: Integer.parseInt(request.range.replaceAll("\\D", ""));
			// From 400 this sends the last 600 bytes with status 206. A start of 0 sends all 1000
			// bytes with 200.
			out = new byte[voice.length - start];
			System.arraycopy(voice, start, out, 0, out.length);
			code = start > 0 ? 206 : 200;
		} else if (request.path.equals("/error")) {
			out = "oops".getBytes("UTF-8");
			code = 500;
		} else {
			out = "{\"status\":\"1\",\"msg\":\"好的\"}".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(code, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** 记录回调的 AjaxCallBack */
	static class Recorder<T> extends AjaxCallBack<T> {
		volatile T success;
		volatile String uploadJson;
		volatile String threadId;
		volatile String failure;
		volatile int errorNo;
		/**
		 * Starts at -2 so a value left unchanged shows onLoading was never called.
		 */
		volatile long count = -2;
		volatile long current = -2;

		@Override
		public void onSuccess(T t) {
			success = t;
		}

		@Override
		public void onUploadSuccess(String json, String threadId) {
			uploadJson = json;
			this.threadId = threadId;
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			this.errorNo = errorNo;
			failure = strMsg;
		}

		@Override
		public void onLoading(long count, long current) {
			this.count = count;
			this.current = current;
		}

		/**
		 * Done once success, an upload result or a failure arrived.
		 */
		boolean done() {
			return success != null || uploadJson != null || failure != null;
		}
	}

	@Test
	public void formPostAndUploadWithThreadId() throws Exception {
		XinerHttp http = new XinerHttp(context);
		AjaxParams params = new AjaxParams();
		// A space, Chinese text, & and = test the form encoding. The decode below gets the exact
		// value back only if & and = inside values were escaped.
		params.put("content", "中 文&=");
		params.put("accesstoken", "k1");
		final Recorder<String> form = new Recorder<String>();
		http.post(base + "/api.php?m=family&a=send", params, form);
		until(form::done);
		assertEquals("{\"status\":\"1\",\"msg\":\"好的\"}", form.success);
		Seen request = seen.get(0);
		assertTrue(request.contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String(request.body, "UTF-8").split("&")) {
			String[] kv = pair.split("=");
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("中 文&=", fields.get("content"));
		assertEquals("k1", fields.get("accesstoken"));

		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), "IMGDATA".getBytes("UTF-8"));
		AjaxParams upload = new AjaxParams();
		upload.put("uid", "9");
		upload.put("attach", file);
		final Recorder<String> up = new Recorder<String>();
		// The extra "7" is a thread id. It comes back through onUploadSuccess with the JSON, and
		// onSuccess is not called.
		http.post(base + "/upload", upload, up, "7");
		until(up::done);
		assertEquals("7", up.threadId);
		assertTrue(up.uploadJson.contains("\"status\":\"1\""));
		assertNull(up.success);
		Seen multipart = seen.get(1);
		String body = new String(multipart.body, "UTF-8");
		assertTrue(multipart.contentType.startsWith("multipart/form-data; boundary="));
		// Each part has its headers, a blank line, the value and a CRLF, for the text field and
		// the file content alike.
		assertTrue(body.contains("name=\"uid\"") && body.contains("\r\n\r\n9\r\n"));
		assertTrue(body.contains("name=\"attach\"; filename=\"" + file.getName() + "\""));
		assertTrue(body.contains("\r\n\r\nIMGDATA\r\n"));
		// The last onLoading call reports the full multipart body length as both count and
		// current.
		assertEquals(multipart.body.length, up.count);
		assertEquals(up.count, up.current);
		file.delete();
	}

	@Test
	public void downloadResumesFromTheExistingLength() throws Exception {
		File file = new File(context.getCacheDir(), "voice/a.amr");
		file.getParentFile().mkdirs();
		FileOutputStream partial = new FileOutputStream(file);
		// Leaves a 400-byte partial file, so the resuming download should ask for bytes from 400.
		partial.write(voice, 0, 400);
		partial.close();

		XinerHttp http = new XinerHttp(context);
		final Recorder<File> resume = new Recorder<File>();
		http.download(base + "/voice.amr", file.getPath(), true, resume);
		until(resume::done);
		assertEquals("bytes=400-", seen.get(0).range);
		assertEquals(file, resume.success);
		assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
		// The count covers the whole 1000-byte file, not just the 600 bytes sent.
		assertEquals(1000, resume.count);
		assertEquals(1000, resume.current);

		final Recorder<File> again = new Recorder<File>();
		// The three-argument download sends no Range header and still ends with the full 1000
		// bytes in the file.
		http.download(base + "/voice.amr", file.getPath(), again);
		until(again::done);
		assertNull(seen.get(1).range);
		assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void failuresReachOnFailure() throws Exception {
		XinerHttp http = new XinerHttp(context);
		final Recorder<String> error = new Recorder<String>();
		http.post(base + "/error", new AjaxParams(), error);
		until(error::done);
		// errorNo carries the HTTP status 500.
		assertEquals(500, error.errorNo);

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network both calls fail with "NetworkNotConnect" without reaching the
		// server, so seen still holds only the /error request.
		shadowOf(manager).setActiveNetworkInfo(null);
		final Recorder<String> offline = new Recorder<String>();
		http.post(base + "/form", new AjaxParams(), offline);
		final Recorder<File> offlineDownload = new Recorder<File>();
		http.download(base + "/voice.amr", new File(context.getCacheDir(), "b.amr").getPath(),
				true, offlineDownload);
		until(() -> offline.done() && offlineDownload.done());
		assertEquals("NetworkNotConnect", offline.failure);
		assertEquals("NetworkNotConnect", offlineDownload.failure);
		assertEquals(1, seen.size());
	}
}
