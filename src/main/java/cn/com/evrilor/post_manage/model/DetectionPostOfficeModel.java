/*
 * Looks up a box number on the headquarters interface and, when the server answers with status "1"
 * and a data object, copies the user's uid, username, cid and sex into public fields that callers
 * read after OnSuccessResponse fires. StartRequest posts the request asynchronously, and the HTTP
 * callback hands the body to releaseJson. releaseJson parses the body with Gson, lets filterStatus
 * screen it, and then reports success or failure. Every failure path ends in OnFailedResponse,
 * with the tag "2" only when the server itself answers with a status other than "1".
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.baby_classpackage.protocol.DetectionPostOfficeBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 检测邮箱
 * 
 */
public class DetectionPostOfficeModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	/**
	 * Set by each releaseJson call, even when the reply then fails the status check. It stays null
	 * until a reply parses.
	 */
	public DetectionPostOfficeBean detectionPostOfficeBean;
	public String bid = "";
	public String bname = "";
	public String realbname = "";
	public String cid = "";
	public String sex = "";

	public DetectionPostOfficeModel(Context mContext) {
		super(mContext);
		xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null) {
			failedResponse();
		}else {
			// A missing "OfficeNum" key becomes the text "null" through String.valueOf, and that
			// text is sent as the box number.
			String OfficeNum = String.valueOf(params.get("OfficeNum"));
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("boxnum", OfficeNum);
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			String detectionUrl = Constant.HEADQUARTERS_INTERFACE + "m=baby&a=getBabyBoxnum";
			xinerHttp.post(detectionUrl, ajaxParams, new AjaxCallBack<String>() {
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
			detectionPostOfficeBean = gson.fromJson(json, DetectionPostOfficeBean.class);
			boolean filterResult = filterStatus(detectionPostOfficeBean.getStatus(), detectionPostOfficeBean.getMsg());
			// When filterStatus returns true, handling ends here and this method makes no success
			// or failure callback.
			if (!filterResult) {
				if ("1".equals(detectionPostOfficeBean.getStatus())) {
					DetectionPostOfficeBean.DetectionPostOfficeDataBean detectionPostOfficeDataBean = detectionPostOfficeBean.getData();
					if (detectionPostOfficeDataBean == null) {
						failedResponse();
						return;
					}
					bid = detectionPostOfficeDataBean.getUid();
					bname = detectionPostOfficeDataBean.getUsername();
					// bname and realbname both take the username from the reply.
					realbname = detectionPostOfficeDataBean.getUsername();
					cid = detectionPostOfficeDataBean.getCid();
					sex = detectionPostOfficeDataBean.getSex();
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = detectionPostOfficeBean.getMsg();
						OnFailedResponse(0, msg, "2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Also catches a null result from Gson for an empty body, because the getStatus call
			// on it throws.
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
