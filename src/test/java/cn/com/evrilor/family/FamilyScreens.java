package cn.com.evrilor.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NetWorkURL;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** 家庭部分测试的共用步骤：替身服务器、登录会话、本地联系人和家族、按打开者的方式打开界面、点击 */
public final class FamilyScreens {

	/** 登录的用户、他的家族 */
	public static final String UID = "501";
	public static final String FID = "5001";

	private FamilyScreens() {
	}

	/** 启动替身服务器，清空记录，不带样例数据（未设答复的键回 status 0） */
	public static StubServer server() {
		StubServer server = StubServer.start();
		server.reset(new File("target/family-no-data"));
		NetWorkURL.getInstance().NetSwitch();
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 普通用户登录后的会话：在家族 5001（朵朵一家）中，是家族创建者 */
	public static void login() {
		app().getSharedPreferences("user_data", 0).edit().putString("uid", UID)
				.putString("accesstoken", "at-501").putString("expires", "2000000000")
				.putString("username", "lily_mom").putString("fid", FID).putString("bid", "77").commit();
		Constant.UID = UID;
		Constant.KEY = "at-501";
		Constant.EXPIRES = "2000000000";
		Constant.USERNAME = "lily_mom";
		Constant.BID = "77";
		Constant.FAMILYID = FID;
		Constant.ISHAVEFAMILY = "1";
		Constant.FAMILY_NAME = "朵朵一家";
		Constant.FAMILY_CREATE_ID = UID;
		Constant.ISEXPERIENCE = false;
		// 登录页建的存储目录（拍照、压缩图片、录音写在这里）
		for (String dir : new String[] { Constant.STORAGE_IMAGE_PATH_STR, Constant.STORAGE_IMAGE_PATH_SAVE,
				Constant.STORAGE_RECORD_PATH_SRT, Constant.STORAGE_PIC_PATH_STR, Constant.STORAGE_VIDEO_PATH_STR,
				Constant.STORAGE_AUDIO_PATH_SRT }) {
			new File(dir).mkdirs();
		}
		// 防连击的上次点击时间是静态的，上个测试留下的值会吞掉这个测试的第一次点击
		org.robolectric.util.ReflectionHelpers.setStaticField(cn.com.evrilor.utils.Utils.class, "lastClickTime", 0L);
	}

	/** 通讯录里的一个家人 */
	public static void contact(String uid, String showname) {
		AddressContactsTable row = new AddressContactsTable();
		row.setUid(uid);
		row.setShowname(showname);
		row.setUsername(showname);
		row.setNickname("");
		row.setFnotename("");
		row.setUidcode(UID);
		new DatabaseManager(app()).getDBObj().save(row);
	}

	/** 本地缓存的一个家族 */
	public static void family(String fid, String name) {
		FamilyListDataBaseBean row = new FamilyListDataBaseBean();
		row.setFid(fid);
		row.setName(name);
		row.setStatus("1");
		row.setCid(UID);
		row.setFanilynum("2008" + fid);
		row.setIcon("");
		row.setAttachment("");
		new DatabaseManager(app()).getDBObj().save(row);
	}

	/** 按 XinerWindowManager 传参的方式打开界面 */
	public static <T extends Activity> T open(Class<T> screen, Map<String, Object> params) {
		return controller(screen, params).get();
	}

	public static <T extends Activity> ActivityController<T> controller(Class<T> screen,
			Map<String, Object> params) {
		Intent intent = new Intent(app(), screen);
		if (params != null) {
			SerializableMap map = new SerializableMap();
			map.setMap(params);
			Bundle bundle = new Bundle();
			bundle.putSerializable(XinerWindowManager.IntentMapKey, map);
			intent.putExtras(bundle);
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle(0);
		return controller;
	}

	/** 打开 intent 指向的界面（由被测代码打开的那个） */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(0);
		return activity;
	}

	/** 点击：先把时钟推过防连击的间隔 */
	public static void tap(View view) {
		idle(600);
		view.performClick();
		idle(0);
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** 点击列表的第 position 行 */
	public static void tapItem(AdapterView<?> list, int position) {
		idle(600);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle(0);
	}

	/** 长按列表的第 position 行 */
	public static void longPressItem(AdapterView<?> list, int position) {
		idle(600);
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position,
				list.getAdapter().getItemId(position));
		idle(0);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 等到服务器收到某个键的请求 */
	public static StubServer.Request request(StubServer server, String key) {
		Wait.until(() -> server.last(key) != null);
		return server.last(key);
	}

	/** 等到打开了指定的界面，返回它的 Intent */
	public static Intent started(Class<?> screen) {
		final Intent[] found = new Intent[1];
		Wait.until(() -> {
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** 点最近弹出的 CommonDialog 的确定 */
	public static void confirm() {
		tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
	}

	/** 最近弹出的 PopupWindow 的内容 */
	public static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** 等到打开了一个带 action 的界面（如分享），返回它的 Intent */
	public static Intent startedAction(String action) {
		final Intent[] found = new Intent[1];
		Wait.until(() -> {
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (action.equals(next.getAction())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** XinerWindowManager 传的参数 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> params(Intent intent) {
		SerializableMap map = (SerializableMap) intent.getSerializableExtra(XinerWindowManager.IntentMapKey);
		return map == null ? null : map.getMap();
	}

	/** 界面上显示的全部文字 */
	public static String text(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
