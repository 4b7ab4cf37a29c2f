/*
 * Fetches the detail of one application, identified by bid and the applicant's rid. It copies the
 * bid, relation, explanation text, formatted registration time and status into public strings.
 * StartRequest sends both ids in the POST body, and the asynchronous callback passes the reply to
 * releaseJson. releaseJson parses it with Gson, screens it through filterStatus and only then
 * reads the data object. All callbacks carry the tag "1".
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.GetCheckListDetailBean;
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
 * 邮局管理-获取申请列表详情
 * 
 */
public class GetMailBoxDetailModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	/**
	 * On success this is overwritten with the bid from the reply, so it holds the server's value
	 * rather than the request's.
	 */
	public String bid = "";
	public String detailRelationStr = "";
	public String detailOverHeadContentStr = "";
	public String detailTimeStr = "";
	public String statusStr = "";

	public GetMailBoxDetailModel(Context mContext) {
		super(mContext);
		xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null) {
			failedResponse();
		}else {
			String detailId = String.valueOf(params.get("bid"));
			// The rid parameter is sent to the server as uid.
			String userID = String.valueOf(params.get("rid"));
			
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			ajaxParams.put("id", detailId);
			ajaxParams.put("uid", userID);
			String getCheckListDetailUrl = Constant.HEADQUARTERS_INTERFACE + Constant.GET_CHECK_LIST_DETAIL;
			xinerHttp.post(getCheckListDetailUrl, ajaxParams, new AjaxCallBack<String>() {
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
			GetCheckListDetailBean getCheckListDetailBean = gson.fromJson(json, GetCheckListDetailBean.class);
			boolean filterResult = filterStatus(getCheckListDetailBean.getStatus(), getCheckListDetailBean.getMsg());
			if (!filterResult) {
				if ("1".equals(getCheckListDetailBean.getStatus())) {
					// The fields are set, and success reported, only when a data object is
					// present.
					if (getCheckListDetailBean.getData() != null) {
						bid = getCheckListDetailBean.getData().getBid();
						detailRelationStr = getCheckListDetailBean.getData().getRelation();
						detailOverHeadContentStr = getCheckListDetailBean.getData().getExplain();
						// regdate goes through Utils.formatTime before it is stored. The other
						// fields are stored as sent.
						detailTimeStr = Utils.formatTime(getCheckListDetailBean.getData().getRegdate());
						statusStr = getCheckListDetailBean.getData().getStatus();
						try {
							OnSuccessResponse("1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						String msg = getCheckListDetailBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parsing errors and a null parse result both end here, as a failure with the tag "1".
			failedResponse();
		}
	}
	
	private void failedResponse() {
		try {
			OnFailedResponse(0, "获取数据失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
