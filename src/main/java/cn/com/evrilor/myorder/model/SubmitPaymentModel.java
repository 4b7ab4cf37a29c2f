/*
 * Posts an order's trade number to the payment server's token action and turns the JSON reply into
 * an OrderPaymentBean kept on this model. StartRequest sends the request, and its success callback
 * hands the body to releaseJson, which parses it and checks status and message with the base
 * class's filterStatus. Success is reported with the tag "submitPayment" only when filterStatus
 * returns false and the status is "1"; transport errors, other statuses and parse errors go to
 * OnFailedResponse. Callers read the parsed bean through getOrderPaymentBean.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.OrderPaymentBean;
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
 * 描述:支付
 */

public class SubmitPaymentModel extends BaseModel implements DataParseInterface {
	private OrderPaymentBean orderPaymentBean;
	private XinerHttp xinerHttp;
	private Context context;

	public OrderPaymentBean getOrderPaymentBean() {
		return orderPaymentBean;
	}

	public void setOrderPaymentBean(OrderPaymentBean orderPaymentBean) {
		this.orderPaymentBean = orderPaymentBean;
	}

	public SubmitPaymentModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// The map must hold "orderSn" as a String; another type throws ClassCastException before
		// any request is made.
		String orderSn = (String) param.get("orderSn");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("trade_no", orderSn);
		String url = Constant.SUPERIORPRODUCT_PAYMENT_HOST
				+ "alipay/payment.php?act=token";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "");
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
			Type typeOfT = new TypeToken<OrderPaymentBean>() {
			}.getType();
			// The field is overwritten before any check, so it holds the new bean even when the
			// reply reports failure. An empty body makes Gson return null, getStatus then throws,
			// and the catch reports a connection failure.
			orderPaymentBean = gSon.fromJson(json, typeOfT);
			boolean filterResult = filterStatus(orderPaymentBean.getStatus(),
					orderPaymentBean.getMsg());
			// When filterStatus returns true, neither callback is fired from here.
			if (!filterResult) {
				if ("1".equals(orderPaymentBean.getStatus())) {
					OnSuccessResponse("submitPayment");
				} else {
					OnFailedResponse(0, orderPaymentBean.getMsg(), "");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, context.getString(R.string.connection_fail), "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

}
