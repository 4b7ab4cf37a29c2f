/*
 * Fetches the goods of one order that can be reviewed and turns each into a row map prefilled for
 * a review form. StartRequest posts the order id. On success the callback first empties
 * goodsListItem if isClean is set, then releaseJson parses an EvaluateGoodsBean and appends one
 * map per item before OnSuccessResponse fires with evaluateGoods. Without isClean, rows from an
 * earlier response stay in the list and the new rows are added after them.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.EvaluateGoodsBean;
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

public class EvaluateGoodsModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;
	
	private List<Map<String, Object>> goodsListItem = new ArrayList<Map<String, Object>>();
	
	/**
	 * Row map keys, read by position: image, name, goods id, review text, rating and record id.
	 */
	public String[] goodsItems = new String[] { "goodsImage", "goodsName",
		"goodsId", "comment", "rankNum","recId" };
	

	public EvaluateGoodsModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}
	
	public List<Map<String, Object>> getGoodsListItem() {
		return goodsListItem;
	}

	public void setGoodsListItem(List<Map<String, Object>> goodsListItem) {
		this.goodsListItem = goodsListItem;
	}
	
	@Override
	public void StartRequest(Map<String, Object> dataMap) {
		String orderId=(String)dataMap.get("orderId");
		// dataMap must hold a Boolean under isClean; a missing value throws on unboxing before the
		// request is made.
		final boolean isClean=(Boolean) dataMap.get("isClean");
		
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=comes&act=add" 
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
				
				// Clearing happens only here, after a successful transport, so a network failure
				// leaves the old rows in place.
				if(isClean){
					if(null!=goodsListItem){
						goodsListItem.clear();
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
			Type type = new TypeToken<EvaluateGoodsBean>() {
			}.getType();

			EvaluateGoodsBean evaluateGoodsBean = gSon.fromJson(t, type);

			boolean filterResult =filterStatus(evaluateGoodsBean.getStatus(), evaluateGoodsBean.getMsg());//公共处理类
			
			if(!filterResult){
				// 查询成功
				if ("1".equals(evaluateGoodsBean.getStatus())) {
					
					EvaluateGoodsBean.EvaluateGoodsDataBean dataBean=evaluateGoodsBean.getData();
					if(null==dataBean){
						// Every failure in this method passes an empty message and tag, unlike the
						// transport path, which passes on the library's error number and text.
						OnFailedResponse(0, "", "");
						return;
					}
					
					List<EvaluateGoodsBean.EvaluateGoodsDataBean.EvaluateGoodsListBean> listBean=dataBean.getDatalist();
					
					// An empty or missing list still ends in OnSuccessResponse, with no rows
					// added.
					if(null== listBean || 0==listBean.size()){
						
					}else{
						Map<String, Object> goodsMap;
						for (int i = 0; i < listBean.size(); i++) {
							goodsMap = new HashMap<String, Object>();

							goodsMap.put(goodsItems[0],listBean.get(i).getGoods_thumb());	
							goodsMap.put(goodsItems[1],listBean.get(i).getGoods_name());	
							goodsMap.put(goodsItems[2],listBean.get(i).getGoods_id());	
							// Each row starts with an empty review text and a rating of 5; neither
							// value comes from the server.
							goodsMap.put(goodsItems[3],"");	
							goodsMap.put(goodsItems[4],5);	
							
							goodsMap.put(goodsItems[5],listBean.get(i).getRec_id());	

							goodsListItem.add(goodsMap);
						}
					}
					
					OnSuccessResponse("evaluateGoods");
				} else {
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
