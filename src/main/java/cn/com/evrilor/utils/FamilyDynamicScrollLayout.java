/*
 * Wraps MyScrollLayout with an isScroll switch. While the switch is false, both touch hooks return
 * false, so swipes never change page and the events go back to the parent. Once it is true,
 * MyScrollLayout handles touches as usual.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 发布家庭动态时预览图片的左右滑动翻页布局，默认不能滑动，setIsScroll(true)后才能左右滑动
 */
public class FamilyDynamicScrollLayout extends MyScrollLayout {

	private boolean isScroll = false;

	public FamilyDynamicScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置是否可以左右滑动 */
	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so the parent's intercept logic does not run at all while
		// scrolling is off.
		return isScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isScroll ? super.onTouchEvent(event) : false;
	}
}
