/*
 * Loads kindergartens near a coordinate, optionally filtered by a search term, and turns each one
 * into a String-keyed map for a pick-to-bind list. StartRequest posts to the nearby endpoint, and
 * releaseJson parses the reply with Gson. releaseJson then fills kinderGartenList and reports with
 * tag "choose". setIsClear decides whether a successful reply replaces the list or extends it.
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

/**
 * 选择绑定幼儿园
 * */
public class ChooseBindingKingderGartenModel extends BaseModel implements DataParseInterface{
	private List<Map<String, Object>> kinderGartenList = new ArrayList<>();
	/**
	 * Rows are written by index into this array, so its order fixes which value goes under which
	 * key. Index 18 carries a row-parity flag.
	 */
	private String[] kinderGartenKey ={"id","provincename","cityname","distname","url","name","lat","lng","address","status","praise","opennum","isbrand","telephone","distance","logo","wholelogo","nameLimit","rendmoimg","isVote"};
	private boolean isSearch = false;
	/**
	 * 是否清除list
	 */
	private boolean isClear = true;
	private XinerHttp xinerHttp;
	private Context context;
	public ChooseBindingKingderGartenModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}	
	@Override
	public void StartRequest(Map<String, Object> param) {
		String searchStr=(String)param.get("searchStr");
		// Precondition: lat, lng and isSearch must be present with matching boxed types, because
		// the casts unbox them and a missing entry throws NullPointerException.
		final double lat=(double)param.get("lat");
		final double lng =(double)param.get("lng");
		isSearch=(boolean)param.get("isSearch");
		AjaxParams params=new AjaxParams();
		if (!TextUtils.isEmpty(Constant.KEY)) {
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
		}
		String url;
		// An empty search term falls back to the plain nearby query even when isSearch is true.
		if (isSearch && !TextUtils.isEmpty(searchStr)) {
			url=Constant.HEADQUARTERS_INTERFACE+Constant.NEARKINDERGARTEN+"&lat="+lat+"&lng="+lng+"&wd="+URLEncoder.encode(searchStr);
		}else{
			url=Constant.HEADQUARTERS_INTERFACE+Constant.NEARKINDERGARTEN+"&lat="+lat+"&lng="+lng;
		}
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
			BrandKinderGartenBean gartenBean =gson.fromJson(json,BrandKinderGartenBean.class);
			//过滤登陆状态
			boolean filterResult = filterStatus(gartenBean.getStatus(),gartenBean.getMsg());
			if (!filterResult) {
					if ("1".equals(gartenBean.getStatus())) {
						// isClear is never reset here, so while it is true every successful reply
						// replaces the list. setIsClear(false) makes replies append.
						if (isClear) {
							kinderGartenList.clear();
						}
						List<BrandKinderGartenBean.BrandKinderGartenDataListBean> dataListBeans=gartenBean.getData();
						if (dataListBeans!=null&&dataListBeans.size()>0) {
							for (int i = 0; i < dataListBeans.size(); i++) {
								Map<String, Object> map = new HashMap<String,Object>();
								String id = dataListBeans.get(i).getId();
								String provincename=dataListBeans.get(i).getProvincename();
								String cityname=dataListBeans.get(i).getCityname();
								String distname=dataListBeans.get(i).getDistname();
								String url=dataListBeans.get(i).getUrl();
								String name=dataListBeans.get(i).getName();
								String lat=dataListBeans.get(i).getLat();
								String lng=dataListBeans.get(i).getLng();
								String address=dataListBeans.get(i).getAddress();
								String status=dataListBeans.get(i).getStatus();
								String praise=dataListBeans.get(i).getPraise();
								String opennum=dataListBeans.get(i).getOpennum();
								String isVote=dataListBeans.get(i).getIsvote();
								String telephone=dataListBeans.get(i).getTelephone();
								String distance=dataListBeans.get(i).getDistance();
								String preLogo= "";
								String wholeLogo="";
								// preLogo keeps the raw logo and wholeLogo its full 80x80 path.
								// Both stay empty when the logo is empty or the literal text
								// "null".
								if (!TextUtils.isEmpty(dataListBeans.get(i).getLogo()) && !"null".equals(dataListBeans.get(i).getLogo())) {
									preLogo = dataListBeans.get(i).getLogo();
									wholeLogo = Utils.getWholeResourcePath(context, preLogo, 80,80);
								}
								String limit;
								// The distance gives nameLimit: 1500 yields "6", 800 yields "7"
								// and exactly 1000 yields "0". A non-integer distance such as
								// "1.2" throws NumberFormatException, so the whole reply is
								// reported as a failure and any rows already added stay in the
								// list.
								if (Integer.parseInt(distance)>1000) {
									limit ="6";
								}else if (Integer.parseInt(distance)<1000) {
									limit ="7";
								}else {
									limit ="0";
								}
								map.put(kinderGartenKey[0],id);
								map.put(kinderGartenKey[1],provincename);
								map.put(kinderGartenKey[2],cityname);
								map.put(kinderGartenKey[3],distname);
								map.put(kinderGartenKey[4],url);
								map.put(kinderGartenKey[5],name);
								map.put(kinderGartenKey[6],lat);
								map.put(kinderGartenKey[7],lng);
								map.put(kinderGartenKey[8],address);
								map.put(kinderGartenKey[9],status);
								map.put(kinderGartenKey[10],praise);
								map.put(kinderGartenKey[11],opennum);
								map.put(kinderGartenKey[13],telephone);
								map.put(kinderGartenKey[14],distance);
								map.put(kinderGartenKey[15],preLogo);
								map.put(kinderGartenKey[16],wholeLogo);
								map.put(kinderGartenKey[17],limit);
								// The parity flag restarts with the first row of each reply: rows
								// 0 and 2 get "0", and rows 1 and 3 get "1".
								if (i % 2 == 0) {
									map.put(kinderGartenKey[18], "0");
								} else {
									map.put(kinderGartenKey[18], "1");
								}
								map.put(kinderGartenKey[19], isVote);
								kinderGartenList.add(map);
							}
						}
						// Success is reported even when data is null or empty, which leaves the
						// list empty after a clearing reply.
						successResponse();
					}else{
						String msg;
						if (TextUtils.isEmpty(gartenBean.getMsg())) {
							 msg = context.getResources().getString(R.string.data_load_failed_warning);
						} else {
							msg = gartenBean.getMsg();
						}
						failedResponse(0, msg);
			        }
			}
		}  catch (Exception e) {
			failedResponse(0, context.getResources().getString(R.string.data_load_failed_warning));
			e.printStackTrace();
		}
	}
	
	/**
	 * Exceptions from the listener are caught and printed, so they do not escape the HTTP
	 * callback.
	 */
	private void failedResponse(int errorNo,String msg){
		try {
			OnFailedResponse(errorNo, msg, "choose");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void successResponse(){
		try {
			OnSuccessResponse("choose");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public List<Map<String, Object>> getList() {
		return kinderGartenList;
	}
	
	public String[] getKey() {
		return kinderGartenKey;
	}
	public void setIsClear(boolean isClear) {
		this.isClear = isClear;
	}
}
