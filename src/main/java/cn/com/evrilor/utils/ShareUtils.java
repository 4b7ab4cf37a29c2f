package cn.com.evrilor.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 类说明：分享到第三方平台。渠道：0 微信，1 微信朋友圈，2 QQ，3 QQ 空间，4 新浪微博
 */
public class ShareUtils {

	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA };

	private Activity activity;
	private UMSocialService controller;

	public ShareUtils(Activity activity, UMSocialService controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/** 设置分享内容并分享到指定渠道 */
	public void initContent(ShareDataBean shareDataBean, int channel) {
		if (shareDataBean == null || controller == null || channel < 0 || channel >= PLATFORMS.length) {
			return;
		}
		String content = shareDataBean.getContent();
		if (TextUtils.isEmpty(content)) {
			content = shareDataBean.getTitle();
		}
		controller.setShareTitle(shareDataBean.getTitle());
		controller.setShareContent(content);
		controller.setTargetUrl(shareDataBean.getTargetUrl());
		controller.postShare(activity, PLATFORMS[channel]);
	}
}
