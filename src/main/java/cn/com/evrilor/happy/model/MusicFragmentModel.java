/*
 * Fetches a page of music-screen list items from the knowledge list endpoint and flattens each
 * item into a string-keyed map appended to the public musicList. StartRequest reads paging and
 * filter values from the parameter map, builds the query URL and posts it. The HTTP callback hands
 * the body to releaseJson, which parses it with Gson, fills musicList and nextDataList, and then
 * signals the result through OnSuccessResponse or OnFailedResponse from BaseModel. Both public
 * fields are written on the response path, so they hold the new page only once OnSuccessResponse
 * has fired.
 */
package cn.com.evrilor.happy.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.happy.protocol.ReadListBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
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
* @Title: MusicFragmentModel
* @Description: 音乐首界面Model
*/

public class MusicFragmentModel extends BaseModel implements DataParseInterface {
	private Context context;
	private XinerHttp xinerHttp;
	
	/**
	 * Copied from the request's "isClear" value and read later in releaseJson, so the setting of
	 * the latest request decides whether musicList is reset before the new page is appended.
	 */
	private String isClear;
	
	/**
	 * Holds the server's nextDataList field from the last successful page, or "0" when a
	 * successful response carried no data block.
	 */
	public String nextDataList = "";// 是否还有更多数据
	public List<Map<String, Object>> musicList = new ArrayList<Map<String, Object>>();
	/**
	 * Row keys by index as releaseJson uses them: "time" gets the formatted display value and
	 * "sectime" the raw time string from the server.
	 */
	public String[] musicKey = {"id", "title", "time", "attachment", "comments", "sectime"};

	
	public MusicFragmentModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameterMap) {
		// String.valueOf turns a missing key into the text "null", which is then put into the URL
		// as is, so callers must supply every key they expect to be honoured.
		String op = String.valueOf(parameterMap.get("op"));
		String startID = String.valueOf(parameterMap.get("startID"));
		String startTime = String.valueOf(parameterMap.get("startTime"));
		String isSearch = String.valueOf(parameterMap.get("isSearch"));
		String isSearchMore = String.valueOf(parameterMap.get("isSearchMore"));
		String type = String.valueOf(parameterMap.get("type"));
		String ageGroup = String.valueOf(parameterMap.get("ageGroup"));
		isClear = String.valueOf(parameterMap.get("isClear"));
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		
		
		String urlStr = "";
		// 如果点击了搜索按钮,需跟上年龄段搜索条件
		if("1".equals(isSearch)){
			// 如果是查询，先清空集合
			if("0".equals(isSearchMore)){
				// A new search (isSearch "1", isSearchMore "0") empties the list at once, before
				// the request is even sent; a follow-up page of the same search keeps the rows so
				// the next page is appended.
				if (musicList != null && musicList.size() > 0) {
					musicList.clear();
				}
			}
			// Example: isSearch "1", type "2", ageGroup "5" yields
			// ...&subid=2&catid=3&op=...&ageid=5; the else branch builds the same URL without the
			// ageid part. All values are appended as raw text.
			urlStr = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=showList" + "&subid=" + type + "&catid=" + "3" + "&op=" + op + "&startID="
					+ startID + "&startTime=" + startTime+ "&ageid="+ageGroup;
		}else{
			urlStr = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=showList" + "&subid=" + type + "&catid=" + "3" + "&op=" + op + "&startID="
					+ startID + "&startTime=" + startTime;
		}
		
		
		// Only the access token goes in the POST body; every list filter travels in the query
		// string.
		xinerHttp.post(urlStr, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					// Network failures are reported with an empty tag, the same tag the
					// parse-failure path uses.
					OnFailedResponse(errorNo, strMsg, "");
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
			ReadListBean readListBean=gson.fromJson(jsonStr, ReadListBean.class);
			
			// When filterStatus returns true, this method stops here and neither OnSuccessResponse
			// nor OnFailedResponse is called for this response.
			boolean isReNewTokenSuccess=filterStatus(readListBean.getStatus(),readListBean.getMsg());
			if(!isReNewTokenSuccess){
				
				if("1".equals(readListBean.getStatus())){
					
					if(readListBean.getData()==null){
						// A successful reply with no data block is treated as an empty last page:
						// nextDataList becomes "0" and musicList is left untouched.
						nextDataList = "0";
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// The isClear reset happens only after a data block has arrived, so a
						// failed refresh keeps the old rows.
						if (Constant.isClear.equals(isClear)) {
							if (musicList != null) {
								musicList.clear();
							}
						}
						nextDataList = readListBean.getData().getNextDataList();
						List<ReadListBean.ReadDataBean.ReadDataListBean> readDataListBeans=readListBean.getData().getDatalist();
						if(readDataListBeans!=null&&readDataListBeans.size()>0){
							
							for(int i=0;i<readDataListBeans.size();i++){
								Map<String, Object> tempHashMap = new HashMap<String, Object>();
								String id = readDataListBeans.get(i).getId();
								String title = readDataListBeans.get(i).getTitle();
								String sectime = readDataListBeans.get(i).getTime();
								// The raw server time is kept under "sectime", and a copy
								// formatted with the pattern MM-dd HH:mm goes under "time".
								String time = Utils.formatTime(sectime, "MM-dd HH:mm");
								
								String attachment = readDataListBeans.get(i).getAttachment();
								String comments = readDataListBeans.get(i).getComments();
								
								
								String atachWholeUrl = "";
								// Rows without an attachment get an empty string rather than null.
								// The cast requires the model to have been built with an Activity;
								// any other Context throws ClassCastException, which the outer
								// catch reports as a failure.
								if (!TextUtils.isEmpty(attachment)) {
									atachWholeUrl = Utils.getWholeResourcePath((Activity) context, attachment, 80, 80);
								}
								
								tempHashMap.put(musicKey[0], id);
								tempHashMap.put(musicKey[1], title);
								tempHashMap.put(musicKey[2], time);
								tempHashMap.put(musicKey[3], atachWholeUrl);
								tempHashMap.put(musicKey[4], comments);
								tempHashMap.put(musicKey[5], sectime);
								
								musicList.add(tempHashMap);
							}							
							
						}
						try {
							// Success is reported even when the page held no rows, after
							// nextDataList has been updated.
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
				}else{
					try {
						// Any status other than "1" forwards the server's msg with error code 0.
						OnFailedResponse(0, readListBean.getMsg(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}	
		} catch (Exception e) {
			try {
				// Any exception while parsing or mapping ends here as a failure with code 0 and an
				// empty message, including the NullPointerException raised when Gson returns null
				// for an empty body.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
		
	}

}
