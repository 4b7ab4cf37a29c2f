/*
 * Activity with no code of its own; all behaviour comes from WXCallbackActivity.
 */
package cn.com.evrilor;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
 
}
