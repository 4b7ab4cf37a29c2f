/*
 * Fetches one page of comments for a goods id and keeps them as maps, together with the paging
 * state for the next request. StartRequest reads the request fields from reqMap and posts to the
 * comment list endpoint. On success it clears the list first when isClean is set, then hands the
 * body to releaseJson. releaseJson parses the reply with Gson, appends one map per comment keyed
 * by userEvaluationKey and records the last comment id and the server's next-page flag. It then
 * reports through OnSuccessResponse or OnFailedResponse with the tag userEvaluation.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.GoodsCommentBean;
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

public class UserEvaluationModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;

	public UserEvaluationModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}

	/**
	 * Comments in arrival order; a refresh reply replaces the contents, any other reply appends to
	 * them.
	 */
	private List<Map<String, Object>> userEvaluationList = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys in the order releaseJson fills them: user name, comment rank, add time, content and
	 * comment id. Index 4 is also read back to get the last id.
	 */
	public String[] userEvaluationKey = { "userName", "starNum", "time",
			"content", "id" };

	/**
	 * Comment id of the last entry after a non-empty page, or empty after an empty page.
	 */
	private String allCommentCacheIdLast = "";
	/**
	 * Null until the first parsed reply; after that, the server's nextDataList, or "0" for an
	 * empty page.
	 */
	private String allCommentNextDataList;
	/**
	 * Data part of the latest reply with status 1, kept for callers through getDataBean.
	 */
	private GoodsCommentBean.GoodsCommentDataBean dataBean;

	/**
	 * @return the userEvaluationList
	 */
	public List<Map<String, Object>> getUserEvaluationList() {
		return userEvaluationList;
	}

	/**
	 * @param userEvaluationList
	 *            the userEvaluationList to set
	 */
	public void setUserEvaluationList(
			List<Map<String, Object>> userEvaluationList) {
		this.userEvaluationList = userEvaluationList;
	}

	/**
	 * @return the allCommentCacheIdLast
	 */
	public String getAllCommentCacheIdLast() {
		return allCommentCacheIdLast;
	}

	/**
	 * @param allCommentCacheIdLast
	 *            the allCommentCacheIdLast to set
	 */
	public void setAllCommentCacheIdLast(String allCommentCacheIdLast) {
		this.allCommentCacheIdLast = allCommentCacheIdLast;
	}

	/**
	 * @return the allCommentNextDataList
	 */
	public String getAllCommentNextDataList() {
		return allCommentNextDataList;
	}

	/**
	 * @param allCommentNextDataList
	 *            the allCommentNextDataList to set
	 */
	public void setAllCommentNextDataList(String allCommentNextDataList) {
		this.allCommentNextDataList = allCommentNextDataList;
	}

	/**
	 * @return the dataBean
	 */
	public GoodsCommentBean.GoodsCommentDataBean getDataBean() {
		return dataBean;
	}

	/**
	 * @param dataBean
	 *            the dataBean to set
	 */
	public void setDataBean(GoodsCommentBean.GoodsCommentDataBean dataBean) {
		this.dataBean = dataBean;
	}

	@Override
	public void StartRequest(Map<String, Object> reqMap) {
		// Every reqMap value is read with a cast: goodsId, perpage, op and startID as Strings, and
		// isClean as a Boolean that must be present, since unboxing null throws.
		String goods_id = (String) reqMap.get("goodsId");
		String perpage = (String) reqMap.get("perpage");
		String op = (String) reqMap.get("op");
		String startID = (String) reqMap.get("startID");
		// Kept as a local captured by the callback, so each reply is handled with the flag of its
		// own request.
		boolean isClean = (Boolean) reqMap.get("isClean");

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// All paging inputs go in the URL query; only the access token goes in the POST body.
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=comment&act=showlist" + "&goods_id="
				+ goods_id 
				+ "&perpage=" + perpage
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
					OnFailedResponse(errorNo, strMsg, "userEvaluation");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String text) {
				if (isClean == true) {
					// 针对下拉刷新,清除原有所有数据
					if (userEvaluationList != null) {
						userEvaluationList.clear();
					}
				}
				// The list is cleared before parsing, so a refresh whose reply fails or is empty
				// still leaves the list empty.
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
			Type type = new TypeToken<GoodsCommentBean>() {
			}.getType();
			GoodsCommentBean goodsCommentBean = gson
					.fromJson(jsonString, type);
			boolean filterResult = filterStatus(goodsCommentBean.getStatus(),
					goodsCommentBean.getMsg());
			// Parsing goes on only when filterStatus returns false.
			if (!filterResult) {
				// 解析结果正常处理
				if ("1".equals(goodsCommentBean.getStatus())) {
					// Every status-1 reply overwrites dataBean, including a reply whose data part
					// is null.
					dataBean = goodsCommentBean.getData();
					if (dataBean != null) {
						List<GoodsCommentBean.GoodsCommentDataBean.GoodsCommentListBean> goodsCommentListBeanList = dataBean
								.getDatalist();
						if (goodsCommentListBeanList != null
								&& goodsCommentListBeanList.size() != 0) {
							for (int i = 0; i < goodsCommentListBeanList.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(userEvaluationKey[0],
										goodsCommentListBeanList.get(i)
												.getUser_name());
								map.put(userEvaluationKey[1],
										goodsCommentListBeanList.get(i)
												.getComment_rank());
								map.put(userEvaluationKey[2],
										goodsCommentListBeanList.get(i)
												.getAdd_time());
								map.put(userEvaluationKey[3],
										goodsCommentListBeanList.get(i)
												.getContent());
								map.put(userEvaluationKey[4],
										goodsCommentListBeanList.get(i)
												.getComment_id());
								userEvaluationList.add(map);
							}
							// Example: after comments with ids 31, 30 and 29 are appended, the
							// list ends in 29, so allCommentCacheIdLast becomes 29 whatever was
							// held before.
							allCommentCacheIdLast = (String) userEvaluationList
									.get(userEvaluationList.size() - 1).get(userEvaluationKey[4]);
							allCommentNextDataList = dataBean.getNextDataList();
						} else {
							allCommentCacheIdLast = "";
							allCommentNextDataList = "0";

						}
						// 传递成功响应信息
						OnSuccessResponse("userEvaluation");
					}
				} else {
					// 解析错误或者返回状态不是1，错误处理
					OnFailedResponse(0, "", "userEvaluation");
				}
			}
		} catch (Exception e) {
			// Exceptions from Gson or from reading a null part of the reply end here as a failure
			// with code 0 and an empty message.
			try {
				// 解析出错，错误处理
				OnFailedResponse(0, "", "userEvaluation");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
