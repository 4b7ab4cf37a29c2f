/*
 * Exercises PullToRefreshView, EBounceView and PullDownLoadedView with touch drags built from
 * MotionEvents on a 480×800 layout. Each listener adds a tag to calls, so each assertion checks
 * both how many refreshes ran and in what order. The tests cover these cases: a short pull does
 * nothing, and a long pull refreshes once until the matching complete call. Removing the header or
 * footer stops the pull, and PullDownLoadedView loads only while the list reports being at its top
 * and loads are still allowed.
 */
package cn.com.selsabex.pull_to_refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.evrilor.baseui.EBounceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull down / pull up callbacks of PullToRefreshView, and PullDownLoadedView's load of older rows. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * setup() drives the activity through create, start and resume, so it can serve as the context
	 * and hold content views.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Rebuilt in setUp before each test, with one ListView of three rows and listeners that log
	 * "header" and "footer".
	 */
	private PullToRefreshView refreshView;

	@Before
	public void setUp() {
		refreshView = new PullToRefreshView(activity, null);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		refreshView.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		refreshView.setOnHeaderRefreshListener(view -> calls.add("header"));
		refreshView.setOnFooterRefreshListener(view -> calls.add("footer"));
		// The view needs a layout before the first drag so that it and its child have a size.
		layout(refreshView);
	}

	/**
	 * Measures and lays out at an exact 480×800, so the same drag distance means the same pull in
	 * every test.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Drags a finger by dy pixels in steps and lifts it. */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten equal moves 20 ms apart from y=400. The view is laid out again after each move
			// so any position change is applied before the next event.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200, 400 + dy * i / 10f, 0));
			layout(view);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 400 + dy, 0));
		layout(view);
	}

	@Test
	public void pullingDownPastTheHeaderRefreshesOnce() {
		// A 40-pixel pull stays short of the refresh threshold, while 400 pixels goes past it.
		drag(refreshView, 40);
		assertEquals("a short pull springs back", 0, calls.size());

		drag(refreshView, 400);
		assertEquals("[header]", calls.toString());
		// A pull during a refresh is ignored until onHeaderRefreshComplete.
		drag(refreshView, 400);
		assertEquals("no second refresh while refreshing", "[header]", calls.toString());

		refreshView.onHeaderRefreshComplete();
		drag(refreshView, 400);
		assertEquals("[header, header]", calls.toString());
	}

	@Test
	public void pullingUpLoadsMoreUntilTheFooterIsRemoved() {
		// A negative dy pulls up and calls the footer listener.
		drag(refreshView, -400);
		assertEquals("[footer]", calls.toString());
		refreshView.onFooterRefreshComplete();

		refreshView.removeFooterView();
		drag(refreshView, -400);
		assertEquals("[footer]", calls.toString());

		refreshView.showFooterView();
		drag(refreshView, -400);
		assertEquals("[footer, footer]", calls.toString());
	}

	@Test
	public void setDownRefreshesWithoutAGestureAndRemoveHeaderStopsPulls() {
		// setDown calls the header listener directly, with no gesture.
		refreshView.setDown();
		assertEquals("[header]", calls.toString());
		refreshView.onHeaderRefreshComplete();

		refreshView.removeHeaderView();
		drag(refreshView, 400);
		assertEquals("[header]", calls.toString());
	}

	@Test
	public void bounceListRefreshesWhenPulledPastItsHeader() {
		EBounceView bounce = new EBounceView(activity);
		bounce.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		bounce.setOnRefreshListener(() -> calls.add("bounce"));
		layout(bounce);

		drag(bounce, 400);
		assertEquals("[bounce]", calls.toString());
		// After the pull the header label shows the refreshing text.
		assertEquals("正在刷新...", bounce.mHeaderContent.getText().toString());
	}

	@Test
	public void loadedViewLoadsOlderRowsAtTheTopOnlyWhileAllowed() {
		PullDownLoadedView loadedView = new PullDownLoadedView(activity, null);
		ListView list = new ListView(activity);
		loadedView.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// setIsCloseTopAllowRefersh(false) leaves loading allowed. Setting it to true further down
		// stops any later load.
		loadedView.setTopViewInitialize(true);
		loadedView.setIsCloseTopAllowRefersh(false);
		loadedView.setOnRefreshAdapterDataListener(() -> calls.add("refresh"));
		boolean[] top = { false };
		// The listener's answer decides whether a pull counts as being at the top. An array holds
		// the flag so the test can change it after the lambda is made.
		loadedView.setOnListViewTopListener(() -> top[0]);
		activity.setContentView(loadedView);
		// Runs pending main-thread work so the view is attached and laid out before the drags.
		shadowOf(Looper.getMainLooper()).idle();

		drag(loadedView, 200);
		assertEquals("not at the top yet", 0, calls.size());

		top[0] = true;
		drag(loadedView, 200);
		assertEquals("[refresh]", calls.toString());
		// A second start while the first load is still running does not call the listener again.
		loadedView.startTopScroll();
		assertEquals("one load at a time", "[refresh]", calls.toString());

		// After one second of main-looper time, startTopScroll loads again, so the earlier load
		// has ended by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		loadedView.startTopScroll();
		assertEquals("[refresh, refresh]", calls.toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		loadedView.setIsCloseTopAllowRefersh(true);
		loadedView.startTopScroll();
		assertEquals("no older rows", "[refresh, refresh]", calls.toString());
	}
}
