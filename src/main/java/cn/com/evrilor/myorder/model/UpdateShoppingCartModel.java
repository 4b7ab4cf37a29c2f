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

/**
 * 描述:商品数量改变
 */

public class UpdateShoppingCartModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;

	public UpdateShoppingCartModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// Both values must be Strings in the map; a quantity stored as an Integer throws
		// ClassCastException here.
		String recId = (String) param.get("recId");
		String goodsNum = (String) param.get("goodsNum");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("rec_id", recId);
		params.put("goods_number", goodsNum);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS+"ctl=flow&act=edit";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "sumbitStyle");
				} catch (JSONException e) {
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
			Gson gSon = new Gson();
			Type typeOfT = new TypeToken<ResultDataBean>() {
			}.getType();
			// The bean stays local, so only the status callback carries the result to the caller.
			ResultDataBean resultDataBean = gSon.fromJson(json, typeOfT);
			boolean filterResult = filterStatus(resultDataBean.getStatus(),
					resultDataBean.getMsg());
			// A true result from filterStatus fires no response from here.
			if (!filterResult) {
				if ("1".equals(resultDataBean.getStatus())) {
					OnSuccessResponse("updateShoppingCart");
				} else {
					OnFailedResponse(0, resultDataBean.getMsg(), "sumbitStyle");
				}
			}
		} catch (Exception e) {
			try {
				// Reached on any parse error, including a null bean from an empty body, so the
				// server's own message is lost.
				OnFailedResponse(0, context.getString(R.string.connection_fail), "sumbitStyle");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

}
