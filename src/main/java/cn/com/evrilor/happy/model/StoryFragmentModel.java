/*
 * Fetches pages of story-screen items from the knowledge list endpoint and appends each item to
 * the public storyList as a string-keyed map. StartRequest reads paging, type and age filters from
 * the parameter map, clears the list first for a new search, and posts the URL. releaseJson parses
 * the Gson bean, updates nextDataList, maps each item with formatted and raw times, and ends in
 * OnSuccessResponse or OnFailedResponse with an empty tag. storyList and nextDataList reflect the
 * new page only once the success callback has run.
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
* @Title: StoryFragmentModel
* @Description: 故事首界面Model
*/

public class StoryFragmentModel extends BaseModel implements DataParseInterface {
	private Context context;
	private XinerHttp xinerHttp;
	
	/**
	 * Stored when the request is made and read in releaseJson, so the flag of the most recent
	 * request controls clearing.
	 */
	private String isClear;
	
	/**
	 * Set from the response's nextDataList field, or to "0" when the data block is absent.
	 */
	public String nextDataList = "";// 是否还有更多数据
	public List<Map<String, Object>> storyList = new ArrayList<Map<String, Object>>();
	/**
	 * Row keys by index: "time" is the display string formatted by releaseJson and "sectime" the
	 * raw server value.
	 */
	public String[] storyKey = {"id", "title", "time", "attachment", "comments", "sectime"};

	
	public StoryFragmentModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameterMap) {
		// Absent keys become the text "null" via String.valueOf and go into the URL as is.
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
				// Only a fresh search (isSearch "1", isSearchMore "0") empties the list here,
				// synchronously and before the reply arrives; paging within a search keeps
				// existing rows.
				if (storyList != null && storyList.size() > 0) {
					storyList.clear();
				}
			}
			// Example: isSearch "1", type "7", ageGroup "2" gives ...&subid=7&catid=3&...&ageid=2;
			// without a search the ageid part is omitted. Values are concatenated as raw text.
			urlStr = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=showList" + "&subid=" + type + "&catid=" + "3" + "&op=" + op + "&startID="
					+ startID + "&startTime=" + startTime+ "&ageid="+ageGroup;
		}else{
			urlStr = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=showList" + "&subid=" + type + "&catid=" + "3" + "&op=" + op + "&startID="
					+ startID + "&startTime=" + startTime;
		}
		
		
		// The POST body carries just the access token; filters travel in the query string.
		xinerHttp.post(urlStr, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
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
			
			// When filterStatus returns true, releaseJson stops without any callback.
			boolean isReNewTokenSuccess=filterStatus(readListBean.getStatus(),readListBean.getMsg());
			if(!isReNewTokenSuccess){
				
				if("1".equals(readListBean.getStatus())){
					
					if(readListBean.getData()==null){
						// A successful reply without data is an empty final page: nextDataList
						// becomes "0" and storyList is unchanged.
						nextDataList = "0";
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// The list is cleared only after data has arrived, so an error response
						// keeps the old rows.
						if (Constant.isClear.equals(isClear)) {
							if (storyList != null) {
								storyList.clear();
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
								// The raw time is preserved under "sectime" next to a copy
								// formatted as MM-dd HH:mm under "time".
								String time = Utils.formatTime(sectime, "MM-dd HH:mm");
								
								String attachment = readDataListBeans.get(i).getAttachment();
								String comments = readDataListBeans.get(i).getComments();
								
								
								String atachWholeUrl = "";
								if (!TextUtils.isEmpty(attachment)) {
									// Needs the context to be an Activity; otherwise the
									// ClassCastException reaches the outer catch and the page is
									// reported as failed.
									atachWholeUrl = Utils.getWholeResourcePath((Activity) context, attachment, 80, 80);
								}
								
								tempHashMap.put(storyKey[0], id);
								tempHashMap.put(storyKey[1], title);
								tempHashMap.put(storyKey[2], time);
								tempHashMap.put(storyKey[3], atachWholeUrl);
								tempHashMap.put(storyKey[4], comments);
								tempHashMap.put(storyKey[5], sectime);
								
								storyList.add(tempHashMap);
							}							
							
						}
						try {
							// Reported as success even when the data list was null or empty.
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
				}else{
					try {
						OnFailedResponse(0, readListBean.getMsg(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}	
		} catch (Exception e) {
			try {
				// Any exception, including the NullPointerException raised when Gson returns null
				// for an empty body, is reported as a failure with code 0 and an empty message.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
		
	}

}
