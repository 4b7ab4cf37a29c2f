/*
 * Base for data models: keeps the Context and a list of listeners. It is itself a ServerResponse,
 * so subclasses call OnSuccessResponse or OnFailedResponse on themselves to pass results to every
 * registered listener. filterStatus is a shared status check that subclasses run before their own
 * handling.
 */
package cn.com.evrilor.model;

import android.content.Context;

import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.ExperienceAccountUtil;
import cn.com.evrilor.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;

public class BaseModel implements ServerResponse {
	protected Context mContext;
	protected ArrayList<ServerResponse> serverResponseArrayList = new ArrayList<ServerResponse>();

	public BaseModel(Context mContext) {
		this.mContext = mContext;
	}

	protected void saveCache() {

	}

	protected void cleanCache() {

	}

	public void addResponseListener(ServerResponse listener) {
		// Skipping duplicates means each listener gets each callback once.
		if (!serverResponseArrayList.contains(listener))
			serverResponseArrayList.add(listener);
	}

	public void removeResponseListener(ServerResponse listener){
		serverResponseArrayList.remove(listener);
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Listeners are called in registration order. A JSONException from one stops the loop, so
		// later listeners miss that callback.
		for (ServerResponse iterable_element : serverResponseArrayList) {
			iterable_element.OnFailedResponse(errorNo, strMsg, code);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		for (ServerResponse iterable_element : serverResponseArrayList) {
			iterable_element.OnSuccessResponse(code);
		}
	}




	/**
	 * 功能描述：状态值过滤
	 */
	public boolean filterStatus(String status, String msg) {
		boolean bRet = false;
		// A null or non-numeric status leaves this at 0 and takes the default branch; for example,
		// "abc" returns false.
		int iStatus = 0;
		try {
			iStatus = Integer.parseInt(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true only for 101 and 102, after passing msg to their handler; callers treat
		// true as already handled.
		switch (iStatus) {
			case 101://用户未登录
				bRet = true;
				Utils.userLogined(mContext, msg);
				break;
			case 102://该账号不可用
				bRet = true;
				new ExperienceAccountUtil(mContext, msg);
				break;
			default:
				break;
		}

		return bRet;
	}
}
