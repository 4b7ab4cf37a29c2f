/*
 * Loads the current user's subscription list, turns each entry into a map appended to
 * subscibeList, and writes each entry to a local cache table. StartRequest posts only the access
 * token. The callback passes the body to releaseJson, which parses it with Gson, builds each row
 * with an avatar URL derived from its uid, and calls writeToSubscibeSqlite for that row before
 * signalling success. Every success and failure callback from this model carries the tag
 * "MySubscibe".
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.happy.protocol.MySubscibeListBean;
import cn.com.evrilor.happy.protocol.MySubscibeTable;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
* @Title: MySubscibeModel
* @Description: 我的订阅列表Model
*/

public class MySubscibeModel extends BaseModel implements DataParseInterface {
	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * Used only by writeToSubscibeSqlite, which saves each row with Constant.EXPIRATION_TIME.
	 */
	private CacheUtil cacheUtil;
	
	public List<Map<String, Object>> subscibeList = new ArrayList<Map<String, Object>>();
	/**
	 * releaseJson fills only indices 1, 2, 3, 5, 6 and 7, so rows have no id, time, times or
	 * msgPro entries.
	 */
	public String[] myGlanceKey = { "id", "uid", "title", "name", "time", "headUrl", "intro", "subs", "times", "msgPro" };

	public MySubscibeModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameterMap) {

		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		
		String urlStr = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=getSubList";

		xinerHttp.post(urlStr, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "MySubscibe");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				releaseJson(t);
			}

		});
	}

	@Override
	public void releaseJson(String jsonStr) {

		try {
			
			Gson gson=new Gson();
			
			MySubscibeListBean mySubscibeListBean=gson.fromJson(jsonStr, MySubscibeListBean.class);
			
			// When filterStatus returns true, no callback is made for this response.
			boolean isReNewTokenSuccess=filterStatus(mySubscibeListBean.getStatus(),mySubscibeListBean.getMsg());
			if(!isReNewTokenSuccess){
				
				if("1".equals(mySubscibeListBean.getStatus())){
					// A null data block counts as success, and subscibeList keeps whatever it
					// already held.
					if(mySubscibeListBean.getData()==null){
						try {
							OnSuccessResponse("MySubscibe");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						List<MySubscibeListBean.MySubscibeDataBean> dataListBeans=mySubscibeListBean.getData();
						if(dataListBeans!=null&&dataListBeans.size()>0){
							
							// Rows are appended to the existing contents, because this class never
							// clears subscibeList.
							for(int i=0;i<dataListBeans.size();i++){
								Map<String, Object> hashMap = new HashMap<String, Object>();
								String uid = dataListBeans.get(i).getUid();
								String title = dataListBeans.get(i).getTitle();
								String uname = dataListBeans.get(i).getUname();
								String intro = dataListBeans.get(i).getIntro();
								String subs = dataListBeans.get(i).getSubs();

								// The avatar URL is computed from uid at 120x120 rather than read
								// from the response.
								String headUrl = Utils.getAvatarUrl(context, uid, 120, 120);
								
								hashMap.put(myGlanceKey[1], uid);
								hashMap.put(myGlanceKey[2], title);
								hashMap.put(myGlanceKey[3], uname);
								hashMap.put(myGlanceKey[5], headUrl);
								hashMap.put(myGlanceKey[6], intro);
								hashMap.put(myGlanceKey[7], subs);
								subscibeList.add(hashMap);
								
								//写入缓存
								writeToSubscibeSqlite(hashMap);
							}
						}
						try {
							OnSuccessResponse("MySubscibe");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
				}else{
					try {
						// A status other than "1" forwards the server msg with code 0.
						OnFailedResponse(0, mySubscibeListBean.getMsg(), "MySubscibe");
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}		
		} catch (Exception e) {
			try {
				// Parse or mapping exceptions, including a null bean from Gson on an empty body,
				// are reported as a failure with code 0 and an empty message.
				OnFailedResponse(0, "", "MySubscibe");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}		

	}
	
	// 我的订阅 写入本地缓存
	private void writeToSubscibeSqlite(Map<String, Object> item) {
		// The casts rely on releaseJson having stored only Strings under these keys.
		String uid = (String) item.get(myGlanceKey[1]);
		String title = (String) item.get(myGlanceKey[2]);
		String uname = (String) item.get(myGlanceKey[3]);
		String headUrl = (String) item.get(myGlanceKey[5]);
		String intro = (String) item.get(myGlanceKey[6]);
		String subs = (String) item.get(myGlanceKey[7]);

		MySubscibeTable mySubscibeTabl = new MySubscibeTable();
		mySubscibeTabl.setUid(uid);
		mySubscibeTabl.setTitle(title);
		mySubscibeTabl.setUname(uname);
		mySubscibeTabl.setHeadUrl(headUrl);
		mySubscibeTabl.setIntro(intro);
		mySubscibeTabl.setSubs(subs);
		try {
			// Cache errors are printed and swallowed, so releaseJson goes on and still reports
			// success.
			cacheUtil.saveCache(mySubscibeTabl, Constant.EXPIRATION_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
