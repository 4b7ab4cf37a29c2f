/*
 * Posts an already encrypted password string to the password-update endpoint and turns the reply
 * into a success or failure callback. Transport errors go to OnFailedResponse with the HTTP error
 * number and message. Any response body goes through releaseJson: a filtered status fails with
 * DNF_CODE, status "1" succeeds with an empty code, and any other status fails and carries the
 * server's message.
 */
package cn.com.evrilor.personal_manage.model;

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
 * 保存新密码
 */
public class ModifyPassModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;
	

	public ModifyPassModel(Context context){
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}
	@Override
	public void StartRequest(Map<String, Object> param) {
		// The caller must supply "encryptStr" already encrypted, because it is posted as given; a
		// missing key is sent as the text "null".
		String encryptStr = String.valueOf(param.get("encryptStr"));
		AjaxParams params = new AjaxParams();
		params.put("encryptStr", encryptStr);
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.UPDATA_PASSWORD;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {// 回调接口
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					// 调用错误回调方法
					OnFailedResponse(errorNo, strMsg,"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				if ("1".equals(resultBean.getStatus())) {
					try {
						OnSuccessResponse("");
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
		} catch (Exception e) {
			// Parse failures, including a null bean from an empty body, fall here and are reported
			// as a failure with an empty message and code.
			e.printStackTrace();
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}

		}
	}
}
