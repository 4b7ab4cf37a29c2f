/*
 * A letter index bar shared between drawing and touch through the choose field. setTextView
 * supplies the letters, and onDraw gives each letter an equal slot of the height and highlights
 * the chosen one. dispatchTouchEvent maps the finger's y to a slot, stores it in choose and, on a
 * change, calls the listener and updates the dialog. The listener is optional, and so is the
 * dialog.
 */
package cn.com.selsabex.contact.familycontact.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 具体描述：联系人列表右侧的字母索引条。字母自上而下等分高度，手指按下或滑过某个字母时
 * 回调OnTouchingLetterChangedListener，并在中间的提示框中显示该字母；松手后提示框隐藏。
 */
public class SideBar extends View {

	/** 按下时索引条的背景色 */
	private static final int TOUCH_BACKGROUND = 0x40000000;

	/** 字母颜色 */
	private static final int LETTER_COLOR = 0xFF888888;

	/** 选中字母颜色 */
	private static final int CHOOSE_COLOR = 0xFFFF7F00;

	private String[] letters = new String[0];
	/**
	 * Index of the highlighted letter, or -1 while no finger is down. It is written only by
	 * dispatchTouchEvent and read by onDraw.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * 触摸的字母改变的回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * 设置提示框和索引字母
	 *
	 * @param textDialog 显示当前字母的提示框
	 * @param letters 自上而下的索引字母
	 */
	public void setTextView(TextView textDialog, String[] letters) {
		this.mTextDialog = textDialog;
		// A null array becomes empty, so onDraw and dispatchTouchEvent can rely on letters.length
		// without null checks.
		this.letters = letters != null ? letters : new String[0];
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		float singleHeight = (float) getHeight() / letters.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? CHOOSE_COLOR : LETTER_COLOR);
			paint.setFakeBoldText(i == choose);
			// Ascent is negative, so subtracting half of ascent plus descent lowers the baseline
			// until the glyph's middle sits on the slot center. For example, with slot height 40
			// and i = 2 the center is 100; with ascent -12 and descent 3 the baseline is 104.5.
			float y = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// With no letters, touches are still consumed but nothing else happens.
		if (letters.length == 0) {
			return true;
		}
		// 按高度等分，算出手指所在的字母
		int c = (int) (event.getY() / getHeight() * letters.length);
		// For example, with height 270 and 27 letters, y = 55 gives 5.5, which truncates to 5. The
		// clamp keeps drags above or below the view on the first or last letter.
		c = Math.max(0, Math.min(c, letters.length - 1));
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
		} else {
			setBackgroundColor(TOUCH_BACKGROUND);
			// Only a change of slot notifies, so a finger resting on or moving within one letter
			// fires the listener once.
			if (c != choose) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
		}
		// Returning true for every event keeps the whole gesture on this view.
		return true;
	}
}
