/*
 * Deletes a published activity on the server by id and reports the result through BaseModel's
 * success and failure callbacks, each tagged with "1". StartRequest builds the URL from the playId
 * entry and posts it, and the HTTP callback passes the reply body to releaseJson. failedResponse
 * supplies the fixed failure message for a null param or an unparsable reply.
 */
package cn.com.evrilor.family.model;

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

/**
 * 删除发布
 */
public class DeleteToPlayModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public DeleteToPlayModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	/**
	 * A null param skips the network call and fails at once. Otherwise the id goes into the URL
	 * query while the token goes in the post body.
	 */
	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();
		} else {
			String playId = String.valueOf(param.get("playId"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE + "m=activity&a=remove"
					+ "&id=" + playId;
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
					try {
						OnFailedResponse(errorNo, strMsg, "1");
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
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			// This branch is reached only when filterStatus returns false. A status of "1" means
			// success, and any other status passes the server's message on as a failure.
			if (!filterResult) {
				// 成功
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 其他
					try {
						String msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any exception during parsing, such as a body Gson cannot map, ends in the generic
			// delete failure.
			failedResponse();
		}
	}

	/**
	 * Shared failure path with a fixed message and the same "1" tag as the other callbacks. A
	 * JSONException raised by the callback is only logged.
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "删除失败", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
