/*
 * Fetches one page of the user's collected goods and flattens it into a list of maps keyed by
 * myCollectionKey. StartRequest posts the showlist URL built from op and startID, with the access
 * token in the body. On success it can clear the list, then hands the body to releaseJson.
 * releaseJson parses it with Gson, appends one map per item, records the last item's id and the
 * next-page value, then signals OnSuccessResponse("collection"). Transport, status and parse
 * failures all go to OnFailedResponse, and pages pile up in the same list unless isClean is true.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.MyCollectionBean;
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

public class CollectionModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	//我的收藏
	private List<Map<String, Object>> myCollectionList = new ArrayList<Map<String,Object>>();
	/**
	 * Index order matters: releaseJson fills index 0 with the record id, which also becomes
	 * collectionCacheIdLast, and indexes 1 to 4 with goods id, name, thumbnail and price.
	 */
	public String[] myCollectionKey = {"collectionId","goodsId","goodsName","goodsImg","goodsPrice"};
	
	/**
	 * collectionCacheIdLast holds the record id of the last entry in the list, or "" after an
	 * empty page. collectionNextDataList holds the server's next-page value, becomes "0" on an
	 * empty page and stays null until the first successful parse.
	 */
	private String collectionCacheIdLast = "",collectionNextDataList;

	public CollectionModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}
	
	public List<Map<String, Object>> getMyCollectionList() {
		return myCollectionList;
	}

	public void setMyCollectionList(List<Map<String, Object>> myCollectionList) {
		this.myCollectionList = myCollectionList;
	}

	public String getCollectionCacheIdLast() {
		return collectionCacheIdLast;
	}

	public void setCollectionCacheIdLast(String collectionCacheIdLast) {
		this.collectionCacheIdLast = collectionCacheIdLast;
	}

	public String getCollectionNextDataList() {
		return collectionNextDataList;
	}

	public void setCollectionNextDataList(String collectionNextDataList) {
		this.collectionNextDataList = collectionNextDataList;
	}
	

	@Override
	public void StartRequest(Map<String, Object> map) {
		final String op = (String) map.get("op");
		final String startID = (String) map.get("startID");
		// The map must hold "isClean" as a Boolean; if it is missing, unboxing throws
		// NullPointerException before any request is sent. A missing op or startID becomes the
		// text "null" in the URL.
		final boolean isClean = (Boolean) map.get("isClean");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=collect&act=showlist"
		+"&op=" + op +"&startID=" + startID;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				// Clearing here, only after a successful response, leaves the old entries in place
				// when the request fails; with isClean false the new page is appended to them.
				if(isClean && myCollectionList != null){
					myCollectionList.clear();
				}
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String json) {
		try {

			Gson gSon = new Gson();
			Type type = new TypeToken<MyCollectionBean>() {}.getType(); 
			MyCollectionBean mCollectionBean = gSon.fromJson(json, type);
			// When filterStatus returns true, this method fires neither a success nor a failure
			// callback.
			boolean filterResult = filterStatus(mCollectionBean.getStatus(),mCollectionBean.getMsg());
			if (!filterResult) {
				if ("1".equals(mCollectionBean.getStatus())) {
					MyCollectionBean.MyCollectionDataBean dataBean = mCollectionBean.getData();
					if (dataBean == null) {
						OnFailedResponse(0,"","");
					}else {
						List<MyCollectionBean.MyCollectionDataBean.MyCollectionListBean> listBean = dataBean.getDatalist();
						// An empty or missing list resets the cursor and sets the next-page value
						// to "0", but success is still reported below.
						if (listBean == null || listBean.size()==0) {
							collectionCacheIdLast = "";
							collectionNextDataList = "0";
						}else {
							for (int i = 0; i < listBean.size(); i++) {
								Map<String, Object> myCollectionMap = new HashMap<String, Object>();
								myCollectionMap.put(myCollectionKey[0], listBean.get(i).getRec_id());//collectionId
								myCollectionMap.put(myCollectionKey[1], listBean.get(i).getGoods_id());//goodsId
								myCollectionMap.put(myCollectionKey[2], listBean.get(i).getGoods_name());//goodsName
								myCollectionMap.put(myCollectionKey[3], listBean.get(i).getGoods_thumb());//goodsImg
								myCollectionMap.put(myCollectionKey[4], listBean.get(i).getShop_price());//goodsPrice
								myCollectionList.add(myCollectionMap);
							}
							// The cursor is read from the end of the whole list, so after
							// appending items with record ids 7, 8 and 9 it becomes "9". If
							// getRec_id returns something other than a String, the cast throws and
							// the catch below reports a failure.
							collectionCacheIdLast = (String) myCollectionList.get(myCollectionList.size()-1).get(myCollectionKey[0]);
							collectionNextDataList = dataBean.getNextDataList();
						}
						OnSuccessResponse("collection");
					}
				}else {
					OnFailedResponse(0,"","");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0,"","");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
