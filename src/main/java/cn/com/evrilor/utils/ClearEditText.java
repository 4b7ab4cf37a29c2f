/*
 * Adds a clear icon in the right compound drawable slot of a text field. Every text or focus
 * change recomputes whether it shows, which needs both focus and text, and a touch released on the
 * icon empties the field.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.com.evrilor.R;

/**
 * 带清除按钮的输入框：有焦点且有文字时右侧显示清除图标，点击图标清空文字
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局里设置了drawableRight时用它，否则用默认图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.clear_edit_text_delete);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without this step the icon
		// would have zero size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	/** 有焦点且有文字时显示清除图标 */
	private void updateClearIcon() {
		// The TextView constructor can trigger onTextChanged before mClearDrawable is assigned, so
		// this guard is needed.
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = hasFocus() && getText() != null && getText().length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot is switched.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标上：右内边距以内、图标宽度范围内
			float x = event.getX();
			// Example: width 500, total right padding 60 and padding right 10 mean that touches
			// between x 440 and 490 hit the icon.
			boolean touchIcon = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
			if (touchIcon) {
				// Returning true consumes the event, so normal touch handling does not run after
				// clearing.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
