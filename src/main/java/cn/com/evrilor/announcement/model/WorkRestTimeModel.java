/*
 * Fetches the daily schedule and turns it into rows for a two-column list. StartRequest posts the
 * token and bid to a fixed endpoint and ignores its param map. The HTTP callback passes the body
 * to releaseJson, which parses it with Gson and rebuilds list. It then signals OnSuccessResponse,
 * or OnFailedResponse when the status is not "1".
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;

import cn.com.evrilor.announcement.protocol.TodayPlanBean;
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

public class WorkRestTimeModel extends BaseModel implements DataParseInterface{
	
	/**
	 * Replaced as a whole, never edited in place, so a reference taken earlier keeps the old rows.
	 * It stays unchanged when a response has no entries.
	 */
	public List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	
	/**
	 * Keys for each row map: index 0 holds the time text and index 1 holds the activity text.
	 */
	private String[] dayLifeItems = { "time", "content" };
	
	private XinerHttp xinerHttp;
	/** 上下文 */
	private Context context;
	
	public WorkRestTimeModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {

		String url = Utils.getActualUrl("mod=daydoing&act=getinfo");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.BID);
		xinerHttp.post(url, params,new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo,strMsg,"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		TodayPlanBean tb = new TodayPlanBean();
		try {
			Gson gson = new Gson();
			tb = gson.fromJson(json, TodayPlanBean.class);
			
			if (tb==null) {
				// An empty body makes Gson return null, and this is still reported as success with
				// list unchanged.
				OnSuccessResponse("");
			} else {
				boolean filterResult = this.filterStatus(tb.getStatus(), tb.getMsg());
				if (!filterResult) {
					final List<TodayPlanBean.TodayPlanDataBean> plandatelist = tb.getData();
					
					if ("1".equals(tb.getStatus())) {
						// Example: two plan entries give three rows. The first is a header row
						// with the column titles, then one row per entry in server order.
						if(plandatelist!=null&&plandatelist.size()>0){

							final List<Map<String, Object>> newListViewGardenItem = new ArrayList<Map<String, Object>>();
							//添加标题
							final HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(dayLifeItems[0], "时间");
							map.put(dayLifeItems[1], "活动内容");
							newListViewGardenItem.add(map);
							for (int i = 0; i < plandatelist.size(); i++) {
								final HashMap<String, Object> map2 = new HashMap<String, Object>();
								map2.put(dayLifeItems[0], plandatelist.get(i).getShowtime());
								map2.put(dayLifeItems[1],plandatelist.get(i).getContent());
								newListViewGardenItem.add(map2);
							}
							list = newListViewGardenItem;
						}
						
						// Reached even when the data list is null or empty, so success does not
						// mean new rows.
						OnSuccessResponse("");
					} else {
						OnFailedResponse(0,tb.getMsg(),"");
					}
				}
			}
		} catch (Exception e) {
			// Parse errors are only printed, and no callback reports that the request ended.
			e.printStackTrace();
		}
	}
}
