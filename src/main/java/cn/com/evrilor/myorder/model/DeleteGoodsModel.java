/*
 * Removes one cart record by rec_id through the flow remove action and reports only the outcome.
 * Success is signalled as "deleteGoods", while every failure path, whether transport, non-"1"
 * status or parse error, carries the tag "sumbitStyle". A listener that separates errors must
 * therefore match "sumbitStyle", not "deleteGoods".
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

public class DeleteGoodsModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	/**
	 * Used only for the connection_fail string in the catch block.
	 */
	private Context context;
	
	public DeleteGoodsModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// recId must be a String in the map; it is placed unchanged into the rec_id query
		// parameter.
		final String recId = (String) map.get("recId");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=flow&act=remove"
		+"&rec_id=" + recId;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"sumbitStyle");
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
					OnSuccessResponse("deleteGoods");
				}else {
					// The server's msg is passed through when the status is not "1".
					OnFailedResponse(0,resultDataBean.getMsg(),"sumbitStyle");
				}
			}
		} catch (Exception e) {
			try {
				// Parse errors, including a null bean from an empty body, report the localized
				// connection_fail text.
				OnFailedResponse(0,context.getString(R.string.connection_fail),"sumbitStyle");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
