/*
 * Runs the app from its launcher activity and follows each activity it starts, up to eight
 * screens. For each screen it builds the activity from the received intent, runs the main looper,
 * prints the visible text and saves a PNG. act() then does the user's step, and next() waits for
 * the next started activity. Server requests made during each step are printed. The run passes
 * only if the last screen reached is MainActivity.
 */
package cn.com.evrilor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubBroker;
import stubs.StubServer;

/**
 * The start (README: mvn -B test -Dtest=StartApp): starts the stand-in server with the sample data (stubs/data)
 * and the MQTT broker, launches the manifest's launcher activity and follows the activities it starts. Each
 * screen's visible text is printed and the screen saved as target/screens/N-Name.png. Where a screen waits for
 * the user, the start does what a user would: the last welcome page's button, a sample account on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Relative to the working directory; created on each run.
	 */
	private static final File SCREENS = new File("target/screens");
	/**
	 * The account that act() types on the login screen.
	 */
	private static final String USER = "startuser";
	private static final String PASSWORD = "start1234";

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		server.reset(null);
		StubBroker.start();
		SCREENS.mkdirs();
		// Robolectric's native graphics look up their JNI classes (java.nio buffers) on first use; done on an image
		// loader's worker thread that lookup fails and aborts the JVM, so the first use happens here.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		Application app = RuntimeEnvironment.getApplication();

		Intent intent = launcherIntent(app);
		String reached = null;
		int seen = 0;
		// Stops after 8 screens, when no next activity is started, or when a screen fails to
		// build.
		for (int step = 1; intent != null && step <= 8; step++) {
			String name = intent.getComponent().getClassName();
			System.out.println("\n===== " + step + ". " + name + " " + extras(intent));
			Activity activity;
			try {
				// asSubclass throws if the class is not an Activity; the catch below ends the run
				// without a screen.
				Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(screen, intent).setup().get();
				reached = screen.getSimpleName();
			} catch (Throwable t) {
				System.out.println("the screen does not start: " + t);
				t.printStackTrace(System.out);
				break;
			}
			// One second of main-looper time lets delayed work of the new screen run before its
			// text is read.
			idle(1000);
			show(activity, step);
			try {
				act(activity);
				intent = next(app, 15000);
			} catch (Throwable t) {
				System.out.println("the screen fails: " + t);
				t.printStackTrace(System.out);
				intent = null;
			}
			List<StubServer.Request> requests = server.requests();
			for (StubServer.Request request : requests.subList(seen, requests.size())) {
				System.out.println("  server: " + request);
			}
			seen = requests.size();
			// When nothing follows, the same screen is printed and saved again under the same step
			// number, showing its state after act().
			if (intent == null) {
				show(activity, step);
				System.out.println("(the start stays on " + reached + ")");
			}
		}
		// reached names the last screen that was built, not the last one tried.
		assertEquals("the start ends on the main screen", "MainActivity", reached);
	}

	/** 清单里的启动 Activity */
	private static Intent launcherIntent(Application app) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new AssertionError("the manifest has no launcher activity");
		}
		// Only the first match is used, and setting the class name makes the intent explicit so
		// getComponent() is not null.
		return main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
	}

	/** 替用户做屏幕等着的那一步 */
	private static void act(Activity activity) {
		String name = activity.getClass().getSimpleName();
		if ("WelcomePageActivity".equals(name)) {
			// Every view with this id is looked at, but only the one currently visible is clicked.
			for (View button : byId(activity, "before_start_btn")) {
				if (button.getVisibility() == View.VISIBLE) {
					System.out.println("  tap: the last guide page's button");
					button.performClick();
				}
			}
		} else if ("LoginXinerActivity".equals(name)) {
			for (View account : byId(activity, "login_account")) {
				((EditText) account).setText(USER);
			}
			for (View password : byId(activity, "login_PSword")) {
				((EditText) password).setText(PASSWORD);
			}
			System.out.println("  type: " + USER + " / " + PASSWORD + ", tap: login");
			for (View login : byId(activity, "login_button")) {
				login.performClick();
			}
		}
	}

	/** 等下一个被启动的 Activity（期间跑主线程、推进时钟），超时返回 null */
	private static Intent next(Application app, long millis) throws InterruptedException {
		// The deadline is wall-clock time. Each pass advances the main looper 100 ms, then sleeps
		// 50 ms so background threads can finish.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle(100);
			Intent started = shadowOf(app).getNextStartedActivity();
			// An intent with no component cannot be built as a screen, so it is printed and the
			// wait goes on.
			if (started != null && started.getComponent() != null) {
				return started;
			}
			if (started != null) {
				System.out.println("  started (not followed): " + started);
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String extras(Intent intent) {
		return intent.getExtras() == null ? "" : intent.getExtras().toString();
	}

	private static List<View> byId(Activity activity, String idName) {
		// getIdentifier returns 0 for an unknown name; nothing is then collected and the empty
		// list is reported.
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		List<View> views = new ArrayList<View>();
		if (id != 0) {
			collect(activity.getWindow().getDecorView(), id, views);
		}
		if (views.isEmpty()) {
			System.out.println("  (no view " + idName + ")");
		}
		return views;
	}

	private static void collect(View view, int id, List<View> views) {
		// Depth-first, including the root, so every match in the tree is found.
		if (view.getId() == id) {
			views.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), id, views);
			}
		}
	}

	/** 打印屏幕上看得见的文字，并存成 PNG */
	private static void show(Activity activity, int step) throws Exception {
		View decor = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		texts(decor, texts);
		System.out.println("  text: " + String.join(" | ", texts));
		// A decor that was never laid out is measured and laid out to the display size, because a
		// bitmap cannot be made with zero width or height.
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(SCREENS, step + "-" + activity.getClass().getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file);
	}

	private static void texts(View view, List<String> texts) {
		// A view that is not shown hides its whole subtree, so children are skipped too.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText();
			if (text != null && text.length() > 0) {
				// Newlines are replaced so each text stays on the single printed line.
				texts.add(text.toString().replace('\n', ' '));
			} else if (view instanceof EditText && textView.getHint() != null) {
				texts.add("[" + textView.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
	}
}
