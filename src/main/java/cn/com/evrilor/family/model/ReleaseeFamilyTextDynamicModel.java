/*
 * Publishes a text-only family post, optionally with a voice clip, through the same trends add
 * endpoint that album posts use. StartRequest builds the form from the caller's map, posts it, and
 * routes the reply through releaseJson. releaseJson maps it to one BaseModel callback: a
 * filterStatus hit, success on status "1", or failure carrying the server message. A null map, a
 * null or unreadable reply, or any parse exception falls back to failedResponse and its fixed
 * publish-failed text.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 家庭纯文字动态数据 http请求 类似model层
 *
 */
public class ReleaseeFamilyTextDynamicModel extends BaseModel implements DataParseInterface  {
	private XinerHttp xinerHttp;

	public ReleaseeFamilyTextDynamicModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> _map) {
		if (_map == null) {
			/*
			 * 数据交互失败
			 */
			failedResponse();
		} else {
			// String.valueOf turns absent keys into the text "null", so every form value below is
			// a non-null string.
			String idStr = String.valueOf((_map.get("idStr"))); // id
			String mReocrdPath = String.valueOf(_map.get("mReocrdPath"));//录音地址
			String mReocrdSecond = String.valueOf(_map.get("mReocrdSecond"));//录音时间
			String describeText = String.valueOf((_map.get("describeText"))); // 描述
			String syncStr = String.valueOf((_map.get("syncStr"))); // 同步发布参数
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("id", idStr);
			// The attachment field is still sent, as an empty string, so the server receives the
			// same field set as an album post.
			ajaxParams.put("attachment", "");// 纯文字动态无附件
			// The duration is only forwarded together with a non-empty recording path; with no
			// path both fields go out blank.
			if(TextUtils.isEmpty(mReocrdPath)){
				ajaxParams.put("voice", "");		// 录音参数
				ajaxParams.put("second", "");
			}else {
				ajaxParams.put("voice", mReocrdPath);		// 录音参数
				ajaxParams.put("second", mReocrdSecond);
			}
			ajaxParams.put("sync", syncStr);
			ajaxParams.put("content", describeText);
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			
			String uploadImgUrlStr = Constant.HEADQUARTERS_INTERFACE
					+ "m=trends&a=add";
			xinerHttp.post(uploadImgUrlStr, ajaxParams,
					new AjaxCallBack<String>() {
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(String t) {
							releaseJson(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							try {
								// Network errors forward the library's own error number and text,
								// whereas reply-level failures in releaseJson report 0.
								OnFailedResponse(errorNo, strMsg, "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void releaseJson(String result) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean resultData = gson.fromJson(result, JsonReturnsResultBean.class);
			// A true result from filterStatus takes priority over the status value and reports
			// Constant.DNF_CODE instead of success or the server message.
			boolean filterResult = filterStatus(resultData.getStatus(), resultData.getMsg());
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			}else if("1".equals(resultData.getStatus())){
				try {
					OnSuccessResponse("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				try {
					String msg = resultData.getMsg();
					OnFailedResponse(0, msg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			// Reached for malformed JSON, or for a null reply, since Gson then yields null and the
			// getStatus call throws.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "发布失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
