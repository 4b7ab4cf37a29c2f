/*
 * Loads pages of topic entries for one category and accumulates them in programList. StartRequest
 * builds the URL from categoryId, op and startID. On success it first clears the list when isClean
 * is true. releaseJson then appends each entry as a map keyed by programKey and records the last
 * entry's id and the next-page flag for the following request. Network, status and parse failures
 * all end in OnFailedResponse.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.ProgramBean;
import cn.com.evrilor.loveplay.protocol.SuperiorProductTopicsBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SessionCategoryModel extends BaseModel implements
		DataParseInterface {

	public SessionCategoryModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	public List<Map<String, Object>> getProgramList() {
		return programList;
	}

	public void setProgramList(List<Map<String, Object>> programList) {
		this.programList = programList;
	}

	private XinerHttp xinerHttp;
	// 专题品牌活动
	private List<Map<String, Object>> programList = new ArrayList<Map<String, Object>>();
	public String[] programKey = { "id", "title", "titlePicture", "discounts",
			"topicPicture" };
	/**
	 * Id of the last entry in programList, for use as startID of the next page; reset to "" and
	 * the next-page flag to "0" when a page comes back empty.
	 */
	private String programCacheIdLast = "";
	private String programNextDataList; // 是否还有下一页 1为有 0为无

	public String getProgramCacheIdLast() {
		return programCacheIdLast;
	}

	public void setProgramCacheIdLast(String programCacheIdLast) {
		this.programCacheIdLast = programCacheIdLast;
	}

	public String getProgramNextDataList() {
		return programNextDataList;
	}

	public void setProgramNextDataList(String programNextDataList) {
		this.programNextDataList = programNextDataList;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		final String categoryId = (String) param.get("categoryId"); // 主题ID
		final String op = (String) param.get("op"); // 主题环节排序入口
		final String startID = (String) param.get("startID"); // 分页参数，上一页最后一条的ID
		// A missing isClean key unboxes null and throws NullPointerException before the request is
		// sent.
		final boolean isClean = (Boolean) param.get("isClean");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// Parameters go into the URL unencoded; a null value becomes the text "null".
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=topic&act=showlist" + "&topic_id=" + categoryId + "&op="
				+ op + "&startID=" + startID;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				// 不显示加载进度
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

			@Override
			public void onSuccess(String json) {
				// The list is cleared only once a reply arrives, so a failed refresh keeps the
				// entries already shown.
				if (isClean) {
					if (programList != null) {
						programList.clear();
					}
				}
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type typeOfT = new TypeToken<ProgramBean>() {
			}.getType();
			ProgramBean programBean = gSon.fromJson(json, typeOfT);
			boolean filterResult = filterStatus(programBean.getStatus(),
					programBean.getMsg());
			if (filterResult) {
				return;
			}
			if ("1".equals(programBean.getStatus())) {
				ProgramBean.ProgramDataBean dataBean = programBean.getData();
				if (dataBean != null) {
					List<SuperiorProductTopicsBean> listBean = dataBean
							.getDatalist();
					if (listBean != null && listBean.size() != 0) {
						for (int i = 0; i < listBean.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(programKey[0], listBean.get(i)
									.getTopic_id());
							map.put(programKey[1], listBean.get(i).getTitle());
							map.put(programKey[2], listBean.get(i)
									.getTitle_pic());
							map.put(programKey[3], listBean.get(i)
									.getKeywords()); // Key words
							map.put(programKey[4], listBean.get(i)
									.getTopic_img());
							programList.add(map);
						}
						// Read from the list itself after appending, so it is the newest page's
						// last id: with ids 7, 8, 9 appended to earlier entries it becomes "9".
						programCacheIdLast = (String) programList.get(
								programList.size() - 1).get(programKey[0]);
						programNextDataList = dataBean.getNextDataList();
					} else {
						programCacheIdLast = "";
						programNextDataList = "0";
					}

					// Success is reported for empty pages too, with the list unchanged apart from
					// any isClean clearing.
					OnSuccessResponse("sessionCategory");
				} else {
					OnFailedResponse(0, "", "");
				}
			} else {
				OnFailedResponse(0, "", "");
			}
		} catch (Exception e) {
			try {
				// Also reached when the id at the end of the list is not a String and the cast
				// above throws.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}
}
