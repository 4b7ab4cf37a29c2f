/*
 * Fetches one page of articles for a category and keeps them as maps, together with the id of the
 * last article and the server's next-page flag. StartRequest builds the list URL from reqMap and
 * posts it. On success it clears the list for a refresh and passes the body to releaseJson.
 * releaseJson parses the reply with Gson and appends one map per article keyed by toPlayKey. It
 * reports success with the tag whereToContent, or failure with an empty tag.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.WhereToPlayContentBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WhereToContentModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;

	/**
	 * @param context
	 */
	public WhereToContentModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}

	/**
	 * Articles in arrival order; a refresh reply replaces the contents, any other reply appends to
	 * them.
	 */
	private List<Map<String, Object>> toPlayList = new ArrayList<Map<String, Object>>();
	/**
	 * Keys in fill order: title, file URL, read count and article id. Index 3 also yields the last
	 * id.
	 */
	public String[] toPlayKey = { "title", "pic", "readnum", "id" };

	/**
	 * Article id of the last entry after a non-empty page, or empty after an empty one.
	 */
	private String whereToPlayCacheIdLast = "";

	/**
	 * Null until the first parsed reply; after that, the server's nextDataList, or "0" for an
	 * empty page.
	 */
	private String whereToPlayNextDataList;

	/**
	 * @return the toPlayList
	 */
	public List<Map<String, Object>> getToPlayList() {
		return toPlayList;
	}

	/**
	 * @param toPlayList
	 *            the toPlayList to set
	 */
	public void setToPlayList(List<Map<String, Object>> toPlayList) {
		this.toPlayList = toPlayList;
	}

	/**
	 * @return the whereToPlayCacheIdLast
	 */
	public String getWhereToPlayCacheIdLast() {
		return whereToPlayCacheIdLast;
	}

	/**
	 * @param whereToPlayCacheIdLast
	 *            the whereToPlayCacheIdLast to set
	 */
	public void setWhereToPlayCacheIdLast(String whereToPlayCacheIdLast) {
		this.whereToPlayCacheIdLast = whereToPlayCacheIdLast;
	}

	/**
	 * @return the whereToPlayNextDataList
	 */
	public String getWhereToPlayNextDataList() {
		return whereToPlayNextDataList;
	}

	/**
	 * @param whereToPlayNextDataList
	 *            the whereToPlayNextDataList to set
	 */
	public void setWhereToPlayNextDataList(String whereToPlayNextDataList) {
		this.whereToPlayNextDataList = whereToPlayNextDataList;
	}

	@Override
	public void StartRequest(Map<String, Object> reqMap) {
		// The value under the key cityId is sent as the cat_id query parameter.
		String cat_id = (String) reqMap.get("cityId");
		String op = (String) reqMap.get("op");
		String startID = (String) reqMap.get("startID");
		// Kept as a local captured by the callback, so each reply is handled with its own
		// request's flag; it must be present as a Boolean, since unboxing null throws.
		boolean isClean = (Boolean) reqMap.get("isClean");

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// op and startID go in the query string; the access token is the only POST parameter.
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=article&act=showlist" + "&cat_id=" + cat_id
				+ "&op=" + op 
				+ "&startID=" + startID;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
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

			@Override
			public void onSuccess(String text) {
				if (isClean == true) {
					// 针对下拉刷新,清除原有所有数据
					if (toPlayList != null) {
						toPlayList.clear();
					}
				}
				// A refresh clears the list before parsing, so a failed or empty refresh reply
				// leaves the list empty.
				releaseJson(text);
			}
		});

	}

	/**
	 * [Summary] :把接口内部的数据都解析出来
	 * 
	 * @param jsonString
	 * @return void
	 */
	@Override
	public void releaseJson(String jsonString) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<WhereToPlayContentBean>() {
			}.getType();
			WhereToPlayContentBean whereToPlayContentBean = gson
					.fromJson(jsonString, type);
			boolean filterResult = filterStatus(
					whereToPlayContentBean.getStatus(),
					whereToPlayContentBean.getMsg());
			// Parsing goes on only when filterStatus returns false.
			if (!filterResult) {
				// 解析结果正常处理
				if ("1".equals(whereToPlayContentBean.getStatus())) {
					WhereToPlayContentBean.WhereToPlayContentDataBean dataBean = whereToPlayContentBean
							.getData();
					if (dataBean != null) {
						List<WhereToPlayContentBean.WhereToPlayContentDataBean.WhereToPlayContentListBean> whereToPlayContentListBeanList = dataBean
								.getDatalist();
						if (whereToPlayContentListBeanList != null
								&& whereToPlayContentListBeanList.size() != 0) {
							for (int i = 0; i < whereToPlayContentListBeanList
									.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(toPlayKey[0],
										whereToPlayContentListBeanList.get(i)
												.getTitle());
								map.put(toPlayKey[1],
										whereToPlayContentListBeanList.get(i)
												.getFile_url());
								map.put(toPlayKey[2],
										whereToPlayContentListBeanList.get(i)
												.getReadnum());
								map.put(toPlayKey[3],
										whereToPlayContentListBeanList.get(i)
												.getArticle_id());
								toPlayList.add(map);
							}
							// Example: appending articles with ids 12 and 11 to a list holding 15
							// and 14 makes whereToPlayCacheIdLast 11.
							whereToPlayCacheIdLast = (String) toPlayList.get(
									toPlayList.size() - 1).get(toPlayKey[3]);
							whereToPlayNextDataList = dataBean.getNextDataList();
						} else {
							whereToPlayCacheIdLast = "";
							whereToPlayNextDataList = "0";
						}
						
						// 传递成功响应信息
						OnSuccessResponse("whereToContent");
					} else {
						// A status-1 reply with no data part is reported as a failure.
						OnFailedResponse(0, "", "");
					}
				} else {
					// 解析错误或者返回状态不是1，错误处理
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			// Exceptions from Gson or from reading a null part of the reply end here as a failure
			// with code 0.
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
