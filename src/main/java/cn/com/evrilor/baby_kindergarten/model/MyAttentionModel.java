/*
 * Loads the followed-kindergarten list from a caller-supplied URL and turns each entry into a
 * MyAttentionAdapterBean. The parsed beans are spread over three lists: myAttentionList for the
 * normal view, searchList for search results, and tempList, which gets every bean in both modes.
 * releaseJson reads isSearch and isClear when the response arrives. Callers should therefore call
 * setIsSearch and setIsClear before StartRequest and leave them unchanged until the "myAttention"
 * success or failure callback fires. After that callback, they read the lists through the getters.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.ConcernKindergartenBean;
import cn.com.evrilor.baby_kindergarten.protocol.MyAttentionAdapterBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的关注
 */
public class MyAttentionModel extends BaseModel implements DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * tempList is emptied per successful response only while isClear is true, so setIsClear(false)
	 * lets several responses accumulate here.
	 */
	private List<MyAttentionAdapterBean> tempList = new ArrayList<MyAttentionAdapterBean>();
	private List<MyAttentionAdapterBean> myAttentionList = new ArrayList<MyAttentionAdapterBean>();
	/**
	 * searchList is never cleared in this class, so search results from successive responses pile
	 * up unless the caller clears the list it gets from getSearchList.
	 */
	private List<MyAttentionAdapterBean> searchList = new ArrayList<MyAttentionAdapterBean>();
	private boolean isSearch = false;
	private boolean isClear = true;

	public MyAttentionModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// The URL is used exactly as given; only the access token is added as a post parameter.
		String url=(String) param.get("httpUrl");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String json) {

		try {
			Gson gson = new Gson();
			ConcernKindergartenBean gartenBean = gson.fromJson(json,
					ConcernKindergartenBean.class);

			// A null bean throws NullPointerException here, and the catch turns it into the
			// generic load-failure message.
			if ("1".equals(gartenBean.getStatus())) {
				
				// Clearing happens before the data is inspected, so a successful response with no
				// data still empties myAttentionList (in normal mode) and tempList (when isClear
				// is set).
				if (!isSearch) {
					myAttentionList.clear();
				}
				if (isClear) {
					tempList.clear();
				}
				
				if (gartenBean.getData()!=null) {
					List<ConcernKindergartenBean.ConcernKindergartenDataBean> dataListBeans = gartenBean
							.getData();
					if (dataListBeans != null && dataListBeans.size() > 0) {
						for (int i = 0; i < dataListBeans.size(); i++) {
							String id = dataListBeans.get(i).getId();
							String uid = dataListBeans.get(i).getUid();
							String provincename = dataListBeans.get(i)
									.getProvincename();
							String cityname = dataListBeans.get(i).getCityname();
							String distname = dataListBeans.get(i)
									.getDistname();
							String url = dataListBeans.get(i).getUrlnum();
							String name = dataListBeans.get(i).getName();
							String lat = dataListBeans.get(i).getLat();
							String lng = dataListBeans.get(i).getLng();
							String telephone = dataListBeans.get(i)
									.getTelephone();
							String distance = dataListBeans.get(i)
									.getDistance();
							String address = dataListBeans.get(i)
									.getAddress();
							String preLogo = dataListBeans.get(i).getLogo();
							String time = dataListBeans.get(i).getTime();
							String message = dataListBeans.get(i).getMessage();
							// The raw logo and an 80x80 resolved path are both stored, so adapters
							// can use either one.
							String wholeLogo = Utils.getWholeResourcePath(
									context, preLogo, 80, 80);
							String voteType = "";

							String limit = "";
							// distance must be an integer string. For example, "1500" gives "6",
							// "300" gives "7" and exactly "1000" gives "0". A decimal or null
							// distance throws, and the catch reports failure, but beans added
							// earlier in this loop stay in the lists.
							if (Integer.parseInt(distance) > 1000) {
								limit = "6";
							} else if (Integer.parseInt(distance) < 1000) {
								limit = "7";
							} else {
								limit = "0";
							}

							MyAttentionAdapterBean adapterBean = new MyAttentionAdapterBean();
							adapterBean.setId(id);
							adapterBean.setUid(uid);
							adapterBean.setUrl(url);
							adapterBean.setName(name);
							adapterBean.setLat(lat);
							adapterBean.setLng(lng);
							adapterBean.setProvincename(provincename);

							adapterBean.setCityname(cityname);
							adapterBean.setDistname(distname);
							adapterBean.setTelephone(telephone);
							adapterBean.setLogo(preLogo);
							adapterBean.setTime(time);
							adapterBean.setMessage(message);
							adapterBean.setDistance(distance);
							adapterBean.setWholelogo(wholeLogo);
							adapterBean.setNameLimit(limit);
							adapterBean.setVoteType(voteType);
							adapterBean.setAddress(address);
							// The image flag alternates by position: indices 0, 2 and 4 get "0",
							// indices 1 and 3 get "1".
							if (i % 2 == 0) {
								adapterBean.setRendomimg("0");
							} else {
								adapterBean.setRendomimg("1");
							}

							if (!isSearch) {
								myAttentionList.add(adapterBean);
							} else {
								// 搜索
								searchList.add(adapterBean);
							}
							tempList.add(adapterBean);
						}
					}
				}
				
				// Success is reported even when data is null or empty, so listeners must check
				// list sizes.
				successResponse();
			} else {
				String reMsg = "";
				if (TextUtils.isEmpty(gartenBean.getMsg())) {
					reMsg = context.getString(R.string.data_load_failed_warning);
				} else {
					reMsg = gartenBean.getMsg();
				}
				failedResponse(0, reMsg);
			}
		} catch (Exception e) {
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
			e.printStackTrace();
		}

	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "myAttention");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("myAttention");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The getters return the live fields, so the next response mutates a list the caller may still
	 * be showing.
	 */
	public List<MyAttentionAdapterBean> getAttenList() {
		return myAttentionList;
	}

	public List<MyAttentionAdapterBean> getTempList() {
		return tempList;
	}

	public List<MyAttentionAdapterBean> getSearchList() {
		return searchList;
	}

	public void setIsClear(boolean tc) {
		this.isClear = tc;
	}

	/**
	 * Pass true while the screen shows search results, so they go into searchList.
	 */
	public void setIsSearch(boolean search) {
		this.isSearch = search;
	}

}
