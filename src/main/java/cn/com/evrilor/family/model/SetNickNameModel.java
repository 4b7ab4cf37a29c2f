/*
 * Changes a contact's nickname on the server and then in the cached contact list. StartRequest
 * keeps the target uid and new name in fields and posts a small JSON string to the users
 * editArchives endpoint. releaseJson maps the reply: on status "1", saveContactName upserts the
 * cached row for the current user before success is reported. Other replies report failure with
 * the server message or a localized fallback. Every callback carries the label "nickName". The
 * fields are overwritten on each call, so the cache step uses whatever StartRequest assigned last.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.family.protocol.ResultDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 修改昵称接口
 * 
 */
public class SetNickNameModel extends BaseModel implements DataParseInterface {

	private String setId = "";
	private String newName = "";
	private Context context;
	private CacheUtil cacheUtil;
	private XinerHttp xinerHttp;
	public SetNickNameModel(Context context) {
		super(context);
		this.context = context;
		this.cacheUtil = new CacheUtil(0, 0, context);
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> _map) {
		// The map must be non-null and hold String values or nothing, because the gets and casts
		// are unchecked.
		setId = (String) _map.get("setId");
		newName = (String) _map.get("newName");

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		// getTypeJson reads the newName field, so it depends on the assignment just above having
		// run first.
		ajaxParams.put("data", getTypeJson());
		String setNickUrlStr = Constant.HEADQUARTERS_INTERFACE
				+ "m=users&a=editArchives&";
		xinerHttp.post(setNickUrlStr, ajaxParams,
				new AjaxCallBack<String>() {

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

		try {
			Gson gson = new Gson();
			ResultDataBean resultData = gson.fromJson(
					result, ResultDataBean.class);
			boolean filterResult = filterStatus(resultData.getStatus(), resultData.getMsg());
			// A true filterStatus result sends no callback at all, leaving the caller without a
			// success or failure notice.
			if (filterResult) {
				
			} else if ("1".equals(resultData.getStatus())) {
				saveContactName();
				successResponse();
			} else {
				String msg = "";
				if (TextUtils.isEmpty(resultData.getMsg())) {
					msg = context.getString(R.string.upload_data_failed);
				} else {
					msg = resultData.getMsg();
				}
				failedResponse(0, msg);
			}
		} catch (Exception ex) {
			// A null or malformed reply, or a runtime error on the success path, reports the
			// localized upload-failed text.
			failedResponse(0, context.getString(R.string.upload_data_failed));
			ex.printStackTrace();
		}

	}

	/**
	 * Writes the new nickname into the cached contact matching setId and Constant.UID, updating
	 * the row when one exists and inserting one otherwise.
	 */
	private void saveContactName() {
		List<AddressContactsTable> tableList = new ArrayList<AddressContactsTable>();
		try {
			// Matching on uidcode as well as uid leaves rows cached under a different uidcode
			// untouched.
			String where = "uid=" + Utils.quote(setId)
					+ " and uidcode = " + Utils.quote(Constant.UID);
			
			AddressContactsTable addressContactsTable = new AddressContactsTable();
			tableList = (List<AddressContactsTable>) cacheUtil.getCacheForWhere(
					AddressContactsTable.class, addressContactsTable, where);

			addressContactsTable.setNickname(newName);
			// The display name follows the nickname when one is given. When the nickname is
			// cleared, showname falls back to the ContastUtil real name and then to the phone
			// value. Example: newName "" with realName "Li" gives showname "Li"; with realName ""
			// it takes phone.
			if(!TextUtils.isEmpty(newName)) {
				addressContactsTable.setShowname(newName);
			}else {
				ContastUtil cu = new ContastUtil(context);
				String realName = cu.getContastInfo(setId, 3);
				String phone = cu.getContastInfo(setId, 4);
				if(TextUtils.isEmpty(realName)) {
					addressContactsTable.setShowname(phone);
				}else {
					
					addressContactsTable.setShowname(realName);
				}
			}
			addressContactsTable.setUid(setId);

			// The lookup result only decides update versus insert: an update reuses the same where
			// clause, and an insert stores the object built here.
			if (tableList != null && tableList.size() > 0) {
				cacheUtil.updataCache(addressContactsTable, where);
			} else {
				cacheUtil.saveCache(addressContactsTable, 0);
			}
		} catch (Exception e) {
			
			// Cache errors are printed and swallowed, so releaseJson still reports success
			// afterwards.
			e.printStackTrace();
		}
	}
	/**
	 * Builds the data parameter by joining the quoted key nickname and the quoted newName with a
	 * colon inside braces; no other profile field is sent.
	 */
	private String getTypeJson(){
		String backStr = "";
		String nanmeStr = Utils.quote("nickname") + ":" + Utils.quote(newName); //昵称
		backStr = "{" + nanmeStr +"}";
		return backStr;
	}
	
	/**
	 * Any Exception from the listener is caught here, so it cannot escape into the HTTP callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo,
					msg, "nickName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void successResponse() {
		try {
			OnSuccessResponse("nickName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
