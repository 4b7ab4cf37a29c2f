/*
 * Keeps the family address-book group list in step with the server and exposes it as adapter
 * beans. StartRequest posts the group-list request, and releaseJson rebuilds groupList from the
 * response, writing each group into a temp table that is cleared first and into the main group
 * table. localGroupSelfIn then compares the main table with the temp table to handle groups the
 * server no longer returns. getGroupData builds the same bean list from the cache alone, and
 * getList returns the shared list that each rebuild clears.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.data_base.FamilyGroupTempTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.protocol.AddressGroupAdapterBean;
import cn.com.evrilor.family.protocol.FamilyGroupBean;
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
 * 通讯录分组获取P层
 */
public class AddressGroupModel extends BaseModel implements DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	private ContastUtil contastUtil;
	private CacheUtil cacheUtil;
	private List<AddressGroupAdapterBean> groupList = new ArrayList<AddressGroupAdapterBean>();
	/**
	 * Current-user filter appended to gid-based where clauses.
	 */
	private String uidcode = " and uidcode=" + Utils.quote(Constant.UID);// 条件

	public AddressGroupModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
		this.cacheUtil = new CacheUtil(0, 0, context);
		this.contastUtil = new ContastUtil(context);

	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_GROUP_LIST;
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
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			FamilyGroupBean groupBean = gson.fromJson(json, FamilyGroupBean.class);
			if ("1".equals(groupBean.getStatus())) {

				List<FamilyGroupBean.FamilyGroupDataBean> groupDataList = groupBean.getData();

				// An empty or missing server list leaves groupList and both tables untouched but
				// still reports success.
				if (groupDataList != null && groupDataList.size() > 0) {
					if (groupList != null && groupList.size() > 0) {
						groupList.clear();
					}
					// Emptying the temp table first makes it hold exactly the gids in this
					// response, which localGroupSelfIn relies on.
					cacheUtil.dalateCacheForlist(FamilyGroupTempTable.class);
					for (int i = 0; i < groupDataList.size(); i++) {
						AddressGroupAdapterBean adapterBean = new AddressGroupAdapterBean();
						String gid = groupDataList.get(i).getId();
						String createId = groupDataList.get(i).getUid();
						String gname = groupDataList.get(i).getName();
						String gimage = groupDataList.get(i).getIcon();
						String uidExtend = groupDataList.get(i).getExtend();

						String issetname = "";
						// A server name counts as user-set unless empty or the literal unnamed
						// marker; otherwise a name is derived from the member uids and issetname
						// is "0".
						if (!"未命名".equals(gname) && !TextUtils.isEmpty(gname)) {
							issetname = "1";
						} else {
							gname = Utils.getGroupName(context, uidExtend);
							issetname = "0";
						}

						FamilyGroupTable groupTab = new FamilyGroupTable();
						groupTab.setGid(gid);
						groupTab.setName(gname);
						groupTab.setExtend(uidExtend);
						groupTab.setUid(createId);
						groupTab.setIcon(gimage);
						groupTab.setUidcode(Constant.UID);
						// Every group the server returns is marked isselfin "1"; localGroupSelfIn
						// sets "0" on vanished groups it keeps.
						groupTab.setIsselfin("1");
						groupTab.setIssetname(issetname);

						FamilyGroupTempTable groupTempTab = new FamilyGroupTempTable();
						groupTempTab.setGid(gid);
						groupTempTab.setName(gname);
						groupTempTab.setExtend(uidExtend);
						groupTempTab.setUid(createId);
						groupTempTab.setIcon(gimage);
						groupTempTab.setUidcode(Constant.UID);
						groupTempTab.setIsselfin("1");
						groupTempTab.setIssetname(issetname);

						try {
							cacheUtil.saveCache(groupTempTab, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Whether the main-table row is updated or inserted depends on this lookup
						// finding the gid.
						FamilyGroupTable groupData = contastUtil.getGroupInfo(gid);

						if (groupData != null) {
							try {
								cacheUtil.updataCache(groupTab, "gid = " + Utils.quote(gid) + uidcode);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								cacheUtil.saveCache(groupTab, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The icon is expanded to a 60x60 resource URL only for the adapter bean;
						// both cache rows keep the raw path.
						if (!TextUtils.isEmpty(gimage)) {
							gimage = Utils.getWholeResourcePath(context, gimage, 60, 60);
						} else {
							gimage = "";
						}

						adapterBean.setGid(gid);
						adapterBean.setGname(gname);
						adapterBean.setCreateid(createId);
						adapterBean.setGicon(gimage);
						adapterBean.setUidarr(uidExtend);
						adapterBean.setIssetname(issetname);

						groupList.add(adapterBean);

					}
					// Must run after every temp row is saved, or groups in this response would
					// look absent and be removed.
					localGroupSelfIn();
				}
				successResponse("addressGroup");
			} else {
				failedResponse(0, groupBean.getMsg());

			}
		} catch (Exception e) {
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
			e.printStackTrace();
		}

	}

	/**
	 * 服务端删除分组之后，客户端同步删除
	 * 
	 * @return void
	 */
	private void localGroupSelfIn() {

		// This local list shadows the field, so the adapter list is not touched here.
		List<FamilyGroupTable> groupList = new ArrayList<FamilyGroupTable>();
		try {

			FamilyGroupTable groupTable = new FamilyGroupTable();
			groupList = (List<FamilyGroupTable>) cacheUtil
					.getCacheForWhere(FamilyGroupTable.class, groupTable,
							"uidcode =" + Utils.quote(Constant.UID));

			if (groupList != null && groupList.size() > 0) {

				FamilyMsgTable msgTab = new FamilyMsgTable();
				FamilyGroupTempTable tempTable = new FamilyGroupTempTable();

				for (int i = 0; i < groupList.size(); i++) {
					String localGid = groupList.get(i).getGid();
					String where = " gid = " + Utils.quote(localGid) + " and uidcode=" + Utils.quote(Constant.UID);
					List<FamilyGroupTempTable> groupTempList = (List<FamilyGroupTempTable>) cacheUtil
							.getCacheForWhere(FamilyGroupTempTable.class, tempTable, where);
					// A gid in the main table but not in the temp table is a group missing from
					// the latest server list.
					if (groupTempList == null || groupTempList.size() == 0) {
						List<FamilyMsgTable> msgList = (List<FamilyMsgTable>) cacheUtil.getCacheForWhere(
								FamilyMsgTable.class, msgTab, where);
						// With two or more cached messages the group is kept and marked isselfin
						// "0"; with zero or one message its group and chat-list rows are deleted.
						if (msgList != null && msgList.size() > 1) {
							FamilyGroupTable gTab = new FamilyGroupTable();
							gTab.setIsselfin("0");
							// gTab carries only the isselfin value.
							cacheUtil.updataCache(gTab, where);
						} else {
							try {
								cacheUtil.dalateCacheForWhere(FamilyGroupTable.class, where);
								cacheUtil.dalateCacheForWhere(FamilyChatListTable.class, where);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads only the cache and sends no request; success is reported with an empty code even when
	 * no rows exist, leaving the list as it was.
	 */
	public void getGroupData() {
		List<FamilyGroupTable> groupList = new ArrayList<FamilyGroupTable>();
		try {

			FamilyGroupTable chatList = new FamilyGroupTable();
			groupList = (List<FamilyGroupTable>) cacheUtil
					.getCacheForWhere(FamilyGroupTable.class, chatList,
							"uidcode =" + Utils.quote(Constant.UID));
			if (groupList != null && groupList.size() > 0) {

				if (this.groupList != null && this.groupList.size() > 0) {
					this.groupList.clear();
				}

				for (int i = 0; i < groupList.size(); i++) {
					AddressGroupAdapterBean adapterBean = new AddressGroupAdapterBean();
					String gid = groupList.get(i).getGid();
					String createId = groupList.get(i).getUid();
					String gname = groupList.get(i).getName();
					String gimage = groupList.get(i).getIcon();
					String uidExtend = groupList.get(i).getExtend();

					String[] gnameArr = null;
					if (!TextUtils.isEmpty(gname)) {
						gnameArr = gname.split(",");
					}
					String issetname = "";
					// A name is treated as unset if it equals the unnamed resource, is empty, or
					// contains a comma, e.g. "A,B" splits into 2 parts and gets a derived name;
					// the empty check runs first, so gnameArr is never read while null.
					if (context.getString(R.string.unnamedStr).equals(gname) || TextUtils.isEmpty(gname) || gnameArr.length > 1) {
						gname = Utils.getGroupName(context, uidExtend);
						issetname = "0";
					} else {
						issetname = "1";
					}

					if (!TextUtils.isEmpty(gimage)) {
						gimage = Utils.getWholeResourcePath(context, gimage, 60, 60);
					} else {
						gimage = "";
					}
					// The map works as a set to make sure the current user is listed, e.g. UID "7"
					// turns "3,5" into "7,3,5" and leaves "7,3" as is.
					if (!TextUtils.isEmpty(uidExtend)) {
						Map<String, Object> map = new HashMap<String, Object>();
						String[] uidArr = uidExtend.split(",");
						for (int j = 0; j < uidArr.length; j++) {
							map.put(uidArr[j], uidArr[j]);
						}
						if (!map.containsKey(Constant.UID)) {
							uidExtend = Constant.UID + "," + uidExtend;
						}
					}

					adapterBean.setGid(gid);
					adapterBean.setGname(gname);
					adapterBean.setCreateid(createId);
					adapterBean.setGicon(gimage);
					adapterBean.setUidarr(uidExtend);
					adapterBean.setIssetname(issetname);

					this.groupList.add(adapterBean);

				}
			}
			successResponse("");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 失败调用的方法
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			// Failures always carry "addressGroup", while successResponse takes its code from the
			// caller.
			OnFailedResponse(errorNo, msg, "addressGroup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse(String code) {
		try {
			OnSuccessResponse(code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<AddressGroupAdapterBean> getList() {
		return groupList;
	}

}
