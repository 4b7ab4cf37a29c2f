/*
 * Fetches pages of bedtime-reading items from the knowledge list endpoint with catid 4 and appends
 * each item to readList as a string-keyed map. StartRequest takes op, startID, startTime and
 * isClear and posts the built URL. releaseJson parses the reply with Gson, updates nextDataList,
 * maps the items, and reports the result through OnSuccessResponse or OnFailedResponse with an
 * empty tag.
 */
package cn.com.evrilor.happy.model;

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
* @Title: ReadBeforeBedModel
* @Description: 睡前故事Model
*/

public class ReadBeforeBedModel extends BaseModel implements DataParseInterface {
	private Context context;
	private XinerHttp xinerHttp;
	
	/**
	 * Saved by StartRequest and checked in releaseJson to decide whether readList is emptied
	 * before the new page is added.
	 */
	private String isClear;
	
	public String nextDataList = "";// 是否还有更多数据
	public List<Map<String, Object>> readList = new ArrayList<Map<String, Object>>();
	/**
	 * "time" holds the server's time string unformatted.
	 */
	public String[] readKey = {"id", "title", "time", "attachment", "comments"};

	
	public ReadBeforeBedModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameterMap) {
		// A missing key becomes the text "null" through String.valueOf and is sent in the URL.
		String op = String.valueOf(parameterMap.get("op"));
		String startID = String.valueOf(parameterMap.get("startID"));
		String startTime = String.valueOf(parameterMap.get("startTime"));
		isClear = String.valueOf(parameterMap.get("isClear"));
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		
		// Example: op "1", startID "10", startTime "0" gives
		// ...&catid=4&op=1&startID=10&startTime=0. There is no type or age filter on this screen.
		String urlStr = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=showList" + "&catid=" + "4" + "&op=" + op + "&startID="
				+ startID + "&startTime=" + startTime;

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
			
			// When filterStatus returns true, no success or failure callback follows.
			boolean isReNewTokenSuccess=filterStatus(readListBean.getStatus(),readListBean.getMsg());
			if(!isReNewTokenSuccess){
				
				if("1".equals(readListBean.getStatus())){
					if(readListBean.getData()==null){
						// No data block means an empty last page: nextDataList is set to "0" and
						// readList is not touched.
						nextDataList = "0";
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						if (Constant.isClear.equals(isClear)) {
							// The list is reset only once a data block has arrived, so a failed
							// refresh leaves the previous rows in place.
							readList.clear();
						}
						
						nextDataList = readListBean.getData().getNextDataList();
						List<ReadListBean.ReadDataBean.ReadDataListBean> readDataListBeans=readListBean.getData().getDatalist();
						if(readDataListBeans!=null&&readDataListBeans.size()>0){
							
							for(int i=0;i<readDataListBeans.size();i++){
								Map<String, Object> tempHashMap = new HashMap<String, Object>();
								String id = readDataListBeans.get(i).getId();
								String title = readDataListBeans.get(i).getTitle();
								// Unlike the story and music lists, the time is stored exactly as
								// received, with no separate raw copy.
								String time = readDataListBeans.get(i).getTime();
								
								String attachment = readDataListBeans.get(i).getAttachment();
								String comments = readDataListBeans.get(i).getComments();
								
								// An item without an attachment gets an empty string, so every row
								// has all five keys.
								String atachWholeUrl = "";
								if (!TextUtils.isEmpty(attachment)) {
									atachWholeUrl = Utils.getWholeResourcePath(context, attachment, 80, 80);
								}
								
								tempHashMap.put(readKey[0], id);
								tempHashMap.put(readKey[1], title);
								tempHashMap.put(readKey[2], time);
								tempHashMap.put(readKey[3], atachWholeUrl);
								tempHashMap.put(readKey[4], comments);
								
								readList.add(tempHashMap);
							}							
							
						}
						try {
							// Success is signalled even for a page with no items, so listeners
							// should rely on nextDataList to stop paging.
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
				// Exceptions, including the one raised when Gson returns null for an empty body,
				// become a failure with code 0 and an empty message.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}

}
