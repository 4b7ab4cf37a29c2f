/*
 * Sends an approval request ("mbCheck", type 1) for an applicant in a box and turns the JSON reply
 * into OnSuccessResponse or OnFailedResponse calls. Status "1" means success. Status "-1" fails
 * with code "-1", and any other status fails with code "". Transport failures are reported with a
 * substituted message.
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;

import cn.com.evrilor.R;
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
 * 同意群组管理--新的申请详情
 */
public class AgreeMemberApplyModel extends BaseModel implements
		DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;

	public AgreeMemberApplyModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// String.valueOf turns a missing key into the text "null", which is then sent as is.
		String uid = String.valueOf(param.get("uid")); //注意这里是同意用户的UID,非本用户
		String boxnum = String.valueOf(param.get("boxnum"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("uid", uid);
		params.put("boxnum", boxnum);
		params.put("type", "1");
		String url = Constant.HEADQUARTERS_INTERFACE + "m=mailbox&a=mbCheck";
		xinerHttp.post(url, params, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				String msg = "";
				// Only a network-not-connected failure gets the localized string; every other
				// transport failure reports "处理失败". Both pass code "", so a listener cannot tell
				// them apart by code.
				if("NetworkNotConnect".equals(strMsg)){
					msg = context.getString(R.string.no_net_connection);
				}else {
					msg = "处理失败";
				}

				try {
					OnFailedResponse(errorNo, msg, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean resultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			// When filterStatus returns true, the method returns without firing either callback.
			boolean filterResult = filterStatus(resultBean.getStatus(),
					resultBean.getMsg());
			if(filterResult){
				return;
			}
			if (resultBean != null) {
				if ("1".equals(resultBean.getStatus())) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if ("-1".equals(resultBean.getStatus())) {
						try {
							// Code "-1" lets the listener tell this status apart from other
							// refusals; NewApplyAdapter uses it to mark the row as cancelled.
							OnFailedResponse(0, resultBean.getMsg(), "-1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							OnFailedResponse(0, resultBean.getMsg(), "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			try {
				// Parse errors and other exceptions report a failure with an empty message and
				// code.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
