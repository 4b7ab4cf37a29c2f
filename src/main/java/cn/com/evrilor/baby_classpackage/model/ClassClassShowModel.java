/*
 * Fetches one page of class or personal artwork entries over HTTP, parses the JSON reply with
 * Gson, and turns each entry into a ClassWorkShowDB row that is saved to the cache and appended to
 * classWorkShowList. StartRequest reads the mode and paging values from the param map, builds the
 * URL and posts; the success callback hands the body to releaseJson, which reports back through
 * OnSuccessResponse or OnFailedResponse from BaseModel. The isClear value stored by StartRequest
 * is read later in releaseJson, so each reply is handled against the flag of the most recent
 * request.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.baby_classpackage.protocol.ClassWorkShowDB;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksDataListChildBean;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksPersonalBean;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksPersonalDataBean;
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
 * 班级绘画作品展示
 *
 */

public class ClassClassShowModel extends BaseModel implements DataParseInterface
{

	private Context context;
	private XinerHttp xinerHttp;
	private String isClear;
	/**
	 * Paging marker copied from the server's data; forced to "0" when data is null, on a
	 * non-success status, and in failedResponse.
	 */
	public String nextDataList;
	/**
	 * Grows across pages; it is cleared only when a status "1" reply arrives for a request whose
	 * isClear was "1".
	 */
	public List<ClassWorkShowDB> classWorkShowList = new ArrayList<ClassWorkShowDB>();//数据集合
	public CacheUtil cacheUtil;//缓存工具类
	/**
	 * Key used to read the image value from the first attachment map built by Utils.getAttachList.
	 */
	public String[]  picKey={"attachment"};
	/**
	 * Class name from the latest reply that carried data; it is also stamped onto every row built
	 * from that reply.
	 */
	public String className;
	
	public ClassClassShowModel(Context context) {
		super(context);
		this.context = context;
		
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}
	
	/**
	 * 发送请求
	 * @param param
	 *
	 */
	
	@Override
	public void StartRequest(Map<String, Object> param) 
	{
		// A null map sends no request and reports the generic failure at once.
		if (param == null) {
			failedResponse();
		} else {
			// A missing isState key becomes the text "null", which Integer.parseInt rejects with
			// NumberFormatException; the other missing keys end up in the URL as the literal
			// "null".
			int isState=Integer.parseInt(String.valueOf(param.get("isState")));
			String classId=String.valueOf(param.get("classId"));
			String searchStr=String.valueOf(param.get("searchStr"));
			String op=String.valueOf(param.get("op"));
			String startID=String.valueOf(param.get("startID"));
			String startTime=String.valueOf(param.get("startTime"));
			isClear = String.valueOf(param.get("isClear"));//是否清空数据
			
			AjaxParams params = new AjaxParams();
	 		params.put(Constant.ACCESSTOKEN,Constant.KEY);
	 		params.put("bid",Constant.MID);
	 		
	 		String url="";
	 		// 0 asks for class works with an empty classid, 1 searches personal works by the
	 		// URL-encoded term, and 2 asks for class works of the given classId; all of them
	 		// request 6 items per page, and any other value leaves url empty.
	 		switch (isState) {
			case 0:
				
				classId="";
				 url=Utils.getActualUrl(Constant.CLASS_WORKS)+"classid="+classId+"&op="+op+"&startID="+startID+"&startTime="+startTime+"&perpage="+6;
				
				break;
			case 1:
				// The one-argument URLEncoder.encode uses the platform default charset.
				url=Utils.getActualUrl(Constant.PERSONAL_WORKS)+"wd="+URLEncoder.encode(searchStr )+"&op="+op+"&startID="+startID+"&startTime="+startTime+"&perpage="+6;
				
				break;

			case 2:
				url=Utils.getActualUrl(Constant.CLASS_WORKS)+"classid="+classId+"&op="+op+"&startID="+startID+"&startTime="+startTime+"&perpage="+6;
				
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
						// A transport failure passes the library's error number and message
						// through with an empty tag.
						OnFailedResponse(errorNo, strMsg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
	 			}
	 		});;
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
			ClassWorksPersonalBean classWorksPersonalBean;
			Gson gson = new Gson();
			
			classWorksPersonalBean = gson.fromJson(json, ClassWorksPersonalBean.class);
			// When filterStatus returns true, this method stops here without sending either
			// callback.
			boolean filterResult = filterStatus(classWorksPersonalBean.getStatus(), classWorksPersonalBean.getMsg());
			if (!filterResult) {
				if ("1".equals(classWorksPersonalBean.getStatus())) {
					
					// On the first page of a refresh the flag is reset to "0", so later pages
					// append, and both the cached rows and the in-memory list are emptied.
					if (isClear.equals("1")) {
						isClear = "0";
											
						
						if (cacheUtil!=null) {
							// Only the cached rows whose code matches the current BID and UID pair
							// are deleted, which is the same code that each new row gets below.
							String where="code="+Utils.quote(Constant.BID+""+Constant.UID);
							cacheUtil.dalateCacheForWhere(ClassWorkShowDB.class, where);
						}
						if (classWorkShowList != null) {
							classWorkShowList.clear();
						}
					}
					
					ClassWorksPersonalDataBean data=classWorksPersonalBean.getData();
					// A reply with no data object is treated as the last page and still reported
					// as success.
					if (data==null) {
						
						nextDataList = "0";//下一页数据
						
						try {
							
							
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						className=data.getClassname();//班级名称
						nextDataList = data.getNextDataList();;//下一页数据
						
						List<ClassWorksDataListChildBean> personal_list = data.getDatalist();//数据集合
						if (personal_list != null && personal_list.size() > 0) {
							for (int i = 0; i < personal_list.size(); i++) {
								
								
								String id=personal_list.get(i).getId();
								String sname=personal_list.get(i).getSname();
								String title=personal_list.get(i).getTitle();
								String time=personal_list.get(i).getTime();
								List<AttachBean> picListBean = personal_list.get(i).getPic();;
								List<Map<String, Object>> picList=new ArrayList<Map<String,Object>>();
								// Only the first attachment contributes; if its map lacks picKey,
								// String.valueOf stores the text "null".
								if (picListBean.size()>0) {
									picList= Utils.getAttachList(context, picListBean, Constant.WIDTH, 0);
								}
								String picStr = "";
								if (picList!=null&&picList.size() >0) {
									picStr= String.valueOf(picList.get(0).get(picKey[0]));
								}
								
								ClassWorkShowDB classWorkShowDB = new ClassWorkShowDB();
								classWorkShowDB.setLid(id);
								classWorkShowDB.setSname(sname);
								classWorkShowDB.setTitle(title);
								classWorkShowDB.setTime(time);
								classWorkShowDB.setPic(picStr);
								classWorkShowDB.setClassName(className);
								
								classWorkShowDB.setCode(Constant.BID+""+Constant.UID);
								// Indices 0, 3 and 6 get "0" and the rest get "1", so a page of 6
								// yields 0,1,1,0,1,1; the index starts again on every page.
								if (i%3==0) {
									classWorkShowDB.setRendomimg("0");
								}else{
									classWorkShowDB.setRendomimg("1");
								}
								cacheUtil.saveCache(classWorkShowDB,
										Constant.EXPIRATION_TIME);

								classWorkShowList.add(classWorkShowDB);
							
						}
							
					}
						try {
							
							
							// Success is sent after the whole page is processed, even when
							// datalist was empty.
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
				}	}else if ("0".equals(classWorksPersonalBean.getStatus())) {
							
							// Status "0" is reported with the tag "0"; any other status uses an
							// empty tag, so the caller can tell the two apart.
							try {
								nextDataList = "0";

								String str = classWorksPersonalBean.getMsg();
								OnFailedResponse(0,str,"0");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						else {

							try {
								nextDataList = "0";

								String str = classWorksPersonalBean.getMsg();
								OnFailedResponse(0,str,"");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
			}
		} catch (Exception e) {
			// Any exception thrown while parsing or building rows, including a null bean from
			// empty input, ends in the generic failure.
			failedResponse();
		}
	}

	/**
	 * Sets the paging marker to "0" and reports a fixed load-failure message with code 0 and an
	 * empty tag.
	 */
	private void failedResponse() {
		try {
			nextDataList = "0";
			OnFailedResponse(0,"数据加载失败","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
