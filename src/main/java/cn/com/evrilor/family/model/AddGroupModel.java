/*
 * Sends a request that either adds members to an existing group chat or creates a new family
 * group, then mirrors the result into the local cache and reports back through the BaseModel
 * callbacks. StartRequest reads the mode flag, gid, member string and name from the param map,
 * picks the endpoint and posts, and the HTTP callback hands the body to releaseJson. On status "1"
 * the add path rewrites the member list on matching chat-list and group rows, while the create
 * path builds groupMap from the returned gid and stores or updates a group row, then broadcasts a
 * change. Both outcomes report under the code "choose".
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.ReturnIdBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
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
 * 家庭通讯录添加分组
 */
public class AddGroupModel extends BaseModel implements DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	private CacheUtil cacheUtil;
	private String uidStr = "";
	private String groupName = "";
	private boolean isGroupInform = false;// 是否是开启会话分组
	private String gid = "";
	/**
	 * Filter appended to every cache query so only rows owned by the current user match; built
	 * once per instance from Constant.UID as it stands at construction.
	 */
	private String uidcode = " and uidcode =" + Utils.quote(Constant.UID);
	private Map<String, Object> groupMap = new HashMap<String, Object>();

	public AddGroupModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		// Unboxing cast, so a missing "groupInform" entry throws NullPointerException here before
		// any request is sent.
		isGroupInform = (Boolean) param.get("groupInform");
		gid = (String) param.get("gid");
		uidStr = (String) param.get("uidStr");
		groupName = (String) param.get("groupName");
		AjaxParams params = new AjaxParams();

		params.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = "";
		if (isGroupInform) {
			// Only the add path prepends the current user before sending, e.g. UID "7" with uidStr
			// "3,5" posts rid "7,3,5"; the create path posts uidStr as given and prepends the user
			// only after success.
			uidStr = Constant.UID + "," + uidStr;
			params.put("gid", gid);
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_GROUP_ADD_MEMBER;
		} else {
			url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_CREATE_GROUP;

		}
		params.put("rid", uidStr);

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

			ReturnIdBean returnID = gson.fromJson(json, ReturnIdBean.class);

			// When filterStatus returns true the outcome is reported with Constant.DNF_CODE
			// instead of the "choose" code.
			boolean filterResult = filterStatus(returnID.getStatus(),
					returnID.getMsg());
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				if ("1".equals(returnID.getStatus())) {
					ReturnIdBean.ReturnIdDataBean dataBean = returnID.getData();
					if (isGroupInform) {
						setChatList();

					} else {
						String gid = dataBean.getGid();

						ContastUtil contastUtil = new ContastUtil(context);
						String uname = contastUtil.getContastInfo(
								Constant.UID, 1);

						// The creator is prepended to both the member list and the display name,
						// e.g. name "A" with groupName "B,C" gives "A,B,C", so the cached group
						// includes the current user.
						uidStr = Constant.UID + "," + uidStr;
						groupName = uname + "," + groupName;

						groupMap.put("gid", gid);
						groupMap.put("gname", groupName);
						groupMap.put("createid", Constant.UID);
						groupMap.put("uidarr", uidStr);
						groupMap.put("isnoname", "1");
						setChatList(groupMap);
					}
					// Reached after the cache writes; those catch their own exceptions, so a cache
					// error does not stop success from being reported.
					successResponse();
				} else {
					String msg = "";
					if (!TextUtils.isEmpty(returnID.getMsg())) {
						msg = returnID.getMsg();
					} else {
						if (isGroupInform) {
							msg = "添加失败";
						} else {
							msg = "创建失败";
						}
					}
					failedResponse(0, msg);
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a null data bean ends here, and the generic message is chosen by
			// mode: one text for adding, another for creating.
			if (isGroupInform) {
				failedResponse(0, "添加失败");
			} else {
				failedResponse(0, "创建失败");
			}
			e.printStackTrace();
		}

	}

	/**
	 * 更新
	 * 
	 * @param map
	 */
	private void setChatList(Map<String, Object> map) {
		// Rows are matched by the gid field read in StartRequest plus the current-user filter.
		String where = " gid = " + Utils.quote(gid) + uidcode;
		try {
			String gid = (String) map.get("gid");
			FamilyGroupTable groupTab = new FamilyGroupTable();
			groupTab.setGid(gid);
			groupTab.setIcon("");
			groupTab.setUid((String) map.get("createid"));
			groupTab.setExtend(uidStr);
			groupTab.setUidcode(Constant.UID);
			// The stored row gets the unnamed string resource and issetname "0", not the
			// comma-joined name placed in the map.
			groupTab.setName(context.getString(R.string.unnamedStr));
			groupTab.setIssetname("0");

			List<FamilyGroupTable> groupList = (List<FamilyGroupTable>) cacheUtil
					.getCacheForWhere(FamilyGroupTable.class, groupTab, where);
			// A matching row is updated in place; otherwise a new row is saved.
			if (groupList != null && groupList.size() > 0) {
				cacheUtil.updataCache(groupTab, where);
			} else {
				cacheUtil.saveCache(groupTab, 0);
			}

			Intent intent = new Intent();
			// Listeners are told to refresh only when every cache step above finished without
			// throwing.
			intent.setAction("cn.com.whtxiner.chat.modity");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 失败调用的方法
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			// Uses the same "choose" code as successResponse, so one listener receives both
			// outcomes of this request.
			OnFailedResponse(errorNo, msg, "choose");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("choose");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加会话成员
	 */
	private void setChatList() {
		List<FamilyChatListTable> sqList = new ArrayList<FamilyChatListTable>();
		FamilyChatListTable contactab = new FamilyChatListTable();
		String where = "gid = " + Utils.quote(gid) + uidcode;
		try {
			// contactab carries only the member list, so matching chat-list rows get just that
			// value; no row is inserted when none matches.
			contactab.setGuidArr(uidStr);
			List<FamilyChatListTable> contactList = (List<FamilyChatListTable>) cacheUtil
					.getCacheForWhere(FamilyChatListTable.class, contactab,
							where);
			if (contactList != null && contactList.size() > 0) {
				cacheUtil.updataCache(contactab, where);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<FamilyGroupTable> sgList = new ArrayList<FamilyGroupTable>();
		FamilyGroupTable groupTable = new FamilyGroupTable();

		// A separate try keeps a failure in the chat-list update from skipping the group-row
		// update.
		try {
			groupTable.setExtend(uidStr);

			List<FamilyGroupTable> groupList = (List<FamilyGroupTable>) cacheUtil
					.getCacheForWhere(FamilyGroupTable.class, groupTable, where);
			if (groupList != null && groupList.size() > 0) {
				cacheUtil.updataCache(groupTable, where);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Filled only on the create path; after an add the map stays empty.
	 */
	public Map<String, Object> getGroupMap() {
		return groupMap;
	}

}
