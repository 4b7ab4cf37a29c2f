/*
 * Fetches the delivery tracking of one order and turns each tracking entry into a row with a time
 * and a text. StartRequest posts the order id. On success the callback can first empty
 * logisticsListItem, then releaseJson parses a LogisticsDetailsBean, keeps its data object in
 * dataBean, appends the rows and fires OnSuccessResponse with logistics. Getters expose both the
 * data object and the rows after that callback.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.LogisticsDetailsBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LogisticsModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	/**
	 * Holds the data part of the last parsed reply whose status is 1. It is overwritten before the
	 * null check, so a reply without data sets it to null.
	 */
	private LogisticsDetailsBean.LogisticsDetailsDataBean dataBean;
	
	private List<Map<String, Object>> logisticsListItem = new ArrayList<Map<String, Object>>();
	
	/**
	 * Row keys: index 0 is the time, index 1 the tracking text.
	 */
	public String[] itemArray = new String[] { "time", "content" };
	

	public LogisticsModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}
	
	public LogisticsDetailsBean.LogisticsDetailsDataBean getDataBean() {
		return dataBean;
	}

	public void setDataBean(LogisticsDetailsBean.LogisticsDetailsDataBean dataBean) {
		this.dataBean = dataBean;
	}
	
	public List<Map<String, Object>> getLogisticsListItem() {
		return logisticsListItem;
	}

	public void setLogisticsListItem(List<Map<String, Object>> logisticsListItem) {
		this.logisticsListItem = logisticsListItem;
	}
	
	@Override
	public void StartRequest(Map<String, Object> dataMap) {
		String orderId=(String)dataMap.get("orderId");
		// isClean must be present as a Boolean, or unboxing throws; when it is false, new rows are
		// appended after those from earlier calls.
		final boolean isClean=(Boolean) dataMap.get("isClean");
		
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=order&act=delivery" 
			  + "&order_id="+orderId;
		xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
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
			public void onSuccess(String t) {
				
				// The list is cleared only after a successful transport, so a failed request keeps
				// the previous rows.
				if(isClean){
					if(null!=logisticsListItem){
						logisticsListItem.clear();
					}
				}
				
				releaseJson(t);
			}
		});
	}

	@Override
	public void releaseJson(String t) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<LogisticsDetailsBean>() {
			}.getType();

			LogisticsDetailsBean logisticsDetailsBean = gSon.fromJson(t, type);

			boolean filterResult =filterStatus(logisticsDetailsBean.getStatus(), logisticsDetailsBean.getMsg());//公共处理类
			
			if(!filterResult){
				// 查询成功
				if ("1".equals(logisticsDetailsBean.getStatus())) {
					
					dataBean=logisticsDetailsBean.getData();
					if(null==dataBean){
						OnFailedResponse(0, "", "");
						return;
					}
					
					List<LogisticsDetailsBean.LogisticsDetailsDataBean.LogisticsDetailsInfoBean> listBean=dataBean.getDelv();
					
					// No entries is not an error: success still fires, with the list left as it
					// was after any clearing.
					if(null== listBean || 0==listBean.size()){
						//不做处理
					}else{
						Map<String, Object> temMap;
						for (int i = 0; i < listBean.size(); i++) {
							temMap = new HashMap<String, Object>();

							temMap.put(itemArray[0],listBean.get(i).getTime());	
							temMap.put(itemArray[1],listBean.get(i).getContext());	

							logisticsListItem.add(temMap);
						}
					}
					
					OnSuccessResponse("logistics");
				} else {
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			try {
				// Parse errors and null beans land here and report a failure with an empty message
				// and tag, unlike the transport path, which passes the library's error details.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
