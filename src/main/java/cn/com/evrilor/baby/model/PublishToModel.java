/*
 * Builds, without any network call, the list of targets a post can be published to, reading either
 * the cached baby list or the cached family list through CacheUtil. StartRequest picks the source
 * by cateid, fills publishListList with maps keyed by the four names in publishListKey, then
 * reports success with tag "publishTo". Only entries whose cached status is "1" are included. Each
 * one gets the check value "1" when its id is a key of the caller's idMap and "-1" otherwise, so
 * the view can pre-select earlier choices.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PublishToModel extends BaseModel implements DataParseInterface {

	private Context context;//上下文
	private CacheUtil cacheUtil;
	private Map<String, Object> idMap;
	
	/**
	 * Order matters: index 0 is the id, 1 the name, 2 the image URL and 3 the check flag; getKey
	 * exposes this array so the view reads the maps with the same keys.
	 */
	private String[] publishListKey = new String[] { "bid", "bname", "headUrl", "check"};

	/**
	 * Not cleared between calls, so each StartRequest appends to it.
	 */
	private List<Map<String, Object>> publishListList = new ArrayList<Map<String, Object>>();
	
	public PublishToModel(Context context) {
		super(context);
		this.context = context;
		cacheUtil = new CacheUtil(0, 0, this.context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameter) {
		// The caller's idMap holds previously selected ids and may be null, in which case every
		// entry gets check "-1".
		idMap = (Map<String, Object>) parameter.get("idMap");
		String cateid = (String) parameter.get("cateid");
		// cateid "1" reads babies and "2" reads families; any other value adds nothing.
		if("1".equals(cateid)){
			getBaby();
		}else if("2".equals(cateid)){
			getFamily();
		}
		// Success is reported even when the cache is empty or reading it threw, because both
		// helpers catch their own exceptions.
		successResponse();
	}

	@Override
	public void releaseJson(String jsonData) {
		
	}
	
	private void getBaby(){
		try {
			BabyListDataBaseBean bean = new BabyListDataBaseBean();
			List<BabyListDataBaseBean> list = (List<BabyListDataBaseBean>) cacheUtil.getCache(BabyListDataBaseBean.class, bean);
			if (list != null && list.size() > 0 ) {
				for (int i = 0; i < list.size(); i++) {
					String bid = list.get(i).getBid();
					String bname = list.get(i).getBname();
					String status = list.get(i).getStatus();
					Map<String, Object> map = new HashMap<String, Object>();
					// The avatar is requested at 120 by 120; a null or empty result is stored as
					// an empty string, so the image value is never null for babies.
					String HeadImgUrl = Utils.getAvatarUrl(context,bid, 120, 120);
					if (TextUtils.isEmpty(HeadImgUrl)) {
						HeadImgUrl = "";
					}
					if ("1".equals(status)) {
						map.put(publishListKey[0], bid);
						map.put(publishListKey[1], bname);
						map.put(publishListKey[2], HeadImgUrl);
						if(idMap != null){
							// For example, if idMap has the key "5", the baby with bid "5" gets
							// check "1" and every other listed baby gets "-1".
							if(idMap.containsKey(bid)){
								map.put(publishListKey[3], "1");
							}else{
								map.put(publishListKey[3], "-1");
							}
						}else{
							map.put(publishListKey[3], "-1");
						}
						publishListList.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getFamily(){
		try {
			FamilyListDataBaseBean familybean = new FamilyListDataBaseBean();
			List<FamilyListDataBaseBean> familylist = (List<FamilyListDataBaseBean>) cacheUtil.getCache(FamilyListDataBaseBean.class, familybean);
			if (familylist != null && familylist.size() > 0) {
				for (int i = 0; i < familylist.size(); i++) {
					String fid = familylist.get(i).getFid();
					String fname = familylist.get(i).getName();
					String status = familylist.get(i).getStatus();
					String icon = familylist.get(i).getIcon();
					Map<String, Object> map = new HashMap<String, Object>();
					if ("1".equals(status)) {
						map.put(publishListKey[0], fid);
						map.put(publishListKey[1], fname);
						// Families use their cached icon directly as the image value, without the
						// empty-string fallback used for babies.
						map.put(publishListKey[2], icon);
						if(idMap != null){
							if(idMap.containsKey(fid)){
								map.put(publishListKey[3], "1");
							}else{
								map.put(publishListKey[3], "-1");
							}
						}else{
							map.put(publishListKey[3], "-1");
						}
						publishListList.add(map);
					}
				}
			}
		} catch (Exception e) {
			// A cache error stops the loop, but entries added before it stay in the list.
			e.printStackTrace();
		}
	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "publishTo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("publishTo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<Map<String, Object>> getList() {
		return publishListList;
	}
	
	public String[] getKey() {
		return publishListKey;
	}
	
}
