/*
 * Loads a paged list of kindergartens from a URL the caller supplies and turns each returned
 * record into a flat map keyed by kindergartenKey, so a list view can read fields by name.
 * StartRequest posts the request, and the HTTP callback passes the reply to releaseJson.
 * releaseJson fills sameCityList and nextDataList, then reports success or failure to BaseModel
 * under the tag "sameCity". The list grows across calls and is cleared only by the first status
 * "1" reply after isClear becomes true, so callers call setIsClear(true) before reloading from the
 * start.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 同城幼儿园
 */
public class SameCityModel extends BaseModel implements DataParseInterface {
	// 同城幼儿园
	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * Paging value copied from the reply's data block, or forced to "0" when the block is missing
	 * or its list is empty; callers read it through getNextDataList.
	 */
	private String nextDataList;
	/**
	 * getList returns this same instance, so an adapter holding it sees later pages without
	 * receiving a new reference.
	 */
	private List<Map<String, Object>> sameCityList = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys in the positions releaseJson fills them; getKey hands out this array so views bind
	 * with the same names.
	 */
	private String[] kindergartenKey = { "id", "provincename", "cityname", "distname", "name", "lat", "lng", "address", "status",
			"distance" ,"logo","opennum","telephone","url","voteNum","isVoted","rendomimg","uptime","sort"};
	/**
	 * Starts true, so the first successful reply replaces the list; that reply sets it back to
	 * false, and later replies append.
	 */
	private boolean isClear=true;

	public SameCityModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		// The full endpoint must be a String under "httpUrl"; no other entry of the map is sent.
		String url = (String) param.get("httpUrl");
		AjaxParams params = new AjaxParams();
		// The token is sent only when one is set, so the request can still go out without it.
		if (!TextUtils.isEmpty(Constant.KEY)) {
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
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

			NearkindergartenListBean nearkindergartenBeans = gson.fromJson(json, NearkindergartenListBean.class);

			// When filterStatus returns true, this method reports nothing itself.
			boolean filterResult = filterStatus(nearkindergartenBeans.getStatus(), nearkindergartenBeans.getMag());
			if (!filterResult) {
				if (nearkindergartenBeans != null) {
					if ("1".equals(nearkindergartenBeans.getStatus())) {
						// The list is cleared only once a status "1" reply has arrived, so a
						// failed reload keeps the rows already loaded.
						if(isClear){
							isClear=false;
							if(sameCityList!=null){
								sameCityList.clear();
							}
						}
						NearkindergartenDataBean data = nearkindergartenBeans.getData();
						if (data != null) {
							List<NearkindergartenBean> nearkindergartenListBeans = data.getDatalist();
							if (nearkindergartenListBeans != null && nearkindergartenListBeans.size() > 0) {
								for (int i = 0; i < nearkindergartenListBeans.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(kindergartenKey[0], nearkindergartenListBeans.get(i).getId());
									map.put(kindergartenKey[1], nearkindergartenListBeans.get(i).getProvincename());
									map.put(kindergartenKey[2], nearkindergartenListBeans.get(i).getCityname());
									map.put(kindergartenKey[3], nearkindergartenListBeans.get(i).getDistname());
									map.put(kindergartenKey[4], nearkindergartenListBeans.get(i).getName());
									map.put(kindergartenKey[5], nearkindergartenListBeans.get(i).getLat());
									map.put(kindergartenKey[6], nearkindergartenListBeans.get(i).getLng());
									map.put(kindergartenKey[7], nearkindergartenListBeans.get(i).getAddress());
									map.put(kindergartenKey[8], nearkindergartenListBeans.get(i).getStatus());
									map.put(kindergartenKey[9], nearkindergartenListBeans.get(i).getDistance());
									// An empty logo, or the literal text "null", stays as an empty
									// string; any other logo is expanded by Utils into a full
									// resource path at size 60 by 60.
									String picUrl = "";
									if(!TextUtils.isEmpty(nearkindergartenListBeans.get(i).getLogo()) && !"null".equals(nearkindergartenListBeans.get(i).getLogo())){
										picUrl =  Utils.getWholeResourcePath(context, nearkindergartenListBeans.get(i).getLogo(), 60, 60);
									}
									
									map.put(kindergartenKey[10], picUrl);
									map.put(kindergartenKey[11], nearkindergartenListBeans.get(i).getOpennum());
									map.put(kindergartenKey[12], nearkindergartenListBeans.get(i).getTelephone());
									map.put(kindergartenKey[13], nearkindergartenListBeans.get(i).getUrl());
									map.put(kindergartenKey[14], nearkindergartenListBeans.get(i).getOpennum());
									map.put(kindergartenKey[15], nearkindergartenListBeans.get(i).getIsvote());
									map.put(kindergartenKey[17], nearkindergartenListBeans.get(i).getUptime());
									map.put(kindergartenKey[18], nearkindergartenListBeans.get(i).getSort());
									// Alternates by position within this reply only: row 0 gets
									// "0", row 1 gets "1", row 2 gets "0", and every new page
									// starts again at "0", whatever is already in the list.
									if(i%2==0){
										map.put(kindergartenKey[16], "0");
									}else{
										map.put(kindergartenKey[16], "1");
									}
									
									sameCityList.add(map);
								}
								// Only a page that has rows takes the server's paging value; an
								// empty list or a missing data block sets "0" instead.
								nextDataList=nearkindergartenBeans.getData().getNextDataList();
							}else{
								nextDataList="0";
							}
						}else{
							nextDataList="0";
						}
						// Reported even when the page added no rows, so a success callback does
						// not mean the list grew.
						successResponse();

					} else {
						String msg;
						// Uses the server's message when there is one, otherwise the app's generic
						// load-failure string.
						if (TextUtils.isEmpty(nearkindergartenBeans.getMag())) {
							msg = context.getString(R.string.data_load_failed_warning);
						} else {
							msg = nearkindergartenBeans.getMag();
						}
						failedResponse(0, msg);
					}

				}
			}

		} catch (Exception e) {
			// Any parse error, or a null access on a malformed reply, ends here and is reported
			// with error number 0 and the generic load-failure string.
			e.fillInStackTrace();
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
		}

	}

	/**
	 * Catches anything thrown from the BaseModel failure callback, so it does not reach the HTTP
	 * callback that invoked it.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "sameCity");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("sameCity");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void setIsClear(boolean isClear){
		this.isClear=isClear;
	}
	
	public String getNextDataList(){
		return nextDataList;
	}
	
	public List<Map<String, Object>> getList(){
		return sameCityList;
	}
	
	public String[] getKey(){
		return kindergartenKey;
	}
}
