/*
 * Loads a paged list of diary entries for one category, type and user, taking it from a local
 * cache when allowed and present and otherwise from a network post. StartRequest copies its
 * parameters into fields and builds the cache filter. getCache then fills growDiaryList and
 * nextDataList, and initDiaryData either reports success at once or asks the server. releaseJson
 * turns each server entry into a CommonDiaryListTable row, saves it to the cache, appends it to
 * growDiaryList and sorts the list by time, newest first. Callers read getList and getNextList
 * after the "commonDiary" success callback, and set setIsClear and setNeedCache before the request
 * they should affect.
 */
package cn.com.evrilor.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.CommonDiaryListTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.protocol.GrowDiaryBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CommonDiaryModel extends BaseModel implements DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	private CacheUtil cacheUtil;
    private CacheUtil noTimeCacheUtil;
	/**
	 * Set by getCache; together with needCache it decides whether the server call is skipped.
	 */
	private boolean isHaveCache = false;
	private boolean needCache = true;
	/**
	 * Filter built in StartRequest and shared by the cache read, clearCache and the delete done
	 * when the server returns an empty page.
	 */
	private String where="";
	/**
	 * Accumulates rows across pages; it is replaced by cache reads and emptied only by clearCache.
	 */
	private List<CommonDiaryListTable> growDiaryList = new ArrayList<CommonDiaryListTable>();
	private GrowDiaryBean diaryBean;
	private String op = "";
	private String startTime = "";
	private String startID = "";
	/**
	 * "0" means no further page; otherwise it holds "1" or the server's flag. It stays null until
	 * getCache finds rows or a response arrives.
	 */
	private String nextDataList;
	private String cateid = "";
	private String type = "";
	private String uid = "";
	private String httpUrl = "";
	private boolean isClear=false;
	/**
	 * Id of the last appended entry; an entry whose id equals it is skipped, and the value carries
	 * over between pages.
	 */
	private String preId="";
	
	public CommonDiaryModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		// Two caches built with different arguments; noTimeCacheUtil serves only the baby and
		// family name lookups.
		cacheUtil = new CacheUtil(0, 1, context);
        noTimeCacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// Each value is cast to String, so a non-String entry throws ClassCastException here.
		op = (String) param.get("op");
		startTime = (String) param.get("startTime");
		startID = (String) param.get("startID");
		cateid = (String) param.get("cateid");
		type = (String) param.get("type");
		uid = (String) param.get("uid");
		httpUrl = (String) param.get("httpUrl");
		where=" code = "+Utils.quote(Constant.UID)+" and cateid="+Utils.quote(cateid)+
				" and type="+Utils.quote(type)+" and uid = "+Utils.quote(uid);
		if(needCache)
		{
			// Must run before initDiaryData because it sets isHaveCache.
			getCache();
		}
		initDiaryData();
	}

	private void getCache() {
		CommonDiaryListTable listTab = new CommonDiaryListTable();
		try {
			growDiaryList=(List<CommonDiaryListTable>) cacheUtil.getForWhereOrder(
					CommonDiaryListTable.class, listTab, where, "mytime desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the cache read threw, the previous list is kept and tested here.
		if (growDiaryList != null && growDiaryList.size() > 0) {
			isHaveCache = true;
			// Pages hold 10 entries, so fewer cached rows imply no next page: 7 rows give "0", 12
			// give "1".
			if(growDiaryList.size()<10)
			{
				nextDataList = "0";
			}
			else
			{
				nextDataList = "1";
			}
		} else {
			isHaveCache = false;
			// Replaces a null result with an empty list so releaseJson can append to it.
			growDiaryList = new ArrayList<CommonDiaryListTable>();
		}
	}

	private void initDiaryData() {
		if (isHaveCache && needCache) {
			successResponse();
		} else {
			getGrowDiaryData();
		}
	}

	private void getGrowDiaryData() {
		// Offline: reports failure with errorNo 0 and sends nothing.
		if (!xinerHttp.isOnline(context)) {
			failedResponse(0, "NetworkNotConnect");
		} else {
			final AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// Query text is appended directly after httpUrl, so httpUrl must already end with a
			// query separator.
			String url = httpUrl + "cateid=" + cateid + "&op=" + op
					+ "&startID=" + startID + "&startTime=" + startTime;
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
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			diaryBean = gson.fromJson(json, GrowDiaryBean.class);
			if ("1".equals(diaryBean.getStatus())) {
				List<GrowDiaryBean.GrowDiaryDataBean.GrowDiaryDataListBean> diaryDataListBeans=diaryBean.getData().
						getDatalist();
				// An empty page deletes the matching cached rows but leaves growDiaryList as it
				// was, then still reports success.
				if(diaryDataListBeans!=null&&diaryDataListBeans.size()>0)
				{
					// Clearing happens only here, just before a non-empty page is appended.
					if(isClear)
					{
						clearCache();
					}
					// A short page ends paging; a full page of 10 or more defers to the server's
					// nextDataList.
					if(diaryDataListBeans.size()<10)
					{
						nextDataList = "0";
					}
					else
					{
						nextDataList = diaryBean.getData().getNextDataList();
					}
					for(int i=0;i<diaryDataListBeans.size();i++)
					{
						String id =diaryDataListBeans.get(i).getId();
						if (id.equals(preId)) {
							continue;
						}
						preId=id;
						String content = diaryDataListBeans.get(i).getContent();
						String myTime = diaryDataListBeans.get(i).getTime();
						String voice=diaryDataListBeans.get(i).getVoice();
						String uid=diaryDataListBeans.get(i).getUid();
						String preUrl=diaryDataListBeans.get(i).getAttachment();
						List<GrowDiaryBean.GrowDiaryDataBean.IdList> idList=diaryDataListBeans.get(i).getRids();
						String picUrl="";
						if(!TextUtils.isEmpty(preUrl))
						{
							picUrl=Utils.getWholeResourcePath(context, preUrl, 80, 80);
						}
						Map<String, Object> idMap=new HashMap<String, Object>();
						String idArr="";
						// idMap drops repeated rids and idArr joins the rest in first-seen order,
						// so rids 5, 7, 5 give "5,7".
						if(idList!=null&&idList.size()>0)
						{
							for(int j=0;j<idList.size();j++)
							{
								String rid=idList.get(j).getRid();
								if(idMap.containsKey(rid))
								{
									continue;
								}
								idMap.put(rid, rid);
								if(TextUtils.isEmpty(idArr))
								{
									idArr=rid; 
								}
								else
								{
									idArr+=","+rid; 
								}
								
							}
						}
						CommonDiaryListTable listTab = new CommonDiaryListTable();
						listTab.setCateid(cateid);
						listTab.setCode(Constant.UID);
						listTab.setType(type);
						listTab.setLid(id);
						// Empty text is replaced by a bracketed tag for a picture and/or a voice
						// clip, in that order, or "" if neither exists.
						if(TextUtils.isEmpty(content))
						{
							String contentStr="";
							if(!TextUtils.isEmpty(preUrl))
							{
								contentStr+="[图片]";
							}
							if(!TextUtils.isEmpty(voice))
							{
								contentStr+="[语音]";
							}
							listTab.setContent(contentStr);
						}
						else
						{
							listTab.setContent(content);
						}
						listTab.setMytime(myTime);
						listTab.setPic(picUrl);
						listTab.setVoice(voice);
						listTab.setUid(uid);
						listTab.setRidArr(idArr);
						// Alternates by position in the response page; i also counts skipped
						// entries.
						if(i%2==0)
						{
							listTab.setRandomimg("0");
						}
						else
						{
							listTab.setRandomimg("1");
						}
						// Year-and-month label used to group entries.
						String formattime=Utils.formatTime(myTime, "yyyy"+"年"+"MM"+"月");
						listTab.setFormattime(formattime);
						// A non-numeric cateid throws here and the outer catch reports failure.
						// Category 1 looks up a baby name and category 2 a family name, only when
						// the raw rid list has exactly one element; otherwise the name is "+1".
						// Other categories leave it unset.
						switch (Integer.parseInt(cateid)) {
						case 1:
							if(idList!=null&&idList.size()==1)
							{
								String name =getPublishBaby(idMap);
								listTab.setPupName(name);
							}
							else
							{
								listTab.setPupName("+1");
							}
							break;
						case 2:
							if(idList!=null&&idList.size()==1)
							{
								String name =getFamilyInfo(idMap);
								listTab.setPupName(name);
							}
							else
							{
								listTab.setPupName("+1");
							}
							break;
						default:
							break;
						}
						
						try {
							// A failed save is only logged; the row is still added to the list.
							cacheUtil.saveCache(listTab,Constant.EXPIRATION_TIME);
						} catch (Exception e) {
							e.printStackTrace();
						}
						growDiaryList.add(listTab);
					}
					// Sorting keeps the merged cache and server rows newest first.
					if (growDiaryList.size() > 1) {
						growDiaryList = listSort(growDiaryList);
					}
				}
				else
				{
					try {
						if(cacheUtil!=null)
						{
							cacheUtil.dalateCacheForWhere(CommonDiaryListTable.class, where);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				successResponse();
			}
			else
			{
				nextDataList = "0";
				failedResponse(0,"");
			}
			
		} catch (Exception e) {
			// Any parse error, null data or lookup failure ends here as failure code 0.
			e.printStackTrace();
			failedResponse(0,"");
		}
		
	}
	
	/**
	 * Removes cached rows matching where and empties the list; preId becomes "0" so the next entry
	 * is never skipped as a repeat unless its id is "0".
	 */
	private void clearCache()
	{
		if(cacheUtil!=null)
		{
			cacheUtil.dalateCacheForWhere(CommonDiaryListTable.class, where);
		}
		if(growDiaryList!=null)
		{
			growDiaryList.clear();
			preId="0";
		}
	}
	
	/**
	 * Returns the name of the last cached family member whose fid is in idMap and whose status is
	 * "1", or "" when none matches.
	 */
	private String getFamilyInfo(Map<String, Object> idMap)
	{
		FamilyListDataBaseBean famlyTab = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> familyList = (List<FamilyListDataBaseBean>) noTimeCacheUtil
                .getCache(FamilyListDataBaseBean.class, famlyTab);
		String publishName = "";
		if (familyList != null && familyList.size() > 0) {
			for (int i = 0; i < familyList.size(); i++) {
				String listfid = familyList.get(i).getFid();
				String status=familyList.get(i).getStatus();
				if (idMap.containsKey(listfid)&&"1".equals(status)) {
					String fname = familyList.get(i).getName();
					publishName=fname;
				}
			}
		}
		return publishName;
	}
	/**
	 * 获取发布者
	 * 
	 * @param idMap
	 */
	private String getPublishBaby(Map<String, Object> idMap) {
		// Keeps the first matching baby name; a cache error is logged and leaves "".
		String pubName = "";
		try {
			BabyListDataBaseBean babyDb = new BabyListDataBaseBean();
			List<BabyListDataBaseBean> babyDbList = (List<BabyListDataBaseBean>) noTimeCacheUtil
	                .getCache(BabyListDataBaseBean.class, babyDb);
			
			if (babyDbList != null && babyDbList.size() > 0) {
				for (int i = 0; i < babyDbList.size(); i++) {
					String bid = babyDbList.get(i).getBid();
					if (idMap.containsKey(bid)) {
						String bname = babyDbList.get(i).getBname();
						if (TextUtils.isEmpty(pubName)) {
							pubName = bname;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pubName;
	}
	/**
	 * Failure callback tagged "commonDiary"; exceptions from it are only logged.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "commonDiary");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void successResponse() {
		try {
			OnSuccessResponse("commonDiary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts in place and returns the same list. Empty times count as 0, larger mytime values come
	 * first ("200" before "150"), and a time that does not parse as int makes that comparison
	 * return 0.
	 */
	private List<CommonDiaryListTable> listSort(List<CommonDiaryListTable> list) {
		Collections.sort(list, new Comparator<CommonDiaryListTable>() {

			@Override
			public int compare(CommonDiaryListTable lhs,
					CommonDiaryListTable rhs) {
				int i = 0;
				try {
					String listTime1 = lhs.getMytime();
					String listTime2 = rhs.getMytime();
					if (TextUtils.isEmpty(listTime1)) {
						listTime1 = "0";
					}
					if (TextUtils.isEmpty(listTime2)) {
						listTime2 = "0";
					}
					int topTime1 = Integer.parseInt(listTime1);
					int topTime2 = Integer.parseInt(listTime2);
					if (topTime1 < topTime2) {
						i = 1;
					} else if (topTime1 == topTime2) {
						i = 0;
					} else {
						i = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return i;
			}
		});
		return list;
	}

	/**
	 * Returns the live list, so later responses change what the caller holds.
	 */
	public List<CommonDiaryListTable> getList() {
		return growDiaryList;
	}

	public void setIsClear(boolean isClear)
	{
		this.isClear=isClear;
	}
	public String getNextList() {
		return nextDataList;
	}

	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}
}
