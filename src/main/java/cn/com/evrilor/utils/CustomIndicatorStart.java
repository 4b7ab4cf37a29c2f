/*
 * Reuses CustomIndicator without changes; the only difference is that its constructor takes a
 * MyScrollLayoutForStart.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 引导页翻页布局下方的页码圆点
 */
public class CustomIndicatorStart extends CustomIndicator {

	public CustomIndicatorStart(Context context, int count, MyScrollLayoutForStart scrollLayout,
			LinearLayout indicatorLayout) {
		super(context, count, scrollLayout, indicatorLayout);
	}
}
