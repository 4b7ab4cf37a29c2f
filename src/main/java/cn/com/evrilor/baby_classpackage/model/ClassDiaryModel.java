/*
 * Pages through class diary entries, either as the plain list or as a keyword search, and turns
 * each entry into a ClassDiaryDB row held in classDiaryList. StartRequest stores isSearch and
 * isClear on the instance and posts the request; releaseJson, which runs from the success
 * callback, reads both of them to decide whether to clear the list and whether rows go to the
 * cache, so only plain-list results are cached. Results reach the caller through OnSuccessResponse
 * and OnFailedResponse, and nextDataList carries the server's paging marker.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_classpackage.protocol.ClassDiaryBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassDiaryDB;
import cn.com.evrilor.baby_classpackage.protocol.ClassDiaryDataBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassDiaryDataListChildBean;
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

public class ClassDiaryModel  extends BaseModel implements DataParseInterface {
	public List<ClassDiaryDB> classDiaryList = new ArrayList<ClassDiaryDB>();//班级日记数据集合
	/**
	 * Only index 0 is read here, to get the first picture's path.
	 */
	public String[] attachKey = { "attachment", "extend","prevPath" };
	
	private Context context;
	private XinerHttp xinerHttp;
	public String nextDataList;
	private String isClear;
	/**
	 * 0 requests the plain list and 1 runs a search; any other value leaves the URL empty.
	 */
	private int isSearch = 0; //是否是搜搜数据
	public CacheUtil cacheUtil;
	

	public ClassDiaryModel(Context context) {
		super(context);
		this.context = context;
		
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}
	
	/**
	 * 发送请求
	 * @param param
	 */

	@Override
	public void StartRequest(Map<String, Object> param) {
		
		if (param==null) {
			
			failedResponse();
		}else{
			// A missing isSearch key becomes "null", and Integer.parseInt then throws
			// NumberFormatException.
			isSearch = Integer.parseInt(String.valueOf(param.get("isSearch")));
			String searchContent = String.valueOf(param.get("searchContent"));
			String op =  String.valueOf(param.get("op"));
			String startID =  String.valueOf(param.get("startID"));
			String startTime =  String.valueOf(param.get("startTime"));
			isClear = String.valueOf(param.get("isClear"));
			
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN,Constant.KEY);//key
			params.put("bid",Constant.BID);
			
			String url = "";
			// Neither URL sets a page size; the search form adds wd, encoded with the platform
			// default charset.
			switch (isSearch) {
			case 0:
				url = Utils.getActualUrl(Constant.CLASS_DIARY_LIST)+"op="+op+"&startID="+startID+"&startTime="+startTime;	
				break;
			case 1:
				url = Utils.getActualUrl(Constant.CLASS_DIARY_LIST)+"wd="+URLEncoder.encode(searchContent )+"&op="+op+"&startID="+startID+"&startTime="+startTime;	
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
			
		}
		
	}

	/**
	 * 解析并加载数据
	 * @param json
	 *
	 */

	
	@Override
	public void releaseJson(String json) {
		try {
			
			Gson gson = new Gson();
			
			ClassDiaryBean classDiaryBean = gson.fromJson(json, ClassDiaryBean.class);
			boolean filterResult = filterStatus(classDiaryBean.getStatus(), classDiaryBean.getMsg());
			if (!filterResult) {
				if ("1".equals(classDiaryBean.getStatus())) {
					
					if (isClear.equals("1")) {
						isClear = "0";
						
						// Cached rows are removed only outside search, so a search refresh leaves
						// the cached plain list as it was, while the in-memory list is cleared in
						// both cases.
						if (cacheUtil != null&&isSearch==0) {
							String where="code="+Utils.quote(Constant.BID+""+Constant.UID);
							cacheUtil.dalateCacheForWhere(ClassDiaryDB.class, where);
						}
												
						if (classDiaryList != null) {
							classDiaryList.clear();
						}
					}
					
					ClassDiaryDataBean classDiaryDataBean = classDiaryBean.getData();//班级日记dataBean
					if (classDiaryDataBean==null) {
						
						
						nextDataList = "0";//下一页数据

						try {
							
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						
						nextDataList = classDiaryDataBean.getNextDataList();//下一页数据
						
						List<ClassDiaryDataListChildBean> classDiaryBeanList = classDiaryDataBean.getDatalist();//班级日记bean集合
						if (classDiaryBeanList != null && classDiaryBeanList.size() > 0) {
							for (int i = 0; i < classDiaryBeanList.size(); i++) {
								ClassDiaryDB classDiaryDB = new ClassDiaryDB();
								String lid=classDiaryBeanList.get(i).getId();
								String weather=classDiaryBeanList.get(i).getWeather();
								String content=classDiaryBeanList.get(i).getContent();
								String time=classDiaryBeanList.get(i).getTime();
								List<AttachBean> pic = classDiaryBeanList.get(i).getPic();
								List<Map<String, Object>> picList = new ArrayList<Map<String,Object>>();
								if (pic!=null&&pic.size()>0) {
									picList = Utils.getAttachList(context, pic,
											Constant.WIDTH, 0);
								}	
								String picStr="";
								if (picList.size() > 0) {
									// The first picture's attachment value becomes the row's pic,
									// and a row with no pictures keeps "".
									picStr = (String) picList.get(0).get(attachKey[0]);
								} 
								
								List<AttachBean> voice = classDiaryBeanList.get(i).getVoice();
								List<Map<String, Object>> voiceList = new ArrayList<Map<String,Object>>();
								// Only the number of voice attachments is kept; for example, two
								// clips are stored as "2".
								voiceList = Utils.getAttachList(context, voice, 0, 0);
									
								String readStr=classDiaryBeanList.get(i).getReadstatus();
								
								classDiaryDB.setLid(lid);
								classDiaryDB.setWeather(weather);
								// Empty text is replaced by markers: pictures give "[图片]", voice
								// gives "[语音]", both give "[图片][语音]", and neither gives "".
								if (TextUtils.isEmpty(content)) {
									String contentStr="";
									
									if (pic==null||pic.size()==0) {
									}else {
										contentStr=contentStr+"[图片]";
									}
									
									if (voice==null||voice.size()==0) {
									}else {
										contentStr=contentStr+"[语音]";
									}										
									classDiaryDB.setContent(contentStr);
								}else {									
									classDiaryDB.setContent(content);
								}								
								classDiaryDB.setTime(time);
								classDiaryDB.setReadstatus(readStr);
								classDiaryDB.setPic(picStr);
								classDiaryDB.setVoice(""+voiceList.size());
								classDiaryDB.setCode(Constant.BID+""+Constant.UID);
								
								// Even indices get "0" and odd ones get "1", so the values run
								// 0,1,0,1 and start again on each page.
								if (i%2==0) {
									classDiaryDB.setRendomimg("0");
								}else {
									classDiaryDB.setRendomimg("1");
								}
								// Search hits are kept only in memory so that they do not mix with
								// the cached plain list.
								if (isSearch==0) {
									cacheUtil.saveCache(classDiaryDB,
										Constant.EXPIRATION_TIME);
								}								
								classDiaryList.add(classDiaryDB);
							}
						}
						try {	
							// Sent once the loop finishes, even when datalist was null or empty.
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if ("0".equals(classDiaryBean.getStatus())) {
					
					// Status "0" is reported with the tag "0"; any other non-success status uses
					// an empty tag.
					try {
						nextDataList = "0";
						String str = classDiaryBean.getMsg();
						OnFailedResponse(0,str,"0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						nextDataList = "0";
						String str= classDiaryBean.getMsg();
						OnFailedResponse(0,str,"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		} catch (Exception e) {
			// Any parsing or mapping exception, including a null bean, is reported as the generic
			// failure.
			failedResponse();
		}		
	}
	
	/**
	 * Stops further paging by setting the marker to "0", then reports a fixed message with code 0
	 * and an empty tag.
	 */
	private void failedResponse(){
		try {
			nextDataList = "0";
			OnFailedResponse(0,"数据加载失败","");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
