/*
 * Loads pages of one of two kindergarten comment lists and flattens each entry into a map kept in
 * evaluateList; the list is chosen by cate (per the field comment, 0 is parent wishes and 1 is
 * social evaluations). StartRequest stores cate, builds a query URL for the matching endpoint with
 * 15 items per page, and posts it. releaseJson reads cate again to choose which fields to copy, so
 * it uses whatever value the latest StartRequest stored. nextDataList and isClear work as paging
 * state across calls: the marker is reset to "0" on parse failure, on a non-success status or when
 * data is missing, and isClear chooses between replacing and appending.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.announcement.protocol.ClassLeaveWordsBean;
import cn.com.evrilor.announcement.protocol.ClassLeaveWordsBean.ClassLeaveWordsDataBean;
import cn.com.evrilor.announcement.protocol.ClassLeaveWordsBean.ClassLeaveWordsDataListChildBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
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
 * 家园互动:家长心愿/社会评价解析
 *
 */
public class EvaluateKinderGartenModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;

	public EvaluateKinderGartenModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	public List<Map<String, Object>> evaluateList = new ArrayList<Map<String, Object>>();
	/**
	 * Index 3, "sname", is filled only when cate is 0.
	 */
	public String[] evaluateKey = { "id", "uid", "uname",
			"sname", "content", "contenttype", "time", "color_nail","color_wall" };

	// 获取下一页标识
	public String nextDataList;
	// 是否清除已有数据("1"清除)
	private String isClear;
	// 0家长心愿, 1社会评价
	public int cate = 0;

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();
			return;
		}
		String nid = String.valueOf(param.get("nid"));
		String op = String.valueOf(param.get("op"));
		String startID = String.valueOf(param.get("startID"));
		String startTime = String.valueOf(param.get("startTime"));
		// The map must hold cate as numeric text; parseInt throws on "null" or any other text
		// before a request is made.
		cate = Integer.parseInt(String.valueOf(
				param.get("cate")));
		isClear = String.valueOf(param.get("isClear"));
		String url = "";
		// The two URLs differ only in their base endpoint, and both ask for 15 items per page.
		switch (cate) {
		case 0:
			url = Utils.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_PARENTS_WISHES)
					+ "&nurseryid="
					+ nid
					+ "&op="
					+ op
					+ "&startID="
					+ startID
					+ "&startTime="
					+ startTime
					+ "&perpage=15";
			break;
		case 1:
			url = Utils
					.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_SOCIAL_EVALUATION)
					+ "&nurseryid="
					+ nid
					+ "&op="
					+ op
					+ "&startID="
					+ startID
					+ "&startTime="
					+ startTime
					+ "&perpage=15";
			break;
		default:
			break;
		}

		// All request data travels in the URL, and this post sends no form parameters.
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
			ClassLeaveWordsBean leaveWordsBean = gson.fromJson(json,
					ClassLeaveWordsBean.class);
			// When filterStatus returns true, it has taken over handling of the status and nothing
			// more is reported here.
			boolean filterResult = filterStatus(leaveWordsBean.getStatus(),
					leaveWordsBean.getMsg());
			if (filterResult) {
				return;
			}
			if ("1".equals(leaveWordsBean.getStatus())) {// 成功
				ClassLeaveWordsDataBean data = leaveWordsBean.getData();
				// A missing data block means there are no more pages; success is reported and the
				// list is left as it is.
				if (data == null) {
					nextDataList = "0";
					try {
						OnSuccessResponse("");// 成功
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					return;
				}
				nextDataList = data.getNextDataList();
				List<ClassLeaveWordsDataListChildBean> listBean = data
						.getDatalist();
				// An empty page reports success and keeps the existing items, even on a refresh
				// with isClear "1".
				if (listBean == null || listBean.size() <= 0) {
					try {
						OnSuccessResponse("");// 成功
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					return;
				}
				// 下拉刷新清除集合
				if (isClear.equals("1")) {
					evaluateList.clear();
				}
				for (int i = 0; i < listBean.size(); i++) {

					Map<String, Object> map = new HashMap<String, Object>();
					switch (cate) {
					// 家长心愿
					case 0:

						map.put(evaluateKey[0], listBean.get(i).getId());
						map.put(evaluateKey[1], listBean.get(i).getUid());
						// Parent wishes show sname joined to uname with no separator, e.g. sname
						// "A" and uname "B" give "AB", and sname is also stored alone under key 3.
						map.put(evaluateKey[2], listBean.get(i).getSname()
								+ listBean.get(i).getUname());
						map.put(evaluateKey[3], listBean.get(i).getSname());
						map.put(evaluateKey[4], listBean.get(i).getContent());
						map.put(evaluateKey[5],
								listBean.get(i).getContenttype());
						map.put(evaluateKey[6], listBean.get(i).getTime());
						map.put(evaluateKey[7],
								listBean.get(i).getColor_nail());
						map.put(evaluateKey[8],
								listBean.get(i).getColor_wall());
						evaluateList.add(map);
						break;
					// 社会评价
					case 1:

						map.put(evaluateKey[0], listBean.get(i).getId());
						map.put(evaluateKey[1], listBean.get(i).getUid());
						// Social evaluations store only uname under key 2 and never set the sname
						// key.
						map.put(evaluateKey[2], listBean.get(i).getUname());
						map.put(evaluateKey[4], listBean.get(i).getContent());
						map.put(evaluateKey[5],
								listBean.get(i).getContenttype());
						map.put(evaluateKey[6], listBean.get(i).getTime());
						map.put(evaluateKey[7],
								listBean.get(i).getColor_nail());
						map.put(evaluateKey[8],
								listBean.get(i).getColor_wall());
						evaluateList.add(map);
						break;

					// For any other cate, each map is built but not added, and success is still
					// reported after the loop.
					default:
						break;
					}

				}
				try {
					OnSuccessResponse("");// 成功
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {// 失败
				try {
					nextDataList = "0";
					String msg = leaveWordsBean.getMsg();
					OnFailedResponse(0, msg, "");// 请求失败
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// A parse failure or null bean lands here, which reports a generic failure and ends
			// paging.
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
			OnFailedResponse(0, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25", "");// 失败
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
