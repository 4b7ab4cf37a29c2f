/*
 * Shows a dialog with "继续体验" and "去注册" buttons as soon as it is constructed, and reacts through
 * its handler. Message 0 closes the dialog. Message -1 posts a logout request when online, or
 * clears local data at once when offline. The offline branch and a successful logout reply both
 * clear app data, stop PushService and return to the login screen.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.service.PushService;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.window.XinerWindowManager;

public class ExperienceAccountUtil {

	private Context context;
	private XinerHttp xinerHttp;
	private CommonDialog commonDialog;
	private String title;
	private String msg;
	private XinerWindowManager xinerWindowManager;
	private final int GO_LOGIN_MSG = -1;
	private final int DISIMISS_DIALOG_MSG = 0;

	private JsonReturnsResultBean jsonReturnsResultBean = new JsonReturnsResultBean();

	public ExperienceAccountUtil(Context context, String msg) {
		this.context = context;
		this.msg = msg;
		xinerHttp = new XinerHttp(context);
		xinerWindowManager = XinerWindowManager.create(context);
		init();
	}

	private void init() {
		// A null or empty msg falls back to the experience_hint string resource.
		if (TextUtils.isEmpty(msg)) {
			title = context.getString(R.string.experience_hint);
		} else {
			title = msg;
		}
		// The dialog is shown from the constructor, so the context must be able to show a dialog
		// at the moment this object is created.
		commonDialog = new CommonDialog(context, handler, DISIMISS_DIALOG_MSG, "",
				title, 3, "继续体验", "去注册");
		commonDialog.show();
	}

	/**
	 * Field initializers run before the constructor body, so handler already exists when init
	 * passes it to the dialog. The no-argument Handler binds to the Looper of the thread that
	 * creates this object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_LOGIN_MSG:
				// When online, clearing waits for the server's reply to the logout request. When
				// offline, data is cleared locally without contacting the server.
				if (xinerHttp.isOnline(context)) {
					logout();
				} else {
					clearData();
					// 结束后台推送服务
					PushService.actionStop(context);
				}
				break;
			case DISIMISS_DIALOG_MSG:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				break;
			}
		}
	};

	protected void logout() {

		AjaxParams params = new AjaxParams();
		params.put("uid", Constant.UID);// 用户ID
		params.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = Constant.HEADQUARTERS_INTERFACE + Constant.LOGOUT;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				boolean isChange = releaseLogoutJson(json);
				// Both branches do the same work, so the value from releaseLogoutJson does not
				// change what happens.
				if (isChange) {
					// 清除缓存
					Utils.clearCache(context);
					clearData();
					// 结束后台推送服务
					PushService.actionStop(context);
				} else {
					// 清除缓存
					Utils.clearCache(context);
					clearData();
					// 结束后台推送服务
					PushService.actionStop(context);
				}
			}

		});
	}

	/**
	 * Returns true only for status "1"; "101" and every other status give false. Gson throws on
	 * JSON that does not parse.
	 */
	protected boolean releaseLogoutJson(String json) {
		boolean isReturn = false;
		Gson gson = new Gson();
		jsonReturnsResultBean = gson.fromJson(json,
				JsonReturnsResultBean.class);
		if ("101".equals(jsonReturnsResultBean.getStatus())) {// token过期 
		} else if ("1".equals(jsonReturnsResultBean.getStatus())) {
			isReturn = true;
		} else {
			isReturn = false;
		}
		return isReturn;
	}

	/**
	 * context is cast to Activity, so this object must be created with an Activity context.
	 * LoginXinerActivity is opened through XinerWindowManager after Utils.ClearAllData has run.
	 */
	protected void clearData() {
		Utils.ClearAllData(context);
		// 退出成功之后直接跳转登录界面
		xinerWindowManager.WindowIntentBack((Activity) context,
				LoginXinerActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

}
