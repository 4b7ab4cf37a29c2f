/*
 * Sends a leave request to the server and turns the reply into a success or failure callback
 * tagged "submitLeave". StartRequest copies the dates, reason, label and time type from param into
 * a POST, along with fixed token, bid and ogroupid values. The HTTP callback then either hands the
 * body to releaseJson or builds a failure message. releaseJson parses the reply with Gson into
 * JsonReturnsResultBean and routes on its status.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class SubmitLeaveModel extends BaseModel  implements DataParseInterface{

	private  Context context;
	private XinerHttp xinerHttp;

	// / <summary>
	// / SubmitLeaveModel类的构造函数
	// / </summary>
	// / <param name="context">上下文</param>
	public SubmitLeaveModel (Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	// / <summary>
	// / 用户请假的实现提交的方法
	// / </summary>
	@Override
	public void StartRequest(Map< String, Object> param) {
		String mStartDate = (String) param.get("mStartDate");
		String mEenDate = (String) param.get("mEenDate");
		String ReasonLeave = (String) param.get("ReasonLeave");
		String ReasonLeaveSelect = (String) param.get("ReasonLeaveSelect");
		String halfDayStr = (String) param.get("halfDayStr");
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.MID);
		params.put("ogroupid", "20");
		
		// Both dates are sent as the String form of what Utils.dateToS returns for the incoming
		// date strings.
		params.put("starttime", String.valueOf(Utils.dateToS(mStartDate)));
		params.put("endtime",  String.valueOf(Utils.dateToS(mEenDate)));
		
		params.put("content", ReasonLeave);
		params.put("label", ReasonLeaveSelect);
		params.put("timetype", halfDayStr);
		
		String url = Utils.getActualUrl(Constant.SUBMI_TLEAVE);
		xinerHttp.post(url, params,new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				String failedMsgString = "";
				// Only the exact message "NetworkNotConnect" selects the no-connection text; any
				// other failure shows the generic load-failed text, and errorNo is passed on
				// unchanged.
				if ("NetworkNotConnect".equals(strMsg)) {
					failedMsgString = context
							.getString(R.string.no_net_connection);
				} else {
					failedMsgString = context
							.getString(R.string.data_load_failed_warning);
				}
				failedResponse(errorNo, failedMsgString);
			}

			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			// filterStatus is checked first; when it returns true the reply is reported as a
			// failure with an empty message and Constant.DNF_CODE as the tag instead of
			// "submitLeave".
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else if ("1".equals(jsonReturnsResultBean.getStatus())) {
				successResponse();
			} else {
				String msg = "请假失败";
				if (!TextUtils.isEmpty(jsonReturnsResultBean.getMsg())) {
					msg = jsonReturnsResultBean.getMsg();
				}
				failedResponse(0, msg);
			}
		} catch (Exception e) {
			String msg = "请假失败";
			failedResponse(0, msg);
			e.fillInStackTrace();
		}

	}
	

	// / <summary>
	// / 请假失败的回调
	// / </summary>
	// / <param name="errorNo">错误码</param>
	// / <param name="msg">提示字符窜</param>
	private void failedResponse(int errorNo, String msg) {
		// Exceptions from the listener call are printed here, so they never travel back into the
		// HTTP callback.
		try {
			OnFailedResponse(errorNo, msg, "submitLeave");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// / <summary>
	// / 请假成功的回调
	// / </summary>
	private void successResponse() {
		try {
			OnSuccessResponse("submitLeave");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
