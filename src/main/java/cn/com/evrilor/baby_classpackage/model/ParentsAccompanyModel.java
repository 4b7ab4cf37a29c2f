/*
 * Loads the parent-companion article list page by page, either as a plain listing or as a keyword
 * search, and turns each item into a ParentsAccompanyDB row. StartRequest stores isSearch and
 * isClear in fields and posts the request; when the response arrives, releaseJson reads those
 * fields, clears old data when a refresh was asked for, appends the new rows to
 * parentsAccompanyList, and for plain listings also saves them in the cache. nextDataList holds
 * the server's paging marker and is set to "0" on every failure or no-data path. Because the
 * fields are shared, the response handled is assumed to belong to the most recent StartRequest.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.baby_classpackage.protocol.ParentsAccompanyBean;
import cn.com.evrilor.baby_classpackage.protocol.ParentsAccompanyDB;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @描述：亲子陪伴列表model
 */
public class ParentsAccompanyModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	private Context context;
	public CacheUtil cacheUtil;
	/**
	 * Holds the server's next-page marker after a successful page; every failure path and a null
	 * data block set it to "0".
	 */
	public String nextDataList;
	/**
	 * Pages accumulate here; it is emptied only when a response arrives for a request made with
	 * isClear "1".
	 */
	public List<ParentsAccompanyDB> parentsAccompanyList = new ArrayList<ParentsAccompanyDB>();
	public String[] attachKey = new String[]{"attachment"};
	/**
	 * Set by StartRequest and read by releaseJson; after one clear it is reset to "0", so only the
	 * first response after a refresh empties the list and cache.
	 */
	private String isClear;
	/**
	 * 0 means a plain listing and 1 means a search; releaseJson uses it to keep search results out
	 * of the cache.
	 */
	private int isSearch = 0;

	public ParentsAccompanyModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
		this.cacheUtil = new CacheUtil(0, 1, context);//初始化缓存
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param != null) {
			// isSearch is parsed before the null checks on the other values.
			isSearch = Integer.parseInt(String.valueOf(param.get("isSearch")));
			String searchContent = String.valueOf(param.get("searchContent"));
			String op = String.valueOf(param.get("op"));
			String startID = String.valueOf(param.get("startID"));//起始ID
			String startTime = String.valueOf(param.get("startTime")); //时间戳
			isClear = String.valueOf(param.get("isClear"));//是否清空列表数据
			
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.BID);
			String url = "";
			switch (isSearch) {
			case 0: //列表显示
				url = Utils.getActualUrl(Constant.PARENTS_ACCOMPANY_LIST) + "op=" + op + 
						"&startID=" + startID + "&startTime=" + startTime;
				break;

			case 1: //搜索查询
				// The single-argument URLEncoder.encode uses the platform default charset; for
				// example "a b" is sent as "a+b".
				url = Utils.getActualUrl(Constant.PARENTS_ACCOMPANY_LIST) + "wd=" + URLEncoder.encode(searchContent) + "&op=" + op + 
						"&startID=" + startID + "&startTime=" + startTime;
				break;
			default:
				break;
			}
			
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					releaseJson(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						OnFailedResponse(errorNo, strMsg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}else {
			failedResponse();
		}
		
	}

	@Override
	public void releaseJson(String json) {
		try {
			ParentsAccompanyBean parentsAccompanyBean;
			boolean filterResult;
			
			Gson gson;
			gson = new Gson();
			parentsAccompanyBean = gson.fromJson(json, ParentsAccompanyBean.class);
			//判断status，获取data（文章列表），填充到cache表里
			filterResult = filterStatus(parentsAccompanyBean.getStatus(), parentsAccompanyBean.getMsg());
			if (!filterResult) {
				if ("1".equals(parentsAccompanyBean.getStatus())) {
					// A refresh fetches page one again, so old rows are removed first; otherwise
					// the first page would appear twice.
					if (isClear.equals("1") ) {//刷新会再获取第一页数据，所以先清空表，之后再添加第一页数据
						isClear = "0";
						if (cacheUtil != null && isSearch == 0) {
							// Deletes only rows whose code equals BID+UID, the same code each row
							// gets below, so other users' cached rows stay; search mode never
							// touches the cache.
							String where =  "code=" + Utils.quote(Constant.BID + Constant.UID);
							cacheUtil.dalateCacheForWhere(ParentsAccompanyDB.class, where);
						}
						if (parentsAccompanyList != null) {
							parentsAccompanyList.clear();
						}
					}
					
					ParentsAccompanyBean.ParentsAccompanyListBean dataBean = parentsAccompanyBean.getData();
					if (dataBean == null) {
						// No data block means no further pages, so paging stops.
						nextDataList = "0"; //没有下条数据
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}else {
						nextDataList = dataBean.getNextDataList(); // 下一条数据标记
						List<ParentsAccompanyBean.ParentsAccompanyListBean.ParentsAccompanyListDataBean> datalist = dataBean.getDatalist();
						if (datalist != null && datalist.size() > 0) {
							//遍历文章list
							for (int i = 0; i < datalist.size(); i++) {
								ParentsAccompanyDB parentsAccompanyDB = new ParentsAccompanyDB();
								
								parentsAccompanyDB.setLid(datalist.get(i).getId());
								parentsAccompanyDB.setWeektime(datalist.get(i).getWeektime());
								parentsAccompanyDB.setTypename(datalist.get(i).getTypename());
								parentsAccompanyDB.setTitle(datalist.get(i).getTitle());
								parentsAccompanyDB.setContent(datalist.get(i).getContent());//内容
								
								List<AttachBean> pic = datalist.get(i).getPic(); //图片
								List<Map<String, Object>> picList = new ArrayList<Map<String,Object>>();
								// Pictures are converted with Constant.WIDTH, but only the first
								// attachment's URL is kept on the row.
								if (pic.size() > 0) {
									picList = Utils.getAttachList(context, pic, Constant.WIDTH, 0);
								}
								String picUrl = "";
								if (picList.size() > 0) {
									picUrl = String.valueOf(picList.get(0).get(attachKey[0]));
								}
								
								// Alternates by position within this page: item 0 gets "0", item 1
								// gets "1", item 2 gets "0". Each new page starts again at "0".
								if (i % 2 == 0) { //按奇偶交替设置图片样式
									parentsAccompanyDB.setRendomimg("0");
								} else {
									parentsAccompanyDB.setRendomimg("1");
								}
								parentsAccompanyDB.setPic(picUrl);
								
								List<AttachBean> voice = datalist.get(i).getVoice(); //语音
								List<Map<String, Object>> voiceList = new ArrayList<Map<String,Object>>();
								if (voice.size() > 0) {
									voiceList = Utils.getAttachList(context, voice, 0, 0);
								}
								// Only the number of voice attachments is stored; for example, two
								// voice files give "2".
								parentsAccompanyDB.setVoice(voiceList.size() + ""); //语音数量
								
								parentsAccompanyDB.setReadstatus(datalist.get(i).getReadstatus());//是否已读
								parentsAccompanyDB.setShowweek(datalist.get(i).getShowweek());
								parentsAccompanyDB.setTime(datalist.get(i).getTime());
								
								// This code ties the row to the current BID and UID, and the
								// refresh deletion above matches on it.
								parentsAccompanyDB.setCode(Constant.BID + Constant.UID);
								if (isSearch == 0) { // 不是搜索数据，则存缓存
									// Only plain-listing rows are cached; search results go to the
									// in-memory list alone.
									cacheUtil.saveCache(parentsAccompanyDB, Constant.EXPIRATION_TIME);
								}
								
								parentsAccompanyList.add(parentsAccompanyDB);
							}
						}
						
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if ("0".equals(parentsAccompanyBean.getStatus())) {
					try {
						nextDataList = "0"; //没有下条数据
						String msg;
						msg = parentsAccompanyBean.getMsg();
						
						// Status "0" is reported with tag "0", unlike other failures, so the
						// caller can handle it separately.
						OnFailedResponse(0, msg, "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						nextDataList = "0"; //没有下条数据
						String msg;
						msg = parentsAccompanyBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors or a null bean from empty input end paging through failedResponse.
			failedResponse();
		}
	}

	/**
	 * @Title failedResponse
	 * 数据加载失败，模块未知异常处理
	 */
	private void failedResponse() {
		try {
			nextDataList = "0"; //没有下条数据
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
