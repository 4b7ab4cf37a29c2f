/*
 * Loads the article category list used as the city list and resolves the display name of the city
 * saved in preferences. StartRequest posts to the article category endpoint. releaseJson parses
 * the reply, builds one map per category under categoryKey, and sets cityName to the name whose id
 * matches getCityId. The chosen city id lives in the wheretoCity SharedPreferences file, written
 * by setCityId and read on every parse.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.WhereToPlayBean;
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
 * 城市列表
 * 
 * 
 */
public class CityCategoryModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	private List<Map<String, Object>> categoryListItem = new ArrayList<Map<String, Object>>();
	/**
	 * In every map, index 0 holds the category id and index 1 holds its name.
	 */
	public String[] categoryKey = { "catId", "catName" };
 
 	/**
 	 * Keeps its previous value when no category id matches the saved one.
 	 */
 	private String cityName = "";
 
 
 
	private Context context;

	public CityCategoryModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public List<Map<String, Object>> getCategoryListItem() {
		return categoryListItem;
	}

	public void setCategoryListItem(List<Map<String, Object>> categoryListItem) {
		this.categoryListItem = categoryListItem;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN,Constant.KEY);

		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=article"
				+ "&act=article_cat";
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
			Type typeOfT = new TypeToken<WhereToPlayBean>() {
			}.getType();
			WhereToPlayBean whereToPlayBean = (WhereToPlayBean) gSon.fromJson(
					json, typeOfT);
			boolean filterResult = filterStatus(whereToPlayBean.getStatus(),
					whereToPlayBean.getMsg());
			if (!filterResult) {
				// 成功
				if ("1".equals(whereToPlayBean.getStatus())) {
					List<WhereToPlayBean.WhereToPlayDataBean> listBean = whereToPlayBean
							.getData();
					// A missing or empty category list is reported as a failure with an empty
					// message and tag, and the old list is kept.
					if ((listBean == null) || (listBean.size() == 0)) {
						OnFailedResponse(0, "", "");
					} else {
						// 临时变量
						List<Map<String, Object>> tempListItem = new ArrayList<Map<String, Object>>();
						// Read once per reply. getCityId returns an empty string if setCityId has
						// never run.
						String cityId=getCityId();
						for (int i = 0; i < listBean.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String cId=listBean.get(i).getCat_id();
							String cName=listBean.get(i).getCat_name();
							// A category with a null cat_id throws NullPointerException here,
							// which sends the whole reply into the failure path.
							if (cId.equals(cityId)) {
								cityName=cName;
							}
							map.put(categoryKey[0],cId);
							map.put(categoryKey[1],cName);
							tempListItem.add(map);
						}
						// Swapping in the finished list means a reply that fails partway never
						// leaves categoryListItem half filled.
						categoryListItem = tempListItem;
						
						OnSuccessResponse("cityCategory");
					}
				} else {
					// 连接成功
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
 
	// 保存城市id
	public void setCityId(String cityId) {
		SharedPreferences goodsCartNum = context.getSharedPreferences(
				"wheretoCity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = goodsCartNum.edit();
		editor.putString("cityId", cityId);
		// commit writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	// 获取城市id
	public String getCityId() {
		SharedPreferences goodsCartNumId = context.getSharedPreferences(
				"wheretoCity", Context.MODE_PRIVATE);
		String existNum = goodsCartNumId.getString("cityId", "");
		return existNum;
	}
	
}
