/*
 * Builds an in-memory list of publish-scope entries, either babies or families, for the ids in a
 * comma-separated string. It reads only cached records through CacheUtil and makes no network
 * call. StartRequest turns the ids into a lookup map and picks the baby or family source by
 * cateid. Each match adds one three-key map to publishList, and then success is reported with the
 * tag "published". Callers read the entries with getList and the key names with getKey.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;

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

/**
 * 发布范围的Model实现类
 * 
 */
public class PublishedNameModel extends BaseModel  implements DataParseInterface{
	/** 发布范围的key */
	private String[] publishKey = { "bfid", "bfname", "icon" };
	/** 发布范围列表 */
	private List<Map<String, Object>> publishList = new ArrayList<Map<String, Object>>();
	/** 缓存 */
	private CacheUtil cacheUtil;
	/** 上下文 */
	private Context context;

	// / <summary>
	// / PublishedNameModel类的构造函数
	// / </summary>
	// / <param name="context">上下文</param>
	public PublishedNameModel(Context context) {
		super(context);
		this.context = context;

		cacheUtil = new CacheUtil(0,0,context);
	}

	// / <summary>
	// / 开始请求方法的实现
	// / </summary>
	// / <param name="param">传入的参数</param>
	@Override
	public void StartRequest(Map<String, Object> param) {
		String idArr = (String) param.get("idArr");
		String cateid = (String) param.get("cateid");

		// For example "3,7" gives keys "3" and "7"; the map works as a set, so duplicate ids
		// collapse into one key.
		String[] idarr = idArr.split(",");
		Map<String, Object> idMap = new HashMap<String, Object>();

		// / 把需要展示的范围ID转换到Hashmap中
		for (int i = 0; i < idarr.length; i++) {
			String id = idarr[i];
			idMap.put(id, id);
		}

		// Any cateid other than "1" or "2" adds nothing, yet success is still reported below.
		if ("1".equals(cateid)) {
			// / 获取指定范围列表
			getPublishBaby(idMap);
		}else if("2".equals(cateid)){
			getFamilyInfo(idMap);
		}

		// Success is sent only after the list is filled, so getList already holds the entries when
		// the callback fires.
		try {
			// / 通知数据处理结果
			OnSuccessResponse("published");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// / <summary>
	// / releaseJson的实现
	// / </summary>
	@Override
	public void releaseJson(String json) {

	}

	// / <summary>
	// / 获取指定的范围列表
	// / </summary>
	// / <param name="idMap">传入过来的范围id Map</param>
	private void getPublishBaby(Map<String, Object> idMap) {
		try {
			BabyListDataBaseBean babyListDataBaseBea = new BabyListDataBaseBean();
			List<BabyListDataBaseBean> babyDbList = (List<BabyListDataBaseBean>)cacheUtil.getCache(BabyListDataBaseBean.class, babyListDataBaseBea);
			// A missing or empty cache yields no entries; an exception stops the loop but keeps
			// the entries added so far, and success is still reported.
			if (babyDbList != null && babyDbList.size() > 0) {
				for (int i = 0; i < babyDbList.size(); i++) {
					String bid = babyDbList.get(i).getBid();
					// / 判断此ID是否需要展示
					if (idMap.containsKey(bid)) {
						// The icon URL is built from the baby id at 120 by 120 rather than read
						// from the cached record.
						String icon = Utils.getAvatarUrl(context, bid, 120, 120);
						String name = babyDbList.get(i).getBname();

						Map<String, Object> map = new HashMap<String, Object>();
						map.put(publishKey[0], bid);
						map.put(publishKey[1], name);
						map.put(publishKey[2], icon);
						publishList.add(map);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Unlike getPublishBaby, this includes only records whose status is "1", takes the icon from
	 * the cached record, and catches no exception.
	 */
	private void getFamilyInfo(Map<String, Object> idMap){
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> familyList = (List<FamilyListDataBaseBean>)cacheUtil.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);
		if(familyList != null && familyList.size() > 0){
			for(int i=0; i<familyList.size(); i++){
				String listfid = familyList.get(i).getFid();
				String status = familyList.get(i).getStatus();
				if("1".equals(status) && idMap.containsKey(listfid)){
					String fname = familyList.get(i).getName();
					String icon = familyList.get(i).getIcon();
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(publishKey[0], listfid);
					map.put(publishKey[1], fname);
					map.put(publishKey[2], icon);
					publishList.add(map);
				}
			}
		}
	}

	public List<Map<String, Object>> getList() {
		return publishList;
	}

	public String[] getKey() {
		return publishKey;
	}
}
