/*
 * Checks that WXEntryActivity can be reached from outside the app. An explicit intent that names
 * it resolves through the package manager to an exported activity, and Robolectric can build and
 * fully set up that activity from the same intent.
 */
package cn.com.evrilor;

import static cn.com.evrilor.testing.Screens.app;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat returns to the app through the exported WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

	@Test
	public void weChatCanOpenTheCallbackScreen() {
		Intent callback = new Intent().setClassName(app().getPackageName(), WXEntryActivity.class.getName());
		ResolveInfo info = app().getPackageManager().resolveActivity(callback, 0);
		assertNotNull(info);
		assertTrue(info.activityInfo.exported);
		// setup() runs create, start and resume in turn, so an exception in any of these lifecycle
		// steps fails the test.
		assertNotNull(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get());
	}
}
