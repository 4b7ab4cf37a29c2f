package cn.com.evrilor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.evrilor.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B3: on each minute tick the Receiver (registered by the application) restarts the services that are down. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	@Test
	public void theTimeTickRestartsReportingAndPush() {
		RootScreens.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		RootScreens.idle(0);

		Intent report = shadowOf(RootScreens.app()).getNextStartedService();
		assertEquals(ReportService.class.getName(), report.getComponent().getClassName());
		assertEquals("1", report.getStringExtra("type"));
		assertEquals("180000", report.getStringExtra("time"));
		Intent push = shadowOf(RootScreens.app()).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
	}
}
