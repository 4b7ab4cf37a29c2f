/*
 * Shared helpers for Robolectric tests of the app, running on a paused main looper that advances
 * only when these helpers advance it. server() is the per-test reset: it waits for the HTTP and
 * image pools to drain, drops pending main-thread messages, resets Constant's mutable statics and
 * returns an emptied server. login() and baby() then write session state into both user_data and
 * Constant. open() builds screens from intents, and the tap helpers move the clock past the
 * double-click interval before acting and run the looper afterwards. until() polls a condition
 * while running the looper and fails after 10 s.
 */
package cn.com.evrilor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.database.XinerDatabase;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * The shared test kit: a clean start for each test, a logged-in user, screens opened the way their openers open
 * them, taps and typing, and reading what the app shows, sent and started. Robolectric's main looper is paused:
 * the steps here run it.
 */
public final class Screens {

	/** 测试宝宝所在园所的服务器（stubs/hosts 指向替身） */
	public static final String GARDEN = "http://garden1.service.example";

	/**
	 * Only static helpers; no instance is made.
	 */
	private Screens() {
	}

	/*----------------------------- 每个测试的起点 -----------------------------*/

	/**
	 * 每个测试的起点，如同新启动的进程：上个测试还在路上的网络应答先落地并丢掉（它们属于上个测试的界面），Constant 的会话字段和
	 * Utils 的静态状态回到初值；替身服务器清空记录和答复，不带样例数据（未设答复的键回 status 0）。
	 */
	public static StubServer server() {
		// Gives requests and image loads left over from the previous test up to 10 s to finish;
		// sleep throws once the deadline passes.
		for (long end = System.currentTimeMillis() + 10000; loading();) {
			sleep(20, end);
		}
		((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		// Only public static non-final fields are touched: String fields become "" and boolean
		// fields false; fields of other types keep their values, so the two int fields are set by
		// hand below.
		for (Field field : Constant.class.getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
				if (field.getType() == String.class) {
					ReflectionHelpers.setStaticField(field, "");
				} else if (field.getType() == boolean.class) {
					ReflectionHelpers.setStaticField(field, false);
				}
			}
		}
		Constant.TITLE_COMMON_BTN = -1;
		Constant.RECEIVERNUM = 0;
		// Clears Utils' click timestamp, so no test inherits the previous test's last click time.
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
		Utils.setRequestHeaders(app(), "", "");
		StubServer server = StubServer.start();
		server.reset(new File("target/no-data"));
		NetWorkURL.getInstance().NetSwitch();
		return server;
	}

	/** 是否还有网络请求或图片在路上（XinerHttp、ImageLoader 的线程池） */
	private static boolean loading() {
		for (ThreadPoolExecutor pool : new ThreadPoolExecutor[] {
				ReflectionHelpers.getStaticField(XinerHttp.class, "EXECUTOR"),
				ReflectionHelpers.getField(ImageLoader.getInstance(), "executor") }) {
			// A pool counts as busy while any task is running or queued; both pools are private
			// and are read through reflection.
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * 登录普通用户 uid（不是体验账号），令牌 key 一天内有效：如同登录流程那样写 user_data 和 Constant 的会话字段，
	 * 并建好登录页建的存储目录（拍照、压缩图片、录音写在这里）。
	 */
	public static void login(String uid, String key) {
		NetWorkURL.getInstance().NetSwitch();
		// expires is in seconds, current time / 1000 + 86400, so it lies 24 hours after the call.
		String expires = String.valueOf(System.currentTimeMillis() / 1000 + 24 * 60 * 60);
		String phone = "13800000000";
		app().getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().putString("accesstoken", key)
				.putString("expires", expires).putString("username", "user" + uid).putString("user_phone", phone)
				.putString("uid", uid).commit();
		// The request headers get the same key and uid that go into the preferences above and the
		// Constant fields below.
		Utils.setRequestHeaders(app(), key, uid);
		Constant.KEY = key;
		Constant.EXPIRES = expires;
		Constant.UID = uid;
		Constant.PHONE = phone;
		Constant.USERNAME = "user" + uid;
		Constant.ISEXPERIENCE = false;
		for (String dir : new String[] { Constant.STORAGE_IMAGE_PATH_STR, Constant.STORAGE_IMAGE_PATH_SAVE,
				Constant.STORAGE_RECORD_PATH_SRT, Constant.STORAGE_PIC_PATH_STR, Constant.STORAGE_VIDEO_PATH_STR,
				Constant.STORAGE_AUDIO_PATH_SRT }) {
			// mkdirs on a directory that already exists only returns false, so calling login twice
			// is harmless.
			new File(dir).mkdirs();
		}
	}

	/** 当前宝宝 bid（名字 name），在测试园所 GARDEN：如同选宝宝后那样写 Constant 和 user_data */
	public static void baby(String bid, String name) {
		Constant.BID = bid;
		// MID gets the same value as BID, both here and in user_data.
		Constant.MID = bid;
		Constant.BABYNAME = name;
		Constant.GARDENURL = GARDEN;
		Constant.ISHAVEBABY = "1";
		app().getSharedPreferences("user_data", Context.MODE_PRIVATE).edit().putString("bid", bid).putString("mid", bid)
				.putString("gardenUrl", GARDEN).putString("babyName", name).putString("ishave_baby", "1").commit();
	}

	/** 本地数据库 */
	public static XinerDatabase db() {
		return new DatabaseManager(app()).getDBObj();
	}

	/** 本地表的全部行 */
	public static <T> List<T> saved(Class<T> table) {
		return db().findAll(table);
	}

	/*----------------------------- 打开界面 -----------------------------*/

	/** 打开界面的 Intent，带 XinerWindowManager 传的参数（键值交替）；没有参数时不带，如同不传 Map 的打开方式 */
	public static Intent intent(Class<? extends Activity> screen, Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments are read in pairs: ("id", "3", "title", "x") gives {id=3, title=x}. An odd
		// count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
		// ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		// With no pairs the map is null and no extra is attached; the Map overload given an empty
		// map still attaches an empty one.
		return intent(screen, keyValues.length == 0 ? null : map);
	}

	/** 打开界面的 Intent，带 XinerWindowManager 传的参数（null 为不带） */
	public static Intent intent(Class<? extends Activity> screen, Map<String, ?> params) {
		Intent intent = new Intent(app(), screen);
		if (params != null) {
			SerializableMap map = new SerializableMap();
			// The parameters are copied into a new HashMap, so later changes to the caller's map
			// do not reach the intent.
			map.setMap(new HashMap<String, Object>(params));
			intent.putExtra(XinerWindowManager.IntentMapKey, map);
		}
		return intent;
	}

	/** 像打开它的界面那样打开一个界面（参数键值交替） */
	public static <T extends Activity> T open(Class<T> screen, Object... keyValues) {
		return open(intent(screen, keyValues));
	}

	public static <T extends Activity> T open(Class<T> screen, Map<String, ?> params) {
		return open(intent(screen, params));
	}

	/** 打开 intent 指向的界面（如被测代码打开的那个） */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The intent needs an explicit component; an action-only intent has none and fails
			// here.
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the screen through create, start and resume to visible; idle(0) then
			// runs whatever it posted for the current moment.
			T activity = Robolectric.buildActivity(screen, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/*----------------------------- 操作 -----------------------------*/

	/** 点击：先把时钟推过防连击的间隔 */
	public static void tap(View view) {
		// Moving the paused clock 600 ms gets past the double-click interval; idle(0) afterwards
		// runs what the click posted without moving time further.
		idle(600);
		view.performClick();
		idle(0);
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** 点列表的第 i 个数据行（不算表头） */
	public static void tapItem(AdapterView<?> list, int i) {
		idle(600);
		// Adapter positions count header views: with one header, data row i = 0 is position 1, and
		// the id is read from the adapter at that position.
		int position = headers(list) + i;
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
		idle(0);
	}

	/** 长按列表的第 i 个数据行（不算表头） */
	public static void longPressItem(AdapterView<?> list, int i) {
		idle(600);
		int position = headers(list) + i;
		// The long-click listener is called directly, so the list must have one set.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), position,
				list.getAdapter().getItemId(position));
		idle(0);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** 点最近弹出的对话框上写着 text 的控件 */
	public static void tapInDialog(String text) {
		// Searches the latest dialog's whole view tree for a TextView whose text equals text
		// exactly; buttons are TextViews, so they match too.
		View found = find(dialog().getWindow().getDecorView(), text);
		if (found == null) {
			// The failure message lists all visible dialog text to show what was there instead.
			throw new AssertionError("no \"" + text + "\" in the dialog: " + dialogText());
		}
		tap(found);
	}

	/** 点最近弹出的对话框上的控件 id（如 CommonDialog 的 R.id.confirm） */
	public static void tapInDialog(int id) {
		tap(dialog().getWindow().getDecorView().findViewById(id));
	}

	/*----------------------------- 等待与时钟 -----------------------------*/

	public static void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs everything due by then; 0 runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 运行主线程直到条件成立（网络应答和计时器从别的线程来）；10 秒不成立则失败 */
	public static void until(BooleanSupplier condition) {
		// The deadline uses the wall clock, because the looper clock moves only when idle moves
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper runs before each check, so replies posted from pool threads are delivered
			// first.
			idle(0);
			if (condition.getAsBoolean()) {
				return;
			}
			// Sleeps 20 ms of real time to let background threads make progress.
			sleep(20, end);
		}
	}

	private static void sleep(long millis, long end) {
		if (System.currentTimeMillis() > end) {
			throw new AssertionError("condition not reached in 10 s");
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** 等到没有网络请求在路上、主线程也处理完了它们的应答（应答又发出的请求也算在内） */
	public static void quiet() {
		// Both conditions must hold at once; a reply that sends another request makes loading()
		// true again, so the wait goes on.
		until(() -> !loading() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** 同 until，但每轮让时钟走一帧（20 毫秒），界面才会重新布局（如列表表头） */
	public static void untilDrawn(BooleanSupplier condition) {
		until(() -> {
			// Each round moves the clock 20 ms as well, so over the 10 s limit the looper clock
			// can move far more than 10 s.
			idle(20);
			return condition.getAsBoolean();
		});
	}

	/**
	 * 让界面的视图动画播放 millis 毫秒：设备每 ~16 毫秒画一帧，视图动画（及其结束回调）只在视图被画时前进。
	 */
	public static void frames(Activity activity, long millis) {
		View decor = activity.getWindow().getDecorView();
		// A decor view that was never laid out has width 0; laying it out at exactly 720×1280
		// gives the canvas a size.
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 720, 1280);
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Each round draws and then moves the clock 16 ms; t runs from 0 to millis inclusive, so
		// millis = 50 gives draws at 0, 16, 32 and 48 and moves the clock 64 ms.
		for (long t = 0; t <= millis; t += 16) {
			decor.draw(canvas);
			idle(16);
		}
	}

	/*----------------------------- 读出结果 -----------------------------*/

	/** 等到服务器收到某个键的请求，返回最近的一个 */
	public static StubServer.Request request(StubServer server, String key) {
		until(() -> server.last(key) != null);
		return server.last(key);
	}

	/** 等到服务器收到某个键的请求，返回最近一个的表单字段 */
	public static Map<String, String> form(StubServer server, String key) {
		return request(server, key).form;
	}

	/** 服务器是否收到过某个键、查询串含 query 的请求 */
	public static boolean asked(StubServer server, String key, String query) {
		for (StubServer.Request request : server.requests()) {
			// Requests with no query are skipped. The match is a substring test, so "id=3" also
			// matches "catid=3" and "id=31".
			if (key.equals(request.key) && request.query != null && request.query.contains(query)) {
				return true;
			}
		}
		return false;
	}

	/** 等到有界面被打开，返回它的 Intent */
	public static Intent started() {
		// peek leaves the intent queued, so getNextStartedActivity then returns and removes that
		// same intent.
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** 等到打开了指定的界面（跳过其间打开的其他界面），返回它的 Intent */
	public static Intent started(Class<?> screen) {
		// Intents with no component, such as action-only ones, never match.
		return started(next -> next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName()));
	}

	/** 等到打开了带 action 的界面（拨号、分享等），返回它的 Intent */
	public static Intent startedAction(String action) {
		return started(next -> action.equals(next.getAction()));
	}

	/**
	 * Consumes started intents in order and drops those that fail the test, so a later started
	 * call will not see them.
	 */
	private static Intent started(java.util.function.Predicate<Intent> wanted) {
		// A one-slot array lets the lambda hand the match back out.
		Intent[] found = new Intent[1];
		until(() -> {
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (wanted.test(next)) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** XinerWindowManager 随 Intent 传的参数 */
	public static Map<String, Object> params(Intent intent) {
		SerializableMap map = (SerializableMap) intent.getSerializableExtra(XinerWindowManager.IntentMapKey);
		// Returns null when the intent carries no parameter map.
		return map == null ? null : map.getMap();
	}

	/** 最近弹出的对话框 */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** 最近弹出的对话框里的全部文字（还没有对话框时为空串） */
	public static String dialogText() {
		// An empty string when no dialog has appeared yet, so contains checks fail rather than
		// throw.
		return dialog() == null ? "" : text(dialog().getWindow().getDecorView());
	}

	/** 最近弹出的 PopupWindow 的内容 */
	public static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** view 下全部可见的文字，以 '|' 隔开 */
	public static String text(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** 一个 TextView 的文字 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void collect(View view, StringBuilder text) {
		// Skips invisible and gone views together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Every visible TextView adds its text and a '|', empty ones included: "a" followed by
			// "" gives "a||".
			text.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** 等到界面上出现 text */
	public static void waitText(Activity activity, String text) {
		untilDrawn(() -> text(activity).contains(text));
	}

	/** view 下文字正是 text 的控件 */
	public static View find(View view, String text) {
		// An exact match on the text. Unlike collect, this search also looks inside hidden views;
		// it runs depth first and returns the first match.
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

	/*----------------------------- 列表 -----------------------------*/

	/** 等到界面上的列表正好有 n 个数据行（不算表头表尾），返回它 */
	public static AdapterView<?> rows(Activity activity, int id, int n) {
		return rows((AdapterView<?>) activity.findViewById(id), n);
	}

	public static AdapterView<?> rows(AdapterView<?> list, int n) {
		// untilDrawn moves the clock each round, so a layout pass can add header views before the
		// count is read.
		untilDrawn(() -> list.getAdapter() != null && count(list) == n);
		return list;
	}

	/** 列表的数据行数（不算表头表尾） */
	public static int count(AdapterView<?> list) {
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		// For a ListView with headers, the adapter counts headers and footers too: 1 header, 5
		// data rows and 1 footer give 7 − 1 − 1 = 5.
		return list.getAdapter().getCount() - headers(list) - footers;
	}

	private static int headers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** 列表第 i 个数据行（不算表头）画出来的视图 */
	public static View row(AdapterView<?> list, int i) {
		// With a null convertView, each call builds a new row view rather than returning the one
		// on screen.
		return list.getAdapter().getView(headers(list) + i, null, list);
	}

	/** 列表第 i 个数据行上的全部文字 */
	public static String rowText(AdapterView<?> list, int i) {
		return text(row(list, i));
	}
}
