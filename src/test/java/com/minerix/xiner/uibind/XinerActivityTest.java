/*
 * Robolectric tests of XinerActivity.initInjectedView with two kinds of target built over the same
 * code-made layout: an Activity that injects itself in onCreate, and a plain Holder injected
 * against a root View passed in. Each handler writes to a field, the events list or the clicks
 * counter. That lets the assertions check which view each field received, which named method ran
 * and in what order. The second test also injects one object twice to see what a later pass keeps.
 */
package com.minerix.xiner.uibind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 控件注入：字段按 id 赋值，事件在发生时按名字调用处理方法，单个字段失败不影响其他字段。 */
@RunWith(RobolectricTestRunner.class)
public class XinerActivityTest {

	/** 在代码中建界面并注入自身的 Activity */
	public static class BoundActivity extends Activity {
		/**
		 * Clicking it should call onSend, which records whether the View it receives is this same
		 * field.
		 */
		@ViewInject(id = android.R.id.button1, click = "onSend")
		private Button sendButton;
		/**
		 * No onList method exists in this class. The test only checks onItem and onItemLong, so
		 * injection has to carry on past the click entry.
		 */
		@ViewInject(id = android.R.id.list, click = "onList", itemClick = "onItem",
				itemLongClick = "onItemLong")
		private ListView listView;
		/**
		 * This field is static because the test reads it as BoundActivity.title, so injection has
		 * to set static fields too. Its click name matches no method.
		 */
		@ViewInject(id = android.R.id.text1, click = "noSuchMethod")
		private static TextView title;
		/**
		 * Handler calls in the order they happen; the first test asserts entries 0, 1 and 2 by
		 * index.
		 */
		final List<String> events = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The content view is set before injecting so that findViewById can find the ids the
			// fields ask for; injecting first would leave nothing to match.
			setContentView(layout(this, android.R.id.button1, android.R.id.list, android.R.id.text1));
			XinerActivity.initInjectedView(this);
		}

		public void onSend(View v) {
			// Gives "send:true" only when the clicked View is the injected field itself, so the
			// field and the listener point at the same Button.
			events.add("send:" + (v == sendButton));
		}

		/**
		 * Records only the position, so the test can check which index was passed through.
		 */
		public void onItem(AdapterView<?> parent, View view, int position, long id) {
			events.add("item:" + position);
		}

		public void onItemLong(AdapterView<?> parent, View view, int position, long id) {
			events.add("long:" + position);
		}
	}

	/** 普通对象注入到一个单独的 View 上 */
	public static class Holder {
		/**
		 * Same id and handler as in BoundActivity, but looked up inside whichever root View
		 * initInjectedView receives.
		 */
		@ViewInject(id = android.R.id.button1, click = "onSend")
		Button sendButton;
		/**
		 * The first layout has no view with this id; the second injection supplies one.
		 */
		@ViewInject(id = android.R.id.text2)
		TextView other;
		int clicks;

		public void onSend(View v) {
			clicks++;
		}
	}

	/**
	 * Builds a LinearLayout holding a Button, a ListView and a TextView, in that order, each given
	 * the id passed for it; both tests use it.
	 */
	static LinearLayout layout(Context context, int buttonId, int listId, int textId) {
		LinearLayout root = new LinearLayout(context);
		Button button = new Button(context);
		button.setId(buttonId);
		root.addView(button);
		ListView list = new ListView(context);
		list.setId(listId);
		root.addView(list);
		TextView text = new TextView(context);
		text.setId(textId);
		root.addView(text);
		return root;
	}

	@Test
	public void activityFieldsAreBoundAndHandlersCalledByName() {
		// setup() drives the lifecycle through onCreate, so injection is done by the time get()
		// returns.
		BoundActivity activity = Robolectric.buildActivity(BoundActivity.class).setup().get();
		assertSame(activity.findViewById(android.R.id.button1), activity.sendButton);
		assertSame(activity.findViewById(android.R.id.text1), BoundActivity.title);

		activity.sendButton.performClick();
		assertEquals("send:true", activity.events.get(0));

		// click= on a ListView cannot be wired, but the item handlers still are
		ListView list = activity.listView;
		assertNotNull(list);
		// The listeners are called directly with position 2 and id 2. The view argument can be
		// null because onItem ignores it.
		list.getOnItemClickListener().onItemClick(list, null, 2, 2);
		boolean consumed = list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		assertEquals("item:2", activity.events.get(1));
		assertEquals("long:3", activity.events.get(2));
		// The long-click listener must return true, which marks the event as consumed.
		assertTrue(consumed);

		// a handler name with no method is only logged
		BoundActivity.title.performClick();
		// Still three entries, so the click on title added nothing.
		assertEquals(3, activity.events.size());
	}

	/**
	 * Injects one Holder into two roots. The second root has no button1, yet sendButton must keep
	 * its first value and its working handler.
	 */
	@Test
	public void laterInjectionKeepsFieldsItsViewLacks() {
		Context context = RuntimeEnvironment.getApplication();
		Holder holder = new Holder();
		LinearLayout first = layout(context, android.R.id.button1, android.R.id.list, android.R.id.text1);
		XinerActivity.initInjectedView(holder, first);
		Button bound = holder.sendButton;
		assertSame(first.findViewById(android.R.id.button1), bound);

		TextView otherView = new TextView(context);
		otherView.setId(android.R.id.text2);
		LinearLayout second = new LinearLayout(context);
		second.addView(otherView);
		// second contains only text2, so only the other field should change.
		XinerActivity.initInjectedView(holder, second);
		// The same instance is still there and has not been reset to null.
		assertSame(bound, holder.sendButton);
		assertSame(otherView, holder.other);

		bound.performClick();
		bound.performClick();
		// Two clicks give 2, so the listener set by the first injection still works after the
		// second pass.
		assertEquals(2, holder.clicks);
		// other has no click name, so no listener should be attached to it.
		assertFalse(otherView.hasOnClickListeners());
	}
}
