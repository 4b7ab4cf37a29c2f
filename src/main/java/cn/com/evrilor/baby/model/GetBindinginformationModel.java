/*
 * Fetches binding information for a given bid and stores it as one BindinginformationDataTable
 * row, keyed by BID+UID, in the cache and in the public list. StartRequest takes bid from the
 * param map and posts the request; on success the body goes to releaseJson, which builds the row
 * and reports success. A null param, a network error, a non-1 status or any parse exception
 * reports failure instead. Every callback from this model passes "1" as its last argument.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;

import cn.com.evrilor.baby.protocol.BindinginformationBean;
import cn.com.evrilor.data_base.BindinginformationDataTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 获取宝宝绑定信息接口
 */
public class GetBindinginformationModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;
	// 绑定宝宝信息数据缓存类
	public CacheUtil dataCacheUtil;
	/**
	 * Receives one row per successful response that carries data; nothing here clears it, so
	 * repeated calls accumulate rows.
	 */
	public List<BindinginformationDataTable> list = new ArrayList<BindinginformationDataTable>();

	public GetBindinginformationModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		dataCacheUtil = new CacheUtil(0, 1, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			// Without a param map no request is sent and the fixed load-failure message is
			// reported.
			failedResponse();
		} else {
			// String.valueOf lets a non-string id work, so an Integer 42 becomes "42" in the URL.
			String bid = String.valueOf(param.get("bid"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.BINDING_KINDERGARTEN_DATA + "&id=" + bid;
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
			BindinginformationBean bindinginformationBean = gson.fromJson(json,
					BindinginformationBean.class);
			// Gson returns null for an empty body, which makes this call throw and end in
			// failedResponse.
			boolean tempStatus = filterStatus(bindinginformationBean.getStatus(),
					bindinginformationBean.getMsg());

			//filterStatus返回true时不再处理
			if (!tempStatus){
				if ("1".equals(bindinginformationBean.getStatus())) {
					BindinginformationBean.BindinginformationDataBean data = bindinginformationBean.getData();
					// A status-1 response without data still reports success, but adds no row.
					if(data==null){
						try {
							OnSuccessResponse("1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						BindinginformationDataTable bindinginformationDataTable=new BindinginformationDataTable();
						bindinginformationDataTable.setBindname(bindinginformationBean.getData().getBindname());
						bindinginformationDataTable.setStatus(bindinginformationBean.getData().getStatus());
						bindinginformationDataTable.setNurseryname(bindinginformationBean.getData().getNurseryname());
						bindinginformationDataTable.setBirth(bindinginformationBean.getData().getBirth());
						bindinginformationDataTable.setGender(bindinginformationBean.getData().getGender());
						bindinginformationDataTable.setMobile(bindinginformationBean.getData().getMobile());
						bindinginformationDataTable.setTelephone(bindinginformationBean.getData().getTelephone());
						bindinginformationDataTable.setRelation(bindinginformationBean.getData().getRelation());
						// Keyed with BID+UID, so the cached row is tied to the current user and
						// bound child.
						bindinginformationDataTable.setCode(Constant.BID+Constant.UID);
						dataCacheUtil.saveCache(bindinginformationDataTable,
								Constant.EXPIRATION_TIME_ONE_DAY);
						list.add(bindinginformationDataTable);
						try {
							OnSuccessResponse("1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					try {
						String msg = bindinginformationBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			failedResponse();
		}
	}

	/**
	 * Reports failure with code 0 and the fixed message "数据加载失败" (data load failed).
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
