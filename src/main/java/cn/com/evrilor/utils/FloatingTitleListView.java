/*
 * Draws a floating date header over the rows of a ListView. setWhichTitle must be called first to
 * inflate the header; until then showTitle and moveTitle do nothing. showTitle sets the text and
 * resets the offset, and moveTitle shifts the header up as the first visible row's bottom edge
 * slides under it. The header is never added as a child: onLayout sizes it to the list width, and
 * dispatchDraw paints it after the rows, shifted by the offset.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrilor.R;

/**
 * 顶部浮着日期标题的ListView：标题显示第一个可见行的日期，下一组的行滚上来时把标题顶出去
 */
public class FloatingTitleListView extends ListView {

	private View titleView;
	private TextView titleText;
	private boolean titleVisible = false;
	/** 标题向上推出的距离（负值） */
	private int titleOffset = 0;

	public FloatingTitleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置标题样式："diary"为成长日记的标题，其它（如"fusion"）为宝宝动态的标题
	 */
	public void setWhichTitle(String which) {
		// Only the exact string "diary" picks the diary layout; null or any other value gets the
		// default header.
		int layout = "diary".equals(which) ? R.layout.floating_title_diary : R.layout.floating_title;
		titleView = LayoutInflater.from(getContext()).inflate(layout, this, false);
		titleText = (TextView) titleView.findViewById(R.id.floating_title_text);
		if (Constant.CHINESESIMPLIFIED != null) {
			titleText.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		// Asks for a layout pass so onLayout measures the new header before it is drawn.
		requestLayout();
	}

	/** 成长日记：标题显示该日期，停在顶部 */
	public void updateTitle(String title) {
		showTitle(title);
	}

	/** 宝宝动态：标题显示该日期，停在顶部 */
	public void updateTitleAllBaby(String title) {
		showTitle(title);
	}

	private void showTitle(String title) {
		if (titleView == null) {
			return;
		}
		titleText.setText(title);
		titleVisible = true;
		titleOffset = 0;
		// Measures right away so that moveTitle has a real header height before the next layout
		// pass.
		layoutTitle();
		invalidate();
	}

	/** 下一组的第一行顶到标题时，标题随第一个可见行的底边上移 */
	public void moveTitle() {
		if (titleView == null || getChildCount() == 0) {
			return;
		}
		int titleHeight = titleView.getMeasuredHeight();
		int bottom = getChildAt(0).getBottom();
		// Example: with a 40 px header and the first row's bottom at 25, the offset is -15 and the
		// header is pushed 15 px up. At 40 or more, the offset goes back to 0.
		titleOffset = bottom < titleHeight ? bottom - titleHeight : 0;
		invalidate();
	}

	private void layoutTitle() {
		int width = getWidth();
		titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		titleView.layout(0, 0, width, titleView.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-measures the header after every layout so it follows changes to the list width.
		if (titleView != null) {
			layoutTitle();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (titleVisible && titleView != null) {
			canvas.save();
			canvas.translate(0, titleOffset);
			// drawChild only paints the header. Because the header is not in the view hierarchy,
			// it never receives touch events.
			drawChild(canvas, titleView, getDrawingTime());
			canvas.restore();
		}
	}
}
