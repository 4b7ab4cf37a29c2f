/*
 * Requests the child regions of an area id and exposes them both as maps keyed pName, pId and
 * areacode and as raw beans. StartRequest fires only for a non-empty id. releaseJson parses the
 * reply with Gson, swaps in a fresh cityTempList and reports with tag "city".
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_kindergarten.protocol.CityListBean;
import cn.com.evrilor.baby_kindergarten.protocol.CityListDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 城市列表
 * */
public class CityModel extends BaseModel implements DataParseInterface{
	private List<CityListDataBean> cityListDataBeans;
	private List<Map<String, Object>> cityTempList = new ArrayList<>();
	private String[] cityArray = {
							"pName",
							"pId",
							"areacode"
							};
	private XinerHttp xinerHttp;
	private Context context;
	public CityModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}
	@Override
	public void StartRequest(Map<String, Object> param) {
		// An empty or missing id sends nothing and triggers no callback, so a caller waiting on a
		// result never hears back.
		String id=(String)param.get("id");
		if (!TextUtils.isEmpty(id)) {
			AjaxParams params=new AjaxParams();
			// Unlike the other models, this one adds the token even when Constant.KEY is empty.
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url=Constant.NEWMAINHOST+Constant.CITY_LIST+"id="+id;
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failures only show a toast. OnFailedResponse is not called on this
					// path, so listeners get no failure callback.
					Utils.requestFailedToast(context, strMsg);
				}

				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					releaseJson(json);
				}
			});
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			CityListBean cityListBean = gson.fromJson(json, CityListBean.class);
			//过滤登陆状态
			String status =cityListBean.getStatus();
			boolean filterResult =filterStatus(status,cityListBean.getMsg());
			if (!filterResult) {
				if ("1".equals(status)) {
					status =cityListBean.getStatus();
					// cityTempList is replaced with a new list rather than cleared, so a list
					// obtained earlier from getCityList keeps its old contents.
					cityListDataBeans = cityListBean.getData();
					// A "1" status with null data reports neither success nor failure.
					if (cityListDataBeans != null) {
						int listSze = cityListDataBeans.size();
						List<Map<String, Object>> provinceList=new ArrayList<>();
						Map<String, Object> map;
						for (int i = 0; i < listSze; i++) {
							CityListDataBean dataArrayBean = cityListDataBeans.get(i);
							map = new HashMap<>();
							map.put(cityArray[0], dataArrayBean.getName());
							map.put(cityArray[1], dataArrayBean.getId());
							map.put(cityArray[2], dataArrayBean.getAreacode());
							provinceList.add(map);
						}
						cityTempList = provinceList;
						successResponse();
					}
				} else {
					String msg;
					if (TextUtils.isEmpty(cityListBean.getMsg())) {
						// This fallback text is used when the server sends no message, and the
						// catch block below uses it for any parse exception.
						msg = "城市获取失败";
					} else {
						msg = cityListBean.getMsg();
					}
					failedResponse(0, msg);
				}
			}
		} catch (Exception e) {
			failedResponse(0, "城市获取失败");
		}
	}
	
	private void failedResponse(int errorNo,String msg){
		try {
			OnFailedResponse(errorNo, msg, "city");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void successResponse(){
		try {
			OnSuccessResponse("city");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public List<Map<String, Object>> getCityList() {
		return cityTempList;
	}
	
	public String[] getKey() {
		return cityArray;
	}
	
	public List<CityListDataBean> getCityBean(){
		return cityListDataBeans;
	}
}
