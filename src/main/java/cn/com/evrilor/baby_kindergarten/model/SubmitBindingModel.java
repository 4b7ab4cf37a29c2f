/*
 * Submits a request to bind a child to a kindergarten. StartRequest reads the child's and
 * applicant's details from the parameter map and posts them to a fixed endpoint, together with the
 * access token and Constant.UID. releaseJson reads the reply: status "1" and "-1" both count as
 * success and differ only in isMatching, which callers read through getIsMatching after the
 * "submitBinding" success callback. Other statuses and parse errors are reported as failures.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.BinDingBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 绑定幼儿园
 */
public class SubmitBindingModel extends BaseModel implements DataParseInterface{
	/**
	 * Result of the latest reply: true only after status "1", and set back to false by a "-1"
	 * reply or a filtered one.
	 */
	private boolean isMatching=false;
	private Context context;
	private XinerHttp xinerHttp;
	
	public SubmitBindingModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// Each value is cast to String, so an entry of another type throws here before anything is
		// sent; a missing key just sends a null value.
		String bid = (String) param.get("bid");
		String nid = (String) param.get("nid");
		String username = (String) param.get("username");
		String phone = (String) param.get("phone");
		String className = (String) param.get("className");
		
		String sex = (String) param.get("sex");
		String relationStr = (String) param.get("relationStr");
		String outyearStr = (String) param.get("outyearStr");
		String outMonthStr = (String) param.get("outMonthStr");
		String outDayStr = (String) param.get("outDayStr");
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("uid",Constant.UID);
		params.put("bid",bid);
		params.put("nurseryid",nid);
		params.put("babyname",username);
		params.put("phone",phone);
		params.put("applyclass",className);
		params.put("sex",sex);
		params.put("relation",relationStr);
		params.put("year",outyearStr);
		params.put("month",outMonthStr);
		params.put("applyclass",className);
		params.put("day",outDayStr);
		// A fixed endpoint built from Constant; unlike SameCityModel, the caller cannot choose the
		// URL.
		String url=Constant.HEADQUARTERS_INTERFACE+Constant.BINDING_KINDERGARTEN;
		xinerHttp.post(url, params,new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
				
			}

			@Override
			public void onSuccess(String json) {	
				// The reply goes straight to parsing, without the super.onSuccess call the other
				// models make.
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			BinDingBean returnsResultBean = gson.fromJson(json, BinDingBean.class);
			boolean filterResult=filterStatus(returnsResultBean.getStatus(), returnsResultBean.getMsg());
			// A filtered status is reported under Constant.DNF_CODE with an empty message rather
			// than under "submitBinding", so listeners have to handle both tags.
			if(filterResult){
				isMatching=false;
				OnFailedResponse(0, "", Constant.DNF_CODE);
			}else{
				// Both "1" and "-1" report success, and getIsMatching() tells them apart, so
				// isMatching is set before successResponse() reports.
				if("1".equals(returnsResultBean.getStatus())){
					isMatching=true;
					successResponse();
				}else if ("-1".equals(returnsResultBean.getStatus())){
					isMatching=false;
					successResponse();
				}else{
					// Any status other than "1" or "-1" fails, with the server's message when it
					// has one and the fixed submit-failed text otherwise.
					String msg;
					if(TextUtils.isEmpty(returnsResultBean.getMsg())){
						msg="提交失败";
					}else{
						msg=returnsResultBean.getMsg();
					}
					failedResponse(0, msg);
				}
			}
			
		}catch (Exception e) {
			// A reply that cannot be parsed into a BinDingBean also ends here, and isMatching
			// keeps its previous value.
			failedResponse(0, "提交失败");
			e.fillInStackTrace();
		}
	}
	/**
	 * Catches anything the failure callback throws, so it does not reach the HTTP callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "submitBinding");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("submitBinding");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public boolean getIsMatching(){
		return isMatching;
	}

}
