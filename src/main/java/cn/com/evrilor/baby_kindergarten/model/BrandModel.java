/*
 * Fetches a paged list of chain-brand kindergartens from the headquarters endpoint and flattens
 * each entry into a String-keyed map for list display. StartRequest builds the URL and posts it,
 * and the async callback hands the body to releaseJson. releaseJson parses the body with Gson,
 * fills brandList, records the next-page marker and reports with tag "brand". Callers read getList
 * and getNextDataList after the success callback. They call setIsClear(true) before a refresh so
 * the next page replaces the list instead of extending it.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.NearkindergartenBean;
import cn.com.evrilor.baby_kindergarten.protocol.NearkindergartenDataBean;
import cn.com.evrilor.baby_kindergarten.protocol.NearkindergartenListBean;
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

/**
 * 幼儿园连锁品牌
 * 
 */
public class BrandModel extends BaseModel implements DataParseInterface{
	//品牌list
	private List<Map<String, Object>> brandList = new ArrayList<Map<String, Object>>();
	/**
	 * releaseJson writes each row by index into this array, so reordering it changes which value
	 * lands under which key. Index 16 holds a row-parity flag rather than a server field.
	 */
	String[] kindergartenKey = new String[] { "id", "provincename", "cityname",
			"distname", "name", "lat", "lng", "address", "status", "distance",
			"logo", "opennum", "telephone", "url", "voteNum", "isVoted",
			"rendomimg", "uptime" };// 附近默认列表的
	//品牌list model
	private List<NearkindergartenBean> nearkindergartenListBeans = new ArrayList<NearkindergartenBean>();
	//是否清楚list 刷新的时候清 加载更多的时候不清
	private boolean isClear = true;
	private XinerHttp xinerHttp;
	private Context context;
	private String nextDataList;
	public BrandModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// Precondition: param must hold a Boolean under "isSearch", because the cast unboxes it
		// and a missing entry throws NullPointerException. op, startID and startTime are appended
		// as-is, so a null one appears in the URL as the text "null".
		boolean isSearch=(boolean)param.get("isSearch");
		String searchStr=(String)param.get("searchStr");
		String op=(String)param.get("op");
		String startID=(String)param.get("startID");
		String startTime=(String)param.get("startTime");
		AjaxParams params=new AjaxParams();
		if (!TextUtils.isEmpty(Constant.KEY)) {
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
		}
		String url;
		// Both URLs send lat and lng empty and fix isbrand at 1. Searching only adds the
		// URL-encoded wd term.
		if (isSearch) {
			url=Constant.HEADQUARTERS_INTERFACE+"m=nursery&a=brandList"+"&lat="+"&lng="+"&isbrand=1"+"&wd="+URLEncoder.encode(searchStr)+"&op="+op+"&startID="+startID+"&startTime="+startTime;
		} else {
			url=Constant.HEADQUARTERS_INTERFACE+"m=nursery&a=brandList"+"&lat="+"&lng="+"&isbrand=1"+"&op="+op+"&startID="+startID+"&startTime="+startTime;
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
			NearkindergartenListBean nearkindergartenBeans = gson.fromJson(json,NearkindergartenListBean.class);
			//过滤登陆状态
			String status =nearkindergartenBeans.getStatus();
			// When filterStatus returns true, the response is dropped here and neither success nor
			// failure is reported.
			boolean filterResult = filterStatus(status,nearkindergartenBeans.getMag());
			if (!filterResult) {
				if ("1".equals(nearkindergartenBeans.getStatus())) {
					// The first successful page after setIsClear(true) empties brandList and drops
					// isClear to false, so later pages append until a caller sets the flag again.
					if (isClear) {
						isClear=false;
						if (brandList != null) {
							brandList.clear();
						}
					}
					NearkindergartenDataBean data=nearkindergartenBeans.getData();
					if (data!=null) {
						nearkindergartenListBeans=data.getDatalist();
						if (nearkindergartenListBeans != null&&nearkindergartenListBeans.size()>0) {
							for (int i = 0; i < nearkindergartenListBeans.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(kindergartenKey[0],nearkindergartenListBeans.get(i).getId());
								map.put(kindergartenKey[1],nearkindergartenListBeans.get(i).getProvincename());
								map.put(kindergartenKey[2],nearkindergartenListBeans.get(i).getCityname());
								map.put(kindergartenKey[3],nearkindergartenListBeans.get(i).getDistname());
								map.put(kindergartenKey[4],nearkindergartenListBeans.get(i).getName());
								map.put(kindergartenKey[5],nearkindergartenListBeans.get(i).getLat());
								map.put(kindergartenKey[6],nearkindergartenListBeans.get(i).getLng());
								map.put(kindergartenKey[7],nearkindergartenListBeans.get(i).getAddress());
								map.put(kindergartenKey[8],nearkindergartenListBeans.get(i).getStatus());
								map.put(kindergartenKey[9],nearkindergartenListBeans.get(i).getDistance());
								// The logo becomes a full 60x60 resource path only when it is
								// neither empty nor the literal text "null". Otherwise the row
								// gets an empty string.
								String picUrl = "";
								if (!TextUtils.isEmpty(nearkindergartenListBeans.get(i).getLogo()) && !"null".equals(nearkindergartenListBeans.get(i).getLogo())) {
									picUrl = Utils.getWholeResourcePath(context,nearkindergartenListBeans.get(i).getLogo(), 60, 60);
								}
								map.put(kindergartenKey[10],picUrl);
								map.put(kindergartenKey[11],nearkindergartenListBeans.get(i).getOpennum());
								map.put(kindergartenKey[12],nearkindergartenListBeans.get(i).getTelephone());
								map.put(kindergartenKey[13],nearkindergartenListBeans.get(i).getUrl());
								map.put(kindergartenKey[14],nearkindergartenListBeans.get(i).getOpennum());
								map.put(kindergartenKey[15],nearkindergartenListBeans.get(i).getIsvote());
								map.put(kindergartenKey[17],nearkindergartenListBeans.get(i).getUptime());
								// Rows 0, 2 and 4 of a page get "0", and rows 1, 3 and 5 get "1".
								// Because i restarts at 0 on each page, the pattern also restarts
								// when pages are appended.
								if (i % 2 == 0) {
									map.put(kindergartenKey[16], "0");
								} else {
									map.put(kindergartenKey[16], "1");
								}
								brandList.add(map);
							}
							// The marker comes from the server only when rows came back. A missing
							// or empty list sets it to "0", and a status other than "1" leaves it
							// unchanged.
							nextDataList=nearkindergartenBeans.getData().getNextDataList();
						}else {
							nextDataList = "0";
						}
					}else {
						nextDataList = "0";
					}
					successResponse();
				}else{
					String msg;
					if (TextUtils.isEmpty(nearkindergartenBeans.getMag())) {
						 msg = context.getResources().getString(R.string.data_load_failed_warning);
					} else {
						msg = nearkindergartenBeans.getMag();
					}
					failedResponse(0, msg);
				}
			}
			
		} catch (Exception e) {
			// Any exception, including a null bean from Gson on empty input, is reported as the
			// generic load-failure string with error number 0.
			failedResponse(0, context.getResources().getString(R.string.data_load_failed_warning));
		}
	}
	
	private void failedResponse(int errorNo,String msg){
		try {
			OnFailedResponse(errorNo, msg, "brand");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void successResponse(){
		try {
			OnSuccessResponse("brand");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public List<Map<String, Object>> getList() {
		return brandList;
	}
	
	public String[] getKey() {
		return kindergartenKey;
	}
	public String getNextDataList() {
		return nextDataList;
	}
	public void setIsClear(boolean isClear) {
		this.isClear = isClear;
	}
}
