/*
 * Checks the mail feed screen against a stub garden/mail/getlist reply. The request must carry the
 * baby id and a toshowindextype of 6. A row of module 3 is labelled as an activity album and opens
 * the album detail with that row's pid and content. A pull-down refresh while offline must not
 * leave the refreshing label on screen. Each test sets up its own server, login and baby.
 */
package cn.com.evrilor.baby_kindergarten;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassPhotoAlbumDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.ExpressMailActivity;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 快递信儿：园所发来的各类消息，按模块打开对应详情 */
@RunWith(RobolectricTestRunner.class)
public class ExpressMailTest {

	@Test
	public void theFeedListsMailAndOpensAnAlbumByItsModule() {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		server.answer("garden/mail/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"31\",\"module\":\"3\",\"pid\":\"12\",\"uname\":\"王老师\",\"time\":\"1401000000\",\"cuid\":\"902\","
				+ "\"content\":\"春游照片\",\"sname\":\"小米\"}]}}");
		// 首页快捷入口第二格打开它时不带参数
		ExpressMailActivity mail = open(ExpressMailActivity.class);
		AdapterView<?> list = rows(mail, R.id.express_mail_list_view, 1);
		Map<String, String> sent = server.last("garden/mail/getlist").form;
		// 6 is the value this screen sends, and the bid 51 comes from the baby() call above.
		assertEquals("6", sent.get("toshowindextype"));
		assertEquals("51", sent.get("bid"));
		// The module number itself is not shown; module 3 appears as the label 活动相册.
		assertTrue(text(mail).contains("活动相册"));

		tapItem(list, 0);
		Map<String, Object> album = params(started(ClassPhotoAlbumDetailActivity.class));
		// photoId comes from the row's pid (12), not its id (31), and photoName from its content.
		assertEquals("12", album.get("photoId"));
		assertEquals("春游照片", album.get("photoName"));
		assertEquals("ExpressMailBabyPhoto", album.get("source"));
	}

	@Test
	public void aPullDownWhileOfflineStopsRefreshing() {
		StubServer server = server();
		login("501", "at-501");
		baby("51", "小米");
		server.answer("garden/mail/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"31\",\"module\":\"3\",\"pid\":\"12\",\"uname\":\"王老师\",\"time\":\"1401000000\",\"cuid\":\"902\","
				+ "\"content\":\"春游照片\",\"sname\":\"小米\"}]}}");
		ExpressMailActivity mail = open(ExpressMailActivity.class);
		rows(mail, R.id.express_mail_list_view, 1);
		// With no active network info, the refresh sees the device as offline.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		((PullToRefreshView) mail.findViewById(R.id.express_mail_pullToRefreshView)).setDown();
		idle(0);
		// The refreshing label must be gone, so the offline path ends the refresh instead of
		// leaving the header in its loading state.
		assertFalse(text(mail).contains(mail.getString(R.string.pull_to_refresh_refreshing_label)));
	}
}
