/*
 * Fetches a list of regions under a given id and turns each entry into a map with the keys pName,
 * pId and areacode. StartRequest posts the access token, and its success callback passes the body
 * to releaseJson. releaseJson replaces tempList and notifies the listener with the tag "province".
 * Callers read the result through getProvinceList and getKey once they have been notified.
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

public class ProvinceModel extends BaseModel implements DataParseInterface{
	
	private Context context;
	private XinerHttp xinerHttp;
	private List<Map<String, Object>> tempList = new ArrayList<Map<String,Object>>();
	private String[] provinceArray = new String[]{"pName","pId","areacode"};
	public ProvinceModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// If the id is missing or empty, no request is sent and no callback follows.
		String id = (String) map.get("id");
		if (!TextUtils.isEmpty(id)) {
			AjaxParams params = new AjaxParams();
			// The token goes in the POST body, while the id is appended to the query string.
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url =  Constant.NEWMAINHOST+Constant.CITY_LIST+"id="+id;
			xinerHttp.post(url,params,new AjaxCallBack<String>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A transport failure only shows a toast, and the listener gets no
					// OnFailedResponse.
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
	public void releaseJson(final String json) {
		try {
			Gson gson = new Gson();
			CityListBean provinceListBean = gson.fromJson(json, CityListBean.class);
			String status = provinceListBean.getStatus();
			boolean filterResult = filterStatus(status,provinceListBean.getMsg());
			if (!filterResult) {
				if ("1".equals(status)) {
					List<CityListDataBean> provinceListDataBeans = provinceListBean.getData();
					// When the status is "1" but the data is null, neither callback is sent.
					if (provinceListDataBeans != null) {
						int listSze = provinceListDataBeans.size();
						List<Map<String, Object>> provinceList = new ArrayList<Map<String,Object>>();
						for (int i = 0; i < listSze; i++) {
							CityListDataBean dataArrayBean = provinceListDataBeans.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(provinceArray[0], dataArrayBean.getName());
							map.put(provinceArray[1], dataArrayBean.getId());
							map.put(provinceArray[2], dataArrayBean.getAreacode());
							provinceList.add(map);
						}
						// The list is replaced as a whole, so each response overwrites the
						// previous one rather than adding to it.
						tempList = provinceList;
						successResponse();
					}
				}else {
					String msg="";
					// Falls back to a fixed message when the server sends an empty msg.
					if (TextUtils.isEmpty(provinceListBean.getMsg())) {
						msg="省份获取失败";
					}else {
						msg=provinceListBean.getMsg();
					}
					failedResponse(0, msg);
				}
			}
		} catch (Exception e) {
			failedResponse(0, "省份获取失败");
		}
	}
	private void failedResponse(int errorNo,String msg) {
		try {
			// The "province" tag lets a shared listener tell this response apart from others.
			OnFailedResponse(errorNo, msg, "province");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void successResponse() {
		try {
			OnSuccessResponse("province");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public List<Map<String, Object>> getProvinceList() {
		return tempList;
	}

	/**
	 * The key order is name, id, area code, the same order used to fill each map.
	 */
	public String[] getKey() {
		return provinceArray;
	}
}
