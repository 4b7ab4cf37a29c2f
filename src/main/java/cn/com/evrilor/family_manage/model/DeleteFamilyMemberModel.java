/*
 * Sends the "mailbox", "mbCancel" request to remove the current user (Constant.UID) from a box,
 * identified by boxnum and a family id sent as "id". Status "1" reports success and any other
 * status reports the server's message. A null parameter map or a parse exception reports the fixed
 * message "删除失败".
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class DeleteFamilyMemberModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	public DeleteFamilyMemberModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map sends no request and calls OnFailedResponse at once, on the caller's thread.
		if (param == null) {
			failedResponse();
		} else {
			String boxnum = String.valueOf(param.get("boxnum"));
			String familyId = String.valueOf(param.get("familyId"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("boxnum", boxnum);
			// The uid sent is always the signed-in user's Constant.UID; the parameter map supplies
			// no uid.
			params.put("uid", Constant.UID);
			params.put("id", familyId);
			String url = Constant.HEADQUARTERS_INTERFACE + "m=mailbox&a=mbCancel";
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(String t) {
                    releaseJson(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Transport failures pass the library's error number and message through
                    // unchanged, with code "".
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        OnFailedResponse(errorNo, strMsg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			// When filterStatus returns true, neither callback fires.
			if(filterResult){
				return;
			}
			if (jsonReturnsResultBean != null) {
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while parsing or dispatching ends here and reports the fixed failure
			// message.
			failedResponse();
		}
	}

	/**
	 * 删除失败
	 */
	private void failedResponse() {
		// Error number 0 and code "" mark this as a local failure rather than a server status.
		try {
			OnFailedResponse(0, "删除失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
