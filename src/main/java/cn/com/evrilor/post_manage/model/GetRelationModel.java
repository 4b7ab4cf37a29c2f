/*
 * Fetches the relations recorded for one mailbox. StartRequest posts bid and boxnum with the
 * access token to the attention-relation endpoint, and the HTTP callback hands the reply body to
 * releaseJson. releaseJson parses the reply with Gson and copies each returned item's status and
 * relation into relationList as a map keyed by relationKey. It then reports success with code "1".
 * The failure paths it reports, including a null params map, an empty data list, an HTTP error and
 * a parse exception, also carry code "1".
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.GetRelationBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetRelationModel extends BaseModel implements DataParseInterface{
	
	private XinerHttp xinerHttp;
	
	/**
	 * Holds one map per returned item. releaseJson adds these entries before it calls
	 * OnSuccessResponse, so the list is filled by the time success is reported.
	 */
	public List<Map<String, Object>> relationList = new ArrayList<Map<String, Object>>();
	/**
	 * Keys for each relationList entry: index 0 holds the item's status and index 1 its relation.
	 * Readers of the list must use the same strings.
	 */
	public String[] relationKey = { "status","relation"};
	
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public GetRelationModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null){
			failedResponse();
		}else{
			// String.valueOf turns a missing key into the text "null", and that text is sent in
			// the form as it is.
			String boxnum = String.valueOf(params.get("boxnum"));
			String bid = String.valueOf(params.get("bid"));
			
			AjaxParams paramss = new AjaxParams();
			paramss.put(Constant.ACCESSTOKEN, Constant.KEY);
			paramss.put("bid", bid);
			paramss.put("boxnum", boxnum);
			
			String url = Constant.HEADQUARTERS_INTERFACE + Constant.GET_ATTENTION_RELATION;
			
			xinerHttp.post(url, paramss, new AjaxCallBack<String>() {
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
						OnFailedResponse(errorNo, strMsg, "1");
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
			GetRelationBean relationBean = gson.fromJson(json, GetRelationBean.class);
			
			// When filterStatus returns true, this method fires neither callback. Only a false
			// result goes on to check the status value.
			boolean filterResult = filterStatus(relationBean.getStatus(), relationBean.getMsg());
			if (!filterResult) {
				if ("1".equals(relationBean.getStatus())) {
					List<GetRelationBean.GetRelationListBean> relationListBean = relationBean.getData();
					// A null or empty data list counts as failure. For example, status "1" with
					// data [] calls failedResponse, and the return skips the success report.
					if(relationListBean != null && relationListBean.size() > 0){
						
						for (int i = 0; i < relationListBean.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(relationKey[0], relationListBean.get(i).getStatus());
							map.put(relationKey[1], relationListBean.get(i).getRelation());
							relationList.add(map);
						}
						
					}else {
						failedResponse();
						return;
					}
					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = relationBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while parsing or reading the bean ends in the generic failure message.
			// This includes the null bean that Gson returns for an empty body, which makes
			// getStatus throw.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "获取数据失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
