/*
 * Fetches the banner advertisements for the fixed slot id 1 and turns each into a map keyed by
 * titleAdvertKey. StartRequest posts the access token, and releaseJson parses the reply with Gson.
 * When filterStatus lets it through, the status is "1" and the list is non-empty, it replaces
 * titleAdvertList and calls OnSuccessResponse("superiorAdvertise"). This class raises no failure
 * callback: network errors, other statuses, empty lists and parse errors all leave titleAdvertList
 * as it was.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.AdvertiseBean;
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

public class SuperiorAdvertiseModel extends BaseModel implements
		DataParseInterface {

	public List<Map<String, Object>> getTitleAdvertList() {
		return titleAdvertList;
	}

	public void setTitleAdvertList(List<Map<String, Object>> titleAdvertList) {
		this.titleAdvertList = titleAdvertList;
	}

	private List<Map<String, Object>> titleAdvertList = new ArrayList<Map<String, Object>>();
	/**
	 * The "adId" slot holds the ad's link, "adimg" its ad_code and "adName" its name.
	 */
	public String[] titleAdvertKey = { "adId", "adimg", "adName" };
	private XinerHttp xinerHttp;

	public SuperiorAdvertiseModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=advertise&act=get" + "&id=" + "1";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Both branches end the callback, so a network error is only handled by the
				// superclass.
				if ("NetworkNotConnect".equals(strMsg))
					return;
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
			Type typeOfT = new TypeToken<AdvertiseBean>() {
			}.getType();
			AdvertiseBean advertiseBean = gSon.fromJson(json, typeOfT);
			boolean filterResult = filterStatus(advertiseBean.getStatus(),
					advertiseBean.getMsg());
			if (filterResult) {
				return;
			}
			if ("1".equals(advertiseBean.getStatus())) {
				List<AdvertiseBean.AdvertiseDataBean> listBean = advertiseBean.getData();
				if (listBean != null && listBean.size() != 0) {
					// Built in a separate list and assigned whole, so titleAdvertList never holds
					// a half-filled reply.
					List<Map<String, Object>> tempListItem = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < listBean.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(titleAdvertKey[0], listBean.get(i).getAd_link());
						map.put(titleAdvertKey[1], listBean.get(i).getAd_code());
						map.put(titleAdvertKey[2], listBean.get(i).getAd_name());
						tempListItem.add(map);
					}
					titleAdvertList = tempListItem;
					OnSuccessResponse("superiorAdvertise");
				}
			}
		} catch (Exception e) {

		}
	}
}
