package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_kindergarten.activity.ExpressMailActivity;
import cn.com.evrilor.baby_kindergarten.protocol.ExpressMailBean;
import cn.com.evrilor.data_base.ExpressMailListTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *宝宝园、网上园、特快专递
 */
public class ExpressMailModel extends BaseModel implements DataParseInterface{
	/**
	 * All requests and the success callback for this model run through this one client instance.
	 */
	private XinerHttp xinerHttp;

	private ExpressMailBean mailBean;
	private CacheUtil cacheUtil;
	private boolean isHaveCache = false;
	/**
	 * Overwritten from the request param in StartRequest and sent as-is in the list URL's query
	 * string.
	 */
	public String startID = "";
	public String startTime = "";
	private String op = "";
	/**
	 * Stays "1" until a non-empty page sets it from the server, or a status "0" reply sets it to
	 * "0".
	 */
	public String nextDataList = "1";
	public List<ExpressMailListTable> expressMailList = new ArrayList<>();
	private Context context;
	private String isClear;

	public ExpressMailModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}

	/**
	 * The cached list is loaded first. With no new-message count (empty or "0"), an existing cache
	 * is shown without any network call, and an empty cache triggers a request with load view "0".
	 * With a count, a request always goes out.
	 */
	public void loadDatea(Map<String, Object> param) {
		getCache();
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		String express = newMsgUtil.getNewMsg(1, Constant.BID, "1");
		if (TextUtils.isEmpty(express) || "0".equals(express)) {
			if (isHaveCache) {
				if (expressMailList != null && expressMailList.size() > 0) {
					ExpressMailActivity.showLoadView("1");
					try {
                        // This reuses the success path to deliver the cached expressMailList.
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			} else {
				ExpressMailActivity.showLoadView("0");
				StartRequest(param);
			}
		} else {
			ExpressMailActivity.showLoadView("1");
			StartRequest(param);
			// The count is cleared right after the request is issued, so it is gone whether or not
			// that request later succeeds.
			newMsgUtil.ClearMessage(1, Constant.BID, "1");
		}

	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// With a null param, op, startID, startTime and isClear keep the values of the previous
		// call.
		if (param != null) {
			op = (String) param.get("op");
			startID = (String) param.get("startID");
			startTime = (String) param.get("startTime");
			isClear = (String) param.get("isClear");
		}
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.MID);
		String url = Utils.getActualUrl(Constant.EXPRESS_MAIL_LIST)
				+ "toshowindextype=6" + "&op=" + op
				+ "&startID=" + startID + "&startTime=" + startTime;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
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
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			mailBean = gson.fromJson(json, ExpressMailBean.class);
			if (mailBean == null) {
				OnFailedResponse(0, "", "");
			} else {
				boolean filter = filterStatus(mailBean.getStatus(),
						mailBean.getMsg());
				// When filterStatus returns true, neither response callback is called from here.
				if (filter) {
					return;
				}
				if ("1".equals(mailBean.getStatus())) {
					List<ExpressMailBean.ExpressMailDataListBean> list = mailBean.getData()
							.getDatalist();
					if (list != null && list.size() > 0) {
						// Only a non-empty page with the clear flag wipes this user's cached rows
						// and the in-memory list. An empty page leaves both untouched.
						if (Constant.isClear.equals(isClear) && cacheUtil != null) {
                            try {
                                // The key is BID followed by UID. It must match setCode below and
                                // the query in getCache.
                                String where = " code = " + Utils.quote(Constant.BID + Constant.UID);
                                cacheUtil.dalateCacheForWhere(ExpressMailListTable.class, where);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
							if (expressMailList != null) {
								expressMailList.clear();
							}
						}
						for (int i = 0; i < list.size(); i++) {
							String id = list.get(i).getId();
							String type = list.get(i).getModule();
							String pid = list.get(i).getPid();
							String uname = list.get(i).getUname();
							String time = list.get(i).getTime();
							String uid = list.get(i).getCuid();
							String content = list.get(i).getContent();
							String sname = list.get(i).getSname();
							ExpressMailListTable exListTable = new ExpressMailListTable();
							exListTable.setLid(id);
							exListTable.setTime(time);
							exListTable.setUname(uname);
							exListTable.setPid(pid);
							exListTable.setContent(content);
							exListTable.setSname(sname);
							exListTable.setModule(type);
							exListTable.setUid(uid);
							exListTable.setCode(Constant.BID + Constant.UID);
							exListTable.setFormattime(
									Utils.formatTime(time, "yyyy-MM-dd"));
							expressMailList.add(exListTable);
							// Each row is saved on its own. A failed save is only logged, and the
							// row stays in the in-memory list.
							try {
								cacheUtil.saveCache(exListTable,
										Constant.EXPIRATION_TIME);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Cached rows and new pages are mixed together here, so the whole list is
						// re-sorted newest first.
						expressMailList = listSort(expressMailList);
						// An empty success page leaves nextDataList unchanged.
						nextDataList = mailBean.getData().getNextDataList();
					}
					OnSuccessResponse("");
				} else if ("0".equals(mailBean.getStatus())) {
					try {
						nextDataList="0";
                        String msg = mailBean.getMsg();
						OnFailedResponse(0, msg, "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}else{
					OnFailedResponse(0, mailBean.getMsg(), "");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, mailBean == null ? "" : mailBean.getMsg(),
						"");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
		}
	}

	/**
	 * Reads this user's cached rows newest first. isHaveCache is true only if at least one row
	 * came back, and a null or empty result becomes a fresh empty list. On exception the list
	 * keeps its previous contents.
	 */
	private void getCache() {
		try {
			String where = " code = " + Utils.quote(Constant.BID + Constant.UID);
			ExpressMailListTable exList = new ExpressMailListTable();
			expressMailList = (List<ExpressMailListTable>) cacheUtil.getForWhereOrder(
					ExpressMailListTable.class, exList,where," time desc");
			
			if (expressMailList != null && expressMailList.size() > 0) {
				isHaveCache = true;
			}else {
				isHaveCache = false;
				expressMailList = new ArrayList<>();
			}
		} catch (Exception e) {
			isHaveCache = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts in place by time parsed as int, descending, and returns the same list. An empty time
	 * counts as 0 and sorts last; an unparsable pair compares equal. Example: "1600", "", "1500"
	 * becomes "1600", "1500", "".
	 */
	private List<ExpressMailListTable> listSort(List<ExpressMailListTable> list) {
		Collections.sort(list, new Comparator<ExpressMailListTable>() {
			public int compare(ExpressMailListTable lhs,
					ExpressMailListTable rhs) {
				try {
					String listTime1 = lhs.getTime();
					String listTime2 = rhs.getTime();
					if (TextUtils.isEmpty(listTime1)) {
						listTime1 = "0";
					}
					if (TextUtils.isEmpty(listTime2)) {
						listTime2 = "0";
					}
					int topTime1 = Integer.parseInt(listTime1);
					int topTime2 = Integer.parseInt(listTime2);
					// Positive when lhs is older, which places lhs after rhs.
					if (topTime1 < topTime2) {
						return 1;
					} else if (topTime1 != topTime2) {
						return -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}
		});

		return list;
	}

}
