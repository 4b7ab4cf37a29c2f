/*
 * Asks the server to remove one delivery address by id and reports only the outcome. StartRequest
 * posts the address remove URL; releaseJson checks the status and calls
 * OnSuccessResponse("deleteAddress") or OnFailedResponse with an empty tag. No response data is
 * kept.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.ResultDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;

public class DeleteAddressModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	/**
	 * Kept so the catch block can load the localized connection-failure text.
	 */
	private Context context;
	
	public DeleteAddressModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// The id goes into the address_id query parameter; a missing key yields the text "null".
		final String addressId = (String) map.get("addressId");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=address&act=remove"
		+"&address_id=" + addressId;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<ResultDataBean>() {}.getType(); 
			ResultDataBean resultDataBean = gSon.fromJson(json, type);
			boolean filterResult = filterStatus(resultDataBean.getStatus(),resultDataBean.getMsg());
			if (!filterResult) {
				if ("1".equals(resultDataBean.getStatus())) {
					OnSuccessResponse("deleteAddress");
				}else {
					// For a status other than "1", the server's own msg is passed through to the
					// failure listener.
					OnFailedResponse(0,resultDataBean.getMsg(),"");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0,context.getString(R.string.connection_fail),"");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
