/*
 * Shows a bitmap in an ImageView by setting a new CircleDrawable built from it as the view's
 * drawable.
 */
package com.minerix.xiner.bitmap.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 以圆形显示图片。
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageDrawable(new CircleDrawable(bitmap));
	}
}
