/*
 * Fetches one group's details from the server by gid and copies them into the local chat-list and
 * group tables. StartRequest stores the requested gid in pushGid, posts the request, and hands the
 * response text to releaseJson. releaseJson reads the pushGid of the most recent StartRequest call
 * to pick the matching entry and to build its where clauses. Listeners learn the outcome through
 * the base class under the tag "chatUnknownGroup".
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.family.protocol.FamilyGroupBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 功能：获取聊天未知群
 * 
 * @name：FamilyChatGetUnKonwGroupModel
 */
public class FamilyChatGetUnKonwGroupModel extends BaseModel implements
		DataParseInterface {

	private CacheUtil cacheUtil;
	private XinerHttp xinerHttp;
	private Context context;
	private String pushGid;

	/**
	 * Suffix appended to where clauses so cache reads and writes only touch rows of the current
	 * user ID.
	 */
	private String uidcode = " and uidcode=" + Utils.quote(Constant.UID);

	public FamilyChatGetUnKonwGroupModel(Context context) {
		super(context);
		this.context = context;

		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 0, context);
		pushGid = "";
	}

	/** 获取聊天未知群：chatUnknownGroup */
	@Override
	public void StartRequest(Map<String, Object> param) {
		// Kept in a field because the response arrives later and releaseJson needs it; a missing
		// key leaves it null.
		pushGid = (String) param.get("pushGid");
		// When offline no request is sent, and neither a success nor a failure response is raised.
		if (xinerHttp.isOnline(context)) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = new StringBuilder(String.valueOf(Constant.HEADQUARTERS_INTERFACE))
					.append(Constant.FAMILY_GET_UNKNOWN_GROUP).append("gid=")
					.append(pushGid).toString();
			xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					failedResponse(errorNo, strMsg);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					FamilyChatGetUnKonwGroupModel.this.releaseJson(t);
				}
			});
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			FamilyGroupBean bean = gson.fromJson(json, FamilyGroupBean.class);

			// The data is processed only when filterStatus reports no failure and the status is
			// exactly "1"; otherwise nothing is cached and no success is reported.
			boolean isFailed = filterStatus(bean.getStatus(), bean.getMsg());
			if (!isFailed && "1".equals(bean.getStatus())) {
				List<FamilyGroupBean.FamilyGroupDataBean> datas = bean.getData();
				// Selects the chat-list rows of the current user for the requested gid, which the
				// update below targets.
				String whereList = "myuid=" + Utils.quote(Constant.UID) + " and gid = "
						+ Utils.quote(pushGid) + uidcode;
				if (datas != null && datas.size() > 0) {
					for (int i = 0; i < datas.size(); i++) {
						String gid = datas.get(i).getId();
						// Only the entry whose id equals the requested gid is stored, and the
						// break below ends the loop, so any later entry with the same id is
						// ignored.
						if (gid.equals(pushGid)) {
							String createId = datas.get(i).getUid(); 
							String gname = datas.get(i).getName();
							String gimage = datas.get(i).getIcon();
							String uidExtend = datas.get(i).getExtend();
							String issetname = "1";

							// An unnamed or empty group name is replaced by one computed from the
							// extend value, and issetname "0" marks that the name was computed
							// rather than set.
							if ("未命名".equals(gname) || TextUtils.isEmpty(gname)) {
								gname = Utils.getGroupName(context, uidExtend);// getGroupName方法 计算出群名称
								issetname = "0";
							}

							// 群聊列表表
							FamilyChatListTable listTable = new FamilyChatListTable();
							listTable.setGcuid(createId);
							listTable.setGicon(gimage);
							listTable.setGname(gname);
							listTable.setUidcode(Constant.UID);
							listTable.setGuidArr(uidExtend);
							try {
								cacheUtil.updataCache(listTable, whereList);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 群组表
							FamilyGroupTable table = new FamilyGroupTable();
							table.setGid(gid);
							table.setName(gname);
							table.setExtend(uidExtend);
							table.setUid(createId);
							table.setIcon(gimage);
							table.setUidcode(Constant.UID);
							table.setIssetname(issetname);
							
							// This lookup chooses between update and insert, so an existing row
							// for this gid and user is updated instead of a second one being
							// saved.
							List<FamilyGroupTable> list = (List<FamilyGroupTable>) cacheUtil
									.getCacheForWhere(FamilyGroupTable.class,
											table, "gid = " + Utils.quote(gid) + uidcode);
							if(list!=null&&list.size() > 0){
								try {
									cacheUtil.updataCache(table, "gid = " + Utils.quote(gid) + uidcode);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
								try {
									cacheUtil.saveCache(table, 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
					}
				}
				// Reached even when no entry matched the gid, so success only means the server
				// status was "1".
				successResponse();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from the base class callback are printed instead of being passed into the HTTP
	 * callback.
	 */
	private void failedResponse(int errorNo, String msg) {

		try {
			OnFailedResponse(errorNo, msg, "chatUnknownGroup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {

		try {
			OnSuccessResponse("chatUnknownGroup");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
