package com.minerix.xiner.bitmap.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把加载好的图片显示到控件上的方式。
 */
public interface BitmapDisplayer {

	/** 在主线程显示图片 */
	void display(Bitmap bitmap, ImageView imageView);
}
