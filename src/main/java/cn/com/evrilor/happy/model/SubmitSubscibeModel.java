/*
 * Subscribes to an expert channel by posting the expert uid, then reports the outcome through
 * OnSuccessResponse or OnFailedResponse with an empty type tag. StartRequest records the caller's
 * list position before posting. releaseJson keeps the parsed reply in resultBean, so both public
 * fields can be read once a callback has fired.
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
 * @Description：专家订阅
 */
public class SubmitSubscibeModel extends BaseModel implements DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * Holds the position passed with the latest request, so it is overwritten if a second request
	 * starts before the first reply arrives.
	 */
	public int mPosition;
	public JsonReturnsResultBean resultBean;

	public SubmitSubscibeModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		String uid = String.valueOf(param.get("uid"));
		// The cast requires mPosition to be an Integer. A missing entry throws a
		// NullPointerException on unboxing and any other type throws ClassCastException, both
		// before anything is sent.
		mPosition = (Integer) param.get("mPosition");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// 订阅专家的UID
		params.put("uid", uid);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ "m=knowledge&a=subExpertChannel";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				releaseJson(result);
			}

			// A transport failure goes to the base callback and is then passed to
			// OnFailedResponse.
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

	@Override
	public void releaseJson(String result) {
		try {
			Gson gson = new Gson();
			// Assigned before the status check, so resultBean also holds replies that end in
			// OnFailedResponse.
			resultBean = gson.fromJson(result, JsonReturnsResultBean.class);
			boolean isFilter = filterStatus(resultBean.getStatus(),
					resultBean.getMsg());
			if (!isFilter) {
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
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
