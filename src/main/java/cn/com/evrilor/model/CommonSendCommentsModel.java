/*
 * Posts a comment, either typed text or a voice recording, to one of three server endpoints, and
 * turns the reply into success or failure callbacks. StartRequest reads the parameter map and
 * picks the URL and baby ID from code. It takes the content from the recording path or from
 * commentUtils, and stores it in the static Constant.CONTENT fields. Then it posts asynchronously;
 * the HTTP callback hands the response body to releaseJson.
 */
package cn.com.evrilor.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class CommonSendCommentsModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;
	private CommentUtils commentUtils;

	public CommonSendCommentsModel(Context context, CommentUtils commentUtils) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
		this.context = context;
		this.commentUtils = commentUtils;
	}

	/*****
	 * 发送评论。uploadMode 为 3 时发送语音, 其他情况发送文本内容;
	 * code 决定评论提交的地址。
	 *****/
	@Override
	public void StartRequest(Map<String, Object> param) {
		// With a null param these defaults remain: code "" picks the headquarters URL and
		// uploadMode 0 takes the text branch.
		String id = "", gardeurl = "", bid = "";
		String mReocrdPath = "", mReocrdSecond = "";
		String module = "";
		int uploadMode = 0;
		String code = "";
		if (param != null) {
			id = String.valueOf(param.get("id"));// 回复评论的文章ID
			gardeurl = String.valueOf(param.get("gardeurl"));// 对应园所的URL地址
			bid = String.valueOf(param.get("bid"));// 宝宝ID
			mReocrdPath = String.valueOf(param.get("mReocrdPath"));// 录音路径
			mReocrdSecond = String.valueOf(param.get("mReocrdSecond"));// 录音秒数
			module = String.valueOf(param.get("module"));// 模块
			// A missing key becomes the string "null" through String.valueOf, so a param map
			// without uploadMode throws NumberFormatException here.
			uploadMode = Integer
					.parseInt(String.valueOf(param.get("uploadMode")));// 上传类型

			code = String.valueOf(param.get("code"));
		}
		String url = "";
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// "1" posts for the logged-in baby to the current URL, "2" for the given bid to the URL
		// built from gardeurl, and any other code for the logged-in baby to the headquarters
		// endpoint.
		if ("1".equals(code)) {
			params.put("bid", Constant.BID);// 当前登录的宝宝ID
			url = Utils.getActualUrl(Constant.PUBLIC_ADDLIST_COMMENT);
		} else if ("2".equals(code)) {
			params.put("bid", bid);// 对应园所的宝宝ID
			url = Utils.allBabyGetActualUrl(Constant.PUBLIC_ADDLIST_COMMENT,
					gardeurl);// 拼装参数 补全 地址
		} else {
			params.put("bid", Constant.BID);// 当前登录的宝宝ID
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.PUBLIC_ADD_COMMENT;
		}

		String contenttype = "";
		String content = "";
		// Modes 1 and default behave the same, so only 3 sends voice; mode 2 sends text.
		switch (uploadMode) {
		case 1:
			if (!TextUtils.isEmpty(commentUtils.getSendContent())) {
				content = commentUtils.getSendContent();
				contenttype = Constant.TEXT_TYPE;// 文本类型
				// The static fields are written before the post, and an empty text returns with a
				// toast before any request is made.
				Constant.CONTENT = commentUtils.getSendContent();
				Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
			} else {
				Utils.showToast(context, R.string.comment_nullStr);
				return;
			}
			break;
		case 3:
			contenttype = Constant.VOICE_TYPE;// 录音类型
			// The server gets the local recording path, while Constant.CONTENT keeps the full
			// resource path built from it.
			content = mReocrdPath; // content是语音地址
			Constant.CONTENT = Utils
					.getWholeResourcePath(context, mReocrdPath, 0, 0);
			Constant.CONTENT_TYPE = Constant.VOICE_TYPE;
			break;
		default:
			if (!TextUtils.isEmpty(commentUtils.getSendContent())) {
				content = commentUtils.getSendContent();
				contenttype = Constant.TEXT_TYPE;// 文本类型
				Constant.CONTENT = commentUtils.getSendContent();
				Constant.CONTENT_TYPE = Constant.TEXT_TYPE;
			} else {
				Utils.showToast(context, R.string.comment_nullStr);
				return;
			}
			break;
		}
		params.put("pid", id);// 回复评论的文章ID
		params.put("content", content);// 内容
		params.put("module", module);// 模块
		params.put("contenttype", contenttype);// 评论的类型
		// The recording length is sent for text comments too; there it holds the map value or "".
		params.put("second", mReocrdSecond);// 录音长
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
				String _strMsg = "";
				// Only the exact "NetworkNotConnect" message is passed through; every other
				// failure shows the generic send-failed string.
				if ("NetworkNotConnect".equals(strMsg)) {
					_strMsg = strMsg;
				} else {
					_strMsg = context.getString(R.string.send_failedStr);
				}
				try {
					OnFailedResponse(errorNo, _strMsg, "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			// filterStatus is checked first, so a status of "1" only means success when the filter
			// does not trip.
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else if ("1".equals(jsonReturnsResultBean.getStatus())) {
				try {
					OnSuccessResponse("1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String msg = jsonReturnsResultBean.getMsg();
					OnFailedResponse(0, msg, "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, "发送失败", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
