/*
 * Shows a drawable through two matrices: baseMatrix fits the image centered in the view, and
 * suppMatrix holds the user's zoom and pan on top of it. Pinches, double taps and drags change
 * suppMatrix. Each change goes through applyMatrix, which combines both matrices, shifts the
 * result so the image stays centered or leaves no empty margin, and sets it as the image matrix. A
 * new image or size change calls updateBaseMatrix, which refits the image and drops the user's
 * zoom.
 */
package com.minerix.xiner.imageview.multipoint;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：双指缩放、双击放大/还原、放大后拖动；单击和长按仍交给
 * OnClickListener / OnLongClickListener。图片居中适配控件显示。
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	/** 图片居中适配控件的矩阵 */
	private Matrix baseMatrix;
	/** 用户缩放、拖动的矩阵 */
	private Matrix suppMatrix;
	/**
	 * These are reused on every update; after applyMatrix, displayRect holds the image's on-screen
	 * bounds, which onScroll reads for its edge test.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// Growth stops at MAX_SCALE and shrinking stops at MIN_SCALE, but the
						// target is clamped to [0.5, 3], so one step that starts above 1 may go
						// below 1. At scale 2.8 with factor 1.2 the product 3.36 is clamped to 3,
						// and the applied factor becomes 3 / 2.8 ≈ 1.07.
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
							factor = Math.max(MIN_SCALE / 2, Math.min(MAX_SCALE, scale * factor))
									/ scale;
							suppMatrix.postScale(factor, factor, detector.getFocusX(),
									detector.getFocusY());
							applyMatrix();
						}
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// When zoomed in, the parent is told not to intercept from the first
						// touch, so a pager cannot take the drag before onScroll runs.
						requestParentDisallowIntercept(getScale() > MIN_SCALE);
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// At fit scale or during a pinch, the drag is left to the parent.
						if (scaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
							requestParentDisallowIntercept(false);
							return false;
						}
						// Scroll distances are the previous position minus the current one, so
						// negating them moves the image with the finger.
						suppMatrix.postTranslate(-dx, -dy);
						applyMatrix();
						// 横向拖到图片边缘时交还给父控件（如 ViewPager 翻页）
						boolean atEdge = (dx < 0 && displayRect.left >= -1)
								|| (dx > 0 && displayRect.right <= getWidth() + 1);
						// displayRect has already been corrected by applyMatrix; with a 1-pixel
						// tolerance this checks whether the image edge touches the view edge in
						// the drag direction, and only then may the parent intercept.
						requestParentDisallowIntercept(!atEdge);
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return performClick();
					}

					@Override
					public void onLongPress(MotionEvent e) {
						performLongClick();
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Below 2 a double tap zooms to 2, otherwise it returns to 1; e.g. 1.5
						// goes to 2 and 3 goes to 1.
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						zoomTo(target, e.getX(), e.getY());
						return true;
					}
				});
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a drawable the view behaves as a plain ImageView.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// Both detectors see every event; returning true keeps the gesture coming here, so clicks
		// happen only through performClick and performLongClick in the tap callbacks.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A pinch that ended below fit scale animates back to 1 around the view center.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& getScale() < MIN_SCALE) {
			zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
		}
		return true;
	}

	/** 当前缩放比例（相对于居中适配） */
	private float getScale() {
		// suppMatrix only ever gets uniform scales, so the X scale entry is the zoom, and
		// translations do not change it.
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/** 图片或控件尺寸变化时，重新居中适配并清除缩放 */
	private void updateBaseMatrix() {
		if (baseMatrix == null) {
			// 父类构造中设置图片时本类尚未初始化
			return;
		}
		Drawable drawable = getDrawable();
		baseMatrix.reset();
		// Resetting suppMatrix drops any user zoom and pan whenever the image or the view size
		// changes.
		suppMatrix.reset();
		// With no image, a zero view size or an intrinsic size of 0 or -1, baseMatrix stays the
		// identity.
		if (drawable != null && getWidth() > 0 && getHeight() > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(
					new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 限制拖动范围（图片小于控件时居中）后设置显示矩阵 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		if (drawable != null) {
			displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(displayRect);
			float dx = boundShift(displayRect.left, displayRect.right, getWidth());
			float dy = boundShift(displayRect.top, displayRect.bottom, getHeight());
			// The correction goes into suppMatrix as well as drawMatrix, so the next gesture
			// starts from the corrected position instead of snapping back; displayRect is shifted
			// to stay in step.
			if (dx != 0 || dy != 0) {
				suppMatrix.postTranslate(dx, dy);
				drawMatrix.postTranslate(dx, dy);
				displayRect.offset(dx, dy);
			}
		}
		setImageMatrix(drawMatrix);
	}

	/** 一个方向上需要的平移：内容小于控件时居中，否则不留空白 */
	private static float boundShift(float start, float end, int viewSize) {
		float length = end - start;
		// With a 100-pixel view: content from 10 to 70 (60 long) shifts by 20 - 10 = 10 to be
		// centered; content from 20 to 220 shifts by -20 to close the left gap; content from -150
		// to 50 shifts by 50 to close the right gap.
		if (length <= viewSize) {
			return (viewSize - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	/** 以 (focusX, focusY) 为中心动画缩放到 targetScale */
	private void zoomTo(final float targetScale, final float focusX, final float focusY) {
		final float startScale = getScale();
		final long startTime = AnimationUtils.currentAnimationTimeMillis();
		final Interpolator interpolator = new AccelerateDecelerateInterpolator();
		SDK16.postOnAnimation(this, new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f,
						(AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) ZOOM_DURATION);
				// Each frame computes the absolute scale for this point on the curve and applies
				// only its ratio to the current scale, so the translations applyMatrix adds
				// between frames do not skew the result, and at t = 1 the scale reaches
				// targetScale.
				float scale = startScale + (targetScale - startScale)
						* interpolator.getInterpolation(t);
				float factor = scale / getScale();
				suppMatrix.postScale(factor, factor, focusX, focusY);
				applyMatrix();
				// The runnable reposts itself until 200 ms have passed.
				if (t < 1f) {
					SDK16.postOnAnimation(PhotoView.this, this);
				}
			}
		});
	}

	private void requestParentDisallowIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
