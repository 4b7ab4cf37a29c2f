/*
 * Fetches the family members that have birthday data from the server and turns them into display
 * rows for a member picker. StartRequest stores the list of already selected uids from the param
 * and posts the request, and releaseJson parses the body with Gson. Each member whose uid resolves
 * to a local contact name becomes a map keyed by commItem, holding uid, avatar URL and name plus a
 * selection mark. The maps collect in the public commList, which callers read after
 * OnSuccessResponse; failures report with an empty code.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.family.protocol.BirthDayBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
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
 * 功能：处理网络请求
 */
public class AddNewFamilyMemberModel extends BaseModel implements
		DataParseInterface {
	// 获取数据
	public List<Map<String, Object>> commList = new ArrayList<Map<String, Object>>();
	// 要显示的key
	public String[] commItem = new String[] { "uid", "headUrl", "username" };

	private ContastUtil contastUtil;

	private Context context;
	private XinerHttp xinerHttp;
	private List<String> uidList = new ArrayList<String>();

	public AddNewFamilyMemberModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
		this.contastUtil = new ContastUtil(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// May be null, in which case every row is marked unselected.
		uidList = (List<String>) param.get("uidList");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ "m=family&a=getMemberBirth";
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
		BirthDayBean communBean;
		try {
			Gson gson = new Gson();
			communBean = gson.fromJson(json, BirthDayBean.class);
			boolean filterResult = filterStatus(communBean.getStatus(),
					communBean.getMsg());
			// When filterStatus returns true nothing is reported from this method.
			if (!filterResult) {

				if ("1".equals(communBean.getStatus())) {
					BirthDayBean.DataBean data = communBean.getData();

					if (data != null) {
						List<BirthDayBean.DataBean.BirthDayDataBean> birthListBeans = communBean
								.getData().getData();

						// commList is not cleared here, so a second response appends its rows
						// after the first.
						for (int i = 0; i < birthListBeans.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String uid = birthListBeans.get(i).getUid();

							String name = contastUtil.getContastInfo(uid, 1);
							// Members without a local contact name are left out of the list
							// entirely.
							if (!TextUtils.isEmpty(name)) {
								map.put(commItem[0], uid);

								String headUrl = Utils.getAvatarUrl(context,
										uid, 120, 120);
								map.put(commItem[1], headUrl);
								map.put(commItem[2], name);

								// With a uid list, isSelect is set to "1" only on a match; rows
								// with no match get no isSelect key at all.
								if (uidList == null) {
									map.put("isSelect", "0");
								} else {
									for (int j = 0; j < uidList.size(); j++) {
										String uidStr = uidList.get(j);
										if (uid.equals(uidStr)) {
											map.put("isSelect", "1");
										}
									}
								}

								commList.add(map);
							}
						}
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					try {
						String msg = communBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors, including a null inner list, report a generic load-failure message.
			try {
				OnFailedResponse(0, "数据加载失败", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

	}

}
