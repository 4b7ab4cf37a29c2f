/*
 * Reloads the cached family-link records for one box number and family id, sorts them by status
 * and updates the shared family state in Constant. initData clears the three lists, passes a where
 * clause for the pair to cacheUtil, reads the cached records, files each one by status and then
 * broadcasts FAMILY_REFRESH_DATA. The lists are rebuilt on every call, so they only ever hold the
 * latest load.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.content.Intent;

import cn.com.evrilor.data_base.FamilyListDataBaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 解除关联
 */
public class DeteleFamilyListUtils {
	
	private Context context;
	private String boxnum;
	private String familyId;
	//申请加入列表
	private List<FamilyListDataBaseBean> haveFamilyList = new ArrayList<FamilyListDataBaseBean>();
	//被拒绝列表
	private List<FamilyListDataBaseBean> refusedFamilyList = new ArrayList<FamilyListDataBaseBean>();
	//邀请关联列表
	private List<FamilyListDataBaseBean> associatedFamilyList = new ArrayList<FamilyListDataBaseBean>();
	
	private CacheUtil cacheUtil;

	public DeteleFamilyListUtils(Context context,String boxnum,String familyId) {
		this.context = context;
		this.boxnum = boxnum;
		this.familyId = familyId;
		cacheUtil = new CacheUtil(0, 0, context);
	}
	
	public void initData(){
		//清空数据
		haveFamilyList.clear();
		refusedFamilyList.clear();
		associatedFamilyList.clear();
		//获取关联家庭数据
		String where = " fanilynum = " + Utils.quote(boxnum) 
				+ " and fid = " + Utils.quote(familyId);
		// This call runs before getCache, so the lists below are built from what the cache holds
		// after it.
		cacheUtil.dalateCacheForWhere(FamilyListDataBaseBean.class, where);
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		@SuppressWarnings("unchecked")
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil.getCache(FamilyListDataBaseBean.class,
				familyListDataBaseBean);
		//分类存储
		if (list!=null && list.size()>0) {
			// A record whose status is not "1", "0" or "-1" goes into none of the lists.
			for (int i = 0; i < list.size(); i++) {
				String status = list.get(i).getStatus();
				if ("1".equals(status)) {
					haveFamilyList.add(list.get(i));
				}else if ("0".equals(status)) {
					refusedFamilyList.add(list.get(i));
				}else if ("-1".equals(status)) {
					associatedFamilyList.add(list.get(i));
				}
			}
		}
		//更新以后，对Constant里面的数据作出判断，是否需要更新
		if (haveFamilyList.size()>0) {
			Constant.FAMILYID = haveFamilyList.get(0).getFid();
			Constant.ISHAVEFAMILY = "1";
		}else if (associatedFamilyList.size()>0) {
			Constant.FAMILYID = "";
			Constant.ISHAVEFAMILY = "-1";
			Constant.FAMILY_NAME = associatedFamilyList.get(0).getName();
		}else {
			Constant.FAMILYID = "";
			Constant.ISHAVEFAMILY = "0";
		}
		Intent intent = new Intent();
		intent.setAction(Constant.FAMILY_REFRESH_DATA);
		// Constant is updated before the broadcast, so receivers already read the new family
		// state.
		context.sendBroadcast(intent);//通知家庭首页刷新数据
	}
}
