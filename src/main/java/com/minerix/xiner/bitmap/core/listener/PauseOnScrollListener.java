/*
 * Pauses an ImageLoader while an AbsListView is dragged or flung, each case controlled by its own
 * flag, and resumes it when scrolling becomes idle. Only scroll-state changes are handled;
 * onScroll does nothing.
 */
package com.minerix.xiner.bitmap.core.listener;

import android.widget.AbsListView;

import com.minerix.xiner.bitmap.core.ImageLoader;

/**
 * 列表滚动时暂停加载图片，停止滚动后继续。
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final ImageLoader imageLoader;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	/**
	 * @param pauseOnScroll 手指拖动滚动时是否暂停
	 * @param pauseOnFling 惯性滑动时是否暂停
	 */
	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// resume is called on every idle state, whatever the two flags are.
				imageLoader.resume();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				if (pauseOnScroll) {
					imageLoader.pause();
				}
				break;
			case SCROLL_STATE_FLING:
				if (pauseOnFling) {
					imageLoader.pause();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
