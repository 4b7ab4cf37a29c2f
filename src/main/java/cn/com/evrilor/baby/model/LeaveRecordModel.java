/*
 * Loads a list of leave records from a URL supplied by the caller and turns the JSON reply into
 * LeaveRecordAdapterBean rows kept in recordList. StartRequest posts the access token and
 * Constant.BID to that URL, and the HTTP success callback passes the body to releaseJson, which
 * parses it with Gson. Results go back through OnSuccessResponse or OnFailedResponse with the tag
 * "leaveRecord", or the tag "0" for a status-0 reply. Callers set setIsClear before a request to
 * choose between replacing and appending rows, then read getList and getNextDataList after the
 * success callback.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.protocol.LeaveRecordAdapterBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.LeaveRecordBean;
import cn.com.evrilor.utils.Constant;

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
 * 请假记录Model
 *
 */
public class LeaveRecordModel extends BaseModel implements DataParseInterface{

	private Context context;//上下文
	private XinerHttp xinerHttp;

	/**
	 * Accumulates rows across requests; it is emptied only in releaseJson when isClear is true, so
	 * later page loads append to it.
	 */
	private List<LeaveRecordAdapterBean> recordList = new ArrayList<LeaveRecordAdapterBean>();
	/**
	 * Read when a reply is parsed, not when the request starts, so it must be set before the reply
	 * arrives; it keeps its value until the next setIsClear call.
	 */
	private boolean isClear; //判断是否清除数据  true是清除 false不清除
	/**
	 * Paging marker taken from the server's data object; it is set to "0" on a status-0 reply and
	 * left unchanged on other failures.
	 */
	private String nextDataList;

	
	public LeaveRecordModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(this.context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameter) {
		// The caller must supply the full endpoint under "httpUrl"; no URL is built here.
		String url = (String) parameter.get("httpUrl");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN , Constant.KEY);
		params.put("bid", Constant.BID);
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				// Parsing happens only in the success callback, so recordList and nextDataList
				// change only after a reply arrives.
				releaseJson(t);
			}

		});
	}

	@Override
	public void releaseJson(String jsonData) {
		try {
			Gson gson = new Gson();
			LeaveRecordBean leaveRecordBean = gson.fromJson(jsonData, LeaveRecordBean.class);
			// When filterStatus returns true, the reply counts as handled and this method fires
			// neither callback.
			boolean filterResult = filterStatus(leaveRecordBean.getStatus(),leaveRecordBean.getMsg());
			if(! filterResult){
				if ("1".equals(leaveRecordBean.getStatus())) {
					if(leaveRecordBean.getData() != null){
						List<LeaveRecordBean.DataBean.DataListBean> dataListBean = leaveRecordBean.getData().getDatalist();
						// Clearing happens only after a status-1 reply with a data object, so the
						// earlier list survives a failed refresh.
						if(isClear){
							if(recordList != null && recordList.size() > 0){
								recordList.clear();
							}
						}
						if(dataListBean != null && dataListBean.size() > 0){
							for (int i = 0; i < dataListBean.size(); i++) {
								Map<String, Object> map = new HashMap<>();
								String id = dataListBean.get(i).getId();//id
								String babyName = dataListBean.get(i).getSname();
								String sid = dataListBean.get(i).getSid();
								String content = dataListBean.get(i).getContent();
								String starttime = dataListBean.get(i).getStarttime();
								String endtime = dataListBean.get(i).getEndtime();
								String time = dataListBean.get(i).getTime();
								String status = dataListBean.get(i).getStatus();
								String uname = dataListBean.get(i).getUname();
								String affirmname = dataListBean.get(i).getAffirmname();
								String groupid = dataListBean.get(i).getGroupid();
								LeaveRecordAdapterBean leaveRecordAdapterBean = new LeaveRecordAdapterBean();
								leaveRecordAdapterBean.setId(id);
								leaveRecordAdapterBean.setSname(babyName);
								leaveRecordAdapterBean.setSid(sid);
								leaveRecordAdapterBean.setContent(content);
								leaveRecordAdapterBean.setStarttime(starttime);
								leaveRecordAdapterBean.setEndtime(endtime);
								leaveRecordAdapterBean.setTime(time);
								leaveRecordAdapterBean.setStatus(status);
								leaveRecordAdapterBean.setUname(uname);
								leaveRecordAdapterBean.setAffirmname(affirmname);

								recordList.add(leaveRecordAdapterBean);
							}
							// Updated only when at least one row came back, so an empty page keeps
							// the previous marker.
							nextDataList = leaveRecordBean.getData().getNextDataList();
						}
					}
					// Success is reported for any status-1 reply, even one with no data object or
					// an empty list.
					successResponse();
				}else if ("0".equals(leaveRecordBean.getStatus())) {
					try {
						// Status "0" marks the end of the data. nextDataList becomes "0", and the
						// failure callback gets tag "0" instead of "leaveRecord", so the listener
						// can tell it apart from a real error.
						nextDataList = "0";
						String msg = leaveRecordBean.getMsg();
						OnFailedResponse(0, msg, "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					String msg = "";
					// Any other status falls back to the localized load-failure text when the
					// server sends no message.
					if(TextUtils.isEmpty(leaveRecordBean.getMsg())){
						msg = context.getString(R.string.data_load_failed_warning);
					}else{
						msg = leaveRecordBean.getMsg();
					}
					failedResponse(0, msg);
				}
			}
		}catch(Exception e){
			// Catches parse errors and a null parse result or null status, and reports the generic
			// load-failure text with error number 0.
			failedResponse(0,context.getString(R.string.data_load_failed_warning));
		}
	}
	
	/**
	 * Swallows any exception from the inherited callback so it cannot escape the HTTP callback.
	 */
	private void failedResponse (int errorNo, String msg){
		try {
			OnFailedResponse(errorNo, msg, "leaveRecord");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void successResponse (){
		try {
			OnSuccessResponse("leaveRecord");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setIsClear(boolean isClear){
		this.isClear = isClear ;
	}

	/**
	 * Returns the live list rather than a copy, so the caller sees later appends and clears.
	 */
	public List<LeaveRecordAdapterBean> getList() {
		return recordList;
	}
	
	public String getNextDataList() {
		return nextDataList;
	}
}
