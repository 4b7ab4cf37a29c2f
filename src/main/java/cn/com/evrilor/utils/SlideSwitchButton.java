package cn.com.evrilor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.com.evrilor.R;

/**
 * 滑动开关：点击切换开关，或向右滑打开、向左滑关闭；状态改变时回调OnCheckedChangeListener
 */
public class SlideSwitchButton extends View {

	/** 宽（dp） */
	private static final int WIDTH = 52;

	/** 高（dp） */
	private static final int HEIGHT = 30;

	/** 关闭时底色 */
	private static final int OFF_COLOR = 0xFFCCCCCC;

	/** 滑块颜色 */
	private static final int THUMB_COLOR = 0xFFFFFFFF;

	private boolean isChecked;
	private float downX;
	private final int touchSlop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private OnCheckedChangeListener onCheckedChangeListener;

	/**
	 * 开关状态改变的回调
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(boolean isChecked);
	}

	/**
	 * @param context 上下文
	 * @param defaultChecked 初始是否打开
	 */
	public SlideSwitchButton(Context context, boolean defaultChecked) {
		super(context);
		this.isChecked = defaultChecked;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (WIDTH * density + 0.5f), widthMeasureSpec),
				resolveSize((int) (HEIGHT * density + 0.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = getHeight();
		float radius = height / 2;
		paint.setColor(isChecked ? getResources().getColor(R.color.orange_backgroup_ff) : OFF_COLOR);
		rect.set(0, 0, getWidth(), height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(THUMB_COLOR);
		float cx = isChecked ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// 滑动按方向开关，点击则切换
			boolean checked = Math.abs(dx) > touchSlop ? dx > 0 : !isChecked;
			if (checked != isChecked) {
				isChecked = checked;
				invalidate();
				if (onCheckedChangeListener != null) {
					onCheckedChangeListener.onCheckedChanged(isChecked);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
