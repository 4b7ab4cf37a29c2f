/*
 * Covers one family post across its detail, comment and likers screens, each opened directly with
 * the extras another screen would pass. Every test gets a fresh stub server, user 501 logged in
 * and contact 502 stored locally. Answers are registered per endpoint key. The test then checks
 * the recorded form fields, the visible text, or the extras of the activity started next. MEMBERS
 * is the shared two-person likers reply.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.startedAction;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.family.activity.FamilyDynamicCommentActivity;
import cn.com.evrilor.family.activity.FamilyDynamicDetailActivity;
import cn.com.evrilor.family.activity.FamilyDynamicPraiseActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 一条家人动态：详情与分享（4）、评论（5）、谁赞过（6） */
@RunWith(RobolectricTestRunner.class)
public class FamilyPostTest {

	private static final String OK = "{\"status\":\"1\",\"msg\":\"ok\"}";
	/**
	 * Two likers, 502 and 503. Screens that show a like count are expected to render this as
	 * "2人赞".
	 */
	private static final String MEMBERS = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
			+ "{\"id\":\"1\",\"uid\":\"502\",\"uname\":\"朵朵爸爸\",\"time\":\"1700000100\"},"
			+ "{\"id\":\"2\",\"uid\":\"503\",\"uname\":\"外婆\",\"time\":\"1700000200\"}]}";

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
		// Contact 502 is the author of the post in every test here.
		FamilyScreens.contact("502", "朵朵爸爸");
	}

	/** FamilyDynamicAdapter 点大图时给的参数 */
	private static Map<String, Object> post() {
		// Post 31 at list position "0", with isPraise "0"; every value is a string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "31");
		map.put("position", "0");
		map.put("isPraise", "0");
		return map;
	}

	@Test
	public void detailShowsThePostAndSharesItToWeChat() {
		// A detail reply with 5 likes, 2 comments, an empty voice and one picture. The screen must
		// show these as "5赞" and "2 评论".
		server.answer("api/trends/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"502\",\"uname\":\"朵朵爸爸\","
				+ "\"content\":\"周末去爬山了\",\"time\":\"1700000000\",\"praise\":\"5\",\"comments\":\"2\",\"voice\":\"\",\"second\":\"0\","
				+ "\"piclist\":[{\"attachment\":\"trends/31.jpg\"}]}}");
		FamilyDynamicDetailActivity detail = open(FamilyDynamicDetailActivity.class, post());

		assertEquals("31", request(server, "api/trends/view").form.get("id"));
		until(() -> text(detail).contains("周末去爬山了"));
		assertTrue(text(detail).contains("5赞"));
		assertTrue(text(detail).contains("2 评论"));

		// The title-bar right button opens a share popup. The share choice must start an
		// ACTION_SEND intent whose EXTRA_TEXT contains the post content.
		tap(detail, R.id.title_right_imageButton);
		tap(popup().findViewById(R.id.share_to_three_micro_letter_layout));
		Intent share = startedAction(Intent.ACTION_SEND);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("周末去爬山了"));
	}

	/** 详情没取到时点评论数：界面不崩溃，也不打开评论页 */
	@Test
	public void commentCountWithoutTheDetailOpensNothing() {
		// No answer is registered for trends/view, so the detail never loads. After the request
		// and quiet(), tapping the comment count must start no activity.
		FamilyDynamicDetailActivity detail = open(FamilyDynamicDetailActivity.class, post());
		request(server, "api/trends/view");
		quiet();
		tap(detail, R.id.family_dynamic_detail_comment_num);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void commentIsSentWithFamilyModule() {
		// Likers, an empty comment page and an add reply are all answered before the screen opens.
		server.answer("api/praise/getMembers", MEMBERS);
		server.answer("api/comment/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		server.answer("api/comment/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"900\",\"time\":\"1700000300\"}}");
		// The post's header fields are passed in as extras; the screen does not load them.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "31");
		map.put("uid", "502");
		map.put("headUrl", "");
		map.put("titleName", "朵朵爸爸");
		map.put("titleTime", "1700000000");
		map.put("titleContent", "周末去爬山了");
		map.put("position", "0");
		FamilyDynamicCommentActivity comment = open(FamilyDynamicCommentActivity.class, map);

		// The likers request uses pid for the post id. The header then shows "2人赞", counted from
		// the two members.
		StubServer.Request praisers = request(server, "api/praise/getMembers");
		assertEquals("31", praisers.form.get("pid"));
		until(() -> text(comment).contains("2人赞"));

		type(comment, R.id.comment_editText, "风景真好");
		tap(comment, R.id.comment_send_textView);
		// Post comments use module "1", while photo comments in FamilyPhotosTest use "4".
		StubServer.Request sent = request(server, "api/comment/add");
		assertEquals("31", sent.form.get("pid"));
		assertEquals("1", sent.form.get("module"));
		assertEquals("风景真好", sent.form.get("content"));

		// Tapping the author's head image must open a chat whose rid is 502.
		tap(comment, R.id.family_dynamic_comment_headview_headImage);
		assertEquals("502", params(started(FamilyChatDialogActivity.class)).get("rid"));
	}

	/** 赞过的人没取到，点错误层重试：赞过的人也重新取，表头显示人数 */
	@Test
	public void retryAfterTheLikesFailedLoadsTheLikes() {
		// Likers fail with status 0 while comments succeed, so the failure layer inside the
		// loading layout must become visible.
		server.answer("api/praise/getMembers", "{\"status\":\"0\",\"msg\":\"服务器忙\"}");
		server.answer("api/comment/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		FamilyDynamicCommentActivity comment = open(FamilyDynamicCommentActivity.class, "id", "31", "uid", "502",
				"headUrl", "", "titleName", "朵朵爸爸", "titleTime", "1700000000", "titleContent", "周末去爬山了");
		View retry = comment.findViewById(R.id.activityphoto_comment_loading_layout).findViewById(R.id.loading_failure_layer);
		until(() -> retry.getVisibility() == View.VISIBLE);

		// The answer is switched before retry is tapped. The retry must fetch likers again, not
		// just comments, for the header to reach "2人赞".
		server.answer("api/praise/getMembers", MEMBERS);
		tap(retry);
		until(() -> text(comment).contains("2人赞"));
	}

	@Test
	public void likersAreListedAndOpenAChat() {
		server.answer("api/praise/getMembers", MEMBERS);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "31");
		FamilyDynamicPraiseActivity praise = open(FamilyDynamicPraiseActivity.class, map);

		// Likers load by pid. Row 1 must show 503's name, and tapping row 0's head image opens a
		// chat with that liker's uid and name.
		assertEquals("31", request(server, "api/praise/getMembers").form.get("pid"));
		ListView list = (ListView) praise.findViewById(R.id.family_dynamic_praise_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(text(list.getAdapter().getView(1, null, list)).contains("外婆"));

		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.family_dynamic_praise_headImage));
		Map<String, Object> chat = params(started(FamilyChatDialogActivity.class));
		assertEquals("502", chat.get("rid"));
		assertEquals("朵朵爸爸", chat.get("uname"));
	}

	@Test
	public void aPostWithoutLikesTakesAPullUp() {
		// An empty likers list, so the header shows "0人赞".
		server.answer("api/praise/getMembers", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[]}");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", "31");
		FamilyDynamicPraiseActivity praise = open(FamilyDynamicPraiseActivity.class, map);
		until(() -> text(praise).contains("0人赞"));
		// 没有人赞：上拉不再要下一页
		praise.onFooterRefresh(null);
		quiet();
		assertEquals(1, server.requests().stream().filter(r -> "api/praise/getMembers".equals(r.key)).count());
	}
}
