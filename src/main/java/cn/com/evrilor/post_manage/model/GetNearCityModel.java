/*
 * Resolves a latitude and longitude to a province and city on the main host, storing the combined
 * name and both ids for the caller. StartRequest puts lat and lng in the query string. The
 * callback hands the body to releaseJson, which parses it with Gson, screens it through
 * filterStatus and reads the province and city objects. When the status is not "1", this class
 * reports its fixed failure message instead of the server's msg.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.CityListNearBean;
import cn.com.evrilor.baby_kindergarten.protocol.CityListNearDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 邮局管理-获取用户所在城市
 * 
 */
public class GetNearCityModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	public String cityid = "";
	public String proid = "";
	public String cityName = "";

	public GetNearCityModel(Context mContext) {
		super(mContext);
		xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null) {
			failedResponse();
		}else {
			String lat = String.valueOf(params.get("lat"));
			String lng = String.valueOf(params.get("lng"));
			
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			// lat follows Constant.CITY_LIST directly, and no separator is added here.
			String getCheckListUrl = Constant.NEWMAINHOST + Constant.CITY_LIST + "lat=" + lat + "&lng=" + lng;
			xinerHttp.post(getCheckListUrl, ajaxParams, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					releaseJson(t);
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
			});
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			CityListNearBean cityListNearBean = gson.fromJson(json, CityListNearBean.class);
			boolean filterResult = filterStatus(cityListNearBean.getStatus(), cityListNearBean.getMsg());
			if (!filterResult) {
				if ("1".equals(cityListNearBean.getStatus())) {
					CityListNearDataBean cityListNearDataBean = cityListNearBean.getData();
					// The province name is followed directly by the city name with no separator,
					// so province "A" and city "B" give "AB".
					cityName = cityListNearDataBean.getProvince().getName() + cityListNearDataBean.getCity().getName();
					// A missing data, province or city object throws inside the try and is
					// reported through failedResponse.
					cityid = cityListNearDataBean.getCity().getId();
					proid = cityListNearDataBean.getProvince().getId();
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The server's msg is not used on this path.
					failedResponse();
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}
	
	private void failedResponse() {
		try {
			OnFailedResponse(0, "获取城市信息失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
