/*
 * Binds views to fields annotated with ViewInject and routes their click, item-click and
 * item-long-click events to methods looked up by name. initInjectedView scans the declared fields,
 * assigns each view found by id, and calls setListener. The listeners call invoke only when an
 * event fires; invoke searches the class hierarchy for a method with the exact parameter types and
 * calls it. Missing methods are logged when the event fires, and exceptions thrown by the handler
 * reach the event's caller.
 */
package com.minerix.xiner.uibind;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 控件注入工具：按 {@link ViewInject} 把控件赋给字段，并把事件接到注入对象上同名的方法。
 * 处理方法在事件发生时才按名字查找；某个字段注入失败只记录日志，不影响其他字段。
 */
public class XinerActivity {

	private static final String TAG = "XinerActivity";

	/** 在 Activity 的界面中注入控件 */
	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 在 sourceView 中注入 injectedSource 的控件：只为能在 sourceView 中找到的 id 赋值，
	 * 找不到的字段保持原值（同一对象可先后对多个 View 注入）。
	 */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		// getDeclaredFields covers only the runtime class itself, so annotated fields declared in
		// a superclass are not injected.
		Field[] fields = injectedSource.getClass().getDeclaredFields();
		for (Field field : fields) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			try {
				View view = sourceView.findViewById(viewInject.id());
				if (view == null) {
					continue;
				}
				// A view whose type does not match the field makes set throw; that field is logged
				// and the loop goes on.
				field.setAccessible(true);
				field.set(injectedSource, view);
				setListener(injectedSource, view, viewInject);
			} catch (Exception e) {
				Log.e(TAG, "inject " + field.getName() + " failed",
						new XinerException(field.getName(), e));
			}
		}
	}

	/** 按注解接上列表项点击、列表项长按和点击事件 */
	private static void setListener(final Object handler, View view, ViewInject viewInject) {
		final String click = viewInject.click();
		final String itemClick = viewInject.itemClick();
		final String itemLongClick = viewInject.itemLongClick();
		// The item listeners cast the view to AdapterView. For any other view the cast throws, the
		// outer catch logs it, and the listeners after it in this method are not set.
		if (!TextUtils.isEmpty(itemClick)) {
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					invoke(handler, itemClick, ITEM_PARAMS, parent, v, position, id);
				}
			});
		}
		if (!TextUtils.isEmpty(itemLongClick)) {
			((AdapterView<?>) view)
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View v,
								int position, long id) {
							// A handler that returns Boolean false yields false; a void handler
							// yields null, which counts as true.
							Object result = invoke(handler, itemLongClick, ITEM_PARAMS, parent, v,
									position, id);
							// void 的处理方法视为已处理，找不到方法视为未处理
							return result instanceof Boolean ? (Boolean) result : result != NO_METHOD;
						}
					});
		}
		// 最后接点击：AdapterView 不支持 setOnClickListener，抛出的异常不影响上面的列表事件
		if (!TextUtils.isEmpty(click)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invoke(handler, click, new Class<?>[] { View.class }, v);
				}
			});
		}
	}

	/** invoke 找不到方法时的返回值 */
	private static final Object NO_METHOD = new Object();

	/**
	 * int.class and long.class must match exactly, so a handler declared with Integer or Long
	 * parameters is not found.
	 */
	private static final Class<?>[] ITEM_PARAMS = new Class<?>[] { AdapterView.class,
			View.class, int.class, long.class };

	/** 在 handler 上按名字和参数查找方法并调用；方法不存在时记录日志并返回 NO_METHOD */
	private static Object invoke(Object handler, String name, Class<?>[] types, Object... args) {
		Method method = null;
		// Using getDeclaredMethod at each level finds private and inherited handlers alike,
		// stopping at the first class that declares a match.
		for (Class<?> c = handler.getClass(); c != null && method == null; c = c.getSuperclass()) {
			try {
				method = c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				// 继续在父类中查找
			}
		}
		if (method == null) {
			Log.e(TAG, "no method " + name, new XinerException("no method " + name + " in "
					+ handler.getClass().getName()));
			return NO_METHOD;
		}
		try {
			// This lets private or package-private handlers be called.
			method.setAccessible(true);
			return method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			// The handler's own RuntimeException or Error is rethrown unwrapped, and checked
			// exceptions are wrapped in XinerException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new XinerException(cause);
		} catch (IllegalAccessException e) {
			throw new XinerException(e);
		}
	}
}
