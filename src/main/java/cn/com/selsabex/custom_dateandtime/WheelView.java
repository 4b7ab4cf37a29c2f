/*
 * The wheel state is an index, currentItem, plus a pixel offset, scrollingOffset, of that item
 * from the center. Drags from the GestureDetector go straight to doScroll. Flings start the
 * Scroller, and animationHandler replays its positions into doScroll every 16 ms. When the offset
 * passes a whole item, doScroll moves currentItem through setCurrentItem, which notifies the
 * listeners. After a drag or fling, justify animates the leftover offset to zero.
 */
package cn.com.selsabex.custom_dateandtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 具体描述：滚轮选择控件，上下拖动或快速滑动切换当前项，松手后自动对齐到最近的一项；
 * 当前项改变时通知OnWheelChangedListener（旧值、新值都是项的下标）
 */
public class WheelView extends View {

	/** 对齐动画时长（毫秒） */
	private static final int SCROLLING_DURATION = 400;

	/** 小于此距离（像素）的偏移视为已对齐 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	/** 当前项文字颜色 */
	private static final int VALUE_TEXT_COLOR = 0xFFFF7F00;

	/** 其它项文字颜色 */
	private static final int ITEMS_TEXT_COLOR = 0xFF666666;

	/** 中间选中区域分隔线颜色 */
	private static final int LINE_COLOR = 0xFFDDDDDD;

	/** 默认字号（sp） */
	private static final int DEFAULT_TEXT_SIZE = 20;

	/** 每项上下留白（dp） */
	private static final int ITEM_SPACE = 8;

	/** 左右留白（dp） */
	private static final int HORIZONTAL_PADDING = 10;

	/** 滚动消息 */
	private static final int MESSAGE_SCROLL = 0;

	/** 对齐消息 */
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	private final TextPaint itemsPaint;
	private final TextPaint valuePaint;
	private final Paint linePaint;

	/** 当前项相对于居中位置的偏移，正值表示露出上一项 */
	private int scrollingOffset = 0;
	/**
	 * Set by any drag or fling and cleared when a snap completes. onDown uses it to stop a running
	 * animation.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * The last Scroller position already applied, so each handler tick applies only the change
	 * since the previous tick.
	 */
	private int lastScrollY;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
		setTextSize(DEFAULT_TEXT_SIZE);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	/** 设置数据适配器；当前项超出新数据范围时落到最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// For example, a day wheel at index 30 (the 31st) given a 28-item adapter moves to 27
		// without notifying listeners.
		if (adapter != null && adapter.getItemsCount() > 0 && currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/** 设置可见的项数 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** 设置是否循环滚动 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** 设置文字大小（sp） */
	public void setTextSize(int size) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		itemsPaint.setTextSize(px);
		valuePaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	/** 添加当前项改变的监听 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * 设置当前项；循环时下标按项数取模，不循环时越界的下标不处理
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The offset is reset here, so doScroll saves its own offset before calling this and
			// corrects it afterwards.
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	/** 获取每项的高度 */
	private int getItemHeight() {
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		// The item height is the text height plus 8 dp above and below. At density 3 with a 24 px
		// text height, that gives 24 + 48 = 72 px.
		return fm.descent - fm.ascent + 2 * dp(ITEM_SPACE);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 获取第index项的文字；循环时取模，不循环时越界返回null */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? Math.max(adapter.getMaximumLength(), 1) : 1;
		int width = (int) Math.ceil(maxLength * valuePaint.measureText("0")) + 2 * dp(HORIZONTAL_PADDING);
		width = Math.max(width, getSuggestedMinimumWidth());
		int height = getItemHeight() * visibleItems;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		int baseline = -(fm.ascent + fm.descent) / 2;
		// With 3 visible items, half is 2, so rows -2..2 are drawn: one more than fits on each
		// side, ready to slide in as the offset changes.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			int y = centerY + i * itemHeight + scrollingOffset;
			// The middle row uses the highlight paint only while it is within half an item of the
			// center.
			boolean isValue = i == 0 && Math.abs(scrollingOffset) < itemHeight / 2;
			canvas.drawText(text, centerX, y + baseline, isValue ? valuePaint : itemsPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// On ACTION_UP the detector reports handled only for a fling, so a plain release or cancel
		// snaps here. A fling snaps later, when its animation ends.
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			isScrollingPerformed = true;
			// distanceY is the previous y minus the current y, so negating it makes a downward
			// drag a positive offset that reveals the previous item.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			// Turns the wheel state into one absolute pixel position, for example item 5 with
			// height 60 and offset 20 gives 280.
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			int maxY = isCyclic ? Integer.MAX_VALUE / 2 : (adapter.getItemsCount() - 1) * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			isScrollingPerformed = true;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	/** 按像素滚动，偏移满一项时切换当前项 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Example with height 60, item 5, offset 0 and delta 130: the offset becomes 130, moved is
		// 2 and pos is 3, and the offset ends at 130 - 120 = 10. Division truncates toward zero,
		// so a delta of -130 gives moved -2 and pos 7.
		int moved = scrollingOffset / itemHeight;
		int pos = currentItem - moved;
		if (isCyclic) {
			pos %= count;
			if (pos < 0) {
				pos += count;
			}
		} else {
			pos = Math.max(0, Math.min(pos, count - 1));
			// At an end, pos is clamped and moved is recomputed, so only the items actually passed
			// are taken off the offset.
			moved = currentItem - pos;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - moved * itemHeight;
		if (!isCyclic) {
			// 到头后最多再拉出一项的距离
			scrollingOffset = Math.max(-itemHeight, Math.min(scrollingOffset, itemHeight));
		}
		invalidate();
	}

	/** 把偏移动画归零，偏移过半项时滚到相邻项 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		// A positive offset shows the previous item, so snapping toward it needs a previous item
		// or a cyclic wheel; the same holds for the next item.
		boolean canMove = offset > 0 ? (isCyclic || currentItem > 0)
				: (isCyclic || currentItem < adapter.getItemsCount() - 1);
		if (canMove && Math.abs(offset) > itemHeight / 2) {
			// For example, with height 60 and offset 40 the target becomes -20. The animation adds
			// 20 to reach 60, and doScroll steps to the previous item with offset 0.
			offset = offset > 0 ? offset - itemHeight : offset + itemHeight;
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			lastScrollY = 0;
			// The Scroller runs from 0 to offset, and the handler applies the negated progress, so
			// the total applied is -offset.
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			// 剩下不到一个像素，直接滚完
			if (offset != 0) {
				doScroll(-offset);
			}
			scrollingOffset = 0;
			isScrollingPerformed = false;
			invalidate();
		}
	}

	private void setNextMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/** 驱动快速滑动和对齐动画 */
	private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				// The same message type is re-sent, so the final tick knows whether a fling or a
				// snap has ended.
				animationHandler.sendEmptyMessageDelayed(msg.what, 16);
			} else if (msg.what == MESSAGE_SCROLL) {
				// A finished fling is followed by a snap to the nearest item.
				justify();
			} else {
				scrollingOffset = 0;
				isScrollingPerformed = false;
				invalidate();
			}
		}
	};
}
