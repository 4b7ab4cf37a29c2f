package cn.com.evrilor.baby_kindergarten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Shared steps of the kindergarten tests: a logged-in parent, screens opened with their opener's extras. */
public final class KinderScreens {

	/** 黄页幼儿园的服务器（列表数据里的 url） */
	public static final String GARDEN = "http://garden1.service.example";

	private KinderScreens() {
	}

	/** 启动替身服务器（不带样例数据），以普通家长身份登录：用户 501，宝宝 51 */
	public static StubServer loggedIn() {
		StubServer server = StubServer.start();
		server.reset(new File("target/kinder-no-data"));
		NetWorkURL.getInstance().NetSwitch();
		RootScreens.noSession();
		// 防连击的上次点击时间是静态的，留着上一个测试的值会吞掉本测试的点击
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		Constant.KEY = "at-501";
		Constant.UID = "501";
		Constant.BID = "51";
		Constant.MID = "51";
		Constant.GARDENURL = GARDEN;
		Constant.BABYNAME = "小米";
		Constant.ISHAVEBABY = "1";
		RootScreens.app().getSharedPreferences("user_data", 0).edit().putString("uid", "501")
				.putString("accesstoken", "at-501").putString("expires", "2000000000").putString("bid", "51").commit();
		return server;
	}

	/** 列表行选中某园后写下的"kinder_data"，详情页及其标签从这里读 */
	public static void chosen(String nid, String nname, String telephone, String lat, String lng) {
		RootScreens.app().getSharedPreferences("kinder_data", 0).edit().putString("nid", nid).putString("nname", nname)
				.putString("telephone", telephone).putString("lat", lat).putString("lng", lng)
				.putString("logo", "").commit();
		Constant.YELLOW_PAGE_PUBLIC = GARDEN;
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
		return controller(screen, keyValues).get();
	}

	public static <T extends Activity> ActivityController<T> controller(Class<T> screen, Object... keyValues) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent(screen, keyValues)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** 用被打开时收到的 Intent 打开下一个界面 */
	public static <T extends Activity> T open(Class<T> screen, Intent started) {
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** 等到列表里有 n 行 */
	public static AdapterView<?> rows(Activity activity, int id, int n) {
		final AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list;
	}

	/** 列表第 position 行（含头部）的控件 */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	/** 点列表的第 position 行 */
	public static void tapRow(AdapterView<?> list, int position) {
		RootScreens.idle(600);
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 界面上看得见的全部文字 */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** 等到界面上出现 text */
	public static void waitText(final Activity activity, final String text) {
		Wait.until(() -> screenText(activity).contains(text));
	}

	static void collect(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		collectRow(view, text);
	}

	/** 列表行不挂在窗口上，只看它自己的可见性 */
	private static void collectRow(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				collectRow(list.getAdapter().getView(i, null, list), text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectRow(group.getChildAt(i), text);
			}
		}
	}
}
