/*
 * Adds a goods item to the shopping cart and reports the outcome through the BaseModel callbacks.
 * StartRequest copies the goods id, quantity and spec id from the caller's map into a form post. A
 * transport failure goes to OnFailedResponse with the library's error number and message. A reply
 * goes to releaseJson, which parses it as a ResultDataBean and keeps nothing from it.
 */
package cn.com.evrilor.loveplay.model;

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
 * 添加购物车
 */
public class AddShoppingCartModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
 
	private Context context;
	public AddShoppingCartModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// All three values must be Strings or absent. An absent one is read as null, and any other
		// type throws ClassCastException before the post.
		String goodsId=(String) param.get("goodsId");
		String buy_number=(String) param.get("buy_number");
		String attrId=(String) param.get("attrId");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN,Constant.KEY);
		params.put("goods_id", goodsId);
		params.put("buy_number", buy_number);
		params.put("spec_strid", attrId);
 
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS+"ctl=flow"+"&act=add";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "submitStyle");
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
			ResultDataBean resultDataBean = (ResultDataBean) gSon.fromJson(json, typeOfT);
			boolean filterResult = filterStatus(
					resultDataBean.getStatus(), resultDataBean.getMsg());
			// A true filterStatus result fires neither callback. Otherwise status "1" fires the
			// addShoppingCart success tag, and any other status reports the server msg as a
			// failure.
			if (!filterResult) {
				// 成功
				if ("1".equals(resultDataBean.getStatus())) {
						OnSuccessResponse("addShoppingCart");
				} else {
					// 连接成功
					OnFailedResponse(0,resultDataBean.getMsg(), "submitStyle");
				}
			}
		} catch (Exception e) {
			// Parse errors and null replies land here and are reported with the localized
			// connection_fail string, not the exception text.
			try {
				OnFailedResponse(0, context.getString(R.string.connection_fail), "submitStyle");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
