package cn.com.evrilor.loveplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.testing.Session;
import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** 商城部分测试的共用步骤：替身服务器、登录会话、按打开者的方式打开界面、点击、读出界面文字 */
public final class ShopScreens {

	/** 登录的普通用户 */
	public static final String UID = "501";
	public static final String KEY = "at-501";

	private ShopScreens() {
	}

	/** 启动替身服务器、清空记录（未设答复的键回 status 0），登录普通用户 */
	public static StubServer server() {
		StubServer server = StubServer.start();
		server.reset(new File("target/shop-no-data"));
		Session.login(app(), UID, KEY);
		for (String dir : new String[] { Constant.STORAGE_RECORD_PATH_SRT, Constant.STORAGE_VIDEO_PATH_STR }) {
			new File(dir).mkdirs();
		}
		app().getSharedPreferences("goodsCartNum", 0).edit().clear().commit();
		// 防连击的上次点击时间是静态的，上个测试留下的值会吞掉这个测试的第一次点击
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 按 XinerWindowManager 传参的方式打开界面 */
	public static <T extends Activity> T open(Class<T> screen, Map<String, Object> params) {
		Intent intent = new Intent(app(), screen);
		if (params != null) {
			SerializableMap map = new SerializableMap();
			map.setMap(params);
			Bundle bundle = new Bundle();
			bundle.putSerializable(XinerWindowManager.IntentMapKey, map);
			intent.putExtras(bundle);
		}
		return open(intent);
	}

	/** 打开 intent 指向的界面（被测代码打开的那个） */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(screen, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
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

	/** 点击列表的第 position 行（含表头） */
	public static void tapItem(AdapterView<?> list, int position) {
		idle(600);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		idle(0);
	}

	/** 长按列表的第 position 行 */
	public static void longPressItem(AdapterView<?> list, int position) {
		idle(600);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.getOnItemLongClickListener().onItemLongClick(list, adapter.getView(position, null, list), position,
				adapter.getItemId(position));
		idle(0);
	}

	/** 列表第 position 行画出来的视图 */
	public static View row(AdapterView<?> list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/** 等到列表有 count 行数据 */
	public static void rows(AdapterView<?> list, int count) {
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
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

	/** 等到打开了一个带 action 的界面（拨号、分享等），返回它的 Intent */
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

	/** 点最近弹出的 CommonDialog 的确定 */
	public static void confirm() {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
	}

	/** 最近弹出的 PopupWindow 的内容 */
	public static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** 最近弹出的对话框 */
	public static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** XinerWindowManager 传的参数 */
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
