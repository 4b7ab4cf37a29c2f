package cn.com.evrilor;

import static cn.com.evrilor.RootScreens.params;
import static cn.com.evrilor.RootScreens.started;
import static cn.com.evrilor.RootScreens.tap;
import static cn.com.evrilor.RootScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import stubs.StubServer;

/**
 * The main screen after a login: J8 switch baby, J8b switch family, J10 the publish popup, the title menu, the
 * quick entries and the tabs, B6 exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		server = RootScreens.server();
		RootScreens.noSession();
		server.answer("api/users/authorize", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"token\":\"tk-501\"}}");
		server.answer("api/users/accessToken", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"accesstoken\":\"at-501\","
				+ "\"expires\":\"2000000000\",\"uid\":\"501\",\"username\":\"lily_mom\",\"telephone\":\"\"}}");
		server.answer("api/baby/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"baby\":["
				+ "{\"bid\":\"77\",\"uid\":\"501\",\"bname\":\"朵朵\",\"status\":\"1\",\"nurseryid\":\"9\",\"nurserystatus\":\"1\","
				+ "\"nurseryname\":\"阳光幼儿园\",\"nurseryurl\":\"http://garden1.service.example\",\"year\":\"2013\",\"month\":\"3\",\"day\":\"8\"},"
				+ "{\"bid\":\"78\",\"uid\":\"501\",\"bname\":\"豆豆\",\"status\":\"1\",\"nurseryid\":\"\",\"nurserystatus\":\"0\","
				+ "\"year\":\"2015\",\"month\":\"6\",\"day\":\"1\"}],"
				+ "\"family\":[{\"id\":\"5001\",\"cid\":\"501\",\"boxnum\":\"200861\",\"name\":\"朵朵一家\",\"status\":\"1\",\"icon\":\"\",\"attachment\":\"\"},"
				+ "{\"id\":\"5002\",\"cid\":\"601\",\"boxnum\":\"200862\",\"name\":\"外婆家\",\"status\":\"1\",\"icon\":\"\",\"attachment\":\"\"}]}}");
		server.answer("api/baby/select", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/users/notify", "{\"status\":\"1\",\"msg\":\"ok\"}");

		LoginXinerActivity login = Robolectric.buildActivity(LoginXinerActivity.class).setup().get();
		type(login, R.id.login_account, "lily_mom");
		type(login, R.id.login_PSword, "secret123");
		tap(login, R.id.login_button);
		controller = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class.getName())).setup();
		main = controller.get();
		Wait.until(() -> "朵朵".equals(title()));
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.name_title_main_textView)).getText().toString();
	}

	private void pick(int gridId, int position) {
		GridView grid = (GridView) main.findViewById(gridId);
		RootScreens.idle(600);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		RootScreens.idle(0);
	}

	@Test
	public void switchingTheBabyLoadsItsPostOffice() {
		tap(main, R.id.name_title_main_textView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.top_babypopup_layout).getVisibility());
		pick(R.id.baby_list_gridView, 1);

		Wait.until(() -> "豆豆".equals(title()));
		assertEquals("78", server.last("api/baby/select").form.get("bid"));
		assertEquals("at-501", server.last("api/baby/select").form.get(Constant.ACCESSTOKEN));
		assertEquals("78", main.getSharedPreferences("user_data", 0).getString("bid", ""));
		assertEquals("0", Constant.NURSER_STATUS);
	}

	@Test
	public void switchingTheFamilyOpensItsTab() {
		tap(main, R.id.family_button);
		assertEquals(View.VISIBLE, main.findViewById(R.id.family_relativeLayout).getVisibility());
		tap(main, R.id.name_title_main_textView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.top_popup_layout).getVisibility());
		pick(R.id.family_list_gridView, 1);

		Wait.until(() -> "外婆家".equals(title()));
		assertEquals("5002", server.last("api/users/notify").form.get("fid"));
		assertEquals("5002", main.getSharedPreferences("user_data", 0).getString("fid", ""));
	}

	@Test
	public void thePublishPopupOpensTheTextPost() {
		tap(main, R.id.family_button);
		tap(main, R.id.title_right_imageButton);
		PopupWindow popup = shadowOf(RootScreens.app()).getLatestPopupWindow();
		TextView textOnly = (TextView) popup.getContentView().findViewById(R.id.photoAlbum_textView);
		assertEquals("纯文字", textOnly.getText().toString());
		tap(textOnly);
		started("cn.com.evrilor.family.activity.ReleaseeFamilyTextDynamicActivity");

		tap(main, R.id.title_right_imageButton);
		popup = shadowOf(RootScreens.app()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.photoGraph_textView));
		Intent album = started("cn.com.selsabex.custom_photo_album.BucketListActivity");
		assertEquals(5, album.getIntExtra("picturecount", 0));
	}

	@Test
	public void theTitleMenuOpensSettingsPersonalCenterAndAllBabies() {
		String[][] items = { { "设置", "cn.com.evrilor.set_up.activity.AccountSettingActivity" },
				{ "个人中心", "cn.com.evrilor.post_manage.activity.PersonalCenterActivity" },
				{ "全部宝宝", "cn.com.evrilor.baby.activity.AllBabyActivity" } };
		for (String[] item : items) {
			tap(main, R.id.title_right_imageButton);
			PopupWindow menu = shadowOf(RootScreens.app()).getLatestPopupWindow();
			tap((View) RootScreens.find(menu.getContentView(), item[0]).getParent());
			started(item[1]);
		}
	}

	@Test
	public void theQuickEntriesOpenPersonalCenterAndTheCustomisation() {
		tap(main, R.id.shortcut_button_layout);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bootom_popup_layout).getVisibility());
		assertEquals("个人中心", ((TextView) main.findViewById(R.id.quick_text_one)).getText().toString());
		tap(main, R.id.quick_btn_one);
		RootScreens.frames(main, 1000);
		started("cn.com.evrilor.post_manage.activity.PersonalCenterActivity");

		tap(main, R.id.shortcut_button_layout);
		tap(main, R.id.quick_btn_two);
		RootScreens.frames(main, 1000);
		Intent custom = started(CustomQuickEntryActivity.class.getName());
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
		server.answer("api/mailbox/getAddrList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"uid\":\"601\","
				+ "\"username\":\"grandma_li\",\"nickname\":\"外婆\",\"fnotename\":\"\",\"year\":\"0\",\"month\":\"0\","
				+ "\"day\":\"0\",\"telephone\":\"13900002222\"}]}");
		// 主界面的定时任务一秒后开始同步通讯录
		Wait.until(() -> "外婆".equals(new ContastUtil(main).getContastInfo("601", 1)));
		assertEquals("at-501", server.last("api/mailbox/getAddrList").form.get(Constant.ACCESSTOKEN));
	}

	@Test
	public void exitingStartsTheFileCleanupAndEndsTheProcess() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(RootScreens.dialogText().contains("确定退出儿童邮局吗？"));
		RootScreens.tapInDialog("确定");
		RootScreens.idle(0);

		Intent cleanup = null;
		Intent service;
		while ((service = shadowOf(RootScreens.app()).getNextStartedService()) != null) {
			if ("cn.com.evrilor.service.MyService.deleteFiles".equals(service.getAction())) {
				cleanup = service;
			}
		}
		assertEquals(main.getPackageName(), cleanup.getPackage());
		assertTrue(main.isFinishing());
		controller.destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
