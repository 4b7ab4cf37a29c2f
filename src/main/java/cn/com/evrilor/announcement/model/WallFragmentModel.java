/*
 * Loads the message wall list for the current bid and uid, combining rows cached locally with
 * pages fetched from the server. loadData first reads the cache through getCache, which fills list
 * and sets the paging cursor from its last row. It asks the server only when the new-message count
 * for type 17 is non-zero or the cache is empty; otherwise it reports success with the cached
 * rows. StartRequest sends op, startID and startTime with a page size of 12. releaseJson appends
 * each returned row to list and to the cache, optionally wiping both first, then moves the cursor
 * to the new last row.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.announcement.fragment.WallFragment;
import cn.com.evrilor.announcement.protocol.ClassLeaveWordsBean;
import cn.com.evrilor.data_base.WallTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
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
 * 
 * 功能：电子留言墙的model
 * 
 */
public class WallFragmentModel extends BaseModel implements
		DataParseInterface {

	//缓存相关
	private boolean isHaveCache = false;
	/**
	 * Rows the caller displays. Cached rows and each newly fetched page are appended, and a clear
	 * request empties the list before the new page is added.
	 */
	public List<WallTable> list = new ArrayList<WallTable>();


	private ClassLeaveWordsBean classLeaveWordsBean;
	private List<ClassLeaveWordsBean.ClassLeaveWordsDataListChildBean> aListBean;
	private String op = "";
	public String startID = "";// 当前列表的最后一条数据的ID
	public String startTime = "";// 当前列表的最后一条数据的时间
	/**
	 * String flag read by the caller through getNextDataList: 1 means another page exists, 0 means
	 * none.
	 */
	private String nextDataList = "0"; // 是否有下一页 1有下一页，0没有下一页
	/**
	 * Compared against the literal 1 in releaseJson; after one clearing reply it is reset to
	 * Constant.unClear, so later pages append instead of replacing.
	 */
	private String isClear = Constant.unClear; // 1清空
	//内部定义
	private Context context;
	private XinerHttp xinerHttp;
	private CacheUtil cacheUtil;

	public WallFragmentModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}

	public void loadData(Map<String,Object> param){
		getCache();
		NewMsgUtil msgUtil = new NewMsgUtil(context);
		// The unread count is read before any request; a non-empty value other than 0 forces a
		// server fetch even when cached rows exist.
		String wallNum = msgUtil.getNewMsg(17, Constant.BID,"1");
		if(!TextUtils.isEmpty(wallNum) && !"0".equals(wallNum)){
			StartRequest(param);
		}else{
			if(isHaveCache){
				try {
					OnSuccessResponse("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				StartRequest(param);
			}
		}
		// The count is cleared as soon as the request is issued, not when its reply arrives, so a
		// failed fetch still clears it.
		msgUtil.ClearMessage(17, Constant.BID,"1");
	}

	@Override
	public void StartRequest(Map<String,Object> param) {
		if(param != null){
			op = (String) param.get("op");
			startID = (String) param.get("startID");
			startTime = (String) param.get("startTime");
			// Every key is read whenever param is non-null; a key missing from the map sets its
			// field to null.
			isClear = (String) param.get("isClear");
		}
		String url = Utils.getActualUrl(Constant.LEAVE_WORDS) + "op=" + op
				+ "&startID=" + startID + "&startTime=" + startTime
				+ "&perpage=12";
		AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.BID);
		xinerHttp.post(url,params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"");
				} catch (Exception e) { e.printStackTrace();}
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				releaseJson(s);
			}

		});
	}

	/**
	 * 获取缓存
	 */
	private void getCache(){
		WallTable wallTable = new WallTable();
		// Cached rows are keyed by Constant.BID followed by Constant.UID, the same code that
		// releaseJson writes and deletes by.
		String where = "code=" + Utils.quote(Constant.BID+ Constant.UID );
		list = (List<WallTable>) cacheUtil.getCacheForWhere(WallTable.class, wallTable, where);
		if(list!= null && list.size() > 0){
			startID = list.get(list.size()-1).getWallid();
			startTime = list.get(list.size()-1).getTime();
			isHaveCache = true;
			WallFragment.showLoadView(true);
			// From the cache, further pages are inferred by count alone: for example, 12 cached
			// rows set nextDataList to 1, while 9 rows set it to 0.
			if(list.size() >= 10){
				nextDataList = "1";
			}else{
				nextDataList = "0";
			}
		}else{
			isHaveCache = false;
			WallFragment.showLoadView(false);
			list = new ArrayList<WallTable>();
		}
	}
	
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			classLeaveWordsBean = gson.fromJson(json, ClassLeaveWordsBean.class);
			// A reply that Gson turns into null is reported as success, so the caller redraws with
			// list unchanged.
			if(classLeaveWordsBean == null){
				OnSuccessResponse("");
			}else{
				// When filterStatus returns true, nothing more happens here and this method calls
				// neither callback.
				boolean filterResult = filterStatus(classLeaveWordsBean.getStatus(),classLeaveWordsBean.getMsg());
				if(!filterResult){
					if("1".equals(classLeaveWordsBean.getStatus())){
						List<ClassLeaveWordsBean.ClassLeaveWordsDataListChildBean> classLeaveWordsDataListChileBean = classLeaveWordsBean.getData().getDatalist();
						if(classLeaveWordsDataListChileBean != null && classLeaveWordsDataListChileBean.size() > 0){
							aListBean = classLeaveWordsBean.getData().getDatalist();
							// The clear runs only when the new page has rows, so an empty reply to
							// a refresh keeps the old rows both in memory and in the cache.
							if("1".equals(isClear)){
								isClear = Constant.unClear;
								if(list != null){
									list.clear();
								}
								//先删除数据库，在保存数据库
								if(cacheUtil != null){
									String where = "code=" + Utils.quote(Constant.BID+ Constant.UID );
									cacheUtil.dalateCacheForWhere(WallTable.class,where);
								}
							}
							if(aListBean != null && aListBean.size() > 0){
								for(int i = 0 ;i < aListBean.size();i++){
									WallTable wallTable = new WallTable();
									wallTable.setCode(Constant.BID+ Constant.UID);
									wallTable.setWallid(aListBean.get(i).getId());
									wallTable.setSname(aListBean.get(i).getSname());
									wallTable.setUname(aListBean.get(i).getUname());
									wallTable.setContent(aListBean.get(i).getContent());
									wallTable.setTime(aListBean.get(i).getTime());
									wallTable.setColor_nail(aListBean.get(i).getColor_nail());
									wallTable.setColor_wall(aListBean.get(i).getColor_wall());

									// Each row is written to the cache with
									// Constant.EXPIRATION_TIME as it is appended, so the cache
									// grows in step with list.
									cacheUtil.saveCache(wallTable,Constant.EXPIRATION_TIME);

									list.add(wallTable);
								}
							}

						}
						// nextDataList takes the server's value first; when list ends up empty it
						// is overwritten with 0 below.
						nextDataList = classLeaveWordsBean.getData().getNextDataList();
						if(list != null && list.size() > 0){
							startID = list.get(list.size() -1).getWallid();
							startTime = list.get(list.size()-1).getTime();
						}else{
							setNextDataList("0");
						}
						OnSuccessResponse("");
					}else if("0".equals(classLeaveWordsBean.getStatus())){
						OnFailedResponse(0,classLeaveWordsBean.getMsg(),"0");
					}
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, classLeaveWordsBean != null ? classLeaveWordsBean.getMsg() : "","");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 获取是否有下一页
	 * @return
	 */
	public String getNextDataList() {
		return nextDataList;
	}

	/**
	 * 设置是否有下一页
	 * @param nextDataList
	 */
	public void setNextDataList(String nextDataList) {
		this.nextDataList = nextDataList;
	}

}
