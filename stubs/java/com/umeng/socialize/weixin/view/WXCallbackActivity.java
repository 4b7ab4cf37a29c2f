package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * 替身：友盟 SDK 中接收微信分享回调的 Activity（WXEntryActivity 的父类）。一个普通的 Activity。
 */
public class WXCallbackActivity extends Activity {
}
