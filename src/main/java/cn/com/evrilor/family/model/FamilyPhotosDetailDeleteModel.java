/*
 * Deletes a single photo from an album by posting to the same FAMILY_PHOTOS_DETELE endpoint. The
 * URL carries two ids: pid comes from the map's "photoId" and aid from its "deteleId".
 * StartRequest sends the request with the token and bid as POST parameters. The callback hands the
 * reply to releaseJson, which parses it with Gson and reports through OnSuccessResponse or
 * OnFailedResponse, always with "1" as the last argument. A null map or any parse exception
 * reports a fixed failure message through failedResponse.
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
public class FamilyPhotosDetailDeleteModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;

	public FamilyPhotosDetailDeleteModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		if (map == null) {
			failedResponse();
		} else {
			// Both ids go through String.valueOf, so a missing key becomes the text "null" in the
			// URL rather than stopping the request.
			String deteleId = String.valueOf(map.get("deteleId"));
			String photoId = String.valueOf(map.get("photoId"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.MID);
			// Unlike the album delete, which sends the album id as pid, this request sends the
			// photo id as pid and the "deteleId" value as aid.
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_PHOTOS_DETELE + "&pid=" + photoId
					+ "&aid=" + deteleId;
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
			// When filterStatus returns true, this method reports nothing further. Otherwise
			// status "1" is reported as success, and any other status passes the server msg with
			// code 0.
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
			// This branch catches every exception, such as a null bean from an empty body, and
			// turns it into the fixed failure message.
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
