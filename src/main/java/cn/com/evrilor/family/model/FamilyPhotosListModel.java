/*
 * Loads one page of a family album's photo list from the FAMILY_PHOTOS endpoint. It keeps only the
 * entries posted by the current user, those whose uid equals Constant.UID. StartRequest builds the
 * URL from the map's familyId, op, startID and startTime, and it records isClear for the reply
 * handler. releaseJson optionally clears photosListList, updates nextDataList from the reply, and
 * appends one map per kept entry using the photosListKey names. The caller reads both public
 * fields after OnSuccessResponse. Every failure path resets nextDataList to "0" and then reports
 * through OnFailedResponse.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.FamilyPhotosBean;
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
 * 家园相册列表数据
 * 
 */
public class FamilyPhotosListModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;
	public List<Map<String, Object>> photosListList = new ArrayList<Map<String, Object>>();
	public String[] photosListKey = { "id", "uid", "name", "attachment",
			"time", "title" };
	/**
	 * This field is set by StartRequest and read later by releaseJson. Only the exact value "1"
	 * makes the next reply replace the list rather than append to it.
	 */
	private String isClear;

	/**
	 * This field holds the server's nextDataList value for the last successful page. Failure paths
	 * set it back to "0", while a reply with null data leaves it as it was.
	 */
	public String nextDataList = "0";

	public FamilyPhotosListModel(Context context) {
		super(context);
		this.context = context;
		isClear = "0";
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		if (map == null) {
			failedResponse();
		} else {
			String familyId = String.valueOf(map.get("familyId"));
			String op = String.valueOf(map.get("op"));
			String startID = String.valueOf(map.get("startID"));
			String startTime = String.valueOf(map.get("startTime"));
			// A missing "isClear" key yields the text "null", which is not "1", so the list is
			// appended to.
			isClear = String.valueOf(map.get("isClear"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("uid", Constant.UID);
			// All four values are appended to the URL unencoded, and a missing key contributes the
			// text "null".
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_PHOTOS + "&id=" + familyId + "&op=" + op
					+ "&startID=" + startID + "&startTime=" + startTime;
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
						// Clearing happens before datalist is checked. A reply with isClear "1"
						// and an empty datalist therefore empties the list and still reports
						// success.
						if (isClear.equals("1")) {
							photosListList.clear();
						}
						// This value is taken from the server on every successful non-null reply,
						// even when no entries survive the uid filter.
						nextDataList = familyPhotosBean.getData()
								.getNextDataList();
						List<FamilyPhotosBean.FamilyPhotosDataBean.FamilyPhotosDataListBean> datalist = familyPhotosBean
								.getData().getDatalist();
						if (datalist != null && datalist.size() > 0) {
							for (int i = 0; i < datalist.size(); i++) {
								String id = datalist.get(i).getId();
								String uid = datalist.get(i).getUid();
								String name = datalist.get(i).getName();
								String attachment = datalist.get(i)
										.getAttachment();
								String imgUrl = Utils
										.getWholeResourcePath(context,
												attachment, Constant.WIDTH, 0);
								String time = datalist.get(i).getTime();
								// The full time string is stored under "time", and a copy
								// formatted with the yyyy-MM pattern is stored under "title".
								String timeStr = Utils.formatTime(time,
										"yyyy-MM");
								Map<String, Object> map = new HashMap<String, Object>();
								// Entries from other users are skipped, so a page of 10 items with
								// 3 by the current user adds 3 maps. A null uid throws here and
								// ends in failedResponse.
								if (uid.equals(Constant.UID)) {
									map.put(photosListKey[0], id);
									map.put(photosListKey[1], uid);
									map.put(photosListKey[2], name);
									map.put(photosListKey[3], imgUrl);
									map.put(photosListKey[4], time);
									map.put(photosListKey[5], timeStr);
									photosListList.add(map);
								}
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
						// When the server returns a status other than "1", paging stops by
						// resetting nextDataList before the msg is reported.
						nextDataList = "0";
						String msg = familyPhotosBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			// This handles a null map and any exception during parsing. It resets paging the same
			// way the server-failure branch does, and then reports the fixed load-failure message.
			nextDataList = "0";
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
