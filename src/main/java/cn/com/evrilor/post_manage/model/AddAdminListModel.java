/*
 * Fetches the members of one mailbox and keeps those who can still be made administrators.
 * StartRequest saves bid, bname and boxnum, then posts to the check-list endpoint. The success
 * callback hands the body to releaseJson, which parses it with Gson, copies each qualifying member
 * into mailBoxList as a map keyed by mailBoxKey, and then signals success. A null param, network
 * errors, parse failures and non-"1" statuses end in OnFailedResponse instead.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.GetCheckListBean;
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

public class AddAdminListModel extends BaseModel implements
		DataParseInterface {

	private Context context;
	/**
	 * Holds the rows for callers to read after OnSuccessResponse; releaseJson appends to it on
	 * each successful parse.
	 */
	public List<Map<String, Object>> mailBoxList = new ArrayList<Map<String, Object>>();
	/**
	 * releaseJson refers to these keys by index, so reordering the array changes which value lands
	 * under which key.
	 */
	public String[] mailBoxKey = { "bid", "bname", "boxnum", "relation", "uid",
			"status", "username", "img" };
	private XinerHttp xinerHttp;
	/**
	 * Set by StartRequest and copied into every row, since the response items are read only for
	 * member fields.
	 */
	private String bid = "";
	private String boxnum = "";
	private String bname = "";

	public AddAdminListModel(Context context) {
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
			// String.valueOf turns a missing key into the text "null", which is then sent in the
			// URL and stored in rows.
			boxnum = String.valueOf(param.get("boxnum"));
			bid = String.valueOf(param.get("bid"));
			bname = String.valueOf(param.get("bname"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// The id, boxnum and type=1 go in the query string; only the access token is sent as a
			// form parameter.
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.GET_CHECK_LIST + "&id=" + bid + "&boxnum="
					+ boxnum + "&type=" + "1";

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
			GetCheckListBean listBean = gson.fromJson(json,
					GetCheckListBean.class);
			boolean filterResult = filterStatus(listBean.getStatus(),
					listBean.getMsg());
			// When filterStatus returns true, the method returns without calling either response
			// callback.
			if (filterResult)
				return;
			if ("1".equals(listBean.getStatus())) {
				List<GetCheckListBean.GetCheckListDataBean> listDataBean = listBean
						.getData();
				if (null != listDataBean && listDataBean.size() > 0) {
					for (int i = 0; i < listDataBean.size(); i++) {
						// A member is kept only if its status is "1", its uid differs from
						// Constant.UID, and its admin flag is not "1"; for example, status "1",
						// another uid and admin "0" gives a row.
						if ("1".equals(listDataBean.get(i).getStatus())
								&& !Constant.UID.equals(listDataBean.get(i)
										.getUid())
								&& !"1".equals(listDataBean.get(i).getAdmin())) {// 实列化一个hashmap
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(mailBoxKey[0], bid);
							map.put(mailBoxKey[1], bname);
							map.put(mailBoxKey[2], boxnum);
							map.put(mailBoxKey[3],
									listDataBean.get(i).getRelation());
							map.put(mailBoxKey[4], listDataBean.get(i)
									.getUid());
							String HeadImgPath = Utils
									.getAvatarUrl(
											context,
											listDataBean.get(i).getUid(), 120, 120);
							map.put(mailBoxKey[5], listDataBean.get(i)
									.getStatus());
							map.put(mailBoxKey[6], listDataBean.get(i)
									.getUsername());
							map.put(mailBoxKey[7], HeadImgPath);
							mailBoxList.add(map);
						}
					}
				}
				// Success is also reported when data is null or empty, leaving mailBoxList
				// unchanged.
				try {
					OnSuccessResponse("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String msg = listBean.getMsg();
					OnFailedResponse(0, msg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any exception while parsing or building rows, including a null bean from an empty
			// body, falls back to the fixed failure message.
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
