/*
 * Keeps one process-wide list of activities, with the top at the end, and finishes them on
 * request. Every method synchronizes on the single instance, and windowIsExists runs reentrantly
 * inside popAllActivityCurrentLast.
 */
package com.minerix.xiner.window.stack;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗口栈：记录压入的 Activity，可按实例或类弹出（弹出即关闭窗口）。
 */
public class WindowStackManager {

	private static WindowStackManager instance;

	/** 栈底在前，栈顶在后 */
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private WindowStackManager() {
	}

	/** 获取窗口栈（进程内唯一） */
	public static synchronized WindowStackManager create(Context context) {
		// The context is not used; every call returns the same instance.
		if (instance == null) {
			instance = new WindowStackManager();
		}
		return instance;
	}

	/** 栈中是否有该类的窗口 */
	public synchronized boolean windowIsExists(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/** 压入窗口 */
	public synchronized void pushActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// 栈中属于其他 Application 的窗口已不存在（新的进程），先清掉
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			// Activities whose Application instance differs from the new one's are removed without
			// being finished.
			if (activityStack.get(i).getApplication() != activity.getApplication()) {
				activityStack.remove(i);
			}
		}
		// An activity pushed twice appears twice; removeActivity and popActivity(Activity) take
		// out only the first occurrence.
		activityStack.add(activity);
	}

	/** 从栈中移除窗口，不关闭它 */
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 从栈中移除并关闭窗口 */
	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// finish is called even when the activity was not in the stack.
			activity.finish();
		}
	}

	/** 关闭栈中该类的所有窗口 */
	public synchronized void popActivity(Class<?> cls) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity.getClass().equals(cls)) {
				activityStack.remove(i);
				activity.finish();
			}
		}
	}

	/** 关闭栈顶到该类窗口之间的所有窗口，该类窗口保留；栈中没有该类窗口时不关闭任何窗口 */
	public synchronized void popAllActivityCurrentLast(Class<?> cls) {
		if (!windowIsExists(cls)) {
			return;
		}
		// The walk stops at the topmost instance of cls. For A, B, C, D with cls B, D and C are
		// finished and A, B remain; a lower B is never reached.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity.getClass().equals(cls)) {
				break;
			}
			activityStack.remove(i);
			activity.finish();
		}
	}

	/** 关闭栈中所有窗口 */
	public synchronized void popAllActivity() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			// Removing from the top down finishes the newest window first and leaves the list
			// empty.
			activityStack.remove(i).finish();
		}
	}
}
