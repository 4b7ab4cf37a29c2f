/*
 * Fetches a group's member list, builds the entries shown for it and refreshes the cached group
 * and chat records with the member ids. StartRequest stores gid and createid and posts the
 * member-list request. releaseJson parses a FamilyGroupMemberBean, fills memberList and idMap,
 * calls saveGroupMember, then reports success with the "groupMember" tag. Callers read the results
 * through getList and getIdMap after that callback. Neither collection is cleared here, so a
 * second request on the same instance adds to the earlier entries.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.family.protocol.FamilyGroupMemberBean;
import cn.com.evrilor.family.protocol.GroupInformAdapterBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 群成员信息Model
 */

public class GroupInformModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	private ContastUtil contastUtil;
	private CacheUtil cacheUtil;
	private Context context;
	private String createid = "";
	/**
	 * Maps each member uid to the display name chosen in releaseJson; a repeated uid keeps the
	 * last name.
	 */
	private Map<String, Object> idMap = new HashMap<String, Object>();
	/**
	 * Member entries with the creator placed first, followed by placeholder entries that carry
	 * only addDel.
	 */
	private List<GroupInformAdapterBean> memberList = new ArrayList<GroupInformAdapterBean>();
	private String gid = "";

	public GroupInformModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		contastUtil = new ContastUtil(context);
		cacheUtil = new CacheUtil(0, 0, context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// The map must not be null and both values must be Strings, or the casts throw.
		gid = (String) map.get("gid");
		createid = (String) map.get("createid");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_GROUP_MEMBER_LIST + "gid=" + gid;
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
	public void releaseJson(String t) {
		try {
			Gson gson = new Gson();
			FamilyGroupMemberBean groupMemberBean = gson.fromJson(t,
					FamilyGroupMemberBean.class);
			boolean filterStatus = filterStatus(groupMemberBean.getStatus(),
					groupMemberBean.getMsg());
			if (!filterStatus) {
				if ("1".equals(groupMemberBean.getStatus())) {
					List<FamilyGroupMemberBean.FamilyGroupMemberDataBean> memberDataBean = groupMemberBean
							.getData();
					// An empty or missing member list adds no entries, skips the cache update and
					// still reports success.
					if (memberDataBean != null && memberDataBean.size() > 0) {
						String uidStr = "";
						for (int i = 0; i < memberDataBean.size(); i++) {
							String uid = memberDataBean.get(i).getUid();
							String uname = memberDataBean.get(i).getUname();
							// A non-empty contact name for the uid replaces the server's uname.
							String name = contastUtil.getContastInfo(uid, 1);
							if (!TextUtils.isEmpty(name)) {
								uname = name;
							}
							// Builds a comma-separated id list; for example uids 5, 8 and 9 give
							// "5,8,9", which saveGroupMember writes to both cache tables.
							if (TextUtils.isEmpty(uidStr)) {
								uidStr = uid;
							} else {
								uidStr = uidStr + "," + uid;
							}

							String uhead = Utils.getAvatarUrl(context, uid, 120,
									120);
							idMap.put(uid, uname);
							GroupInformAdapterBean groupInformAdapterBean = new GroupInformAdapterBean();
							groupInformAdapterBean.setUhead(uhead);
							groupInformAdapterBean.setUid(uid);
							groupInformAdapterBean.setUname(uname);
							groupInformAdapterBean.setAddDel("0");
							groupInformAdapterBean.setIsCancel("0");
							// The creator is inserted at index 0, ahead of the members added so
							// far; everyone else keeps server order.
							if (!createid.equals(uid)) {
								memberList.add(groupInformAdapterBean);
							} else {
								memberList.add(0, groupInformAdapterBean);
							}
						}
						// When the current user is the creator, two placeholders are added with
						// addDel "1" and "-1"; anyone else gets only the "1" placeholder.
						if (Constant.UID.equals(createid)) {
							GroupInformAdapterBean groupInformAdapterBeanAdd = new GroupInformAdapterBean();
							GroupInformAdapterBean groupInformAdapterBeanDel = new GroupInformAdapterBean();
							groupInformAdapterBeanAdd.setAddDel("1");
							groupInformAdapterBeanDel.setAddDel("-1");
							memberList.add(groupInformAdapterBeanAdd);
							memberList.add(groupInformAdapterBeanDel);
						} else {
							GroupInformAdapterBean groupInformAdapterBeanAdd = new GroupInformAdapterBean();
							groupInformAdapterBeanAdd.setAddDel("1");
							memberList.add(groupInformAdapterBeanAdd);
						}
						saveGroupMember(uidStr);
					}
					successResponse();
				} else {
					failedResponse(0, groupMemberBean.getMsg());
				}
			}
		} catch (Exception e) {
			// Parse failures report the data-load warning from string resources.
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
			e.printStackTrace();
		}
	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "groupMember");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("groupMember");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新缓存
	 * 
	 * @param uidStr
	 *          群成员id
	 */
	private void saveGroupMember(String uidStr) {
		// Rows are matched on gid and the current UID as uidcode. Each table is updated only when
		// a matching row exists, and an exception in one table does not stop the other.
		List<FamilyGroupTable> groupList = new ArrayList<FamilyGroupTable>();
		String where = " gid=" + Utils.quote(gid) + " and uidcode="
				+ Utils.quote(Constant.UID);
		try {
			FamilyGroupTable groupTb = new FamilyGroupTable();
			groupList = (List<FamilyGroupTable>) cacheUtil.getCacheForWhere(FamilyGroupTable.class,
					groupTb, where);
			if (groupList != null && groupList.size() > 0) {
				FamilyGroupTable groupTable = new FamilyGroupTable();
				groupTable.setExtend(uidStr);
				cacheUtil.updataCache(groupTable, where);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			FamilyChatListTable chatTab = new FamilyChatListTable();
			List<FamilyChatListTable> chatList = new ArrayList<FamilyChatListTable>();
			// The chat list table is queried with the same gid and uidcode clause as the group
			// table.
			chatList = (List<FamilyChatListTable>) cacheUtil.getCacheForWhere(FamilyChatListTable.class,
					chatTab, where);
			if (chatList != null && chatList.size() > 0) {
				chatTab.setGuidArr(uidStr);
				cacheUtil.updataCache(chatTab, where);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The broadcast is sent even when neither table was updated or both updates threw.
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.chat.modity");
		context.sendBroadcast(intent);
	}

	public List<GroupInformAdapterBean> getList() {
		// Returns the model's own list, so changes made by the caller show up in later reads.
		return memberList;
	}

	public Map<String, Object> getIdMap() {
		return idMap;
	}

}
