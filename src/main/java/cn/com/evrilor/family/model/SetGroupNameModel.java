/*
 * Renames a family group on the server and, after the server accepts it, in the local chat-list
 * cache. StartRequest stores the group id and new name in fields and posts them. releaseJson
 * parses the reply, and on status "1" calls saveGroupName before successResponse, so the cache is
 * written before the caller hears of success. Every callback carries the label "groupName".
 * Because the fields are overwritten on each call, a second StartRequest before the first reply
 * makes the cache step use the newer values.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 修改群组名称接口
 * 
 */
public class SetGroupNameModel extends BaseModel implements DataParseInterface {

	private String setId = "";
	private String newName = "";
	private XinerHttp xinerHttp;
	private CacheUtil cacheUtil;
	private Context context;
	public SetGroupNameModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
		this.cacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> _map) {
		// The map must be non-null and both values Strings or absent, since neither the get calls
		// nor the casts are guarded.
		setId = (String) _map.get("setId");
		newName = (String) _map.get("newName");

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		ajaxParams.put("gid", setId); //群组id
		ajaxParams.put("name", newName); //新群组名
		String setNickUrlStr = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_MODIFY_GROUP;
		xinerHttp.post(setNickUrlStr, ajaxParams,
				new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}


					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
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
	public void releaseJson(String result) {
		String chatLatelyListStr = result;
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean resultData = gson.fromJson(
					chatLatelyListStr, JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(resultData.getStatus(), resultData.getMsg());
			// When filterStatus returns true, no callback is made, so the caller receives neither
			// success nor failure for that reply.
			if (filterResult) {

			} else if ("1".equals(resultData.getStatus())) {
				saveGroupName();
				successResponse();
			} else {
				String toast = "";
				// An empty server message is replaced by the localized failure string, so the
				// listener always gets readable text.
				if (TextUtils.isEmpty(resultData.getMsg())) {
					toast = context.getString(R.string.set_note_name_faileStr);
				} else {
					toast = resultData.getMsg();
				}
				failedResponse(0, toast);

			}
		} catch (Exception ex) {
			// Malformed or null replies, and runtime errors thrown on the success path, end here
			// with the same localized message.
			failedResponse(0, context.getString(R.string.set_note_name_faileStr));
			ex.printStackTrace();
		}

	}
	
	/**
	 * Updates the cached chat-list row whose gid matches setId, writing the new name and setting
	 * gsetname to "1". Cache errors are only printed, so success is still reported even if the
	 * local copy was not changed.
	 */
	private void saveGroupName() {
		FamilyChatListTable flt = new FamilyChatListTable();
		flt.setGname(newName);
		flt.setGsetname("1");
		try {
			cacheUtil.updataCache(flt, "gid = " + Utils.quote(setId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Catches every Exception, so an error thrown by the listener does not propagate back into the
	 * HTTP callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo,
					msg, "groupName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void successResponse() {
		try {
			OnSuccessResponse("groupName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
