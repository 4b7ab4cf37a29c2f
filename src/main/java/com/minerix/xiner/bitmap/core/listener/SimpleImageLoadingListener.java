/*
 * Implements every ImageLoadingListener callback as an empty method, so a subclass overrides only
 * the callbacks it needs.
 */
package com.minerix.xiner.bitmap.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.minerix.xiner.bitmap.core.assist.FailReason;

/**
 * 空实现的图片加载回调，按需重写。
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
