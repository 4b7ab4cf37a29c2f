package cn.com.evrilor.announcement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.evrilor.RootScreens;
import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.StubServer;

/** Shared steps of the announcement and class-package tests: a logged-in parent, screens opened with their opener's extras. */
public final class ClassPkgScreens {

	/** 宝宝所在园所的服务器 */
	public static final String GARDEN = "http://garden1.service.example";

	private ClassPkgScreens() {
	}

	/** 启动替身服务器（不带样例数据），并以普通家长身份登录：宝宝 31 在园所服务器 garden1 */
	public static StubServer loggedIn() {
		StubServer server = StubServer.start();
		server.reset(new File("target/classpkg-no-data"));
		NetWorkURL.getInstance().NetSwitch();
		RootScreens.noSession();
		Constant.KEY = "at-301";
		Constant.UID = "301";
		Constant.BID = "31";
		Constant.MID = "31";
		Constant.GARDENURL = GARDEN;
		Constant.BABYNAME = "朵朵";
		Constant.ISHAVEBABY = "1";
		// 登录后保存的会话（Utils.initStart 从这里恢复）
		RootScreens.app().getSharedPreferences("user_data", 0).edit().putString("uid", "301")
				.putString("accesstoken", "at-301").putString("expires", "2000000000").putString("bid", "31")
				.putString("mid", "31").putString("gardenUrl", GARDEN).putString("babyName", "朵朵")
				.putString("ishave_baby", "1").commit();
		// 防连击的时间戳是静态的，不让上一个测试的点击挡住这一个
		try {
			java.lang.reflect.Field last = Utils.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return server;
	}

	/** 打开界面时 XinerWindowManager 传的参数：键值交替 */
	public static Intent intent(Class<? extends Activity> screen, Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		SerializableMap extra = new SerializableMap();
		extra.setMap(map);
		return new Intent(RootScreens.app(), screen).putExtra(XinerWindowManager.IntentMapKey, extra);
	}

	/** 像打开它的界面那样打开一个界面 */
	public static <T extends Activity> T open(Class<T> screen, Object... keyValues) {
		T activity = Robolectric.buildActivity(screen, intent(screen, keyValues)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** 像 Wait.until 一样等条件成立，但每次让时钟走一帧，界面才会重新布局（列表头部等要布局后才显示） */
	public static void until(BooleanSupplier condition) {
		Wait.until(() -> {
			RootScreens.idle(20);
			return condition.getAsBoolean();
		});
	}

	/** 等到列表里有 n 行 */
	public static AdapterView<?> rows(Activity activity, int id, int n) {
		final AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
		until(() -> list.getAdapter() != null && count(list) >= n);
		return list;
	}

	/** 列表中的数据行数（不算头部） */
	public static int count(AdapterView<?> list) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
		return adapter.getCount() - headers;
	}

	/** 第 position 个数据行（不算头部）上显示的全部文字 */
	public static String rowText(AdapterView<?> list, int position) {
		int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
		View row = ((ListAdapter) list.getAdapter()).getView(headers + position, null, list);
		StringBuilder text = new StringBuilder();
		collect(row, text);
		return text.toString();
	}

	/** 等到列表有了适配器，返回它的第一个头部上的全部文字 */
	public static String headerText(Activity activity, int id) {
		final android.widget.ListView list = (android.widget.ListView) activity.findViewById(id);
		until(() -> list.getAdapter() != null);
		StringBuilder text = new StringBuilder();
		collect(((ListAdapter) list.getAdapter()).getView(0, null, list), text);
		return text.toString();
	}

	/** 点列表的第 position 行 */
	public static void tapRow(AdapterView<?> list, int position) {
		RootScreens.idle(600);
		View row = ((ListAdapter) list.getAdapter()).getView(position, null, list);
		list.performItemClick(row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 界面上全部可见的文字 */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** 等到界面上出现这段文字 */
	public static void waitText(final Activity activity, final String text) {
		until(() -> screenText(activity).contains(text));
	}

	/** 某个控件里文字含有 text 的 TextView */
	public static TextView findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof android.view.ViewGroup && view.getVisibility() == View.VISIBLE) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
