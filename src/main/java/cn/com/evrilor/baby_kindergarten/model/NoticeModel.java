/*
 * Fetches one notice record for a nursery and module, and copies its id, content and time into the
 * public map under the names in itemArray. StartRequest posts the request with the access token
 * and bid, and the body goes to releaseJson. Every success and failure is reported with an empty
 * tag string, so listeners cannot tell this model's results apart from other models using the same
 * tag.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.ApplicationBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NoticeModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	/**
	 * The map is never cleared, so a success with null data leaves the previous notice's values in
	 * place.
	 */
	public Map<String, Object> map = new HashMap<String, Object>();
	public String[] itemArray = { "id", "content", "time" };

	public NoticeModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null parameter map reports the fixed failure message without sending a request.
		if (param == null) {
			failedResponse();
		} else {
			// Missing entries become the text "null" in the query string.
			String nurseryid = String.valueOf(param.get("nurseryid"));
			String module = String.valueOf(param.get("module"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.BID);

			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(Utils
					.YellowPagesgetActualUrl(Constant.ADD_BABY_APPLICATION));
			urlBuilder.append("&nurseryid=");
			urlBuilder.append(nurseryid);
			urlBuilder.append("&module=");
			urlBuilder.append(module);
			String url = urlBuilder.toString();
			xinerHttp.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					// The body goes straight to releaseJson.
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
			ApplicationBean dataBean = gson.fromJson(json,
					ApplicationBean.class);
			// A null dataBean throws NullPointerException here, and the catch reports the fixed
			// failure message. When filterStatus returns true, nothing is reported.
			boolean filterResult = filterStatus(dataBean.getStatus(),
					dataBean.getMsg());
			if (!filterResult) {
				String flag = dataBean.getStatus();
				if ("1".equals(flag)) {
					ApplicationBean.DataBean data = dataBean.getData();
					// Null data still counts as success, so listeners must not assume the map was
					// refreshed.
					if (data == null) {
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						map.put(itemArray[0], dataBean.getData().getId());
						map.put(itemArray[1], dataBean.getData().getContent());
						map.put(itemArray[2], dataBean.getData().getTime());
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						String msg = dataBean.getMsg();
						// The server message is passed on unchanged, even when it is null or
						// empty.
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any parse error ends in the same fixed message, with errorNo 0.
			failedResponse();
		}

	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
