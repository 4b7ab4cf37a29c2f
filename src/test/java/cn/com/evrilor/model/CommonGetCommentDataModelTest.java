/*
 * Runs CommonGetCommentDataModel against a StubServer reply under Robolectric and checks the
 * comment list it parses. setUp stores uid 601 in the user_data preferences and sets the static
 * Constant login fields before any request is made. The test saves a contact and starts a request
 * from a parameter map. It then waits for the ServerResponse listener to set result and reads the
 * model's public nextDataList and commentList.
 */
package cn.com.evrilor.model;

import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** 评论列表：服务器返回经 PublicCommentBean 解析成列表，通讯录表里的显示名优先于服务器给的姓名 */
@RunWith(RobolectricTestRunner.class)
public class CommonGetCommentDataModelTest {

	/**
	 * Two comments, with the higher id first; uid 77 has a local contact, uid 88 has none, and
	 * nextDataList is 1.
	 */
	private static final String COMMENTS = "{\"status\":\"1\",\"msg\":\"\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
			+ "{\"id\":\"31\",\"uid\":\"77\",\"cuid\":\"\",\"groupid\":\"\",\"uname\":\"王芳\",\"contenttype\":\"1\","
			+ "\"content\":\"宝宝真棒\",\"second\":\"0\",\"time\":\"1700000000\"},"
			+ "{\"id\":\"30\",\"uid\":\"88\",\"cuid\":\"5\",\"groupid\":\"2\",\"uname\":\"李老师\",\"contenttype\":\"1\","
			+ "\"content\":\"谢谢\",\"second\":\"0\",\"time\":\"1699990000\"}]}}";

	private Context context;
	private StubServer server;
	/**
	 * Set only by the listener callbacks; it stays null until one runs, which is what the wait
	 * polls.
	 */
	private String result;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		server = server();
		context.getSharedPreferences("user_data", 0).edit().putString("uid", "601").commit();
		Constant.UID = "601";
		Constant.KEY = "at-601";
		Constant.BID = "b-601";
		Constant.ISEXPERIENCE = false;
	}

	@Test
	public void commentsAreParsedAndLocalContactNameWins() {
		// The contact matches comment uid 77 and belongs to the logged-in user through uidcode
		// 601, so its show name replaces the server name.
		AddressContactsTable contact = new AddressContactsTable();
		contact.setUid("77");
		contact.setUidcode("601");
		contact.setShowname("外婆");
		new DatabaseManager(context).getDBObj().save(contact);
		server.answer("api/comment/showList", COMMENTS);

		CommonGetCommentDataModel model = new CommonGetCommentDataModel(context);
		model.addResponseListener(new ServerResponse() {
			@Override
			public void OnSuccessResponse(String code) {
				result = "success";
			}

			@Override
			public void OnFailedResponse(int errorNo, String strMsg, String code) {
				result = "failed";
			}
		});
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("category", "family");
		param.put("code", "0");
		param.put("pid", "9");
		param.put("module", "4");
		param.put("op", Constant.OP_NEW);
		param.put("startID", "0");
		param.put("startTime", "0");
		param.put("isClear", "1");
		// The callback can arrive after StartRequest returns, so the checks wait for result first.
		model.StartRequest(param);
		until(() -> result != null);

		assertEquals("success", result);
		StubServer.Request request = server.last("api/comment/showList");
		// pid and module travel in the query string, while the access token, equal to
		// Constant.KEY, goes in the form body.
		assertTrue(request.query.contains("pid=9"));
		assertTrue(request.query.contains("module=4"));
		assertEquals("at-601", request.form.get(Constant.ACCESSTOKEN));
		assertEquals("1", model.nextDataList);
		List<Map<String, Object>> comments = model.commentList;
		assertEquals(2, comments.size());
		assertEquals("31", comments.get(0).get("id"));
		assertEquals("宝宝真棒", comments.get(0).get("content"));
		// Comment uid 77 shows the contact's name; comment uid 88 has no contact and keeps the
		// server's name.
		assertEquals("外婆", comments.get(0).get("uname"));
		assertEquals("李老师", comments.get(1).get("uname"));
		// The server's time field is stored under mtime.
		assertEquals("1699990000", comments.get(1).get("mtime"));
		assertEquals("88", comments.get(1).get("uid"));
		assertEquals("5", comments.get(1).get("cuid"));
	}
}
