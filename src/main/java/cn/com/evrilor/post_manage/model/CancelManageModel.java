/*
 * Asks the server to drop one user's link to a mailbox. StartRequest posts id, uid, boxnum and the
 * access token as form parameters to the unfollow endpoint. releaseJson parses the reply into a
 * JsonReturnsResultBean. It reports OnSuccessResponse for status "1" and OnFailedResponse
 * otherwise, with an empty third argument except in the filtered case.
 */
package cn.com.evrilor.post_manage.model;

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

public class CancelManageModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;

	public CancelManageModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		if (null == param) {
			failedResponse();
			return;
		} else {
			// Values are read from param by key; a missing key is sent as the text "null".
			String boxnum = String.valueOf(param.get("boxnum"));
			String bid = String.valueOf(param.get("bid"));
			String uid = String.valueOf(param.get("uid"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("id", bid);
			params.put("uid", uid);
			params.put("boxnum", boxnum);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.UNFOLLOW;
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
					super.onFailure(t, errorNo, strMsg);
					// 网络连接错误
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
			JsonReturnsResultBean jsonReturnsResultBean = gson
					.fromJson(
							json,
							JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(),jsonReturnsResultBean.getMsg());
			if (filterResult){
				// A filtered status still reports failure, with an empty message and
				// Constant.DNF_CODE; if this call throws JSONException, the outer catch turns it
				// into the fixed failure message.
				OnFailedResponse(0, "",Constant.DNF_CODE);
			}else if ("1".equals(jsonReturnsResultBean.getStatus())) {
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
		} catch (Exception e) {
			// Parse errors, or a null bean from an empty body, fall back to the fixed
			// cancel-failure message.
			failedResponse();
		}

	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "取消失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
