package cn.com.evrilor.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.testing.Session;
import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Shared steps of the baby part's tests: the server, the login, screens opened with their openers' extras, taps. */
public final class BabyScreens {

	/** The kindergarten server of the test babies (stubs/hosts maps it to the stand-in). */
	public static final String GARDEN = "http://garden1.service.example";

	private BabyScreens() {
	}

	/** The stand-in server with no sample data: a key without an answer gets status 0. */
	public static StubServer server() {
		StubServer server = StubServer.start();
		server.reset(new File("target/baby-no-data"));
		NetWorkURL.getInstance().NetSwitch();
		forgetLastClick();
		return server;
	}

	/** The double-click guard keeps the last click time in a static field, which outlives a test. */
	private static void forgetLastClick() {
		try {
			java.lang.reflect.Field last = Utils.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A logged-in normal user 501 whose current baby is 77 (朵朵), bound to the test kindergarten. */
	public static void session() {
		Session.login(app(), "501", "at-501");
		Constant.BID = "77";
		Constant.MID = "77";
		Constant.BABYNAME = "朵朵";
		Constant.BOXNUMBER = "100077";
		Constant.RELATIONNAME = "妈妈";
		Constant.BIRTHDAY = "1362700800";
		Constant.CID = "501";
		Constant.ADMIN = "0";
		Constant.GARDENID = "9";
		Constant.GARDENNAME = "阳光幼儿园";
		Constant.GARDENURL = GARDEN;
		Constant.FAMILYID = "5001";
		Constant.FAMILY_NAME = "朵朵一家";
		app().getSharedPreferences("user_data", 0).edit().putString("bid", "77").putString("mid", "77")
				.putString("gardenUrl", GARDEN).putString("gardenId", "9").putString("boxnumber", "100077").commit();
	}

	/** Stores a baby of the user in the local baby table, the way the login's baby list does. */
	public static void baby(String bid, String name, String nurseryurl) {
		BabyListDataBaseBean baby = new BabyListDataBaseBean();
		baby.setBid(bid);
		baby.setBname(name);
		baby.setUid("501");
		baby.setStatus("1");
		baby.setNurseryurl(nurseryurl);
		new DatabaseManager(app()).getDBObj().save(baby);
	}

	/** Stores a family of the user in the local family table. */
	public static void family(String fid, String name) {
		FamilyListDataBaseBean family = new FamilyListDataBaseBean();
		family.setFid(fid);
		family.setName(name);
		family.setStatus("1");
		family.setIcon("");
		new DatabaseManager(app()).getDBObj().save(family);
	}

	/** Logs in through the login screen with the given baby list answer and returns the main screen. */
	public static MainActivity main(StubServer server, String babyListData) {
		// Session fields are static and outlive a test: start from a logged-out state, as after an install.
		Constant.KEY = "";
		Constant.UID = "";
		Constant.BID = "";
		Constant.FAMILYID = "";
		Constant.GARDENID = "";
		Constant.ISEXPERIENCE = false;
		Constant.ISHAVEBABY = "";
		Constant.ISHAVEFAMILY = "";
		server.answer("api/users/authorize", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"token\":\"tk-501\"}}");
		server.answer("api/users/accessToken", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"accesstoken\":\"at-501\","
				+ "\"expires\":\"2000000000\",\"uid\":\"501\",\"username\":\"lily_mom\",\"telephone\":\"\"}}");
		server.answer("api/baby/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":" + babyListData + "}");
		server.answer("api/baby/select", "{\"status\":\"1\",\"msg\":\"ok\"}");
		LoginXinerActivity login = Robolectric.buildActivity(LoginXinerActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_account)).setText("lily_mom");
		((TextView) login.findViewById(R.id.login_PSword)).setText("secret123");
		tap(login.findViewById(R.id.login_button));
		return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class.getName())).setup().get();
	}

	/** The intent an opener builds through XinerWindowManager.WindowIntentForWard. */
	public static Intent intent(Class<?> screen, Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);
		return new Intent(app(), screen).putExtra(XinerWindowManager.IntentMapKey, serializableMap);
	}

	public static <T extends Activity> T open(Class<T> screen, Object... keyValues) {
		return Robolectric.buildActivity(screen, intent(screen, keyValues)).setup().get();
	}

	/** A tap, after the fast-double-click interval has passed. */
	public static void tap(View view) {
		idle(600);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	public static void tapItem(AdapterView<?> list, int position) {
		idle(600);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the given screen is started (skipping others) and returns its intent. */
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

	/** The map XinerWindowManager passed with an intent. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> params(Intent intent) {
		SerializableMap map = (SerializableMap) intent.getSerializableExtra(XinerWindowManager.IntentMapKey);
		return map == null ? null : map.getMap();
	}

	/** Taps the view showing text in the latest dialog. */
	public static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = find(dialog.getWindow().getDecorView(), text);
		if (found == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog");
		}
		tap(found);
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

	/** All shown texts under a view, separated by '|'. */
	public static String shown(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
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

	/** The form fields of the latest request with the key, once it has arrived. */
	public static Map<String, String> form(StubServer server, String key) {
		Wait.until(() -> server.last(key) != null);
		return server.last(key).form;
	}
}
