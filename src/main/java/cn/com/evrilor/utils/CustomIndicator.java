/*
 * Builds one dot ImageView per page inside the given LinearLayout and hooks a page listener onto
 * the MyScrollLayout. The current page's dot is drawn opaque and the others at the chosen alpha.
 * The constructor only stores its arguments; initIndicator does the work and forwards each page
 * change to an optional OnScrollPageListener.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.in.OnScrollPageListener;

/**
 * 翻页布局下方的页码圆点：每页一个圆点，当前页的圆点不透明，其它圆点半透明，翻页时跟着变化
 */
public class CustomIndicator {

	/** 圆点之间的间距（dp） */
	private static final int DOT_MARGIN = 4;

	private Context context;
	private int count;
	private MyScrollLayout scrollLayout;
	private LinearLayout indicatorLayout;

	/**
	 * @param context 上下文
	 * @param count 页数
	 * @param scrollLayout 翻页布局
	 * @param indicatorLayout 放圆点的布局
	 */
	public CustomIndicator(Context context, int count, MyScrollLayout scrollLayout, LinearLayout indicatorLayout) {
		this.context = context;
		this.count = count;
		this.scrollLayout = scrollLayout;
		this.indicatorLayout = indicatorLayout;
	}

	/**
	 * 生成圆点并监听翻页
	 *
	 * @param alpha 非当前页圆点的透明度（0～255）
	 * @param resId 圆点图片
	 * @param listener 翻页回调，可为空
	 */
	public void initIndicator(final int alpha, int resId, final OnScrollPageListener listener) {
		// Clearing first means a repeated call does not add a second row of dots.
		indicatorLayout.removeAllViews();
		final ImageView[] dots = new ImageView[count];
		// Converts dp to px with rounding: 4 dp at density 2.0 gives (int) 8.5 = 8 px on each
		// side.
		int margin = (int) (DOT_MARGIN * context.getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			dots[i] = new ImageView(context);
			dots[i].setImageResource(resId);
			// Page 0 starts as the current page.
			dots[i].setImageAlpha(i == 0 ? 255 : alpha);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			indicatorLayout.addView(dots[i], params);
		}
		scrollLayout.setPageListener(new MyScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageAlpha(i == page ? 255 : alpha);
				}
				if (listener != null) {
					listener.currentPage(page);
				}
			}
		});
	}
}
