/*
 * Fades an ImageView from fully transparent to opaque over the given milliseconds, slowing toward
 * the end; a null view is ignored.
 */
package com.minerix.xiner.bitmap.core.display;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 图片淡入效果。
 */
public class FadeInBitmapDisplayer {

	/** 让控件在 durationMillis 毫秒内由透明渐变为不透明 */
	public static void animate(ImageView imageView, int durationMillis) {
		if (imageView != null) {
			AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
			fadeImage.setDuration(durationMillis);
			fadeImage.setInterpolator(new DecelerateInterpolator());
			imageView.startAnimation(fadeImage);
		}
	}
}
