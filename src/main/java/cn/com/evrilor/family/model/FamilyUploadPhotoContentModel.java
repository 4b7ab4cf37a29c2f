/*
 * Sends a new family photo upload as a POST and turns the server's reply into a single success or
 * failure callback. StartRequest reads the photo fields from the caller's map, builds the form
 * parameters and posts them. The HTTP callback hands the body to releaseJson, which parses it as a
 * JsonReturnsResultBean and picks the outcome. Success and ordinary failures use "1" as the tag.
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
 * 上传图片
 */

public class FamilyUploadPhotoContentModel extends BaseModel implements
		DataParseInterface {
	public String isPraiseStred = "0";
	public int mPraise = 0;
	public int position = 0;
	private XinerHttp xinerHttp;

	public FamilyUploadPhotoContentModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {

		// A null map cannot supply the upload fields, so no request is sent and the fixed
		// upload-failure message is reported instead.
		if (map == null) {
			failedResponse();
		} else {
			// String.valueOf turns a missing key into the text "null", which TextUtils.isEmpty
			// does not count as empty.
			String photoID = String.valueOf(map.get("photoID"));
			String albumname = String.valueOf(map.get("albumname"));
			String picResultStr = String.valueOf(map.get("picResultStr"));
			String explain = String
					.valueOf(map.get("explain"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// SAVE_FAMILYID takes priority; FAMILYID is sent only when SAVE_FAMILYID is null or
			// empty.
			if (TextUtils.isEmpty(Constant.SAVE_FAMILYID)) {
				params.put("id", Constant.FAMILYID);
			} else {
				params.put("id", Constant.SAVE_FAMILYID);
			}

			// Only one of albumid and albumname is sent: a non-empty photoID addresses an existing
			// album, otherwise the album is named.
			if (TextUtils.isEmpty(photoID)) {
				params.put("albumname", albumname);
			} else {
				params.put("albumid", photoID);
			}

			params.put("attachment", picResultStr);
			params.put("explain", explain);

			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.CREAT_FAMILY_PHOTOS;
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
						OnFailedResponse(errorNo, strMsg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	@Override
	public void releaseJson(String t) {

		try {
			Gson gson = new Gson();
			JsonReturnsResultBean returnsResultBean = gson.fromJson(t,
					JsonReturnsResultBean.class);
			boolean filter = filterStatus(returnsResultBean.getStatus(),
					returnsResultBean.getMsg());
			// A true filterStatus result is reported with code 0, an empty message and DNF_CODE as
			// the tag instead of "1".
			if (filter) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else if ("1".equals(returnsResultBean.getStatus())) {
				try {
					OnSuccessResponse("1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String msg = returnsResultBean.getMsg();
					OnFailedResponse(0, msg, "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any exception while parsing, such as a null bean from an empty body, ends in the
			// generic upload-failure message.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "上传失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
