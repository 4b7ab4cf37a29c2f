/*
 * Sets a group member's note name on the server and mirrors it into the cached contact list.
 * StartRequest records the member id and note name in fields and posts them to the
 * FAMILY_SET_NOTE_NAME endpoint. releaseJson parses the reply, and on status "1" runs
 * saveContactName before reporting success. Any other status reports failure with the server
 * message or the localized set-note-name failure text. Every callback carries the label
 * "noteName". The stored fields are replaced on each call, so overlapping requests share them.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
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
 * 修改群组成员备注名称接口
 * 
 */
public class SetNoteNameModel extends BaseModel implements DataParseInterface {

	private String setId = "";
	private String newName = "";
	private Context context;
	private CacheUtil cacheUtil;
	private XinerHttp xinerHttp;
	public SetNoteNameModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
		this.cacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> _map) {
		// The map must not be null and its values must be Strings or absent; otherwise the
		// unguarded gets and casts throw here.
		setId = (String) _map.get("setId");
		newName = (String) _map.get("newName");

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		ajaxParams.put("id", setId);
		ajaxParams.put("name", newName); //备注名
		String setNickUrlStr = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_SET_NOTE_NAME;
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
			// When filterStatus returns true, this model stays silent, so no success or failure
			// reaches the caller.
			if (filterResult) {

			} else if ("1".equals(resultData.getStatus())) {
				saveContactName();
				successResponse();
			} else {
				String toast = "";
				// Without a server message, the localized set-note-name failure string is reported
				// instead.
				if (TextUtils.isEmpty(resultData.getMsg())) {
					toast = context.getString(R.string.set_note_name_faileStr);
				} else {
					toast = resultData.getMsg();
				}
				failedResponse(0, toast);
			}
		} catch (Exception ex) {
			// A null reply makes Gson return null and getStatus throw; that and any malformed JSON
			// end here with the localized failure text.
			failedResponse(0, context.getString(R.string.set_note_name_faileStr));
			ex.printStackTrace();
		}

	}

	/**
	 * Writes the note name into the cached contact for setId under Constant.UID, choosing update
	 * or insert from whether a matching row was found.
	 */
	private void saveContactName() {
		List<AddressContactsTable> tableList = new ArrayList<AddressContactsTable>();
		try {
			// Rows are selected by both the member uid and uidcode equal to Constant.UID, so
			// copies under other uidcode values are left alone.
			String where = "uid=" + Utils.quote(setId)
					+ " and uidcode = " + Utils.quote(Constant.UID);
			
			AddressContactsTable addressContactsTable = new AddressContactsTable();
			tableList = (List<AddressContactsTable>) cacheUtil.getCacheForWhere(
					AddressContactsTable.class, addressContactsTable, where);
			
			addressContactsTable.setFnotename(newName);
			// A non-empty note name becomes the shown name. An empty one restores the ContastUtil
			// real name, or the phone value when the real name is empty. Example: newName "Mum"
			// gives showname "Mum"; newName "" with realName "" gives the phone value.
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

			// An existing row is updated through the same where clause; when none matched, the
			// object built here is saved as a new row.
			if (tableList != null && tableList.size() > 0) {
				cacheUtil.updataCache(addressContactsTable, where);
			} else {
				cacheUtil.saveCache(addressContactsTable, 0);
			}
		} catch (Exception e) {
			
			// Failures while writing the cache are only printed, so the success callback still
			// follows in releaseJson.
			e.printStackTrace();
		}
	}
	
	/**
	 * Catching Exception keeps any listener error from propagating into the HTTP callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo,
					msg, "noteName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void successResponse() {
		try {
			OnSuccessResponse("noteName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
