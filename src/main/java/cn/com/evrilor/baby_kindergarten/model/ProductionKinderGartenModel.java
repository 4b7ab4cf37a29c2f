/*
 * Loads a paged list of class works for one nursery and turns each item into a map for display.
 * StartRequest builds a query URL from the request map and posts it through XinerHttp. The success
 * callback hands the body to releaseJson, which parses it with Gson, fills workshowList and
 * nextDataList, and then signals the listener through BaseModel's OnSuccessResponse or
 * OnFailedResponse. The isClear value set by StartRequest is read later by releaseJson, so each
 * response is handled with the flag of the most recent request.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksDataListChildBean;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksPersonalBean;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksPersonalDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ProductionKinderGartenModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * Comes from the server's nextDataList value and is forced to "0" on null data or any failure.
	 */
	public String nextDataList;//是否需要分页
	/**
	 * Rows build up across pages and are cleared only when isClear is "1" and the new page has
	 * items.
	 */
	public List<Map<String, Object>> workshowList=new ArrayList<Map<String, Object>>();
	/**
	 * Positions matter: releaseJson fills indices 0 to 7 and 10, and index 10 holds the background
	 * choice.
	 */
	public String[] workshowKey={"id","sid","sname","uname","title","content","time","pic","voice","video","rendomimg"};
	private String isClear;
	public ProductionKinderGartenModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}
	@Override
	public void StartRequest(Map<String, Object> map) {
		if (map==null) {
			failedResponse();
		}else {
			// String.valueOf turns a missing key into the text "null", which is then placed in the
			// URL as it is.
			String op=String.valueOf(map.get("op"));
			String startID=String.valueOf(map.get("startID"));
			String startTime=String.valueOf(map.get("startTime"));
			String nid=String.valueOf(map.get("nid"));
			// Kept in a field because releaseJson runs later in the HTTP callback and needs it to
			// decide whether to replace the list.
			isClear=String.valueOf(map.get("isClear"));
			String url = Utils.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_WORKSHOW)+"&nurseryid="+nid+"&op="+op+"&startID="+startID+"&startTime="+startTime;
			xinerHttp.post(url, new AjaxCallBack<String>(){
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}
				@Override
				public void onSuccess(String json) {
					releaseJson(json);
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

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson=new Gson();
			ClassWorksPersonalBean workspreBean=gson.fromJson(json, ClassWorksPersonalBean.class);
			String status=workspreBean.getStatus();
			// When filterStatus returns true, this method does nothing further, so no success or
			// failure callback is sent from here.
			boolean filterResult = filterStatus(status,workspreBean.getMsg());
			if (!filterResult) {
				if ("1".equals(status)) {//数据加载成功
					ClassWorksPersonalDataBean workspreDataBean = workspreBean.getData();
					if (workspreDataBean == null) {
						nextDataList="0";
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					}else {
						nextDataList = workspreDataBean.getNextDataList();
						List<ClassWorksDataListChildBean> personal_list =workspreDataBean.getDatalist();
						if (personal_list!=null&&personal_list.size()>0) {
							// The old rows are cleared only after a non-empty page arrives, so an
							// empty refresh keeps what was shown before.
							if (isClear.equals("1")) {
								workshowList.clear();
							}
							for (int i = 0; i < personal_list.size(); i++) {
								Map<String, Object> map=new HashMap<String, Object>();
								map.put(workshowKey[0], personal_list.get(i).getId());
								map.put(workshowKey[1], personal_list.get(i).getSid());
								map.put(workshowKey[2], personal_list.get(i).getSname());
								map.put(workshowKey[3], personal_list.get(i).getUname());
								map.put(workshowKey[4], personal_list.get(i).getTitle());
								map.put(workshowKey[5], personal_list.get(i).getContent());
								map.put(workshowKey[6], personal_list.get(i).getTime());
								List<Map<String, Object>> picList=new ArrayList<Map<String,Object>>();
								List<AttachBean> list=personal_list.get(i).getPic();
								// Converts the item's attachments into display maps sized by
								// Constant.WIDTH.
								picList= Utils.getAttachList(context, list, Constant.WIDTH, 0);
								map.put(workshowKey[7], picList);
								//背景图的切换
								if (i%3==0) {
									map.put(workshowKey[10], "0");
								}else {
									map.put(workshowKey[10], "1");
								}
								workshowList.add(map);
								}
							}
						// Success is reported even when the page held no items.
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else {//出现异常时
					try {
						nextDataList="0";
						String msg = workspreBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// A null bean from empty input, a parse error or any other exception ends here as the
			// generic failure.
			failedResponse();
		}
	}
	private void failedResponse() {
		try {
			nextDataList="0";
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
