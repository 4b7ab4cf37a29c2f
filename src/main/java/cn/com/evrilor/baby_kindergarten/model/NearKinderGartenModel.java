/*
 * Fetches kindergartens near a coordinate, optionally filtered by a search word, and turns each
 * one into a map keyed by kindergartenKey for list display. StartRequest builds and posts the URL,
 * and the callback hands the body to releaseJson. releaseJson appends one map per entry to
 * nearList and reports the result under the tag "near". nearList is cleared only on the first
 * successful response after isClear becomes true; the flag then drops to false, so later responses
 * append, as paging does. Callers read the rows with getList and the key names with getKey.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.BrandKinderGartenBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NearKinderGartenModel extends BaseModel implements
		DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * The array order is fixed, because releaseJson fills the maps by index 0 to 16. Reordering
	 * these keys changes which value each adapter key receives.
	 */
	private String[] kindergartenKey = { "id", "provincename", "cityname",
			"distname", "name", "lat", "lng", "address", "status", "distance",
			"logo", "opennum", "telephone", "url", "voteNum", "isVoted",
			"rendomimg" };
	private List<Map<String, Object>> nearList = new ArrayList<Map<String, Object>>();
	/**
	 * Starts true, so the first successful response replaces whatever the list held.
	 */
	private boolean isClear =true;
	public NearKinderGartenModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	/**
	 * isSearch,lat\lng,searchStr
	 */
	@Override
	public void StartRequest(Map<String, Object> param) {
		// "isSearch" is unboxed, so a missing key throws NullPointerException before any request.
		// Missing lat or lng become the text "null" through String.valueOf.
		boolean isSearch=(Boolean) param.get("isSearch");
		String lat=String.valueOf(param.get("lat"));
		String lng=String.valueOf(param.get("lng"));
		AjaxParams params = new AjaxParams();

		// The access token is sent only when KEY is non-empty.
		if(!TextUtils.isEmpty(Constant.KEY)){
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
		}
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.HEADQUARTERS_INTERFACE);
		builder.append(Constant.NEARKINDERGARTEN);
		builder.append("&lat=" + lat);
		builder.append("&lng=" + lng);
		String url;
		if (isSearch) {
			// The single-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into "+". For example, "sun flower" becomes "wd=sun+flower".
			builder.append("&wd=" + URLEncoder.encode((String) param.get("searchStr")));
			url = builder.toString();
		} else {
			url = builder.toString();
		}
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

			BrandKinderGartenBean nearkindergartenBeans = gson.fromJson(json,
					BrandKinderGartenBean.class);
			// When Gson returns null, no listener is called.
			if (nearkindergartenBeans!=null) {
				if ("1".equals(nearkindergartenBeans.getStatus())) {
					if(isClear){
						// The flag is reset here, so only this response clears the list. Later
						// responses append until setIsClear(true) is called again.
						isClear = false;
						if (nearList != null) {
							nearList.clear();
						}
					}
					List<BrandKinderGartenBean.BrandKinderGartenDataListBean> nearkindergartenListBeans = nearkindergartenBeans
							.getData();
					if (nearkindergartenListBeans != null
							&& nearkindergartenListBeans.size() > 0) {
						for (int i = 0; i < nearkindergartenListBeans.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(kindergartenKey[0],
									nearkindergartenListBeans.get(i).getId());
							map.put(kindergartenKey[1],
									nearkindergartenListBeans.get(i)
											.getProvincename());
							map.put(kindergartenKey[2],
									nearkindergartenListBeans.get(i)
											.getCityname());
							map.put(kindergartenKey[3],
									nearkindergartenListBeans.get(i)
											.getDistname());
							map.put(kindergartenKey[4],
									nearkindergartenListBeans.get(i).getName());
							map.put(kindergartenKey[5],
									nearkindergartenListBeans.get(i).getLat());
							map.put(kindergartenKey[6],
									nearkindergartenListBeans.get(i).getLng());
							map.put(kindergartenKey[7],
									nearkindergartenListBeans.get(i)
											.getAddress());
							map.put(kindergartenKey[8],
									nearkindergartenListBeans.get(i)
											.getStatus());
							map.put(kindergartenKey[9],
									nearkindergartenListBeans.get(i)
											.getDistance());
							String pickurl = "";
							// An empty logo, or the literal text "null", leaves the logo as an
							// empty string; otherwise a 60x60 resolved path is stored.
							if (!TextUtils.isEmpty(nearkindergartenListBeans
									.get(i).getLogo())
									&& !"null".equals(nearkindergartenListBeans
											.get(i).getLogo())) {
								pickurl = Utils.getWholeResourcePath(context,
										nearkindergartenListBeans.get(i)
												.getLogo(), 60, 60);
							}
							map.put(kindergartenKey[10], pickurl);
							map.put(kindergartenKey[11],
									nearkindergartenListBeans.get(i)
											.getOpennum());
							map.put(kindergartenKey[12],
									nearkindergartenListBeans.get(i)
											.getTelephone());
							map.put(kindergartenKey[13],
									nearkindergartenListBeans.get(i).getUrl());
							// The "voteNum" slot is filled from getOpennum, the same value as
							// "opennum".
							map.put(kindergartenKey[14],
									nearkindergartenListBeans.get(i)
											.getOpennum());
							map.put(kindergartenKey[15],
									nearkindergartenListBeans.get(i).getIsvote());
							// "rendomimg" alternates by index within this response, restarting at
							// "0" for each page.
							if (i % 2 == 0) {
								map.put(kindergartenKey[16], "0");
							} else {
								map.put(kindergartenKey[16], "1");
							}

							nearList.add(map);
						}
					}
					// Success is reported even when the response has no entries.
					successResponse();
				} else {
					String reMsg = "";
					if (TextUtils.isEmpty(nearkindergartenBeans.getMsg())) {
						reMsg = context
								.getString(R.string.data_load_failed_warning);
					} else {
						reMsg = nearkindergartenBeans.getMsg();
					}
					failedResponse(0, reMsg);
				}
			}		
		} catch (Exception e) {
			// Any exception, including one thrown from Utils while building a row, reports the
			// generic load-failure message. Rows added before the error remain in nearList.
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
			e.fillInStackTrace();
		}
	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "near");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("near");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live list, which later responses clear or extend.
	 */
	public List<Map<String, Object>> getList() {
		return nearList;
	}
	
	public void setIsClear(boolean isClear) {
		this.isClear = isClear;
	}
	
	public String[] getKey() {
		return kindergartenKey;
	}
}
