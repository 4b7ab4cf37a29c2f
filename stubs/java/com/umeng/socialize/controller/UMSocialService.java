package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 替身：友盟社会化分享 SDK 的分享服务。先设好标题、文字和链接，postShare 把它们交给 Android 的 ACTION_SEND。
 */
public interface UMSocialService {

	/** 设置分享的文字 */
	void setShareContent(String content);

	/** 设置分享的标题 */
	void setShareTitle(String title);

	/** 设置点开分享后跳转的链接 */
	void setTargetUrl(String targetUrl);

	/** 分享到某个平台：以 ACTION_SEND（text/plain）发出，标题为 EXTRA_SUBJECT，文字和链接为 EXTRA_TEXT */
	void postShare(Context context, SHARE_MEDIA platform);
}
