/*
 * Fetches one post by the "id" entry of the request map and stores its parsed data in the public
 * data field, which the caller reads after success. StartRequest puts the id in the query string
 * and the access key in the form body, and the callback routes the body to releaseJson.
 * releaseJson maps the server status to OnSuccessResponse or OnFailedResponse. Status "-1" is
 * reported with the tag "delete", so a caller can tell that case apart from other failures, which
 * use an empty tag.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.FamilyDynamicDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class FamilyDynamicDetailModel extends BaseModel implements DataParseInterface {
	/**
	 * 网络加载类
	 */
	private XinerHttp xinerHttp;
	/**
	 * Written only on status "1", and possibly with null; on failure it keeps its previous value.
	 */
	public FamilyDynamicDetailBean.FamilyDynamicDetailDataBean data;

	public FamilyDynamicDetailModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();
		} else {
			final String contentID = String.valueOf(param.get("id"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// The id is joined into the URL without encoding, so a missing key yields "id=null".
			String url = Constant.HEADQUARTERS_INTERFACE + "m=trends&a=view" + "&id=" + contentID;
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
			FamilyDynamicDetailBean familyDynamicDetailBean = gson.fromJson(
					json, FamilyDynamicDetailBean.class);
			boolean filterResult = filterStatus(
					familyDynamicDetailBean.getStatus(),
					familyDynamicDetailBean.getMsg());
			if (filterResult) {
				return;
			}
			if (!"1".equals(familyDynamicDetailBean.getStatus())) {
				if ("-1".equals(familyDynamicDetailBean.getStatus())) {
					// With status "-1", the server's message is passed on under the "delete" tag.
					OnFailedResponse(0, familyDynamicDetailBean.getMsg(), "delete");
				} else {
					try {
						String errMsg = familyDynamicDetailBean.getMsg();
						OnFailedResponse(0, errMsg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				// Success is signalled whether data is null or not, so code that reads data must
				// handle null.
				data = familyDynamicDetailBean.getData();
				if (data == null) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}

	/**
	 * 请求失败执行方法 OnFailedResponse
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
