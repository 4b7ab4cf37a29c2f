/*
 * Asks the server to delete one order and reports the result through the BaseModel callbacks.
 * StartRequest posts a URL that carries the order id, and the async callback either passes on a
 * transport failure or hands the body to releaseJson. releaseJson parses a ResultDataBean, lets
 * filterStatus screen it first, then signals success with the tag deleteOrder or failure with the
 * tag submitStyle.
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

public class DeleteOrderModel extends BaseModel implements DataParseInterface{

	private XinerHttp xinerHttp;
	private Context context;
	

	public DeleteOrderModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context=context;
	}

	@Override
	public void StartRequest(Map<String, Object> dataMap) {
		// dataMap must hold a String under orderId; it is appended to the URL as is, so a missing
		// entry is sent as the text null.
		String orderId=(String)dataMap.get("orderId");
		
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=receipt&act=delete" 
			  + "&order_id="+orderId;
		xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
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
			public void onSuccess(String t) {
				releaseJson(t);
			}
		});
	}

	@Override
	public void releaseJson(String t) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<ResultDataBean>() {
			}.getType();
			ResultDataBean resultDataBean = gSon.fromJson(t, type);

			boolean filterResult =filterStatus(resultDataBean.getStatus(), resultDataBean.getMsg());//公共处理类
			
			// When filterStatus returns true, no callback fires from this method at all.
			if(!filterResult){
				// 查询成功
				if ("1".equals(resultDataBean.getStatus())) {
					OnSuccessResponse("deleteOrder");
				} else {
					OnFailedResponse(0, resultDataBean.getMsg(), "submitStyle");
				}
			}
			
		} catch (Exception e) {
			// Any exception while parsing, such as a body Gson cannot map or a null bean from an
			// empty body, reports the localized connection_fail string with the same submitStyle
			// tag.
			try {
				OnFailedResponse(0, context.getString(R.string.connection_fail), "submitStyle");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
