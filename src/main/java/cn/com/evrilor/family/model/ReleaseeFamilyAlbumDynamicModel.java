/*
 * Publishes a family album post with pictures and an optional voice clip. StartRequest copies the
 * caller's map into form fields and posts them to the trends add endpoint. The HTTP callback hands
 * the reply text to releaseJson, which turns it into exactly one success or failure callback on
 * BaseModel. A null map, a null or malformed reply, or an exception while reading the reply all
 * end in failedResponse with the fixed publish-failed text. One XinerHttp client is created per
 * instance and reused for every request.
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
 * 家庭相册动态数据 http请求 类似model层
 *
 */

public class ReleaseeFamilyAlbumDynamicModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;

	public ReleaseeFamilyAlbumDynamicModel(Context context) {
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
			// Each value goes through String.valueOf(Object), so a missing key becomes the
			// four-letter text "null" rather than a null reference, and the form always receives
			// strings.
			String picResultStr = String.valueOf(_map.get("picResultStr")); // 图片
			String idStr = String.valueOf((_map.get("idStr"))); // 相册id
			String mReocrdPath = String.valueOf(_map.get("mReocrdPath"));//录音地址
			String mReocrdSecond = String.valueOf(_map.get("mReocrdSecond"));//录音时间
			String describeText = String.valueOf((_map.get("describeText"))); // 描述
			String syncStr = String.valueOf((_map.get("syncStr"))); // 同步发布参数
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			ajaxParams.put("id", idStr);
			// Voice path and duration are sent as a pair: both blank when the path is empty,
			// otherwise both taken from the map. A key absent from the map arrives here as "null",
			// which is not empty and so takes the second branch.
			if(TextUtils.isEmpty(mReocrdPath)){
				ajaxParams.put("voice", "");		// 录音参数
				ajaxParams.put("second", "");
			}else {
				ajaxParams.put("voice", mReocrdPath);		// 录音参数
				ajaxParams.put("second", mReocrdSecond);
			}
			ajaxParams.put("attachment", picResultStr);
			ajaxParams.put("content", describeText);
			ajaxParams.put("sync", syncStr);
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
								// Transport failures pass on the library's error number and
								// message with an empty third argument, while failures read from a
								// reply always use code 0.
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
			// filterStatus is consulted before the status value; when it returns true, only
			// Constant.DNF_CODE is reported and the server message is not passed on.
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
			// Gson returns null for a null reply, so getStatus throws and lands here, as does any
			// malformed JSON.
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
