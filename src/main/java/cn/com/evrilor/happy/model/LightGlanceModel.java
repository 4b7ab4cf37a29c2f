/*
 * Loads pages of writings from subscribed authors into the public glanceList, with a per-author
 * unread count on each row. StartRequest sends the op, startID and startTime values and remembers
 * whether the list should be cleared. releaseJson parses the reply, checks it with filterStatus
 * and, on status "1", optionally clears the list, stores nextDataList and appends rows. For each
 * row, setPrompt supplies the unread count through NewMsgUtil. Every outcome is reported under the
 * "LightGlance" tag.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.happy.protocol.LightGlanceBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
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
 * 描述: 一览列表
 */
public class LightGlanceModel extends BaseModel implements DataParseInterface {

	/** 下一数据id */
	public String nextDataList = "";
	/** 上下文 */
	private Context context;
	/** http */
	private XinerHttp xinerHttp;
	/** 列表数据key */
	public String[] glanceKey = { "id", "uid", "title", "name", "time",
			"headUrl", "intro", "subs", "times", "msgPro" };
	/** 列表 */
	public List<Map<String, Object>> glanceList = new ArrayList<Map<String, Object>>();
	/** 新消息通知 */
	private NewMsgUtil newMsgUtil;
	/** 清空列表标识 */
	private String isClear;

	public LightGlanceModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
		this.newMsgUtil = new NewMsgUtil(context);
	}

	@Override
	public void StartRequest(Map<String, Object> requestParams) {
		String op = String.valueOf(requestParams.get("op"));
		String startID = String.valueOf(requestParams.get("startID"));
		String startTime = String.valueOf(requestParams.get("startTime"));
		// Stored for releaseJson, which runs later in the callback. A newer request replaces the
		// flag before an older reply is handled.
		isClear = String.valueOf(requestParams.get("isClear"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ "m=knowledge&a=getSubsWriting" + "&op=" + op + "&startID="
				+ startID + "&startTime=" + startTime;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "LightGlance");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}

		});
	}

	/**
	 * 描述：设置消息通知
	 * 
	 * @param uid
	 * @param mode
	 *            1 获取 ，2 清除
	 */
	public String setPrompt(String uid, int mode) {
		// Mode 1 returns the count from getNewMsg. Mode 2 clears the messages and still returns
		// "0", and any other mode does nothing and returns "0".
		String num = "0";
		switch (mode) {
		case 1:
			num = newMsgUtil.getNewMsg(23, uid, "4");
			break;
		case 2:
			newMsgUtil.ClearMessage(23, uid, "4");
			break;
		default:
			break;
		}
		return num;
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			LightGlanceBean lightGlanceBean = gson.fromJson(json,
					LightGlanceBean.class);
			boolean filterResult = filterStatus(lightGlanceBean.getStatus(),
					lightGlanceBean.getMsg());
			if (!filterResult) {
				if ("1".equals(lightGlanceBean.getStatus())) {
					LightGlanceBean.DataBean lightGlanceDataBean = lightGlanceBean.getData();
					if (lightGlanceDataBean == null) {
						// With no data, nextDataList is set to "0" and success is reported without
						// clearing or adding rows.
						nextDataList = "0";
						try {
							OnSuccessResponse("LightGlance");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// 清空列表
						if (Constant.isClear.equals(isClear)) {
							if (glanceList != null) {
								glanceList.clear();
							}
						}
						List<LightGlanceBean.DataBean.DataListBean> readDataListBeans = lightGlanceBean
								.getData().getDatalist();
						nextDataList = lightGlanceBean.getData()
								.getNextDataList();
						if (readDataListBeans != null
								&& readDataListBeans.size() > 0) {
							for (int i = 0; i < readDataListBeans.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// 获取返回的数据
								String id = readDataListBeans.get(i).getId();
								String uid = readDataListBeans.get(i).getUid();
								String title = readDataListBeans.get(i)
										.getTitle();
								String time = readDataListBeans.get(i)
										.getTime();

								// The row shows a short "MM-dd" date, while the unformatted time
								// is kept under the "times" key.
								String formTime = Utils
										.formatTime(time, "MM-dd");
								String uname = readDataListBeans.get(i)
										.getUname();
								// 获取未读数
								String num = setPrompt(uid, 1);
								// 作者的头像的链接地址
								String headUrl = Utils.getAvatarUrl(context, uid,
										120, 120);
								// 赋值到map中
								map.put(glanceKey[0], id);
								// The intro and subs keys (indexes 6 and 7) are never filled, so
								// they read as null.
								map.put(glanceKey[1], uid);
								map.put(glanceKey[2], title);
								map.put(glanceKey[3], uname);
								map.put(glanceKey[4], formTime);
								map.put(glanceKey[8], time);
								map.put(glanceKey[5], headUrl);
								// 消息通知数
								map.put(glanceKey[9], num);
								// 赋值到list中
								glanceList.add(map);
							}
						}
						try {
							OnSuccessResponse("LightGlance");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						OnFailedResponse(0, lightGlanceBean.getMsg(),
								"LightGlance");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			try {
				// Any exception ends up here, including a null bean or a throw from setPrompt part
				// way through the loop. Rows already appended stay in the list.
				OnFailedResponse(0, "", "LightGlance");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
