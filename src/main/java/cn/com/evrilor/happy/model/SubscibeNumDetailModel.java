/*
 * Fetches one expert's profile by uid and stores its data section in dataBeans, for the caller to
 * read after the "SubscibeNumDetail" success callback. StartRequest puts the uid in the URL query
 * and posts only the access token. releaseJson parses the reply into ExpertDetailData, then
 * chooses success or failure by status.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.happy.protocol.ExpertDetailData;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class SubscibeNumDetailModel extends BaseModel implements
		DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * Written only when a successful reply carries data, so otherwise it keeps the previous
	 * expert's value, and it starts as null.
	 */
	public ExpertDetailData.ExpertDataBean dataBeans;

	public SubscibeNumDetailModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		String uid = String.valueOf(param.get("uid"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// Unlike the subscribe call, this request sends the uid in the query string, not in the
		// form body.
		String url = Constant.HEADQUARTERS_INTERFACE
				+ "m=knowledge&a=getExpertInfo" + "&uid=" + uid;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				releaseJson(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "SubscibeNumDetail");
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
			ExpertDetailData bean = gson.fromJson(result,
					ExpertDetailData.class);
			boolean isFilter = filterStatus(bean.getStatus(), bean.getMsg());
			if (!isFilter) {
				if ("1".equals(bean.getStatus())) {

					// Both branches report success. A status-1 reply without data leaves dataBeans
					// unchanged, so after a first request it can still be null.
					if (bean.getData() == null) {
						try {
							OnSuccessResponse("SubscibeNumDetail");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (bean.getData() != null) {
						dataBeans = bean.getData();
						try {
							OnSuccessResponse("SubscibeNumDetail");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						OnFailedResponse(0, bean.getMsg(), "SubscibeNumDetail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
			// Parse errors and null replies end here with code 0 and an empty reason.
			try {
				OnFailedResponse(0, "", "SubscibeNumDetail");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}

}
