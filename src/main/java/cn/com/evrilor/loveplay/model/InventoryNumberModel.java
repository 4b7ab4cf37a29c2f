/*
 * Looks up stock data for one product and attribute combination. StartRequest posts the goods id
 * and attrId (as spec_strid) with the access token. releaseJson parses the reply with Gson and
 * lets filterStatus stop it. On status "1" it stores the data bean and reports
 * OnSuccessResponse("inventoryNumber"). Any other status passes the server message to
 * OnFailedResponse.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.GoodsDetailsInventoryBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import org.json.JSONException;

import java.lang.reflect.Type;
import java.util.Map;

public class InventoryNumberModel extends BaseModel implements
		DataParseInterface {

	public InventoryNumberModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	private XinerHttp xinerHttp;
	private GoodsDetailsInventoryBean.GoodsDetailsInventoryDataBean dataBean;

	/**
	 * Holds the data of the last successful lookup; read it after the "inventoryNumber" success
	 * callback.
	 */
	public GoodsDetailsInventoryBean.GoodsDetailsInventoryDataBean getDataBean() {
		return dataBean;
	}

	public void setDataBean(GoodsDetailsInventoryBean.GoodsDetailsInventoryDataBean dataBean) {
		this.dataBean = dataBean;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// Both ids are sent as form fields, not in the URL.
		String goodsId = (String) param.get("goodsId");
		String attrId = (String) param.get("attrId");

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("goods_id", goodsId);
		params.put("spec_strid", attrId);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=flow&act=getproducts";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network failures are reported to the caller through OnFailedResponse, with the
				// same code as a refused lookup, which both callers answer with a toast.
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
			Type typeOfT = new TypeToken<GoodsDetailsInventoryBean>() {
			}.getType();
			GoodsDetailsInventoryBean goodDetailsInventoryBean = gSon.fromJson(
					json, typeOfT);
			boolean filterResult = filterStatus(
					goodDetailsInventoryBean.getStatus(),
					goodDetailsInventoryBean.getMsg());
			// When filterStatus returns true, no callback is raised from here.
			if (!filterResult) {
				if ("1".equals(goodDetailsInventoryBean.getStatus())) {
					dataBean = goodDetailsInventoryBean.getData();
					// A status "1" reply without data reports neither success nor failure.
					if (dataBean != null) {
						OnSuccessResponse("inventoryNumber");
					}

				} else {
					// The server's msg is passed through, tagged "submitStyle" like a network
					// failure.
					OnFailedResponse(0, goodDetailsInventoryBean.getMsg(),
							"submitStyle");
				}
			}
		} catch (Exception e) {

		}
	}
}
