/*
 * Launches BeforePageActivity and checks the update check and start report it sends, and where it
 * goes next. On first run it goes to the guide, and afterwards to login. The second launch in the
 * first test runs with the preferences left by the first, so it shows that the first-run flag
 * persists. The update test answers getversion with an offer and follows the confirm button into
 * DownloadManager. The guide test finds the one page whose start button is visible and taps it.
 */
package cn.com.evrilor.login_register;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import cn.com.evrilor.R;
import cn.com.evrilor.login_register.activity.BeforePageActivity;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.login_register.activity.WelcomePageActivity;
import cn.com.evrilor.utils.Utils;

import stubs.StubServer;

/** Start, update check and install report; the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = server();
	}

	@Test
	public void firstStartReportsTheInstallAndShowsTheGuideThenLogin() {
		// setup() takes the activity through create, start and resume, which is where the requests
		// and the redirect happen.
		Robolectric.buildActivity(BeforePageActivity.class).setup();
		assertEquals(WelcomePageActivity.class.getName(), started().getComponent().getClassName());

		String version = Utils.versionName(app());
		StubServer.Request check = server.last("api/apps/getversion");
		// The version query carries type=2, the installed version name and the channel number
		// 1011107, in that order.
		assertTrue(check.query, check.query.contains("type=2&checkversion=" + version + "&channelNum=1011107"));
		StubServer.Request report = request(server, "dataReport/appStartReport");
		assertEquals("1", report.form.get("isFirstInstall"));
		assertEquals("1011107", report.form.get("channelNum"));
		// md5Code is the MD5 of the key string, version and localTime joined by colons, so the
		// test rebuilds it from the localTime sent in the same form.
		assertEquals(Utils.Md5("YOUR_APP_KEY:" + version + ":" + report.form.get("localTime")), report.form.get("md5Code"));

		// 第二次启动直接进登录页，并报告不是首次安装
		Robolectric.buildActivity(BeforePageActivity.class).setup();
		assertEquals(LoginXinerActivity.class.getName(), started().getComponent().getClassName());
		// The second report may arrive after the redirect, so the test waits for one with
		// isFirstInstall "0".
		until(() -> "0".equals(server.last("dataReport/appStartReport").form.get("isFirstInstall")));
	}

	@Test
	public void anOfferedUpdateIsDownloadedOnConfirm() {
		// An updatestatus of "0" with a download URL is expected to bring up the new-version
		// dialog.
		server.answer("api/apps/getversion", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"updatestatus\":\"0\","
				+ "\"dowurl\":\"http://api1.service.example/download/app-2.0.apk\"}}");
		Robolectric.buildActivity(BeforePageActivity.class).setup();
		until(() -> dialogText().contains("发现新版本"));
		tapInDialog("确定");

		DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(downloads);
		// Confirming must enqueue exactly one download.
		assertEquals(1, shadow.getRequestCount());
		DownloadManager.Request request = null;
		// The enqueued request's id is not known, so ids 0 to 4 are tried and the first one found
		// is kept.
		for (long id = 0; request == null && id < 5; id++) {
			request = shadow.getRequest(id);
		}
		assertEquals("http://api1.service.example/download/app-2.0.apk", shadowOf(request).getUri().toString());
	}

	@Test
	public void theLastGuidePageOpensLogin() {
		WelcomePageActivity welcome = open(WelcomePageActivity.class);
		View button = null;
		int shown = 0;
		ViewGroup pages = (ViewGroup) welcome.findViewById(R.id.before_start_img_scrollLayout);
		// Exactly one guide page may show the start button; the loop counts visible buttons and
		// keeps the last one seen.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View pageButton = pages.getChildAt(i).findViewById(R.id.before_start_btn);
			if (pageButton.getVisibility() == View.VISIBLE) {
				shown++;
				button = pageButton;
			}
		}
		assertEquals(1, shown);
		tap(button);
		Intent login = started();
		assertEquals(LoginXinerActivity.class.getName(), login.getComponent().getClassName());
	}
}
