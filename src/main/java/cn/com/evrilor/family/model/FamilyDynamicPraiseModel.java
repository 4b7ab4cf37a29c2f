/*
 * Loads one page of the members who praised a post and appends each one to familyDynamicPraiseList
 * as a map keyed by the five names in Key. StartRequest sends pid, with fixed type and module
 * values, in the form body, and the op, startID and startTime paging values in the query string.
 * The HTTP callback forwards the body to releaseJson. releaseJson parses it with Gson, reports any
 * status other than "1" through OnFailedResponse, and otherwise fills the list and calls
 * OnSuccessResponse. A null parameter map, or any exception while parsing, ends in failedResponse.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.FamilyDynamicPraiseBean;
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

public class FamilyDynamicPraiseModel extends BaseModel implements
		DataParseInterface {
	/** 上下文 */
	private Context context;
	/** 网络加载类 */
	private XinerHttp xinerHttp;
	/**
	 * Grows across requests because releaseJson only appends, so a caller reloading from the start
	 * has to clear it first.
	 */
	public List<Map<String, Object>> familyDynamicPraiseList = new ArrayList<Map<String, Object>>();
	/**
	 * The order matters: releaseJson stores id, uid, avatar URL, name and time under Key[0] to
	 * Key[4], and code reading the maps must use the same keys.
	 */
	public String[] Key = new String[] { "id", "uid", "headImg", "name", "time" };

	public FamilyDynamicPraiseModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();
		} else {
			// Each missing key turns into the string "null" through String.valueOf.
			final String pid = String.valueOf(param.get("pid"));
			final String op = String.valueOf(param.get("op"));
			final String startID = String.valueOf(param.get("startID"));
			final String startTime = String.valueOf(param.get("startTime"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("pid", pid);
			params.put("type", "1");
			params.put("module", "1");
			// Unlike the form fields, the paging values are joined into the URL without encoding.
			String url = Constant.HEADQUARTERS_INTERFACE
					+ "m=praise&a=getMembers" + "&op=" + op + "&startID="
					+ startID + "&startTime=" + startTime;
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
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
			FamilyDynamicPraiseBean familyDynamicPraiseBean = gson.fromJson(
					json, FamilyDynamicPraiseBean.class);
			boolean filterResult = filterStatus(
					familyDynamicPraiseBean.getStatus(),
					familyDynamicPraiseBean.getMsg());
			// A true result from filterStatus ends handling here, with no callback.
			if (filterResult) {
				return;
			}
			if (!"1".equals(familyDynamicPraiseBean.getStatus())) {
				try {
					String errMsg = familyDynamicPraiseBean.getMsg();
					OnFailedResponse(0, errMsg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else {
				List<FamilyDynamicPraiseBean.FamilyDynamicPraiseDataBean> data = familyDynamicPraiseBean.getData();
				if (data == null) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// An empty data list still leads to OnSuccessResponse, so success does not
					// mean the list grew.
					if (data != null && data.size() > 0) {
						for (int i = 0; i < data.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String id = data.get(i).getId();
							String uid = data.get(i).getUid();
							// The avatar URL is built from the uid at 120 by 120 rather than taken
							// from the reply.
							String headUrl = Utils.getAvatarUrl(context, uid, 120, 120);
							String uname = data.get(i).getUname();
							String time = data.get(i).getTime();
							map.put(Key[0], id);
							map.put(Key[1], uid);
							map.put(Key[2], headUrl);
							map.put(Key[3], uname);
							map.put(Key[4], time);
							familyDynamicPraiseList.add(map);
						}
					}

					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any exception while parsing or building the maps is reported as the generic load
			// failure, and maps added before it stay in the list.
			failedResponse();
		}
	}

	/**
	 * 请求失败执行方法 OnFailedResponse
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
