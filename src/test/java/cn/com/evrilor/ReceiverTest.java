/*
 * Checks the app's receiver for the minute tick. After starting the server, the test empties the
 * list of started services, sends ACTION_TIME_TICK and runs the main looper. It then expects the
 * report service to start first, with type "1" and time "180000", and the push service second.
 */
package cn.com.evrilor;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.evrilor.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On each minute tick the Receiver (registered by the application) restarts the services that are down. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	@Test
	public void theTimeTickRestartsReportingAndPush() {
		server();
		// 前面测试里没关掉的主界面计时器也会开推送服务：只看这次分钟广播开的
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		// Sent through the application context, so whichever receiver the application registered
		// gets it.
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(0);

		// The order is fixed: the report service is read first and the push service second.
		Intent report = shadowOf(app()).getNextStartedService();
		assertEquals(ReportService.class.getName(), report.getComponent().getClassName());
		assertEquals("1", report.getStringExtra("type"));
		// 180000 ms is a 3-minute interval, passed as a string like the type.
		assertEquals("180000", report.getStringExtra("time"));
		Intent push = shadowOf(app()).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
	}
}
