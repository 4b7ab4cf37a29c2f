package cn.com.evrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * A host setting, like a device's (not a stand-in for app code): Robolectric runs the app under this class instead
 * of UILApplication (Test + the manifest's application name), which fills in what a device has and Robolectric
 * leaves empty: the task list (ActivityManager.getRunningTasks gives the app's own task, topped by the activity being
 * created or shown: DataPostActivity and PushService read it), the mobile network's names ("MOBILE", "LTE", read by
 * DataReportedModel) and mounted external storage (else the app sees no SD card).
 */
public class TestUILApplication extends UILApplication implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onCreate() {
		super.onCreate();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
		shadowOf(getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
		registerActivityLifecycleCallbacks(this);
	}

	/** 把正在建立或回到前台的 Activity 记为任务栈顶 */
	private void onTop(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		task.baseActivity = activity.getComponentName();
		shadowOf(getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	@Override
	public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
		onTop(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		onTop(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
