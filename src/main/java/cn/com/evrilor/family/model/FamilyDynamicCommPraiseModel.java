/*
 * Loads the members who praised one post, identified by the "pid" entry of the request map, and
 * turns each one into a map holding an avatar URL and a uid in praiseHeadList. StartRequest posts
 * fixed form fields to the praise getMembers endpoint, and the HTTP callback passes the body to
 * releaseJson. releaseJson parses it with Gson, fills the list, and signals through BaseModel's
 * OnSuccessResponse or OnFailedResponse, each tagged "0" here. A null parameter map, or any
 * exception while parsing, ends in failedResponse with a fixed message.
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

public class FamilyDynamicCommPraiseModel extends BaseModel implements
		DataParseInterface {
	/** 上下文 */
	private Context context;
	/** 网络加载类 */
	private XinerHttp xinerHttp;
	/**
	 * releaseJson only appends to this list and this class never clears it, so a second request
	 * adds its members after the first batch.
	 */
	public List<Map<String, Object>> praiseHeadList = new ArrayList<Map<String, Object>>();

	public FamilyDynamicCommPraiseModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();
		} else {
			// A missing "pid" key becomes the string "null" through String.valueOf, and that
			// string is what gets sent.
			final String pid = String.valueOf(param.get("pid"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("pid", pid);
			params.put("type", "1");
			params.put("module", "1");
			String url = Constant.HEADQUARTERS_INTERFACE + "m=praise&a=getMembers";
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
						// Network failures pass the library's error number and message through
						// unchanged.
						OnFailedResponse(errorNo, strMsg, "0");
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
			// When filterStatus returns true, releaseJson stops here without calling either
			// response method.
			boolean filterResult = filterStatus(
					familyDynamicPraiseBean.getStatus(),
					familyDynamicPraiseBean.getMsg());
			if (filterResult) {
				return;
			}
			// Any status other than "1" is reported as a failure, with error number 0 and the
			// server's message.
			if (!"1".equals(familyDynamicPraiseBean.getStatus())) {
				try {
					String errMsg = familyDynamicPraiseBean.getMsg();
					OnFailedResponse(0, errMsg, "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else {
				List<FamilyDynamicPraiseBean.FamilyDynamicPraiseDataBean> data = familyDynamicPraiseBean.getData();
				if (data == null) {
					try {
						OnSuccessResponse("0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (data != null && data.size() > 0) {
						for (int i = 0; i < data.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String uid = data.get(i).getUid();
							// Each avatar URL is built from the uid alone at 120 by 120; no other
							// field of the entry is used.
							String headUrl = Utils.getAvatarUrl(context, uid, 120, 120);
							map.put("headUrl", headUrl);
							map.put("uid", uid);
							praiseHeadList.add(map);
						}
					}

					try {
						OnSuccessResponse("0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Catches anything thrown above, such as a reply Gson cannot parse, and reports the
			// generic failure.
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
