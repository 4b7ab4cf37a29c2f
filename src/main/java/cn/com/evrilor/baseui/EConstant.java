/*
 * Holds a shared data-changed key and a helper that removes a view's fading edge and sets its
 * over-scroll mode to 2 by reflection, printing any failure.
 */
package cn.com.evrilor.baseui;

import android.view.View;

import java.lang.reflect.Method;

public class EConstant {
	public final static String F_KEY_DATA_CHANGED = "datachanged";
	
	/**
	 * 使用本函数去除底部滑动指示器
	 * @param target -- 要去除底部指示器的控件
	 */
	public static void adapterLowVersion(View target) {
		target.setFadingEdgeLength(0);
		try {
			Method mMethod = View.class.getDeclaredMethod("setOverScrollMode",
					new Class[] { int.class });
			mMethod.invoke(target, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
