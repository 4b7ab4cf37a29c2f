/*
 * Loads one order's details and flattens its goods into a list of string-keyed maps. StartRequest
 * builds the view URL from the caller's orderId; on an HTTP reply it optionally clears
 * goodsListItem, then releaseJson parses the body with Gson into OrderDetailsBean. The payload is
 * kept in dataBean, and each goods entry becomes one map keyed by goodsKey and appended to
 * goodsListItem. OnSuccessResponse then fires with the tag "orderDetails".
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.OrderDetailsBean;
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

public class OrderDetailsModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	
	private List<Map<String, Object>> goodsListItem = new ArrayList<Map<String, Object>>();
	/**
	 * Keys for each goods map, used by index in releaseJson, so their order must match the put
	 * calls there: 0 id, 1 thumbnail, 2 name, 3 shop price, 4 quantity, 5 attributes.
	 */
	public String [] goodsKey = {"goodsId","goodsImg","goodsName","goodsPrice","goodsNum","goodsAttr"};
	
	private OrderDetailsBean.OrderDetailsDataBean dataBean;

	

	public OrderDetailsModel(Context mContext) {
		super(mContext);
		
		this.xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> MODEL_DATA) {
		String orderId = (String) MODEL_DATA.get("orderId");
		// Unboxed from the map, so the caller must supply a Boolean under isClean. When it is
		// false, goods from this reply are appended to those already held instead of replacing
		// them.
		final boolean isClean = (Boolean) MODEL_DATA.get("isClean");
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=order&act=view" + "&order_id=" + orderId;
		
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
				
				// Clearing waits for the reply, so until it arrives getGoodsListItem still returns
				// the previous goods. A failed request leaves them in place.
				if(isClean){
					if(goodsListItem != null){
						goodsListItem.clear();
					}
				}
				releaseJson(json);
			}

		});
	}

	public OrderDetailsBean.OrderDetailsDataBean getDataBean() {
		return dataBean;
	}

	public void setDataBean(OrderDetailsBean.OrderDetailsDataBean dataBean) {
		this.dataBean = dataBean;
	}

	public List<Map<String, Object>> getGoodsListItem() {
		return goodsListItem;
	}

	public void setGoodsListItem(List<Map<String, Object>> goodsListItem) {
		this.goodsListItem = goodsListItem;
	}

	@Override
	public void releaseJson(String json) {
		try {	
			
			Gson gSon = new Gson();
			Type type = new TypeToken<OrderDetailsBean>() {}.getType();

			OrderDetailsBean orderDetailsBean = (OrderDetailsBean) gSon.fromJson(json, type);
			
			boolean filterResultBoolean = filterStatus(orderDetailsBean.getStatus(), orderDetailsBean.getMsg());
			
			if (filterResultBoolean)
				return;
			
			if("1".equals(orderDetailsBean.getStatus())){
				
				dataBean = orderDetailsBean.getData();
				if(dataBean == null){
					OnFailedResponse(0, "","");
					return;
				}
				List<OrderDetailsBean.OrderDetailsDataBean.OrderDetailsListBean> listBean = dataBean.getGoods();
				// A null or empty goods list still reports success, with dataBean set and
				// goodsListItem unchanged apart from any earlier clearing.
				if(listBean!= null && listBean.size() != 0){
					
					for(int i = 0; i < listBean.size(); i++){
						Map<String,Object> goodsMap = new HashMap<String, Object>();
						
						goodsMap.put(goodsKey[0],listBean.get(i).getGoods_id());
						goodsMap.put(goodsKey[1],listBean.get(i).getGoods_thumb());
						goodsMap.put(goodsKey[2],listBean.get(i).getGoods_name());
						goodsMap.put(goodsKey[3],listBean.get(i).getShop_price());
						goodsMap.put(goodsKey[4],listBean.get(i).getGoods_number());
						goodsMap.put(goodsKey[5],listBean.get(i).getGoods_attr());
						goodsListItem.add(goodsMap);
					}
				}
				OnSuccessResponse("orderDetails");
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
