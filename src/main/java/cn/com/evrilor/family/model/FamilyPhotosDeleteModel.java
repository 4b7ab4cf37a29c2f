/*
 * Deletes an album on the server by posting to the FAMILY_PHOTOS_DETELE endpoint, with the id from
 * the request map in the URL and the access token and bid in the POST body. StartRequest sends the
 * request, and the AjaxCallBack hands the reply body to releaseJson. releaseJson parses the reply
 * with Gson and reports through the BaseModel callbacks OnSuccessResponse or OnFailedResponse,
 * passing "1" as the last argument every time. A null map and any parsing exception both end in
 * failedResponse, which reports a fixed failure message.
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
 * 家园相册删除数据
 * 
 */
public class FamilyPhotosDeleteModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;

	public FamilyPhotosDeleteModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		if (map == null) {
			failedResponse();
		} else {
			// String.valueOf turns a missing "deteleId" entry into the text "null", and that text
			// is then sent as pid, because nothing here stops the request.
			String deteleId = String.valueOf(map.get("deteleId"));
			AjaxParams params = new AjaxParams();
			// Only the token and bid go in the POST body, while the id travels in the URL query.
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.MID);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_PHOTOS_DETELE + "&pid=" + deteleId;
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
			// When filterStatus returns true, nothing more is reported from this method. Only a
			// false result leads to the status check, where "1" counts as success and any other
			// value passes the server's msg to OnFailedResponse with code 0.
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			if (!filterResult) {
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
			}
		} catch (Exception e) {
			// Any exception lands here and falls back to the fixed failure message. That includes
			// the null bean Gson returns for an empty body and a runtime exception thrown from the
			// callbacks above.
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
