/*
 * Loads a page of orders for one category and flattens each order, with its nested goods, into
 * string-keyed maps. StartRequest puts the op, startID and ordertype values into the getCateList
 * URL and keeps the caller's showText and showStatus, which releaseJson copies into every order
 * and goods map. Pages accumulate in orderList unless isClean asks for a reset. After each
 * non-empty page, orderCacheIdLast holds the id of the last held order and orderNextDataList holds
 * the reply's nextDataList value.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.AllOrderBean;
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

public class OtherClassicOrderModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	
	private List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
	/**
	 * Null until the first successful reply. After that it holds the reply's nextDataList for a
	 * non-empty page, or "0" for an empty one.
	 */
	private  String orderNextDataList;
	/**
	 * Keys for each order map, used by position in releaseJson: 0 id, 1 serial, 2 provider, 3
	 * goods count, 4 total fee, 5 pay status, 6 nested goods list, 7 shipping status, 8 order
	 * status, 9 showStatus, 10 showText. Reordering them breaks those put calls.
	 */
	public String [] orderKey = {"orderId","orderSn","providerName","totalGoodsNum","totalPrice","paymentState",
			"goodslist","goodsState","orderState","showState","stateContent"};
	/**
	 * Keys for the nested goods maps. Index 5 carries the request's showText, and index 6 repeats
	 * the serial number of the order that owns the goods.
	 */
	public String [] goodsKey ={"goodsId","goodsImg","goodsName","goodsPrice","goodsNum",
			"goodsStateContent","goodsSn"};
	
	private String orderCacheIdLast = "";
	private String showText = "";
	private String showStatus = "";

	public OtherClassicOrderModel(Context mContext) {
		super(mContext);
		this.xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> MODEL_DATA) {
		String op = (String) MODEL_DATA.get("op");
		String startID = (String) MODEL_DATA.get("startID");
		final boolean isClean = (Boolean) MODEL_DATA.get("isClean");
		String ordertype = (String) MODEL_DATA.get("ordertype");
		// Stored in fields because releaseJson runs later and stamps these labels onto every order
		// and goods map from this reply.
		showText = (String) MODEL_DATA.get("showText");
		showStatus = (String) MODEL_DATA.get("showStatus");
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=order&act=getCateList"  + "&ordertype=" + ordertype  + "&op=" + op + "&startID=" + startID;
		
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
				
				if(isClean){
					if(orderList != null){
						orderList.clear();
					}
				}
				releaseJson(json);
			}

		});
	}

	public List<Map<String, Object>> getOrderList() {
		return orderList;
	}

	public String getOrderCacheIdLast() {
		return orderCacheIdLast;
	}

	public void setOrderCacheIdLast(String orderCacheIdLast) {
		this.orderCacheIdLast = orderCacheIdLast;
	}

	public String getOrderNextDataList() {
		return orderNextDataList;
	}

	public void setOrderNextDataList(String orderNextDataList) {
		this.orderNextDataList = orderNextDataList;
	}

	public void setOrderList(List<Map<String, Object>> orderList) {
		this.orderList = orderList;
	}

	@Override
	public void releaseJson(String json) {
		try {
			
			Gson gSon = new Gson();
			Type type = new TypeToken<AllOrderBean>() {}.getType();

			AllOrderBean allOrderBean = (AllOrderBean) gSon.fromJson(json, type);

			boolean filterResultBoolean = filterStatus(allOrderBean.getStatus(), allOrderBean.getMsg());
			
			if (filterResultBoolean)
				return;

			if("1".equals(allOrderBean.getStatus())){
				
				AllOrderBean.AllOrderDataBean dataBean = allOrderBean.getData();
				if(dataBean == null){
					OnFailedResponse(0, "","");
					return;
				}
				List<AllOrderBean.AllOrderDataBean.AllOrderListBean> listBean = dataBean.getDatalist();
				if(listBean != null && listBean.size() != 0){
					for(int i = 0; i < listBean.size(); i++){
						Map<String,Object> map = new HashMap<String,Object>();
						String payState = listBean.get(i).getPay_status();
						String shippingState = listBean.get(i).getShipping_status();
						String orderState = listBean.get(i).getOrder_status();
						String orderSn = listBean.get(i).getOrder_sn();
						map.put(orderKey[0], listBean.get(i).getOrder_id());
						map.put(orderKey[1], orderSn);
						map.put(orderKey[2], listBean.get(i).getProvider_name());
						map.put(orderKey[3], listBean.get(i).getGoods_number());
						map.put(orderKey[4], listBean.get(i).getTotal_fee());
						map.put(orderKey[5], payState);
						
						List<AllOrderBean.AllOrderDataBean.AllOrderListBean.AllOrderGoodsListBean> goodsListBean = listBean.get(i).getGoods();
						// A fresh goods list is built per order, so an order with no goods still
						// gets an empty list under goodslist rather than a missing key.
						List<Map<String, Object>> goodsListItem = new ArrayList<Map<String,Object>>();
						if(goodsListBean != null && goodsListBean.size() != 0){
							for(int j = 0; j < goodsListBean.size();j++){
								Map<String, Object> goodsMap = new HashMap<String,Object>();
								goodsMap.put(goodsKey[0], goodsListBean.get(j).getGoods_id());
								goodsMap.put(goodsKey[1], goodsListBean.get(j).getGoods_thumb());
								goodsMap.put(goodsKey[2], goodsListBean.get(j).getGoods_name());
								goodsMap.put(goodsKey[3], goodsListBean.get(j).getShop_price());
								goodsMap.put(goodsKey[4], goodsListBean.get(j).getGoods_number());
								goodsMap.put(goodsKey[5], showText);
								goodsMap.put(goodsKey[6], orderSn);
								goodsListItem.add(goodsMap);
							}
						}
						
						map.put(orderKey[6], goodsListItem);
						map.put(orderKey[7], shippingState);
						map.put(orderKey[8], orderState);
						map.put(orderKey[9], showStatus);
						map.put(orderKey[10], showText);
						orderList.add(map);
					}
					// Read from the whole accumulated list, not just this page, so after an
					// appended page it is the id of the last order overall. The list cannot be
					// empty here, because this page added at least one map.
					orderCacheIdLast = (String) orderList.get(orderList.size() - 1).get(orderKey[0]);
					orderNextDataList = dataBean.getNextDataList();
				}else{
					// An empty page resets these values even when earlier pages are still held in
					// orderList.
					orderCacheIdLast = "";
					orderNextDataList = "0";
				}
				OnSuccessResponse("orderSuccess");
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
