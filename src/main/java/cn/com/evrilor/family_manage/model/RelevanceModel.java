/*
 * Submits a request to bind a family user to a mailbox, together with an explanation text.
 * StartRequest posts id, a fixed type of "2", boxnum, explain and the access token to the
 * mbBindApply action. releaseJson parses the reply as a RelatePostOfficeBean, uses only its status
 * and message, and reports through BaseModel with the tag "Relevance".
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.post_manage.protocol.RelatePostOfficeBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class RelevanceModel extends BaseModel implements DataParseInterface{
	private Context context;
	private XinerHttp xinerHttp;
	public RelevanceModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	/**
	 * id 家庭用户id
	 *explainMsg 申请说明
	 *familyNum 家庭信箱编号
	 */
	@Override
	public void StartRequest(Map<String, Object> param) {
		// Absent keys become the text "null". familyNum is sent as boxnum and explainMsg as
		// explain.
		String id = String.valueOf(param.get("id"));
		String explainMsg = String.valueOf(param.get("explainMsg"));
		String familyNum = String.valueOf(param.get("familyNum"));
		String url = new StringBuilder(String.valueOf(Constant.HEADQUARTERS_INTERFACE)).append("m=mailbox&a=mbBindApply").toString();

		AjaxParams requestBody = new AjaxParams();
		requestBody.put(Constant.ACCESSTOKEN,Constant.KEY);
		requestBody.put("id",id);
		// The type value is fixed at "2" for every request from this class; GetFamilyMemeberModel
		// sends the same type in its query string.
		requestBody.put("type","2");
		requestBody.put("boxnum",familyNum);
		requestBody.put("explain",explainMsg);
		xinerHttp.post(url, requestBody,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				try {
					// Transport failures keep the library's error number and message.
					OnFailedResponse(errorNo, strMsg, "Relevance");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess(String json)
			{
				super.onSuccess(json);
				releaseJson(json);
			}
		});

	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			RelatePostOfficeBean resultBean = gson.fromJson(json, RelatePostOfficeBean.class);
			boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
			// A reply flagged by filterStatus is reported as a failure with code 0 and the
			// DNF_CODE tag.
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				if (resultBean != null) {
					// Status "1" is success; any other status forwards the server's message with
					// code 0.
					if ("1".equals(resultBean.getStatus())) {
						try {
							OnSuccessResponse("Relevance");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							OnFailedResponse(0, resultBean.getMsg(), "Relevance");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parsing exception becomes a failure with code 0, an empty message and the
			// "Relevance" tag.
			e.fillInStackTrace();
			try {
				OnFailedResponse(0, "", "Relevance");
			} catch (JSONException e2) {
				e.printStackTrace();
			}
		}
	}
}
