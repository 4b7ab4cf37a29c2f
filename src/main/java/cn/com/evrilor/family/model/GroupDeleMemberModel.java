/*
 * Removes one member from a group on the server and reports the outcome with "delMember" as the
 * tag. StartRequest puts gid and uid into the query string, sending uid as rid, and posts with
 * only the access token. The HTTP callback passes the body to releaseJson, which parses a
 * ReturnIdBean. Network errors, non-"1" statuses and parse exceptions all go through
 * failedResponse.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.ReturnIdBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 删除群成员Model
 */

public class GroupDeleMemberModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;
	private String gid = "";
	private String uid = "";
	private Context context;

	public GroupDeleMemberModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// The map must not be null and both values must be Strings, or this line or the next
		// throws; a missing key leaves the field null and puts the text "null" into the URL.
		gid = (String) map.get("gid");
		uid = (String) map.get("uid");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_DELETE_GROUPUSER + "gid=" + gid + "&rid="
				+ uid;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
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
	public void releaseJson(String t) {
		try {
			Gson gson = new Gson();
			ReturnIdBean returnID = gson.fromJson(t, ReturnIdBean.class);
			boolean filterStatus = filterStatus(returnID.getStatus(),
					returnID.getMsg());
			// A true filterStatus result ends handling without calling either response method.
			if (!filterStatus) {
				if ("1".equals(returnID.getStatus())) {
					successResponse();
				} else {
					failedResponse(0, returnID.getMsg());
				}
			}
		} catch (Exception e) {
			failedResponse(0, "删除失败");
			e.printStackTrace();
		}
	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "delMember");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("delMember");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
