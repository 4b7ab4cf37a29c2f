/*
 * Sends a new baby's name, sex, birth date, province, city and relation to the add-baby endpoint,
 * and when the reply has status "1" it writes a matching row into the local cache. StartRequest
 * copies the inputs into fields before posting. releaseJson runs later from the HTTP callback and
 * reads those same fields to build the cached BabyListDataBaseBean. Results reach the caller
 * through the inherited OnSuccessResponse and OnFailedResponse. The bid from a successful reply is
 * kept for getBid.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.evrilor.baby.protocol.CreatePostOfficeBean;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 功能：提交创建信箱
 */
public class SubmitCreatePostModel extends BaseModel implements DataParseInterface {

	/**
	 * Kept so releaseJson can open the "user_data" preferences after the request has finished.
	 */
	private Context context;
	private XinerHttp xinerHttp;
	private CacheUtil cacheUtil;
	/**
	 * These fields carry request values from StartRequest to releaseJson. A second StartRequest
	 * made before the first reply arrives overwrites them, so the cached row takes the newer
	 * values.
	 */
	private String relationStr = "";
	private String name = "";
	private String outyearStr = "";
	private String outMonthStr = "";
	private String outDayStr = "";
	private String sex = "";
	/**
	 * Set only from a successful reply's data object, so it stays null until then unless setBid is
	 * called.
	 */
	private String bid;

	public SubmitCreatePostModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map reports the fixed failure message and makes no network call.
		if (param == null) {
			failedResponse();
		} else {
			// String.valueOf turns a missing key into the text "null", and that text is posted as
			// it is.
			name = String.valueOf(param.get("name"));
			sex = String.valueOf(param.get("sex"));
			outyearStr = String.valueOf(param.get("outyearStr"));
			outMonthStr = String.valueOf(param.get("outMonthStr"));
			outDayStr = String.valueOf(param.get("outDayStr"));
			String proid = String.valueOf(param.get("proid"));
			String cityid = String.valueOf(param.get("cityid"));
			relationStr = String.valueOf(param.get("relationStr"));

			AjaxParams params = new AjaxParams();
			params.put("babyname", name);
			params.put("sex", sex);
			params.put("year", outyearStr);
			params.put("month", outMonthStr);
			params.put("day", outDayStr);
			params.put("proid", proid);
			params.put("cityid", cityid);
			params.put("relation", relationStr);
			params.put(Constant.ACCESSTOKEN, Constant.KEY);

			String url = Constant.HEADQUARTERS_INTERFACE + Constant.ADD_BABY_DETAILED_DATA;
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
					// Network failures pass the library's error number and message straight to the
					// caller.
					super.onFailure(t, errorNo, strMsg);
					try {
						OnFailedResponse(errorNo, strMsg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void releaseJson(String json) {
		boolean filterResult;
		try {
			Gson gson = new Gson();
			CreatePostOfficeBean resultBean = gson.fromJson(json, CreatePostOfficeBean.class);
			// filterStatus is inherited. When it returns true, the reply is reported as a failure
			// with an empty message and Constant.DNF_CODE, and nothing is cached.
			filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				if ("1".equals(resultBean.getStatus())) {
					SharedPreferences userInfoShare = context.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					// Falls back to an empty string when no uid is stored. The same value fills
					// both cid and uid of the cached row.
					String user_uid = userInfoShare.getString("uid", "");
					bid = resultBean.getData().getBid();
					// Writes the box number into a static field shared across the app, then reuses
					// it for the cached row.
					Constant.BOXNUMBER = resultBean.getData().getBoxnum();
					// The new row starts with status "1" and admin "0", and has no nursery: id
					// "0", status "0", and an empty name and url.
					String status = "1";
					String nurseryid = "0";
					String nurseryurl = "";
					String relation = relationStr;
					String nurserystatus = "0";
					String nurseryname = "";
					String admin = "0";
					String cid = user_uid;
					BabyListDataBaseBean babylistBean = new BabyListDataBaseBean();
					babylistBean.setBid(bid);
					babylistBean.setCid(cid);
					babylistBean.setAdmin(admin);
					babylistBean.setBname(name);
					babylistBean.setBoxnum(Constant.BOXNUMBER);
					babylistBean.setNurseryid(nurseryid);
					babylistBean.setNurseryname(nurseryname);
					babylistBean.setNurserystatus(nurserystatus);
					babylistBean.setNurseryurl(nurseryurl);
					babylistBean.setRelation(relation);
					babylistBean.setStatus(status);
					babylistBean.setSex(sex);
					babylistBean.setUid(user_uid);
					// The date is joined from the raw parts and read with the pattern
					// "yyyy-MM-dd". For example, "2015", "3" and "7" give "2015-3-7".
					babylistBean.setBirthday(Utils.dateToS(outyearStr + "-" + outMonthStr + "-" + outDayStr, "yyyy-MM-dd"));
					// The row is cached before OnSuccessResponse is called, so a listener finds it
					// already stored.
					cacheUtil.saveCache(babylistBean, 0);
					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = resultBean.getMsg();
						// Any status other than "1" passes the server's msg to the caller with
						// error number 0.
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// A malformed body, or a null bean or data object, throws inside the try and ends in
			// the fixed creation-failure message.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "创建邮局失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}
}
