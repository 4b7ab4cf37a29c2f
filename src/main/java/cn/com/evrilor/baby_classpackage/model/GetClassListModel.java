/*
 * Loads the class list for the global Constant.BID and flattens each entry into a map keyed by the
 * names in classKey. StartRequest ignores its argument and posts a fixed request; the asynchronous
 * success callback passes the body to releaseJson, which parses it with Gson, appends the maps to
 * classList and reports through BaseModel's callbacks with an empty tag. classList is never
 * cleared here, so every successful response adds to whatever earlier responses left.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.baby_classpackage.protocol.ClassListBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassListClassListChildBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassListDataBean;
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
 * @描述：获取班级列表model
 */
public class GetClassListModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	/**
	 * Grows by one map per class on each successful response and is never emptied in this class,
	 * so calling StartRequest twice lists each class twice.
	 */
	public List<Map<String, Object>> classList = new ArrayList<Map<String,Object>>();
	/**
	 * Consumers look up values in each map with these same keys, so renaming a key means changing
	 * every reader.
	 */
	public String[] classKey = new String[]{"classid","classname"};

	public GetClassListModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}
	
	@Override
	public void StartRequest(Map<String, Object> param) {
		// The param map is not read; the request always uses the global token and bid.
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.BID);
		// The classid parameter is sent with no value.
		String url = Utils.getActualUrl(Constant.CLASS_LIST) + "classid=";
		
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
	
	@Override
	public void releaseJson(String json) {
		try {
			ClassListBean classListBean;
			boolean filterResult;
			
			Gson gson;
			gson = new Gson();
			classListBean = gson.fromJson(json, ClassListBean.class);
			//判断status，获取data（班级列表），填充到list里
			filterResult = filterStatus(classListBean.getStatus(), classListBean.getMsg());
			if (!filterResult) {
				if ("1".equals(classListBean.getStatus())) {
					
					ClassListDataBean dataBean = classListBean.getData();
					// A status of "1" with no data still counts as success; classList is left
					// unchanged.
					if (dataBean == null) {
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}else {
						List<ClassListClassListChildBean> classListData = dataBean.getClasslist();
						// A null or empty class list also falls through to the success report
						// below.
						if (classListData != null && classListData.size() > 0) {
							//遍历班级list
							for (int i = 0; i < classListData.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// Example: an entry with classid "5" and classname "Big A" becomes
								// the map {classid=5, classname=Big A}.
								map.put(classKey[0], classListData.get(i).getClassid()); //班级ID
								map.put(classKey[1], classListData.get(i).getClassname()); //班级名称
								classList.add(map);
							}
						}
						
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						String msg;
						msg = classListBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			
			// Parse errors or a null bean from empty input end here with the generic load-failed
			// message and an empty tag.
			failedResponse();
		}
	}

	/**
	 * @Title failedResponse
	 * 数据加载失败，模块未知异常处理
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
