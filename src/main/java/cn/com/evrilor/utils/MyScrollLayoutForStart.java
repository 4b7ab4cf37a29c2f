package cn.com.evrilor.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 引导页、简介页用的左右滑动翻页布局，默认每隔一段时间自动翻到下一页（最后一页之后回到第一页），
 * setIsScroll(false)关闭自动翻页，只能手动滑动。
 */
public class MyScrollLayoutForStart extends MyScrollLayout {

	/** 自动翻页间隔（毫秒） */
	private static final int AUTO_SCROLL_INTERVAL = 4000;

	private boolean isScroll = true;

	public MyScrollLayoutForStart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置是否自动翻页 */
	public void setIsScroll(boolean isScroll) {
		this.isScroll = isScroll;
		removeCallbacks(autoScrollRunnable);
		if (isScroll && isAttachedToWindow()) {
			postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
		}
	}

	/** 自动翻到下一页 */
	private final Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (isScroll && getChildCount() > 1) {
				int next = getCurScreen() + 1;
				snapToScreen(next >= getChildCount() ? 0 : next);
			}
			if (isScroll) {
				postDelayed(this, AUTO_SCROLL_INTERVAL);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setIsScroll(isScroll);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoScrollRunnable);
		super.onDetachedFromWindow();
	}
}
