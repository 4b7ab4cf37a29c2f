/*
 * Loads the current administrators of one mailbox into list. StartRequest posts to the admin-list
 * endpoint with boxnum in the query string and remembers bname. releaseJson parses the reply with
 * Gson and turns each returned item into a map keyed by key. Each map also gets the remembered
 * bname and an avatar URL built from the item's uid, and then success is signalled. A null param,
 * network errors, parse failures and non-"1" statuses report failure instead.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.post_manage.protocol.getAdminListBean;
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

public class AdministratorListModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * releaseJson appends to this list; callers read it after OnSuccessResponse.
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * These keys are used by index in releaseJson; the third, "reletion", holds each item's
	 * relation value.
	 */
	public String[] key = { "uid", "username", "reletion", "bname", "headimg" };
	/**
	 * The response items do not supply this, so every row gets the bname passed to StartRequest.
	 */
	private String bname = "";

	public AdministratorListModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (null == param) {
			failedResponse();
			return;
		} else {
			String boxnum = String.valueOf(param.get("boxnum"));
			bname = String.valueOf(param.get("bname"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.POST_ADMIN_LIST + "&boxnum=" + boxnum;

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
					// 网络连接错误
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
			getAdminListBean dataBean = gson.fromJson(json,
					getAdminListBean.class);
			boolean filterResult = filterStatus(dataBean.getStatus(), dataBean.getMsg());
			if (filterResult)
				return;
			if ("1".equals(dataBean.getStatus())) {
				List<getAdminListBean.getAdminListDataBean> listDataBeans = dataBean.getData();
				if (null != listDataBeans && listDataBeans.size() > 0) {
					// Every returned item becomes a row; none is filtered out.
					for (int i = 0; i < listDataBeans.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(key[0], listDataBeans.get(i).getUid());
						map.put(key[1], listDataBeans.get(i).getUsername());
						map.put(key[2], listDataBeans.get(i).getRelation());
						map.put(key[3], bname);
						String HeadImgPath = Utils.getAvatarUrl(context,
								listDataBeans.get(i).getUid(), 120, 120);
						map.put(key[4], HeadImgPath);
						list.add(map);
					}
				}
				// Success is reported for a null or empty data list too, with list unchanged.
				try {
					OnSuccessResponse("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String msg = dataBean.getMsg();
					OnFailedResponse(0, msg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Exceptions from parsing or row building report the fixed failure message.
			failedResponse();
		}

	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "获取数据失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
