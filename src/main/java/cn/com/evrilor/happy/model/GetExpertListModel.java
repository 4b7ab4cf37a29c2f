/*
 * Loads a page of experts, either the plain list or a search by keyword, and turns each one into a
 * map in the public subscibeList. StartRequest reads the paging and search options, remembers the
 * clear flag, and posts the URL. The response goes to releaseJson, which parses it and checks the
 * status through filterStatus. On status "1" it optionally clears the list, records nextDataList,
 * appends the rows and reports success. Failures from the network, the status or parsing all go to
 * OnFailedResponse with an empty tag.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;
import android.net.Uri;

import cn.com.evrilor.happy.protocol.ExpertListBean;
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

public class GetExpertListModel extends BaseModel implements
		DataParseInterface {

	/** 上下文 */
	private Context context;
	/** http */
	private XinerHttp xinerHttp;
	/** 下一数据id */
	public String nextDataList = "";
	/** 清空list标识 */
	private String isClear;
	/** 订阅列表 */
	public List<Map<String, Object>> subscibeList = new ArrayList<Map<String, Object>>();
	/** 订阅列表的key */
	public String[] subscibeKey = { "uid", "headurl", "name", "intro", "subs",
			"title", "issub", "id", "time" };

	public GetExpertListModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> requestParams) {
		String op = String.valueOf(requestParams.get("op"));
		String startID = String.valueOf(requestParams.get("startID"));
		String startTime = String.valueOf(requestParams.get("startTime"));
		String isSearch = String.valueOf(requestParams.get("isSearch"));
		String searchStr = String.valueOf(requestParams.get("searchStr"));
		String sort = String.valueOf(requestParams.get("sort"));
		// Kept in a field because releaseJson reads it later, from the callback. A second request
		// started before the first reply arrives replaces the flag the first reply will see.
		isClear = String.valueOf(requestParams.get("isClear"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = "";
		// Only a search request adds wd. It is passed through Uri.encode so that spaces or '&' in
		// the search text cannot split the query; the other values are concatenated as they are.
		if ("1".equals(isSearch)) {
			url = Constant.HEADQUARTERS_INTERFACE
					+ "m=knowledge&a=getExpertList" + "&wd=" + Uri.encode(searchStr)
					+ "&op=" + op + "&sort=" + sort + "&startTime="
					+ startTime + "&startID=" + startID;
		} else {
			url = Constant.HEADQUARTERS_INTERFACE
					+ "m=knowledge&a=getExpertList" + "&op=" + op
					+ "&sort=" + sort + "&startTime=" + startTime
					+ "&startID=" + startID;
		}
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}

		});

	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			ExpertListBean expertListBean = gson.fromJson(json,
					ExpertListBean.class);

			boolean filterResult = filterStatus(expertListBean.getStatus(),
					expertListBean.getMsg());
			if (!filterResult) {
				if ("1".equals(expertListBean.getStatus())) {
					// The old rows are dropped only when the flag equals Constant.isClear, and
					// only after a status of "1". A failed refresh therefore keeps the previous
					// rows, and any other flag value appends to them.
					if (Constant.isClear.equals(isClear)) {
						if (subscibeList != null) {
							subscibeList.clear();
						}
					}
					// If the data object is null, this line throws and the catch reports failure.
					// The list may already have been cleared above by then.
					nextDataList = expertListBean.getData()
							.getNextDataList();
					List<ExpertListBean.ExpertDataBean.DataListBean> dataListBeans = expertListBean.getData().getDatalist();
					if (dataListBeans != null && dataListBeans.size() > 0) {
						for (int i = 0; i < dataListBeans.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String uid = dataListBeans.get(i).getUid();
							String title = dataListBeans.get(i).getTitle();
							String intro = dataListBeans.get(i).getIntro();
							String uname = dataListBeans.get(i).getUname();
							String issub = dataListBeans.get(i).getIssub();
							String subs = dataListBeans.get(i).getSubs();
							// The avatar link is derived from uid at 60x60.
							String headUrl = Utils.getAvatarUrl(context, uid, 60, 60);
							// The id and time keys (indexes 7 and 8) are never filled, so those
							// lookups return null.
							map.put(subscibeKey[0], uid);
							map.put(subscibeKey[1], headUrl);
							map.put(subscibeKey[2], uname);
							map.put(subscibeKey[3], intro);
							map.put(subscibeKey[4], subs);
							map.put(subscibeKey[5], title);
							map.put(subscibeKey[6], issub);
							subscibeList.add(map);
						}
					}
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						OnFailedResponse(0, expertListBean.getMsg(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Unlike the status branch, this path prints no stack trace and sends an empty message
			// with code 0.
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
