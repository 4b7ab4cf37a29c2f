/*
 * Drives the main screen after a real login against the stub server. setUp answers the login,
 * token, baby-list, baby-select and notify routes, logs in through the login screen, builds
 * MainActivity from the intent that login started, and waits for the first baby's name in the
 * title. Each test then taps views on that screen and checks server requests, saved preferences,
 * started activities or services, and popup contents. pick() and title() are shared helpers, and
 * several tests depend on the two babies and two families that the baby-list answer returns.
 */
package cn.com.evrilor;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.find;
import static cn.com.evrilor.testing.Screens.frames;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.evrilor.baby.activity.AllBabyActivity;
import cn.com.evrilor.family.activity.ReleaseeFamilyTextDynamicActivity;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.post_manage.activity.PersonalCenterActivity;
import cn.com.evrilor.set_up.activity.AccountSettingActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.selsabex.custom_photo_album.BucketListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import stubs.StubServer;

/**
 * The main screen after a login: switch baby, switch family, the publish popup, the title menu, the
 * quick entries and the tabs, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Kept so tests can register more routes and read the form of the last request sent to a
	 * route.
	 */
	private StubServer server;
	/**
	 * Kept so the exit test can destroy the activity and then check that the process was killed.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		server = server();
		server.answer("api/users/authorize", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"token\":\"tk-501\"}}");
		server.answer("api/users/accessToken", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"accesstoken\":\"at-501\","
				+ "\"expires\":\"2000000000\",\"uid\":\"501\",\"username\":\"lily_mom\",\"telephone\":\"\"}}");
		// Two babies: bid 77 has a nursery with status "1", and bid 78 has an empty nursery id
		// with status "0". There are also two families, 5001 and 5002. Tests pick index 1 to reach
		// the second entry of each list.
		server.answer("api/baby/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"baby\":["
				+ "{\"bid\":\"77\",\"uid\":\"501\",\"bname\":\"朵朵\",\"status\":\"1\",\"nurseryid\":\"9\",\"nurserystatus\":\"1\","
				+ "\"nurseryname\":\"阳光幼儿园\",\"nurseryurl\":\"http://garden1.service.example\",\"year\":\"2013\",\"month\":\"3\",\"day\":\"8\"},"
				+ "{\"bid\":\"78\",\"uid\":\"501\",\"bname\":\"豆豆\",\"status\":\"1\",\"nurseryid\":\"\",\"nurserystatus\":\"0\","
				+ "\"year\":\"2015\",\"month\":\"6\",\"day\":\"1\"}],"
				+ "\"family\":[{\"id\":\"5001\",\"cid\":\"501\",\"boxnum\":\"200861\",\"name\":\"朵朵一家\",\"status\":\"1\",\"icon\":\"\",\"attachment\":\"\"},"
				+ "{\"id\":\"5002\",\"cid\":\"601\",\"boxnum\":\"200862\",\"name\":\"外婆家\",\"status\":\"1\",\"icon\":\"\",\"attachment\":\"\"}]}}");
		server.answer("api/baby/select", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/users/notify", "{\"status\":\"1\",\"msg\":\"ok\"}");

		LoginXinerActivity login = open(LoginXinerActivity.class);
		type(login, R.id.login_account, "lily_mom");
		type(login, R.id.login_PSword, "secret123");
		tap(login, R.id.login_button);
		// Built from the intent the login screen started, so whatever extras the login passed
		// reach MainActivity the way they would on a device.
		controller = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		main = controller.get();
		// The first baby's name in the title shows that the baby list has been loaded and applied;
		// tests start only after that.
		until(() -> "朵朵".equals(title()));
	}

	private String title() {
		return text(main, R.id.name_title_main_textView);
	}

	/**
	 * Clicks a grid cell the way a user would. The main looper is advanced before the click and
	 * run again after it, so both queued and resulting work take effect.
	 */
	private void pick(int gridId, int position) {
		GridView grid = (GridView) main.findViewById(gridId);
		idle(600);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle(0);
	}

	@Test
	public void switchingTheBabyLoadsItsPostOffice() {
		tap(main, R.id.name_title_main_textView);
		// Tapping the title must open the baby popup before a baby can be picked from its grid.
		assertEquals(View.VISIBLE, main.findViewById(R.id.top_babypopup_layout).getVisibility());
		pick(R.id.baby_list_gridView, 1);

		until(() -> "豆豆".equals(title()));
		// The select request must carry the picked baby's id and the token from the login answer.
		assertEquals("78", server.last("api/baby/select").form.get("bid"));
		assertEquals("at-501", server.last("api/baby/select").form.get(Constant.ACCESSTOKEN));
		assertEquals("78", main.getSharedPreferences("user_data", 0).getString("bid", ""));
		// Bid 78 has nursery status "0" in the list answer, so this static must follow the
		// selected baby rather than the first one.
		assertEquals("0", Constant.NURSER_STATUS);
	}

	@Test
	public void switchingTheFamilyOpensItsTab() {
		tap(main, R.id.family_button);
		assertEquals(View.VISIBLE, main.findViewById(R.id.family_relativeLayout).getVisibility());
		// On the family tab the same title tap opens the family popup instead of the baby popup.
		tap(main, R.id.name_title_main_textView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.top_popup_layout).getVisibility());
		pick(R.id.family_list_gridView, 1);

		until(() -> "外婆家".equals(title()));
		// The family switch is reported through the notify route with the picked id 5002, which is
		// also stored in the user_data preferences.
		assertEquals("5002", server.last("api/users/notify").form.get("fid"));
		assertEquals("5002", main.getSharedPreferences("user_data", 0).getString("fid", ""));
	}

	@Test
	public void aFamilyRowAskedTwiceWithAnotherViewShowsItsPicture() {
		tap(main, R.id.family_button);
		tap(main, R.id.name_title_main_textView);
		GridView grid = (GridView) main.findViewById(R.id.family_list_gridView);
		// The first call's view is thrown away; the second call, again with no convertView, must
		// still set the default family picture on its own.
		grid.getAdapter().getView(1, null, grid);
		View again = grid.getAdapter().getView(1, null, grid);
		ImageView head = (ImageView) again.findViewById(R.id.selectBaby_babyImg);
		assertNotNull(head.getDrawable());
		assertEquals(R.drawable.family_default_img, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void thePublishPopupOpensTheTextPost() {
		tap(main, R.id.family_button);
		tap(main, R.id.title_right_imageButton);
		// Takes the popup that the title button just showed.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		TextView textOnly = (TextView) popup.getContentView().findViewById(R.id.photoAlbum_textView);
		assertEquals("纯文字", textOnly.getText().toString());
		tap(textOnly);
		// The text-only entry must start the text post screen.
		started(ReleaseeFamilyTextDynamicActivity.class);

		tap(main, R.id.title_right_imageButton);
		popup = shadowOf(app()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.photoGraph_textView));
		// The photo entry must open the album picker and allow 5 pictures.
		Intent album = started(BucketListActivity.class);
		assertEquals(5, album.getIntExtra("picturecount", 0));
	}

	@Test
	public void theTitleMenuOpensSettingsPersonalCenterAndAllBabies() {
		// Each row pairs a menu label with the activity it must start.
		Object[][] items = { { "设置", AccountSettingActivity.class }, { "个人中心", PersonalCenterActivity.class },
				{ "全部宝宝", AllBabyActivity.class } };
		for (Object[] item : items) {
			tap(main, R.id.title_right_imageButton);
			// The parent of the view holding the label is tapped, so the click reaches the menu
			// row rather than the bare text.
			tap((View) find(popup(), (String) item[0]).getParent());
			started((Class<?>) item[1]);
		}
	}

	@Test
	public void theQuickEntriesOpenPersonalCenterAndTheCustomisation() {
		tap(main, R.id.shortcut_button_layout);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bootom_popup_layout).getVisibility());
		assertEquals("个人中心", text(main, R.id.quick_text_one));
		tap(main, R.id.quick_btn_one);
		// The main looper is advanced for 1000 ms before the started activity is checked.
		frames(main, 1000);
		started(PersonalCenterActivity.class);

		tap(main, R.id.shortcut_button_layout);
		tap(main, R.id.quick_btn_two);
		frames(main, 1000);
		Intent custom = started(CustomQuickEntryActivity.class);
		// The customisation screen is sent plus_sign "gone", the same extra CustomQuickEntryTest
		// passes.
		assertEquals("gone", params(custom).get("plus_sign"));
	}

	@Test
	public void theShopAndLearningTabsShowTheirControllers() {
		tap(main, R.id.love_play_button);
		assertEquals(View.VISIBLE, main.findViewById(R.id.loveplay_relativeLayout).getVisibility());
		assertEquals("优品生活", title());
		tap(main, R.id.happy_button);
		assertEquals(View.VISIBLE, main.findViewById(R.id.happy_relativeLayout).getVisibility());
		assertEquals("乐学", title());
		tap(main, R.id.baby_tab_button);
		assertEquals(View.VISIBLE, main.findViewById(R.id.baby_linearLayout).getVisibility());
		assertEquals("朵朵", title());
	}

	@Test
	public void theContactsAreSyncedInTheBackground() {
		// The address-book route is answered only in this test.
		server.answer("api/mailbox/getAddrList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"uid\":\"601\","
				+ "\"username\":\"grandma_li\",\"nickname\":\"外婆\",\"fnotename\":\"\",\"year\":\"0\",\"month\":\"0\","
				+ "\"day\":\"0\",\"telephone\":\"13900002222\"}]}");
		// 主界面的定时任务一秒后开始同步通讯录
		until(() -> "外婆".equals(new ContastUtil(main).getContastInfo("601", 1)));
		// The sync must send the login token.
		assertEquals("at-501", server.last("api/mailbox/getAddrList").form.get(Constant.ACCESSTOKEN));
	}

	@Test
	public void exitingStartsTheFileCleanupAndEndsTheProcess() {
		// The back key is sent straight to onKeyDown, and it must ask for confirmation instead of
		// leaving.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogText().contains("确定退出儿童邮局吗？"));
		tapInDialog("确定");
		idle(0);

		Intent cleanup = null;
		Intent service;
		// Drains every started service and keeps the last one with the delete-files action,
		// because other services are started on this screen too.
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
			if ("cn.com.evrilor.service.MyService.deleteFiles".equals(service.getAction())) {
				cleanup = service;
			}
		}
		// The cleanup intent must be limited to the app's own package.
		assertEquals(main.getPackageName(), cleanup.getPackage());
		assertTrue(main.isFinishing());
		controller.destroy();
		// The process kill is checked only after destroy, once confirming has finished the
		// activity.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
