package com.minerix.xiner.bitmap.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.minerix.xiner.bitmap.core.assist.FailReason;

/**
 * 图片加载过程的回调，均在主线程调用。
 */
public interface ImageLoadingListener {

	/** 开始加载 */
	void onLoadingStarted(String imageUri, View view);

	/** 加载失败 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/** 加载完成并已显示；地址为空时 loadedImage 为 null */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/** 加载被取消（控件已改为显示别的图片） */
	void onLoadingCancelled(String imageUri, View view);
}
