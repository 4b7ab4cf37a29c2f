/*
 * Posts a payment sync request and tells the caller whether the server accepted it. StartRequest
 * appends the caller's preformatted requestParam to the sync payment script URL and posts the
 * access token. releaseJson parses the reply into ResultDataBean and calls OnSuccessResponse with
 * the tag "paymentSuccess" only when the status is "1".
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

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

public class PaymentSuccessModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	
	public PaymentSuccessModel(Context mContext) {
		super(mContext);
		
		this.xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> MODEL_DATA) {
		// Used verbatim after the "?" with no encoding here, so it must already be a well-formed
		// query string.
		String requestParam = (String) MODEL_DATA.get("requestParam");
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_PAYMENT_HOST + "alipay/syncpayment.php?" + requestParam;
		
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"");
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
			Type type = new TypeToken<ResultDataBean>() {}.getType();

			ResultDataBean resultDataBean = (ResultDataBean) gSon.fromJson(json, type);

			boolean filterResultBoolean = filterStatus(resultDataBean.getStatus(), resultDataBean.getMsg());
			
			if(filterResultBoolean)
				return;
			
			if("1".equals(resultDataBean.getStatus())){
				OnSuccessResponse("paymentSuccess");
			}else{
				OnFailedResponse(0, "","");
				return;
			}
			
			
		} catch (Exception e) {
			try {
				OnFailedResponse(0, "","");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
	}



}
