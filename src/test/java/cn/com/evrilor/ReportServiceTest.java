/*
 * Tests the page-view report service against stub or local HTTP servers. Rows are written straight
 * into report.db: raw visits go into infomationtbl and already-packed reports into data0. The
 * service is then created and started with a type and interval extra. Type "1" sends on a timer
 * and type "-1" sends what is stored once. The tests read posted forms to check the packed JSON,
 * send order, per-user packing, no resend after a refused or overlapping post, and silence after
 * destroy.
 */
package cn.com.evrilor;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.StubServer;

/** Page-view reports: rows recorded in report.db are packed and posted to DATA_UPLOAD. */
@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
	}

	@Test
	public void recordedVisitsArePosted() throws Exception {
		server.answer("dataReport/appOperatingReport", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// Opening report.db through the app's own helper gives the tables the service reads.
		DBOpenHelper helper = new DBOpenHelper(app(), "report.db");
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("loginUser", "lily_mom");
		row.put("userID", "501");
		row.put("nurseryID", "9");
		row.put("softToken", "st-1");
		row.put("appKey", "YOUR_APP_KEY");
		row.put("channelNumber", "1015116");
		row.put("localTime", "1718000000");
		row.put("viewID", "FamilyToPlayList");
		row.put("startNum", 3);
		row.put("stayTimes", 42);
		db.insert("infomationtbl", null, row);
		db.close();

		// MainActivity 启动上报服务时传的参数：定时发送，间隔用毫秒
		reportService("1", "3000").startCommand(0, 1);

		// The "data" form field holds JSON whose own "data" object carries common user fields, a
		// views array and md5Code.
		JSONObject data = new JSONObject(form(server, "dataReport/appOperatingReport").get("data"))
				.getJSONObject("data");
		assertEquals("501", data.getJSONObject("common").getString("userID"));
		assertEquals("9", data.getJSONObject("common").getString("nurseryID"));
		JSONArray views = data.getJSONArray("views");
		assertEquals("FamilyToPlayList", views.getJSONObject(0).getString("viewID"));
		assertEquals("42", views.getJSONObject(0).getString("stayTimes"));
		// The checksum is the MD5 of appKey, viewID and localTime joined by colons, taken from the
		// row inserted above.
		assertEquals(Utils.Md5("YOUR_APP_KEY:FamilyToPlayList:1718000000"), data.getString("md5Code"));
		assertTrue(server.last("dataReport/appOperatingReport").method.equals("POST"));
	}

	@Test
	public void everyQueuedReportIsPostedOnceAccepted() throws Exception {
		server.answer("dataReport/appOperatingReport", "{\"status\":\"1\",\"msg\":\"ok\"}");
		queueReports("{\"view\":\"FamilyToPlayList\"}", "{\"view\":\"FamilyPhotos\"}");

		// type -1: send what is stored once, now
		reportService("-1", "0").startCommand(0, 1);

		// Waits for both posts, then checks they went out oldest first, in insert order.
		until(() -> postedData().size() >= 2);
		assertEquals(Arrays.asList("{\"view\":\"FamilyToPlayList\"}", "{\"view\":\"FamilyPhotos\"}"),
				postedData());
	}

	@Test
	public void eachUsersVisitsArePacked() throws Exception {
		server.answer("dataReport/appOperatingReport", "{\"status\":\"1\",\"msg\":\"ok\"}");
		SQLiteDatabase db = new DBOpenHelper(app(), "report.db").getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("userID", "501");
		row.put("viewID", "FamilyToPlayList");
		db.insert("infomationtbl", null, row);
		row.put("userID", "502");
		row.put("viewID", "FamilyPhotos");
		db.insert("infomationtbl", null, row);
		db.close();

		// packed 1 s after start, posted at the next 1.5 s tick
		reportService("1", "1500").startCommand(0, 1);

		until(() -> postedData().size() >= 2);
		List<String> users = new ArrayList<String>();
		for (String data : postedData()) {
			users.add(new JSONObject(data).getJSONObject("data").getJSONObject("common").getString("userID"));
		}
		assertEquals(Arrays.asList("501", "502"), users);
	}

	@Test
	public void aRefusedReportWaitsForTheNextRun() throws Exception {
		AtomicInteger posts = new AtomicInteger();
		// Answers with HTTP 500 and no delay, so the single queued report is refused.
		HttpServer http = uploadServer(posts, 500, 0);
		queueReports("{\"view\":\"FamilyToPlayList\"}");

		reportService("-1", "0").startCommand(0, 1);

		until(() -> posts.get() >= 1);
		// After the first post, one more second passes to see whether the same run tries again;
		// exactly one post is expected.
		Thread.sleep(1000);
		http.stop(0);
		assertEquals(1, posts.get());
	}

	/** Two sends at once, as a timer tick while the last run still waits on the server: each report goes once. */
	@Test
	public void overlappingRunsPostAReportOnce() throws Exception {
		AtomicInteger posts = new AtomicInteger();
		// Answers 200 after 500 ms, so the second start arrives while the first post is still
		// waiting.
		HttpServer http = uploadServer(posts, 200, 500);
		queueReports("{\"view\":\"FamilyToPlayList\"}");

		// Two start commands with ids 1 and 2 stand for a timer tick landing during a running
		// send.
		reportService("-1", "0").startCommand(0, 1).startCommand(0, 2);

		until(() -> posts.get() >= 1);
		// 1.5 s is enough for a duplicate post to arrive if one is made.
		Thread.sleep(1500);
		http.stop(0);
		assertEquals(1, posts.get());
	}

	@Test
	public void nothingIsSentAfterTheServiceIsDestroyed() throws Exception {
		server.answer("dataReport/appOperatingReport", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// A 300 ms timer is destroyed right after its first start. The report is queued only 200
		// ms later, and the next 1.5 s would cover several ticks if the timer were still running.
		reportService("1", "300").startCommand(0, 1).destroy();
		Thread.sleep(200);
		queueReports("{\"view\":\"FamilyToPlayList\"}");

		Thread.sleep(1500);
		assertEquals(0, postedData().size());
	}

	/** The report service as MainActivity starts it: type and time (ms) as extras, created */
	private ServiceController<ReportService> reportService(String type, String time) {
		Intent intent = new Intent("cn.com.evrilor.Report_Service").setPackage(app().getPackageName())
				.putExtra("type", type).putExtra("time", time);
		// Only onCreate runs here; each test calls startCommand itself, with its own start ids.
		return Robolectric.buildService(ReportService.class, intent).create();
	}

	/** Packed reports waiting in data0, oldest first */
	private void queueReports(String... data) {
		// Each string becomes one data0 row. The same ContentValues is reused, and put replaces
		// the previous value.
		SQLiteDatabase db = new DBOpenHelper(app(), "report.db").getWritableDatabase();
		ContentValues row = new ContentValues();
		for (String report : data) {
			row.put("data", report);
			db.insert("data0", null, row);
		}
		db.close();
	}

	/** A report server of the test's own at DATA_UPLOAD: counts the posts, answers each with code after waitMs */
	private HttpServer uploadServer(AtomicInteger posts, int code, long waitMs) throws Exception {
		// Port 0 lets the system choose a free port, which is read back when building the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			posts.incrementAndGet();
			try {
				// The delay comes before the reply, so the client is kept waiting while the post
				// has already been counted.
				Thread.sleep(waitMs);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] reply = "{\"status\":\"1\",\"msg\":\"ok\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(code, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.start();
		// Posts go to this server instead of the stub server, so postedData() does not see them;
		// the tests count them through posts.
		Constant.DATA_UPLOAD = "http://127.0.0.1:" + http.getAddress().getPort() + "/dataReport/appOperatingReport";
		return http;
	}

	private List<String> postedData() {
		List<String> data = new ArrayList<String>();
		// Keeps only requests to the upload route, in the order the stub server recorded them.
		for (StubServer.Request request : server.requests()) {
			if ("dataReport/appOperatingReport".equals(request.key)) {
				data.add(request.form.get("data"));
			}
		}
		return data;
	}
}
