/*
 * Starts PushService against a local stub broker with user 501's credentials stored in the
 * user_data preferences. A message published on the user's topic must then appear as a
 * notification and as a toast broadcast. A second test checks that a reconnect request sent before
 * any connection leaves the service disconnected.
 */
package cn.com.evrilor.service;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubBroker;

/** Push: a message published through the broker reaches the notification bar and the screens. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Before
	public void setUp() {
		server();
		// The broker must be running before the service tries to connect.
		StubBroker.start();
		// The service reads its credentials from these preference keys; uid 501 matches the topic
		// and the rid in the message.
		app().getSharedPreferences("user_data", 0).edit().putString("accesstoken", "at-501")
				.putString("expires", "2000000000").putString("uid", "501").commit();
	}

	@Test
	public void aNoticeForTheUserIsNotifiedAndBroadcast() {
		PushService.actionStart(app());
		// actionStart only records a start request in Robolectric, so the test builds the service
		// from that intent itself.
		Intent start = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		// Publishing before the connection is up would lose the message.
		until(PushService::getIsConnected);

		StubBroker.publish("501_079603", "{\"mod\":\"3\",\"notify\":\"1\",\"uid\":\"3001\",\"rid\":\"501\",\"bid\":\"77\","
				+ "\"data\":{\"identy\":\"1\",\"title\":\"明天上午九点开家长会\",\"body\":{}}}");

		NotificationManager manager = (NotificationManager) app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The title is fixed while the text comes from the message's data.title.
		assertEquals("儿童邮局", shadowOf(notification).getContentTitle().toString());
		assertEquals("明天上午九点开家长会", shadowOf(notification).getContentText().toString());
		// Screens learn of the message through this broadcast action, searched among all
		// broadcasts sent.
		until(() -> {
			List<Intent> sent = shadowOf(app()).getBroadcastIntents();
			for (Intent intent : sent) {
				if ("cn.com.whtxiner.toast.messages".equals(intent.getAction())) {
					return true;
				}
			}
			return false;
		});
		assertTrue(PushService.getIsConnected());
	}

	@Test
	public void aReconnectRequestBeforeAnyConnectionLeavesTheServiceRunning() {
		// The service is created but never given a start command, so it has not connected when the
		// reconnect request arrives.
		Robolectric.buildService(PushService.class).create();
		app().sendBroadcast(new Intent("cn.com.wthxiner.parent.pushservice.reconnect"));
		// Runs the queued work so the broadcast is handled before the check.
		idle(0);
		assertFalse(PushService.getIsConnected());
	}
}
