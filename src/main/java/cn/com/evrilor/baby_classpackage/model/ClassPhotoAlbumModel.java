/*
 * Loads one page of items from the photo list endpoint, either as a plain listing or as a keyword
 * search, depending on isSearch. Each item is converted into a ClassPhotoAlbumDB row and appended
 * to the public classPhotoAlbumList. StartRequest records isSearch and isClear, and releaseJson
 * reads both once the HTTP reply arrives. Only plain listings are written to the cache; search
 * results are shown but not cached. The non-success status branches and the catch-all set
 * nextDataList to "0".
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.evrilor.baby_classpackage.protocol.ClassActionPhotoListBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassActionPhotoListDataBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassActionPhotoListDataListChildBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassPhotoAlbumDB;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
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
 * 班级相册Model
 * @ClassName: ClassPhotoAlbumModel
 *
 */
public class ClassPhotoAlbumModel extends BaseModel implements
		DataParseInterface
{
	/**
	 * Accumulates rows across pages; cleared only by a status "1" reply to a request made with
	 * isClear "1".
	 */
	public List<ClassPhotoAlbumDB> classPhotoAlbumList = new ArrayList<ClassPhotoAlbumDB>();
	public String nextDataList;
	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * 0 means a plain listing and 1 means a search; it is also read in releaseJson to decide
	 * whether to cache.
	 */
	private int isSearch = 0;
	public CacheUtil cacheUtil;
	/**
	 * Set per request and reset to "0" after one clear, so that later pages append.
	 */
	private String isClear;
	
	public ClassPhotoAlbumModel(Context context) 
	{
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0,1, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) 
	{
		// A null map reports the generic failure without any network call.
		if(param == null)
		{
			failedResponse();
		}else
		{
			// A missing or non-numeric isSearch throws NumberFormatException out of StartRequest
			// before any request is sent.
			isSearch = Integer.parseInt(String.valueOf(param.get("isSearch")));
			String searchContent = String.valueOf(param.get("wd"));
			String op = String.valueOf(param.get("op"));
			String startID = String.valueOf(param.get("startID"));
			String startTime = String.valueOf(param.get("startTime"));
			isClear = String.valueOf(param.get("isClear"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.MID);
			String url = "";
			// Only 0 and 1 build a URL; any other value leaves url as "".
			switch(isSearch)
			{
				case 0:
					url = Utils
							.getActualUrl(Constant.ACTION_PHOTO_LIST)
							+ "op="+op+"&startID="+startID+"&startTime="+startTime;
					break;
				case 1:
					url = Utils
							.getActualUrl(Constant.ACTION_PHOTO_LIST)
							+ "wd="+Uri.encode(searchContent)+"&op="+op+"&startID="+startID+"&startTime="+startTime;
					break;
			}
			xinerHttp.post(url, params,
					new AjaxCallBack<String>() {

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(String t) {
								releaseJson(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							try {
								OnFailedResponse(errorNo, strMsg,
										"");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	@Override
	public void releaseJson(String json)
	{
		try
		{
			Gson gson = new Gson();
			ClassActionPhotoListBean actionPhotoListBean = gson.fromJson(json,
					ClassActionPhotoListBean.class);
			// When filterStatus returns true, this method makes no further callback.
			boolean filterResult = filterStatus(actionPhotoListBean.getStatus(),actionPhotoListBean.getMsg());
			if(filterResult)
			{
				
			}else
			{
				if("1".equals(actionPhotoListBean.getStatus()))
				{
					//是否要清除缓存
					if(isClear.equals("1"))
					{
						isClear = "0";
						if(cacheUtil != null)
						{
							// Rows are matched on BID+UID, the same value setCode writes below.
							String where = "code="
									+ Utils.quote(Constant.BID+Constant.UID);
							cacheUtil.dalateCacheForWhere(
									ClassPhotoAlbumDB.class, where);
						}
						if(classPhotoAlbumList != null)
						{
							classPhotoAlbumList.clear();
						}
					}
					
					ClassActionPhotoListDataBean data = actionPhotoListBean.getData();
					if(data == null)
					{
						// Null data counts as success with no rows, and nextDataList becomes "0".
						nextDataList = "0";
						try
						{
							OnSuccessResponse("");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}else
					{
						nextDataList = data.getNextDataList();
						List<ClassActionPhotoListDataListChildBean> photo_list = data.getDatalist();
						if(photo_list != null && photo_list.size() > 0)
						{
							for(int i = 0; i < photo_list.size(); i++)
							{
								ClassPhotoAlbumDB classPhotoAlbumDB = new ClassPhotoAlbumDB();
								String id = photo_list.get(i).getId();
								String title = photo_list.get(i).getTitle();
								String time = photo_list.get(i).getTime();
								String picCount = photo_list.get(i).getPiccount();
								String picUrl;
								// An empty pic gives ""; otherwise the server path is expanded to
								// a full URL at Constant.WIDTH.
								if(!TextUtils.isEmpty(photo_list.get(i).getPic()))
								{
									String prevUrl = photo_list.get(i).getPic();
									picUrl = Utils.getWholeResourcePath(context, prevUrl,Constant.WIDTH,0);
								}else
								{
									picUrl = "";
								}
								
								// For example, indices 0, 3 and 6 get "0", and 1, 2, 4 and 5 get
								// "1", counted within each page.
								if(i % 3 == 0)
								{
									classPhotoAlbumDB.setRendomimg("0");
								}else
								{
									classPhotoAlbumDB.setRendomimg("1");
								}
								
								classPhotoAlbumDB.setLid(id);
								classPhotoAlbumDB.setTitle(title);
								classPhotoAlbumDB.setTime(time);
								classPhotoAlbumDB.setPic(picUrl);
								classPhotoAlbumDB.setPiccount(picCount);
								classPhotoAlbumDB.setCode(Constant.BID+Constant.UID);
								
								// Search results are never cached, so the cache holds only rows
								// from plain listings.
								if(isSearch == 0)
								{
									cacheUtil.saveCache(classPhotoAlbumDB, Constant.EXPIRATION_TIME);
								}
								
								classPhotoAlbumList.add(classPhotoAlbumDB);
							}
						}
						
						try
						{
							OnSuccessResponse("");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}else if("0".equals(actionPhotoListBean.getStatus()))
				{
					try
					{
						// Status "0" passes "0" as the third failure argument, while any other
						// non-"1" status passes "".
						nextDataList = "0";
						String msg = actionPhotoListBean.getMsg();
						OnFailedResponse(0, msg, "0");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}else
				{
					try
					{
						nextDataList = "0";
						String msg = actionPhotoListBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e)
		{
			// Malformed JSON or a null field falls back to the generic load-failure message.
			failedResponse();
		}
	}
	
	private void failedResponse()
	{
		try
		{
			nextDataList = "0";
			OnFailedResponse(0,"数据加载失败","");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
	}
}
