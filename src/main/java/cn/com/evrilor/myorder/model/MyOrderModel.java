/*
 * Fetches the current account's order summary and reports the result through the BaseModel
 * callbacks. StartRequest records the caller's sourceFunc tag and posts the access token to the
 * order index endpoint. A successful HTTP reply goes to releaseJson, which parses it with Gson and
 * keeps the payload in dataBean for getDataBean. Success and failure are both reported with the
 * same sourceFunc tag, so the caller can tell which request answered.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.MyOrderBean;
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

public class MyOrderModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	

	private MyOrderBean.MyOrderDataBean dataBean;
	
	/**
	 * Held in a field rather than a local so the asynchronous callbacks and releaseJson can reuse
	 * it. A second StartRequest before the first replies overwrites the tag, and both replies then
	 * carry the new one.
	 */
	private String sourceFunc = "";
	
	

	public MyOrderModel(Context mContext) {
		super(mContext);
		
		this.xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> MODEL_DATA) {
		sourceFunc = (String) MODEL_DATA.get("sourceFunc");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=order&act=index";
		
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,sourceFunc);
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

	public MyOrderBean.MyOrderDataBean getDataBean() {
		return dataBean;
	}

	public void setDataBean(MyOrderBean.MyOrderDataBean dataBean) {
		this.dataBean = dataBean;
	}

	@Override
	public void releaseJson(String json) {
		try {	
			
			Gson gSon = new Gson();
			Type type = new TypeToken<MyOrderBean>() {}.getType();

			MyOrderBean myOrderBeans = (MyOrderBean) gSon.fromJson(json, type);

			// When filterStatus returns true, parsing stops here and this method calls neither
			// OnSuccessResponse nor OnFailedResponse.
			boolean filterResultBoolean = filterStatus(myOrderBeans.getStatus(), myOrderBeans.getMsg());
			
			if(filterResultBoolean)
				return;
			
			if("1".equals(myOrderBeans.getStatus())){
				
				dataBean = myOrderBeans.getData();
				if(dataBean == null){
					OnFailedResponse(0, "",sourceFunc);
					return;
				}
				OnSuccessResponse(sourceFunc);
			}else{
				OnFailedResponse(0, "",sourceFunc);
				return;
			}
			
			
		} catch (Exception e) {
			try {
				OnFailedResponse(0, "",sourceFunc);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
	}



}
