package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 替身：友盟社会化分享 SDK 的服务工厂。同一描述符得到同一个 UMSocialService，其分享交给 Android 的 ACTION_SEND。
 */
public class UMServiceFactory {

	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	/** 取得某个描述符（如 "my.share"）的分享服务 */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new SendService();
			SERVICES.put(descriptor, service);
		}
		return service;
	}

	private static class SendService implements UMSocialService {

		private String content;
		private String title;
		private String targetUrl;

		@Override
		public void setShareContent(String content) {
			this.content = content;
		}

		@Override
		public void setShareTitle(String title) {
			this.title = title;
		}

		@Override
		public void setTargetUrl(String targetUrl) {
			this.targetUrl = targetUrl;
		}

		/**
		 * The platform argument only shows up in the warning log: where the Umeng SDK shares to
		 * the named platform, this stub hands the text to any app that accepts ACTION_SEND, and
		 * only logs a warning if there is none.
		 */
		@Override
		public void postShare(Context context, SHARE_MEDIA platform) {
			StringBuilder text = new StringBuilder();
			if (!TextUtils.isEmpty(content)) {
				text.append(content);
			}
			if (!TextUtils.isEmpty(targetUrl)) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(targetUrl);
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
			}
			intent.putExtra(Intent.EXTRA_TEXT, text.toString());
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w("UMSocialService", "no app takes ACTION_SEND for " + platform);
			}
		}
	}
}
