/*
 * Asks the server to remove a user's administrator role on a mailbox. StartRequest puts the user
 * id and boxnum in the query string of the delete-admin endpoint and sends only the access token
 * as a form parameter. releaseJson parses the reply and reports success or failure, passing "1" as
 * the third argument on each path.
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

/**
 * 撤销管理员
 */
public class DeleteAdminModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	public DeleteAdminModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		if (null == param) {
			failedResponse();
			return;
		} else {
			// The caller supplies the user under the key "id", but it is sent as the uid query
			// parameter; a missing key becomes the text "null".
			String id = String.valueOf(param.get("id"));
			String boxnum = String.valueOf(param.get("boxnum"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.DELETE_POST_ADMIN + "&uid=" + id + "&boxnum="
					+ boxnum;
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
			JsonReturnsResultBean jsonReturnsResultBean = gson
					.fromJson(
							json,
							JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(),jsonReturnsResultBean.getMsg());
			// When filterStatus returns true, the method returns with no callback.
			if (filterResult)
				return;
			// Status must equal "1" exactly; otherwise the server's msg is forwarded with code 0.
			if ("1".equals(jsonReturnsResultBean.getStatus())) {
				try {
					OnSuccessResponse("1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String msg = jsonReturnsResultBean.getMsg();
					OnFailedResponse(0, msg, "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Parse errors, including a null bean from an empty body, report the fixed
			// delete-failure message.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "删除失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
