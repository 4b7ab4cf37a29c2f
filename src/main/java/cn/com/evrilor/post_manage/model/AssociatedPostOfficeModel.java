/*
 * Submits a request to bind a child to a mailbox and, once the server accepts it, caches a local
 * child record. StartRequest stores the detection bean and the child fields from param. It then
 * posts boxnum, id, relation, explain and the access token to the bind-apply endpoint. On status
 * "1", releaseJson deletes cached BabyListDataBaseBean rows with the same bid, builds a new record
 * from the stored fields and the detection bean's nursery and birth-date data, saves it, and
 * reports success. releaseJson reads these stored fields, so StartRequest must run first on the
 * same instance.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_classpackage.protocol.DetectionPostOfficeBean;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.post_manage.protocol.RelatePostOfficeBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class AssociatedPostOfficeModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;
	private String bid = "";
	private CacheUtil cacheUtil;
	private String relationStr = "";
	private String OfficeNum = "";
	/**
	 * Read in releaseJson; if it or its getData() is null there, the NullPointerException is
	 * caught by the outer catch and the generic failure is reported.
	 */
	public DetectionPostOfficeBean detectionPostOfficeBean;
	private String realbname = "";
	private String cid = "",sex="";

	public AssociatedPostOfficeModel(Context context) {
		super(context);
		cacheUtil = new CacheUtil(0, 0, context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (null == param) {
			failedResponse();
			return;
		} else {
			// This cast throws before any request is sent if the value under
			// "detectionPostOfficeBean" is not a DetectionPostOfficeBean.
			detectionPostOfficeBean = (DetectionPostOfficeBean) param
					.get("detectionPostOfficeBean");
			String additionMsg = String.valueOf(param.get("additionMsg"));
			relationStr = String.valueOf(param.get("relationStr"));
			OfficeNum = String.valueOf(param.get("OfficeNum"));
			realbname = String.valueOf(param.get("realbname"));
			sex = String.valueOf(param.get("sex"));
			bid = String.valueOf(param.get("bid"));
			cid = String.valueOf(param.get("cid"));
			AjaxParams params = new AjaxParams();
			params.put("boxnum", OfficeNum);
			params.put("id", bid);
			params.put("relation", relationStr);
			params.put("explain", additionMsg);
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ "m=mailbox&a=mbBindApply";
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
					// 网络连接错误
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
		try {
			Gson gson = new Gson();
			RelatePostOfficeBean resultBean = gson.fromJson(json,
					RelatePostOfficeBean.class);
			boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
			// A filtered status still reports failure here, with an empty message and
			// Constant.DNF_CODE as the third argument.
			if (filterResult){
				OnFailedResponse(0, "",Constant.DNF_CODE);
			}else if ("1".equals(resultBean.getStatus())) {
				// Every new cached record gets status "-1" and admin "0".
				String status = "-1";
				try {
					
					// Clears cached rows matching this bid before the new one is saved; any
					// failure here is swallowed and the save still runs.
					String where = "bid=" + Utils.quote(bid);
					cacheUtil.dalateCacheForWhere(BabyListDataBaseBean.class, where);
				} catch (Exception e1) {	}
				
				String nurseryid = detectionPostOfficeBean.getData().getNurseryid();
				String nurseryname = detectionPostOfficeBean.getData().getNurseryname();
				String nurserystatus = detectionPostOfficeBean.getData().getNurserystatus();
				String nurseryurl = detectionPostOfficeBean.getData().getNurseryurl();
				String year = detectionPostOfficeBean.getData().getYear();
				String month = detectionPostOfficeBean.getData().getMonth();
				String day = detectionPostOfficeBean.getData().getDay();
				String birthday = "";
				try {
					// Year, month and day are joined with hyphens and parsed with the pattern
					// yyyy-MM-dd; if the conversion throws, birthday stays empty.
					birthday = Utils.dateToS(year+"-"+month+"-"+day, "yyyy-MM-dd");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The status is stored as "0" only when both the nursery id and the nursery status
				// are empty; a status without an id is kept as given.
				if(TextUtils.isEmpty(nurseryid)&&TextUtils.isEmpty(nurserystatus)){
					nurserystatus = "0";
				}
				BabyListDataBaseBean babyListBran = new BabyListDataBaseBean();
				babyListBran.setBid(bid);
				babyListBran.setAdmin("0");
				babyListBran.setBname(realbname);
				babyListBran.setCid(cid);
				babyListBran.setBoxnum(OfficeNum);
				babyListBran.setNurseryid(nurseryid);
				babyListBran.setNurseryname(nurseryname);
				babyListBran.setNurserystatus(nurserystatus);
				babyListBran.setNurseryurl(nurseryurl);
				babyListBran.setRelation(relationStr);
				babyListBran.setStatus(status);
				babyListBran.setUid(Constant.UID);
				babyListBran.setSex(sex);
				babyListBran.setBirthday(birthday);
				cacheUtil.saveCache(babyListBran, 0);
				try {
					OnSuccessResponse("1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String msg = resultBean.getMsg();
					OnFailedResponse(0, msg, "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Exceptions anywhere above, including a null bean or missing detection data, end in
			// the fixed failure message with "1".
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
