/*
 * Fetches one work-show detail record over HTTP and passes the outcome to BaseModel's response
 * callbacks. StartRequest builds the URL and body from the caller's map and posts them; the
 * asynchronous success callback hands the body to releaseJson, which parses it with Gson, keeps
 * the data in detailDataBean and reports success with tag "2". Failures are also reported with tag
 * "2", except a server status of "-1", which is reported with tag "delete". Any exception while
 * parsing ends in failedResponse, so a caller gets a callback in every parsed case.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.WorkShowDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * @描述：作品展示详情model
 */
public class ClassWorkShowDetailModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	/**
	 * Set only when the server status is "1", just before OnSuccessResponse("2"), so a caller
	 * should read it from the success callback; on other outcomes it keeps its previous value.
	 */
	public WorkShowDetailBean.WorkShowDetailDataBean detailDataBean;
	
	public ClassWorkShowDetailModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param != null) {
			String bid = String.valueOf(param.get("bid"));
			String gardeurl = String.valueOf(param.get("gardeurl"));
			String id = String.valueOf(param.get("id"));
			// The code key selects both the bid and the URL builder: 0 sends the global
			// Constant.BID through getActualUrl, and 1 sends the caller's bid and resolves the URL
			// against the caller's gardeurl. A missing map entry becomes the text "null" through
			// String.valueOf.
			int code = Integer.parseInt(String.valueOf(param.get("code")));
			
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = "";
			switch (code) {
			case 0:
				params.put("bid", Constant.BID);
				url = Utils.getActualUrl(Constant.EXPRESS_MAIL_WORK_SHOW) + "id=" + id;
				break;

			case 1:
				params.put("bid", bid);
				url = Utils.allBabyGetActualUrl(Constant.EXPRESS_MAIL_WORK_SHOW, gardeurl) + "id=" + id;
				break;

			default:
				break;
			}
			
			// The response arrives later through this callback, so releaseJson runs after
			// StartRequest has returned.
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
						OnFailedResponse(errorNo, strMsg, "2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}else {
			failedResponse();
		}
		
	}

	@Override
	public void releaseJson(String json) {
		try {
			WorkShowDetailBean detailBean;
			boolean filterResult;
			
			Gson gson;
			gson = new Gson();
			detailBean = gson.fromJson(json, WorkShowDetailBean.class);
			//判断status，获取data（作品详情）
			filterResult = filterStatus(detailBean.getStatus(), detailBean.getMsg());
			// When filterStatus returns true, this method reports nothing further.
			if (!filterResult) {
				if ("1".equals(detailBean.getStatus())) {
					
					detailDataBean = detailBean.getData();
					try {
						OnSuccessResponse("2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Status "-1" gets its own tag, "delete", so the caller can tell a removed
					// record apart from other failures, which use tag "2".
					if ("-1".equals(detailBean.getStatus())) { // 数据已被删除
						OnFailedResponse(0, detailBean.getMsg(), "delete");
					}else {
						try {
							String msg;
							msg = detailBean.getMsg();
							OnFailedResponse(0, msg, "2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// Catches Gson parse errors and also a null bean (Gson returns null for empty input),
			// turning both into the generic load-failed message.
			failedResponse();
		}
	}
	
	/**
	 * @Title failedResponse
	 * 数据加载失败，模块未知异常处理
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
