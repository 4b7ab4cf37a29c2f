/*
 * Fetches the cities near a coordinate and keeps the parsed CityListNearBean for getCity.
 * StartRequest appends lat and lng to the city-list URL and posts it. The callback passes the body
 * to releaseJson, which stores the bean and reports success or failure under the tag "nearCity".
 * Failures always carry an empty message, so listeners must supply their own text.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.CityListNearBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/***
 * 获取用户附近的城市列表数据
 */
public class NearCityModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;
	private Context context;

	private CityListNearBean cityListNearBean;

	public NearCityModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// Both values are unboxed from Double. A missing entry or a value of another type throws
		// before the request is built.
		double lat = (Double) param.get("lat");
		double lng = (Double) param.get("lng");

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.NEWMAINHOST);
		builder.append(Constant.CITY_LIST);
		// The coordinates are appended with Double.toString, so 31.2 and 121.5 become
		// "lat=31.2&lng=121.5" after the CITY_LIST path.
		builder.append("lat=");
		builder.append(lat);
		builder.append("&lng=");
		builder.append(lng);
		String url = builder.toString();

		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			// The field is overwritten before the status check, so getCity returns the last parsed
			// bean even after a non-"1" status. If fromJson throws, the previous bean is kept.
			cityListNearBean = gson.fromJson(json, CityListNearBean.class);
			if ("1".equals(cityListNearBean.getStatus())) {
				successResponse();
			} else {
				// The failure message is left empty here and in the catch below.
				failedResponse(0, "");
			}
		} catch (Exception e) {
			failedResponse(0, "");
			e.printStackTrace();
		}

	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "nearCity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("nearCity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until a response has been parsed, or after a body that Gson parsed to null.
	 */
	public CityListNearBean getCity() {
		return cityListNearBean;
	}

}
