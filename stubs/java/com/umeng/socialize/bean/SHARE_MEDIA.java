package com.umeng.socialize.bean;

/**
 * 替身：友盟社会化分享 SDK 的分享平台：微信、微信朋友圈、QQ、QQ 空间、新浪微博。
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
