/*
 * Sends one chat message to a single person or to a group and reports the outcome under the
 * "dialogSend" tag. StartRequest saves the request values and posts them, and the HTTP callback
 * hands the body to releaseJson. releaseJson parses it with Gson and, on status "1", stores the
 * server time and message id in a map that getBackData exposes. A transport failure, a non-"1"
 * status or a parse error reaches failedResponse, unless filterStatus has already handled the
 * status.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.FamilyChatReturnBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/********************************************************************
 * <p>
 * 发送消息Model
 ********************************************************************/

public class FamilyChatSendModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;

	/**
	 * Values from the latest StartRequest; each call overwrites them.
	 */
	private String rid = "", gid = "", preContent = "", mReocrdSecond = "";

	/** 发送成功需要回调值 */
	private Map<String, Object> map = new HashMap<String, Object>();

	private Context context;

	public FamilyChatSendModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// The map must be non-null and hold String values, because each get is cast directly.
		rid = (String) param.get("rid");
		gid = (String) param.get("gid");
		preContent = (String) param.get("content");
		mReocrdSecond = (String) param.get("second"); // 录音时长

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = "";
		// The rid-only branch targets a person and the gid-only branch targets a group.
		if (!TextUtils.isEmpty(rid) && TextUtils.isEmpty(gid)) {
			params.put("rid", rid);
			url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_TALK_TO_SB;
		} else if (!TextUtils.isEmpty(gid) && TextUtils.isEmpty(rid)) {
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_TALK_TO_GROUP;
			params.put("gid", gid);
		}
		params.put("content", preContent);
		params.put("second", mReocrdSecond);
		params.put("type", Constant.CONTENT_TYPE);

		// The request runs asynchronously; StartRequest returns before any callback fires.
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
			}

		});

	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			FamilyChatReturnBean resultBean = gson.fromJson(json,
					FamilyChatReturnBean.class);

			// When filterStatus returns true, the response counts as handled there and no callback
			// fires here.
			boolean filterResult = filterStatus(resultBean.getStatus(),
					resultBean.getMsg());
			if (!filterResult) {
				if ("1".equals(resultBean.getStatus())) {
					String dbTime = resultBean.getData().getTime(); // 字段时间
					String selfMsgId = resultBean.getData().getId();
					// Filled before successResponse so the listener can read dbTime and selfMsgId
					// through getBackData; each successful send reuses and overwrites the same
					// map.
					map.put("dbTime", dbTime);
					map.put("selfMsgId", selfMsgId);
					successResponse();
				} else {
					String msg = "";
					if (TextUtils.isEmpty(resultBean.getMsg())) {
						// An empty server message is replaced by the app's send-failed string.
						msg = context.getString(R.string.send_failedStr);
					} else {
						msg = resultBean.getMsg();
					}
					failedResponse(0, msg);
				}
			}
		} catch (Exception e) {
			failedResponse(0, context.getString(R.string.send_failedStr));
			e.printStackTrace();
		}
	}

	/**
	 * 失败异常处理
	 * 
	 * @param errorno
	 * @param strMsg
	 */
	private void failedResponse(int errorno, String strMsg) {
		try {
			OnFailedResponse(errorno, strMsg, "dialogSend");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 成功结果处理
	 */
	private void successResponse() {
		try {

			OnSuccessResponse("dialogSend");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取其他相关联值
	 * 
	 * @return Map
	 */
	public Map<String, Object> getBackData() {
		return map;
	}
}
