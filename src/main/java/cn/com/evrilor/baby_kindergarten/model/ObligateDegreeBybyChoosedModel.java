/*
 * Submits a baby's kindergarten application by posting the caller's nursery id, along with fixed
 * access-token, bid and uid values, to a resolved submit URL. The reply is parsed into a
 * status/message bean and offered to the inherited filterStatus check first. When that check does
 * not claim it, status "1" raises success with an empty payload and any other status raises
 * failure with the server's message. A null parameter map skips the request, and any exception
 * while parsing is turned into the fixed failure text.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class ObligateDegreeBybyChoosedModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;

	public ObligateDegreeBybyChoosedModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();
		} else {
			// String.valueOf turns a missing key into the text "null", which is then sent as the
			// nursery id rather than failing here.
			String nurseryid = String.valueOf(param.get("nurseryid"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.BID);
			params.put("uid", Constant.UID);
			params.put("nurseryid", nurseryid);
			String url = Utils.YellowPagesgetActualUrl(Constant.SUBMIT_BABY_APPLICATION);
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
				//数据加载过程中回调的接口
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}
				//下载数据成功时回调的接口
				@Override
				public void onSuccess(String t) {
					releaseJson(t);
				}
				//下载数据失败时回调的接口
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						// Transport errors keep the library's error number and message, with an
						// empty tag.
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
			// When filterStatus returns true, no callback is raised from this method.
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			if (!filterResult) {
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
			failedResponse();
		}
	}

	/**
	 * Shared fallback with error code 0 and an empty tag.
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "提交失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
