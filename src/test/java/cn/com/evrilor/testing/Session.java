package cn.com.evrilor.testing;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

/**
 * Test helper: a logged-in session, set the way the app's login path sets it (LoginAuthorizationModel writes the
 * "user_data" prefs and Constant's session fields; BaseActivity has run NetWorkURL.NetSwitch). Normal user, not trial.
 */
public final class Session {

	private Session() {
	}

	/** Logs in user {@code uid} with access token {@code key}, valid for a day. */
	public static void login(Context ctx, String uid, String key) {
		NetWorkURL.getInstance().NetSwitch();
		String expires = String.valueOf(System.currentTimeMillis() / 1000 + 24 * 60 * 60);
		String phone = "13800000000";
		SharedPreferences.Editor editor = ctx.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
		editor.putString("accesstoken", key);
		editor.putString("expires", expires);
		editor.putString("username", "user" + uid);
		editor.putString("user_phone", phone);
		editor.putString("uid", uid);
		editor.commit();
		Utils.setRequestHeaders(ctx, key, uid);
		Constant.KEY = key;
		Constant.EXPIRES = expires;
		Constant.UID = uid;
		Constant.PHONE = phone;
		Constant.USERNAME = "user" + uid;
		Constant.ISEXPERIENCE = false;
	}
}
