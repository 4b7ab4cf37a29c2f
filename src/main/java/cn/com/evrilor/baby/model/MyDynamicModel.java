/*
 * Loads a page of the user's dynamic posts from the trends list endpoint. Each item becomes a
 * MyDynamicDB row that is stored through CacheUtil and kept in myDynamicList. StartRequest builds
 * the URL from op, startID and startTime and records isClear. releaseJson later uses isClear to
 * decide whether to wipe this user's cached rows and the in-memory list before adding the new
 * page. Callbacks use an empty tag, and nextDataList is set to "0" on parse errors, on statuses
 * other than "1" and on replies without a data object.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby.protocol.MyDynamicDB;
import cn.com.evrilor.family.protocol.FamilyDynamicBean;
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
 * 
 * 我的动态Model
 * 
 */
public class MyDynamicModel extends BaseModel implements DataParseInterface {
	/**
	 * Public paging marker that the caller reads after a callback; "0" is written here when there
	 * is no more data or the load failed.
	 */
	public String nextDataList;
	private ContastUtil mContastUtil;
	private XinerHttp xinerHttp;
	/**
	 * When "1", the next non-empty page first clears the old rows; it is then reset to "0" so
	 * later pages append.
	 */
	private String isClear ;//是否清除 0不清除 1清除
	/**
	 * Public and shared with the caller; it is cleared in place here rather than replaced.
	 */
	public List<MyDynamicDB> myDynamicList = new ArrayList<>();
	public CacheUtil cacheUtil;

	public MyDynamicModel(Context context) {
		super(context);
		cacheUtil = new CacheUtil(0,1,context);
		mContastUtil = new ContastUtil(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameter) {
		// A null map sends no request and fires no callback.
		if (parameter != null) {
			String op = String.valueOf(parameter.get("op")); // 刷新方式
			String startID = String.valueOf(parameter.get("startID")); // 开始刷新的ID
			String startTime = String.valueOf(parameter.get("startTime")); // 刷新的时间
			// A missing key becomes the text "null", which does not equal "1", so no clearing
			// happens.
			isClear = String.valueOf(parameter.get("isClear"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// Paging values go into the query string through String.valueOf, so missing ones
			// appear as the literal text "null".
			String url = Constant.HEADQUARTERS_INTERFACE
					+ "m=trends&a=mgShowList" + "&op=" + op + "&startID="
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
	public void releaseJson(String jsonData) {
		try {
			Gson gson = new Gson();
			FamilyDynamicBean familyDynamicBean = gson.fromJson(jsonData, FamilyDynamicBean.class);
			boolean filterResult = filterStatus(familyDynamicBean.getStatus(),familyDynamicBean.getMsg());
			if(! filterResult){
				if ("1".equals(familyDynamicBean.getStatus())) {
					FamilyDynamicBean.FamilyDynamicDataBean data = familyDynamicBean.getData();
					// A status-1 reply without a data object ends paging but still reports
					// success, leaving the list and cache untouched.
					if (data == null) {
						nextDataList = "0";
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						nextDataList = familyDynamicBean.getData()
								.getNextDataList();
						List<FamilyDynamicBean.FamilyDynamicDataBean.FamilyDynamicListBean> familyDynamicListBeans = familyDynamicBean
								.getData().getDatalist();
						if (familyDynamicListBeans != null
								&& familyDynamicListBeans.size() > 0) {
							// Clearing waits for a non-empty page, so an empty refresh keeps the
							// old rows.
							if (isClear.equals("1")) {
								isClear = "0";
								if (cacheUtil != null) {
									// Cached rows are matched on the concatenation of
									// Constant.FAMILYID and Constant.UID, the same code set on
									// each new row below, so only rows saved under this code are
									// deleted.
									String where = "code=" + Utils.quote(Constant.FAMILYID + Constant.UID);
									cacheUtil.dalateCacheForWhere(MyDynamicDB.class, where);
								}
								if(myDynamicList != null){
									myDynamicList.clear();
								}
							}
							for (int i = 0; i < familyDynamicListBeans.size(); i++) {
								String id = familyDynamicListBeans.get(i)
										.getId();
								String uid = familyDynamicListBeans.get(i)
										.getUid();
								String content = familyDynamicListBeans.get(i)
										.getContent();
								// 通过uid加载通讯录名称
								String uname = mContastUtil.getContastInfo(uid,
										1);
								// 当通讯录没有数据的时候取网络名称
								if (TextUtils.isEmpty(uname)) {
									uname = familyDynamicListBeans.get(i)
											.getUname();
								}
								String time = familyDynamicListBeans.get(i)
										.getTime();
								String praise = familyDynamicListBeans.get(i)
										.getPraise();
								String comments = familyDynamicListBeans.get(i)
										.getComments();
								String attachment = familyDynamicListBeans.get(
										i).getAttachment();
								String second = familyDynamicListBeans.get(i)
										.getSecond();
								String voice = familyDynamicListBeans.get(i)
										.getVoice();
								String ispraise = familyDynamicListBeans.get(i)
										.getIspraise();
								if (TextUtils.isEmpty(uname)) {
									uname = familyDynamicListBeans.get(i)
											.getUname();
								}
								MyDynamicDB myDynamicDB = new MyDynamicDB();
								myDynamicDB.setLid(id);
								myDynamicDB.setUid(uid);
								myDynamicDB.setContent(content);
								myDynamicDB.setUname(uname);
								myDynamicDB.setTime(time);
								myDynamicDB.setPraise(praise);
								myDynamicDB.setComments(comments);
								myDynamicDB.setAttachment(attachment);
								myDynamicDB.setSecond(second);
								myDynamicDB.setVoice(voice);
								myDynamicDB.setIspraise(ispraise);
								myDynamicDB.setCode(Constant.FAMILYID + Constant.UID);
								// Each row is saved to the cache with Constant.EXPIRATION_TIME
								// before it is added to the in-memory list, so both hold rows in
								// the server's order.
								cacheUtil.saveCache(myDynamicDB, Constant.EXPIRATION_TIME);
								myDynamicList.add(myDynamicDB);
							}
						}
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else {
					try {
						nextDataList = "0";
						String msg = familyDynamicBean.getMsg();
						// Any status other than "1" ends paging and forwards the server message,
						// which may be null or empty.
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors and a null status land here; failedResponse also sets nextDataList to
			// "0".
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			nextDataList = "0";
			// Uses a fixed message and writes "0" to nextDataList before notifying the listener.
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
