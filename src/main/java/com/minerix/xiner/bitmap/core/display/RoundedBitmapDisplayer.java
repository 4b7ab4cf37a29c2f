/*
 * Shows a bitmap in an ImageView as a rounded rectangle with a fixed corner radius in pixels.
 * display wraps each bitmap in a new RoundedDrawable. That drawable stretches the bitmap to fill
 * its bounds through a clamped shader, without keeping the aspect ratio, and draws a rounded
 * rectangle over the same bounds.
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
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 以圆角矩形显示图片。
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

	private final int cornerRadius;

	/** @param cornerRadiusPixels 圆角半径（像素） */
	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		this.cornerRadius = cornerRadiusPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius));
	}

	/** 圆角图片：图片拉伸铺满边界，四角按半径裁圆 */
	private static class RoundedDrawable extends Drawable {
		private final Bitmap bitmap;
		private final float radius;
		private final BitmapShader shader;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		private final RectF rect = new RectF();

		RoundedDrawable(Bitmap bitmap, int radius) {
			this.bitmap = bitmap;
			this.radius = radius;
			this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// draw uses the rect stored here, so what it paints reflects the bounds only after
			// this callback has run.
			rect.set(bounds);
			Matrix matrix = new Matrix();
			// FILL scales x and y independently; e.g. a 100x50 bitmap in 200x200 bounds is
			// stretched 2x horizontally and 4x vertically.
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect,
					Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(rect, radius, radius, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			// The intrinsic size is the bitmap's own size, unlike CircleDrawable, which reports a
			// square.
			return bitmap.getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return bitmap.getHeight();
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
}
