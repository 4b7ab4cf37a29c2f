/*
 * Drives the feedback flow from the settings screen to the thank-you dialog. setUp writes a user
 * and a current baby into the user_data preferences, and the test answers the feedback endpoint
 * with status 1. The test then types text, confirms the prompt and checks the fields the server
 * received. Dismissing the thank-you dialog must finish the feedback screen.
 */
package cn.com.evrilor.set_up;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.evrilor.R;
import cn.com.evrilor.set_up.activity.AccountSettingActivity;
import cn.com.evrilor.set_up.activity.FeedBackActivity;
import cn.com.evrilor.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Feedback: text, confirm, post, thank-you dialog, back. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	private StubServer server;

	@Before
	public void setUp() {
		// server() runs first to reset shared static state and the server; the user_data entries
		// written next are then the token, uid and bid the screens read.
		server = server();
		// expires is in seconds, the same unit login() in Screens computes.
		app().getSharedPreferences("user_data", 0).edit().putString("accesstoken", "at-501")
				.putString("expires", "2000000000").putString("uid", "501").putString("bid", "51").commit();
	}

	@Test
	public void feedbackIsPostedAfterConfirming() {
		// The answer is set before anything is tapped, so it is in place whenever the post goes
		// out; status "1" is the reply this test expects to lead to the thank-you dialog.
		server.answer("api/feedback/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		AccountSettingActivity settings = open(AccountSettingActivity.class);
		tap(settings, R.id.account_setting_feed_back_layout);
		// started waits for the intent the tap launched, and open builds the screen from that same
		// intent, so any extras the settings screen attached are kept.
		FeedBackActivity feedBack = open(started(FeedBackActivity.class));

		type(feedBack, R.id.feed_back_editText, "希望增加夜间模式");
		tap(feedBack, R.id.submit_feedback_button);
		assertTrue(dialogText().contains("确定提交反馈吗？"));
		tapInDialog("确定");

		// The post runs on a background pool, so until keeps running the main looper until the
		// reply has put up the thank-you dialog.
		until(() -> dialogText().contains("感谢您的反馈"));
		StubServer.Request request = server.last("api/feedback/add");
		assertEquals("希望增加夜间模式", request.form.get("content"));
		// bid is the current baby's id, as in every other request that sends one
		assertEquals("51", request.form.get("bid"));
		assertEquals("at-501", request.form.get(Constant.ACCESSTOKEN));
		// This second "确定" belongs to the thank-you dialog, not the confirm prompt.
		tapInDialog("确定");
		assertTrue(feedBack.isFinishing());
	}
}
