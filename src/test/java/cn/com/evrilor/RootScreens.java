package cn.com.evrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Shared steps of the root part's tests: a server with no sample data, taps, dialogs, started screens. */
public final class RootScreens {

	private RootScreens() {
	}

	/** 启动替身服务器，清空记录，不带样例数据（未设答复的键回 status 0） */
	public static StubServer server() {
		StubServer server = StubServer.start();
		server.reset(new File("target/root-no-data"));
		NetWorkURL.getInstance().NetSwitch();
		// Utils 的防连击时刻是静态的，别让上个测试的点击挡住这个测试的第一次点击
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 点击：先把时钟推过防连击的间隔 */
	public static void tap(View view) {
		idle(600);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Plays the screen's view animations for {@code millis}: a device draws a frame every ~16 ms, and a view
	 * animation (with its end listener) only advances when its view is drawn.
	 */
	public static void frames(Activity activity, long millis) {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 720, 1280);
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t <= millis; t += 16) {
			decor.draw(canvas);
			idle(16);
		}
	}

	/** 等到有新界面被打开，返回它的 Intent */
	public static Intent started() {
		final Application app = app();
		Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** 等到打开了指定的界面（跳过其间打开的其他界面） */
	public static Intent started(String className) {
		final Application app = app();
		final Intent[] found = new Intent[1];
		Wait.until(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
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

	/** 最近弹出的对话框上写着 text 的控件 */
	public static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = find(dialog.getWindow().getDecorView(), text);
		if (found == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog");
		}
		tap(found);
	}

	/** 最近弹出的对话框里的全部文字 */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder text = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	public static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView && view.isShown()) {
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** 某个容器里的子控件 */
	public static java.util.List<View> children(Activity activity, int id) {
		ViewGroup group = (ViewGroup) activity.findViewById(id);
		java.util.List<View> list = new java.util.ArrayList<View>();
		for (int i = 0; i < group.getChildCount(); i++) {
			list.add(group.getChildAt(i));
		}
		return list;
	}

	/** 清掉上个测试留在 Constant 和本地保存里的会话 */
	public static void noSession() {
		Utils.ClearAllData(app());
		app().getSharedPreferences("user_data", 0).edit().clear().commit();
		Constant.USERNAME = "";
	}
}
