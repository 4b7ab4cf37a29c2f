/*
 * Fetches the comments for one read item and turns each returned comment into a map of display
 * fields, appended to the public commentList. StartRequest builds the URL and posts it with the
 * access token. The callback hands the body to releaseJson, and network failures are reported with
 * the tag "CommentList". releaseJson parses with Gson and lets filterStatus have first say. A
 * status of "1" fills the list and reports success; any other status, or any exception, reports
 * failure. This class never clears commentList, so each successful response appends to what
 * earlier ones added.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.PublicCommentBean;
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
 * 描述: 获取评论
 */
public class GetCommentModel extends BaseModel implements DataParseInterface {
	/** 上下文 */
	private Context context;
	/** http */
	private XinerHttp xinerHttp;
	/** 评论列表 */
	public List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/** 评论列表key */
	public String[] commentKey = { "id", "content", "contenttype", "second",
			"avatarUrl", "uname", "sname", "formatTime", "sectime" };

	public GetCommentModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> requestParams) {
		// String.valueOf turns a missing key into the text "null", and that text is put straight
		// into the query string, as is type.
		String readId = String.valueOf(requestParams.get("readId"));
		String type = String.valueOf(requestParams.get("type"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.PUBLIC_COMMENT
				+ "&pid=" + readId + "&module=" + type + "&perpage=" + "2";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "CommentList");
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
			PublicCommentBean commentBean = gson.fromJson(json,
					PublicCommentBean.class);
			// When filterStatus returns true, this method reports neither success nor failure and
			// leaves the list untouched.
			boolean filterResult = filterStatus(commentBean.getStatus(),
					commentBean.getMsg());
			if (!filterResult) {
				if ("1".equals(commentBean.getStatus())) {
					// A status of "1" with no data still counts as success, with the list left as
					// it was.
					if (commentBean.getData() == null) {
						try {
							OnSuccessResponse("CommentList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						List<PublicCommentBean.PublicCommentDataListBean> commentDataListBean = commentBean
								.getData().getDatalist();
						if (commentDataListBean != null
								&& commentDataListBean.size() > 0) {
							for (int i = 0; i < commentDataListBean.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// 获取评论数据
								String second = commentDataListBean.get(i)
										.getSecond();
								String secTime = commentDataListBean.get(i)
										.getTime();
								String cuid = commentDataListBean.get(i)
										.getUid();
								String content = commentDataListBean.get(i)
										.getContent();
								String uname = commentDataListBean.get(i)
										.getUname();
								// The avatar link is built from the commenter's uid at 120x120,
								// not read from the response.
								String avatarUrl = Utils.getAvatarUrl(
										context, cuid, 120, 120);
								String formatTime = Utils
										.formatTime(secTime, "MM-dd HH:mm");
								// Only the content, second, avatarUrl, uname and formatTime keys
								// are filled, so lookups of id, contenttype, sname or sectime on
								// these maps return null.
								map.put(commentKey[1], content);
								map.put(commentKey[3], second);
								map.put(commentKey[4], avatarUrl);
								map.put(commentKey[5], uname);
								map.put(commentKey[7], formatTime);
								commentList.add(map);
							}
						}
						try {
							OnSuccessResponse("CommentList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						OnFailedResponse(0, commentBean.getMsg(), "CommentList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Also reached when Gson yields a null bean, because getStatus then throws; the caller
			// gets failure code 0 with an empty message.
			e.printStackTrace();
			try {
				OnFailedResponse(0, "", "CommentList");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}

}
