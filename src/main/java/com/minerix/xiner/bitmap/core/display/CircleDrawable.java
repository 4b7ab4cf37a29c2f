/*
 * Draws a bitmap clipped to a circle whose diameter is the shorter side of the drawable's bounds.
 * The bitmap is painted through a clamped shader. onBoundsChange rebuilds the shader matrix so the
 * bitmap's short side matches the diameter and its center sits on the bounds' center. draw then
 * fills that circle with the shaded paint.
 */
package com.minerix.xiner.bitmap.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆形图片：取图片中心的正方形区域，显示为内切圆。
 */
public class CircleDrawable extends Drawable {

	private final Bitmap bitmap;
	private final BitmapShader shader;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final int size;

	public CircleDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// 图片按短边缩放到圆的直径并居中
		float diameter = Math.min(bounds.width(), bounds.height());
		// The check keeps an empty bitmap from dividing by zero; e.g. a 200x100 bitmap in 50x50
		// bounds gives scale 50/100 = 0.5.
		float scale = size == 0 ? 1 : diameter / size;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Continuing the example, the scaled bitmap is 100x50, so it shifts by 25-50 = -25 in x
		// and 25-25 = 0 in y, cropping the long side equally on both ends.
		matrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2,
				bounds.exactCenterY() - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
