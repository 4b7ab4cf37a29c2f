/*
 * Keeps the application context in a static field during onCreate and registers a receiver for the
 * system's minute tick; getContext returns null until onCreate has run.
 */
package cn.com.evrilor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用程序类，保存全局上下文，注册时间广播接收者（TIME_TICK只能在运行时注册）
 */
public class UILApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		registerReceiver(new Receiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	/**
	 * 获取全局上下文
	 */
	public static Context getContext() {
		return context;
	}
}
