/*
 * Loads a page of the user's favorite articles, optionally filtered by a search word, into the
 * public articleList and the local cache. StartRequest records isSearch and isClear, builds the
 * showList URL from op, startID and startTime, and posts it. releaseJson parses an
 * ArticleListBean, maps each entry to a GoodArticleTable, saves it through cacheUtil and appends
 * it to articleList. nextDataList carries the server's next-page value after a success and is
 * reset to "0" on each failure or data-less reply. Because isClear is shared between the two
 * calls, a reload clears the old rows only when its reply arrives.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.evrilor.data_base.GoodArticleTable;
import cn.com.evrilor.family.protocol.ArticleListBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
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
 * 好文
 * 
 */

public class GoodArticleModel extends BaseModel implements DataParseInterface {
	private Context context;
	private XinerHttp xinerHttp;

	private ContastUtil contastUtil;

	public CacheUtil cacheUtil;

	/**
	 * Written by StartRequest and read only when the URL is built.
	 */
	private String isSearch = "0";
	/**
	 * Stays "1" from StartRequest until releaseJson consumes it, so clearing belongs to the reply
	 * of the request that asked for it.
	 */
	private String isClear = "0";
	/**
	 * Next-page value from the last reply; set to "0" by every failure path and when the reply
	 * carries no data block.
	 */
	public String nextDataList = "0";
	/**
	 * Grows across pages; emptied only when a reply with data arrives for a request whose isClear
	 * was "1".
	 */
	public List<GoodArticleTable> articleList = new ArrayList<GoodArticleTable>();

	public GoodArticleModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
		contastUtil = new ContastUtil(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {

		if (map == null) {
			failedResponse();
		} else {
			isSearch = String.valueOf(map.get("isSearch"));
			String searchStr = String.valueOf(map.get("searchStr"));
			String op = String.valueOf(map.get("op"));
			String startID = String.valueOf(map.get("startID"));
			String startTime = String.valueOf(map.get("startTime"));
			isClear = String.valueOf(map.get("isClear"));

			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url;
			// Only the search URL adds wd, encoded with Uri.encode; op, startID and startTime are
			// appended unencoded in both branches.
			if (isSearch.equals("1")) {
				url = Constant.HEADQUARTERS_INTERFACE
						+ "m=favorite&a=showList" + "&op=" + op + "&startID="
						+ startID + "&wd=" + Uri.encode(searchStr) + "&startTime="
						+ startTime;
			} else {
				url = Constant.HEADQUARTERS_INTERFACE
						+ "m=favorite&a=showList" + "&op=" + op + "&startID="
						+ startID + "&startTime=" + startTime;
			}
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
						// Network failures here use an empty tag, where the upload and cancel
						// models use "1".
						OnFailedResponse(errorNo, strMsg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	@Override
	public void releaseJson(String t) {

		try {
			Gson gson = new Gson();
			ArticleListBean articleListBean = gson.fromJson(t,
					ArticleListBean.class);
			boolean filter = filterStatus(articleListBean.getStatus(),
					articleListBean.getMsg());
			if (filter) {

			} else if ("1".equals(articleListBean.getStatus())) {
				ArticleListBean.ArticleDataBean articleDataBean = articleListBean.getData();
				// A success with no data block still reports success, but sets nextDataList to "0"
				// and leaves articleList and the cache untouched.
				if (articleDataBean == null) {
					try {
						nextDataList = "0";
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}

				// Clearing happens only after the status and data block check out, so a reload
				// that fails keeps the old list and cache. Cached rows are deleted by the
				// FAMILYID+UID code that each row saved below also gets.
				if (isClear.equals("1")) {
					isClear = "0";
					if (cacheUtil != null) {
						String code = "code="
								+ Utils.quote(Constant.FAMILYID + Constant.UID);
						cacheUtil.dalateCacheForWhere(GoodArticleTable.class,
								code);
					}
					if (articleList != null && articleList.size() > 0) {
						articleList.clear();
					}
				}

				List<ArticleListBean.ArticleDataBean.ArticleDataListBean> articleDataListBeans = articleListBean
						.getData().getDatalist();

				if (articleDataListBeans != null
						&& articleDataListBeans.size() > 0) {
					for (int i = 0; i < articleDataListBeans.size(); i++) {
						GoodArticleTable goodArticleTable = new GoodArticleTable();

						String id = articleDataListBeans.get(i).getId();
						String title = articleDataListBeans.get(i).getTitle();
						String time = articleDataListBeans.get(i).getTime();
						String attachment = articleDataListBeans.get(i)
								.getAttachment();
						String pid = articleDataListBeans.get(i).getPid();
						String uid = articleDataListBeans.get(i).getUid();
						String module = articleDataListBeans.get(i).getModule();
						// A non-empty contact lookup for uid gives the display name; otherwise a
						// fixed unknown-name placeholder is shown.
						String name = contastUtil.getContastInfo(uid, 1);
						if (TextUtils.isEmpty(name)) {
							name = "未知";
						}

						// picUrl stays empty without an attachment; otherwise it is the 80 by 80
						// resource path built from the attachment.
						String picUrl = "";
						if (!TextUtils.isEmpty(attachment)) {
							picUrl = Utils.getWholeResourcePath(context,
									attachment, 80, 80);
						}

						goodArticleTable.setArticleId(id);
						goodArticleTable.setTitle(title);
						goodArticleTable.setTime(time);
						goodArticleTable.setAttachment(attachment);
						goodArticleTable.setPid(pid);
						goodArticleTable.setUname(name);
						goodArticleTable.setUid(uid);
						goodArticleTable.setModule(module);
						goodArticleTable.setPic(picUrl);
						goodArticleTable.setCode(Constant.FAMILYID
								+ Constant.UID);
						// Each row is written to the cache with EXPIRATION_TIME before it is
						// appended to articleList.
						cacheUtil.saveCache(goodArticleTable,
								Constant.EXPIRATION_TIME);

						articleList.add(goodArticleTable);
					}
				}

				// Read even when datalist is empty, so the caller's next-page value follows the
				// server on every successful page.
				nextDataList = articleListBean.getData().getNextDataList();
				try {
					OnSuccessResponse("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					nextDataList = "0";
					String msg = articleListBean.getMsg();
					OnFailedResponse(0, msg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			nextDataList = "0";
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
