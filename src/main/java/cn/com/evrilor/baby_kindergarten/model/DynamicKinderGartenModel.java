/*
 * Loads one page of kindergarten news items for a nursery and turns each item into a map kept in
 * the public dynamicList for display. StartRequest puts the nursery, op, start ID and start time
 * into the query string of the base URL and posts it. The HTTP callback passes the response body
 * to releaseJson, which updates nextDataList and dynamicList and then calls OnSuccessResponse, or
 * reports a failure through OnFailedResponse. nextDataList is reset to "0" when the data block is
 * missing, when the status is not "1", or when parsing throws. StartRequest sets isClear, and
 * releaseJson reads it to choose between replacing and appending.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.DynamicKinderGartenBean;
import cn.com.evrilor.baby_kindergarten.protocol.DynamicKinderGartenBean.DynamicKinderGartenDataBean;
import cn.com.evrilor.baby_kindergarten.protocol.DynamicKinderGartenBean.DynamicKinderGartenDataBean.DynamicKinderGartenDataListBean;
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

/**
 * 家园互动:幼儿园动态解析
 *
 */
public class DynamicKinderGartenModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;
	private Context context;
	public DynamicKinderGartenModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	// 跟新数据所需参数
	public List<Map<String, Object>> dynamicList = new ArrayList<Map<String, Object>>();
	/**
	 * releaseJson reads these keys by index, so their order matters: index 5 holds picture maps, 6
	 * holds voice maps, and 7 holds an alternating "0"/"1" marker.
	 */
	public String[] dynamicKey = { "id", "content", "uname", "time",
			"readstatus", "pic", "voice","randomimg" };
	// 获取下一页标识
	public String nextDataList = "0";
	// 是否清除已有数据("1"清除)
	private String isClear = "0";

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map reports failure at once, and no request is sent.
		if (param == null) {
			failedResponse();
			return;
		}
		// String.valueOf turns a missing key into the text "null", and that text goes into the URL
		// as it is.
		String nid = String.valueOf(param.get("nid"));
		String op = String.valueOf(param.get("op"));
		String startID = String.valueOf(param.get("startID"));
		String startTime = String.valueOf(param.get("startTime"));
		isClear = String.valueOf(param.get("isClear"));
		// The values are appended as raw text, e.g. nid 12, op 1, startID 0, startTime 0 give
		// "...&nurseryid=12&op=1&startID=0&startTime=0".
		String url = Utils.YellowPagesgetActualUrl(Constant.YELLOW_PAGES_DYNAMIC)
				+ "&nurseryid="
				+ nid
				+ "&op="
				+ op
				+ "&startID="
				+ startID
				+ "&startTime="
				+ startTime;
		// All request data travels in the URL, and this post carries no form parameters.
		xinerHttp.post(url, new AjaxCallBack<String>() {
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
					// Transport failures pass the library's error code and message straight to the
					// listener.
					OnFailedResponse(errorNo, strMsg, "");// 请求失败
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 解析Json
	 */
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			DynamicKinderGartenBean dynamicKinderGartenBean = gson.fromJson(
					json, DynamicKinderGartenBean.class);
			// filterStatus from BaseModel may handle the status itself; when it returns true,
			// parsing stops here and no success or failure is reported from this method.
			boolean filterResult = filterStatus(
					dynamicKinderGartenBean.getStatus(),
					dynamicKinderGartenBean.getMsg());
			if (filterResult) {
				return;
			}
			if ("1".equals(dynamicKinderGartenBean.getStatus())) {// 成功
				DynamicKinderGartenDataBean dataBean = dynamicKinderGartenBean
						.getData();
				// A missing data block is treated as the end of paging and reported as success,
				// and the list is left unchanged.
				if (dataBean == null) {
					nextDataList = "0";
					try {
						OnSuccessResponse("");// 成功
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					return;
				}
				// The next-page marker is stored before the list is checked, so an empty page
				// still updates it.
				nextDataList = dataBean.getNextDataList();
				List<DynamicKinderGartenDataListBean> dynamicKinderGartenDataListBeans = dataBean
						.getDatalist();
				// An empty page reports success without touching dynamicList, even when isClear is
				// "1", so the old items stay.
				if (dynamicKinderGartenDataListBeans == null
						|| dynamicKinderGartenDataListBeans.size() <= 0) {
					try {
						OnSuccessResponse("");// 成功
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					return;
				}
				// 下拉刷新清除集合
				if (isClear.equals("1")) {
					dynamicList.clear();
				}
				for (int i = 0; i < dynamicKinderGartenDataListBeans.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					
					map.put(dynamicKey[0],
							dynamicKinderGartenDataListBeans.get(i).getId());
					
					map.put(dynamicKey[1],
							dynamicKinderGartenDataListBeans.get(i)
									.getContent());
					map.put(dynamicKey[2],
							dynamicKinderGartenDataListBeans.get(i).getUname());
					map.put(dynamicKey[3],
							dynamicKinderGartenDataListBeans.get(i).getTime());
					map.put(dynamicKey[4],
							dynamicKinderGartenDataListBeans.get(i)
									.getReadstatus());
					List<AttachBean> pic = dynamicKinderGartenDataListBeans.get(i).getPic();
					List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
					// Picture attachments are converted with Constant.WIDTH, while voice
					// attachments below pass 0.
					picList = Utils.getAttachList(context, pic, Constant.WIDTH,0);
					map.put(dynamicKey[5], picList);
					List<AttachBean> voice = dynamicKinderGartenDataListBeans.get(i).getVoice();
					List<Map<String, Object>> voiceList = new ArrayList<Map<String, Object>>();
					voiceList = Utils.getAttachList(context, voice, 0,0);
					map.put(dynamicKey[6], voiceList);
					
					// 判断显示对象颜色
				    if (i % 2 == 0) {
				    	map.put(dynamicKey[7], "0");
					}else{
						map.put(dynamicKey[7], "1");
					}
					
					dynamicList.add(map);
				}
				// Listeners are notified once, after the whole page has been added.
				try {
					OnSuccessResponse("");// 成功
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {// 失败
				try {
					nextDataList = "0";
					String msg = dynamicKinderGartenBean.getMsg();
					OnFailedResponse(0, msg, "");// 请求失败
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any exception ends here, including a null bean that Gson returns for an empty body,
			// which fails at getStatus.
			failedResponse();
		}
	}

	/**
	 * 请求数据失败
	 * 
	 */
	private void failedResponse() {
		try {
			nextDataList = "0";
			// Shared fallback for a null parameter map and for parsing errors; it also ends paging
			// by resetting the marker.
			OnFailedResponse(0, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25", "");// 失败
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
