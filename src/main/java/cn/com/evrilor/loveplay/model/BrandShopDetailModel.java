/*
 * Fetches a page of goods for one topic and flattens each item into a map keyed by detailKey.
 * StartRequest builds the query from sessionId, op and startID. It optionally clears detailList
 * when the reply arrives, then hands the body to releaseJson. releaseJson appends the page, then
 * updates brandShopCacheIdLast and brandShopNextDataList, which callers read through their
 * getters.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.GoodsDetailsBean;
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

/**
 * 品牌列表页详情
 * 
 *
 */
public class BrandShopDetailModel extends BaseModel implements DataParseInterface {

	private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Map keys are taken by position, so index 5 ("id", holding tg_id) is also the key read back
	 * for brandShopCacheIdLast. Reordering this array changes which field each key holds.
	 */
	public String[] detailKey = { "goodsId","goodsName", "marketPrice", "shopPrice",
			"goodsImg", "id","discount" };
	
	private String brandShopNextDataList;

	/**
	 * Starts empty and is reset to empty when a reply carries no items.
	 */
	private String brandShopCacheIdLast = "";
	
	private XinerHttp xinerHttp;

	public List<Map<String, Object>> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<Map<String, Object>> detailList) {
		this.detailList = detailList;
	}
	
	public String getBrandShopCacheIdLast() {
		return brandShopCacheIdLast;
	}

	public void setBrandShopCacheIdLast(String brandShopCacheIdLast) {
		this.brandShopCacheIdLast = brandShopCacheIdLast;
	}

	public String getBrandShopNextDataList() {
		return brandShopNextDataList;
	}

	public void setBrandShopNextDataList(String brandShopNextDataList) {
		this.brandShopNextDataList = brandShopNextDataList;
	}
	public BrandShopDetailModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		String sessionId = (String) param.get("sessionId");
		String op = (String) param.get("op");
		String startID = (String) param.get("startID");
		// Throws NullPointerException on a missing isClean entry, because the Object is unboxed to
		// boolean.
		final boolean isClean = (boolean) param.get("isClean");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN,Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS 
				+ "ctl=goods_list&act=showlist"
				+ "&topic_id=" + sessionId
				+ "&op=" + op 
				+ "&startID=" + startID;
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
				// The list is cleared before parsing, so a failed reply after a clean request
				// leaves it empty.
				if (isClean) {
					if (detailList != null) {
						detailList.clear();
					}
				}
				releaseJson(json);
			}
		});
	}
	
	@Override
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type typeOfT = new TypeToken<GoodsDetailsBean>() {
			}.getType();
			GoodsDetailsBean goodsDetailsBean = (GoodsDetailsBean) gSon.fromJson(
					json, typeOfT);
			boolean filterResult = filterStatus(
					goodsDetailsBean.getStatus(), goodsDetailsBean.getMsg());
			if (!filterResult) {
				// 成功
				if ("1".equals(goodsDetailsBean.getStatus())) {
					GoodsDetailsBean.GoodsDetailsDataBean dataBean=goodsDetailsBean.getData();
					if (dataBean==null) {
						OnFailedResponse(0,"","");
					} else {
						List<GoodsDetailsBean.GoodsDetailsDataBean.GoodsDetailsListBean> listBean=dataBean.getDatalist();
						if((listBean!=null) && (listBean.size() != 0)){
							for (int i = 0; i < listBean.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(detailKey[0], listBean.get(i).getGoods_id());
								map.put(detailKey[1], listBean.get(i).getGoods_name());
								map.put(detailKey[2],
										listBean.get(i).getMarket_price());
								map.put(detailKey[3], listBean.get(i).getShop_price());
								map.put(detailKey[4], listBean.get(i).getGoods_thumb());
								map.put(detailKey[5], listBean.get(i).getTg_id());
								map.put(detailKey[6], listBean.get(i).getDiscount());
								detailList.add(map);
							}
	 
							// Read from the end of the whole list, which after appending is this
							// page's last item. With 10 rows kept and 3 new ones, it is the id at
							// index 12.
							brandShopCacheIdLast=(String) detailList.get(detailList.size()-1).get(detailKey[5]);
						 
							brandShopNextDataList=dataBean.getNextDataList();
						} else {
							// An empty page still counts as success: nextDataList becomes "0" and
							// the cached id is cleared, while rows from earlier pages stay in
							// detailList.
							brandShopNextDataList="0";
							brandShopCacheIdLast="";
						}
						OnSuccessResponse("brandShopDetail");
					}
				} else {
					// 连接成功
					OnFailedResponse(0, "", "");
				}
			}

		} catch (Exception e) {
			try {
				// Any exception is reported as a failure with an empty message and tag, including
				// a ClassCastException if tg_id is not a String.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
