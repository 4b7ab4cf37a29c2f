/*
 * Fetches the family photo list from the FAMILY_PHOTOS endpoint, either as a paged listing or as a
 * keyword search. Each reply item becomes a FamilyPhotosDB record. Non-search results are also
 * saved through CacheUtil under a code built from Constant.FAMILYID and Constant.UID. StartRequest
 * records isSearch and isClear and posts the request. releaseJson uses both flags to decide
 * whether to wipe the cached records and the in-memory familyPhotosList, and whether to save each
 * new record, before it reports OnSuccessResponse. rePromptNum clears a new-message count through
 * NewMsgUtil and then sends a broadcast.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.evrilor.family.protocol.FamilyPhotosBean;
import cn.com.evrilor.family.protocol.FamilyPhotosDB;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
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
 * 家园相册数据
 * 
 */
public class FamilyPhotosModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * The caller reads this list after OnSuccessResponse, and it may be replaced wholesale when
	 * isClear is "1".
	 */
	public List<FamilyPhotosDB> familyPhotosList = new ArrayList<FamilyPhotosDB>();
	public CacheUtil cacheUtil;
	/**
	 * Set from the request map, this flag is consumed by the next non-empty reply, which resets it
	 * to "0" after clearing.
	 */
	private String isClear;

	public String nextDataList = "0";
	/**
	 * The exact value "1" selects the search URL, and only the exact value "0" enables caching. A
	 * missing key gives "null", which means a non-search URL with no caching.
	 */
	private String isSearch;

	public FamilyPhotosModel(Context context) {
		super(context);
		isClear = "0";
		this.context = context;
		xinerHttp = new XinerHttp(context);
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
			// In search mode the search text is percent-encoded with Uri.encode before it is added
			// as wd. op, startID and startTime are appended as they are in both modes.
			if (isSearch.equals("1")) {
				url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_PHOTOS
						+ "&wd=" + Uri.encode(searchStr) + "&op=" + op + "&startID="
						+ startID + "&startTime=" + startTime;
			} else {
				url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_PHOTOS
						+ "&op=" + op + "&startID=" + startID + "&startTime="
						+ startTime;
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
			FamilyPhotosBean familyPhotosBean = gson.fromJson(json,
					FamilyPhotosBean.class);
			boolean filterResult = filterStatus(familyPhotosBean.getStatus(),
					familyPhotosBean.getMsg());
			if (!filterResult) {
				if ("1".equals(familyPhotosBean.getStatus())) {
					FamilyPhotosBean.FamilyPhotosDataBean data = familyPhotosBean.getData();
					if (data == null) {
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// This value updates on every successful reply that has non-null data,
						// even an empty page. Unlike the list model, this class never resets it to
						// "0" on failure.
						nextDataList = familyPhotosBean.getData()
								.getNextDataList();
						List<FamilyPhotosBean.FamilyPhotosDataBean.FamilyPhotosDataListBean> datalist = familyPhotosBean
								.getData().getDatalist();
						if (datalist != null && datalist.size() > 0) {
							// Clearing only happens when the page has at least one entry. An empty
							// reply therefore keeps both the old cache rows and the old list.
							if (isClear.equals("1")) {
								isClear = "0";
								if (cacheUtil != null) {
									// The where clause matches the code that each saved record
									// gets from setCode below. Only rows for this FAMILYID and UID
									// pair are deleted.
									String where = "code=" + Utils.quote(Constant.FAMILYID
											+ Constant.UID);
									cacheUtil.dalateCacheForWhere(
											FamilyPhotosDB.class, where);
								}
								if (familyPhotosList != null) {
									familyPhotosList.clear();
								}
							}
							for (int i = 0; i < datalist.size(); i++) {
								String id = datalist.get(i).getId();
								String uid = datalist.get(i).getUid();
								String name = datalist.get(i).getName();
								String attachment = datalist.get(i)
										.getAttachment();
								String time = datalist.get(i).getTime();
								FamilyPhotosDB familyPhotosDB = new FamilyPhotosDB();
								familyPhotosDB.setLid(id);
								familyPhotosDB.setUid(uid);
								familyPhotosDB.setName(name);
								familyPhotosDB.setAttachment(attachment);
								// The time is stored already formatted with the year-month
								// pattern. The raw value is not kept in the record.
								familyPhotosDB.setTime(Utils.formatTime(time, "yyyy年MM月"));
								// readImg is "0" for indexes 0, 3, 6 and so on, and "1" for all
								// others. For example, a page of 5 items gives "0" at indexes 0
								// and 3.
								if (i % 3 == 0) {
									familyPhotosDB.setReadImg("0");
								} else {
									familyPhotosDB.setReadImg("1");
								}
								familyPhotosDB.setCode(Constant.FAMILYID+Constant.UID);
								// Search results are added to the list but never written to the
								// cache. Their pages also never trigger the cache delete, unless
								// isClear is "1".
								if(isSearch.equals("0")){
									cacheUtil.saveCache(familyPhotosDB, Constant.EXPIRATION_TIME);
								}
								familyPhotosList.add(familyPhotosDB);
							}
						}
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						String msg = familyPhotosBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null bean or a null uid field, ends here. Records saved or
			// added before the exception are kept.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空提示数
	 */
	public void rePromptNum() {
		// The count is cleared with the arguments 9, Constant.FAMILYID and "2". A broadcast with
		// the given action is then sent through the stored context to any registered receiver.
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		newMsgUtil.ClearMessage(9, Constant.FAMILYID, "2");
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.mainbottom");
		context.sendBroadcast(intent);
	}
}
