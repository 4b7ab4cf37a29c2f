/*
 * A lazily created single instance holds a context, text, duration and optional gravity, and
 * show() builds a new Toast from whatever was last stored. The settings persist across calls, so a
 * gravity set once applies to later toasts until it is changed.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 类说明：可设置显示位置的提示
 */
public class XinerToastUtils {

	private static XinerToastUtils instance;

	private Context context;
	private String content = "";
	private int duration = Toast.LENGTH_SHORT;
	/**
	 * -1 means no gravity was set, so show() leaves the toast at its default position.
	 */
	private int gravity = -1;

	private XinerToastUtils() {
	}

	/** 获取单例 */
	public static synchronized XinerToastUtils getInstance() {
		if (instance == null) {
			instance = new XinerToastUtils();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** 设置提示内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 设置时长：0 短，1 长 */
	public void setDuration(int duration) {
		// Any value other than Toast.LENGTH_LONG, including out-of-range numbers, becomes
		// LENGTH_SHORT.
		this.duration = duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	/** 设置显示位置（Gravity） */
	public void setInGravity(int gravity) {
		this.gravity = gravity;
	}

	/** 显示提示 */
	public void show() {
		// Without a context, nothing is shown and no error is raised.
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, content, duration);
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}
}
