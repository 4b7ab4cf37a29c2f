/*
 * Subscribes to or unsubscribes from an expert channel, picking the endpoint from the isCancel
 * entry, and reports the result under the type tag "Subscibe". StartRequest builds the request and
 * posts it. releaseJson checks only status and message, so both actions share the same success and
 * failure path.
 */
package cn.com.evrilor.happy.model;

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
 * @Description：订阅或取消操作
 */
public class SubscibeOrcancelModel extends BaseModel implements
		DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	private Object isCancel = "0";

	public SubscibeOrcancelModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		String uid = String.valueOf(param.get("uid"));
		// 1取消关注，其他为关注
		String isCancelString = String.valueOf(param.get("isCancel"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = null;
		// 取消关注
		if ("1".equals(isCancelString)) {
			url = Constant.HEADQUARTERS_INTERFACE
					+ "m=knowledge&&a=cancelSubChannel" + "&uid=" + uid;
		} else {
			// 关注
			// 订阅专家的UID
			params.put("uid", uid);
			url = Constant.HEADQUARTERS_INTERFACE
					+ "m=knowledge&a=subExpertChannel";
		}
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				releaseJson(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "Subscibe");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void releaseJson(String result) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean bean = gson.fromJson(result,
					JsonReturnsResultBean.class);
			boolean isFilter = filterStatus(bean.getStatus(), bean.getMsg());
			if (!isFilter) {
				// Status "1" means success for either action. Any other status passes the server
				// message to OnFailedResponse with code 0.
				if ("1".equals(bean.getStatus())) {
					try {
						OnSuccessResponse("Subscibe");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						OnFailedResponse(0, bean.getMsg(), "Subscibe");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, "", "Subscibe");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}

}
