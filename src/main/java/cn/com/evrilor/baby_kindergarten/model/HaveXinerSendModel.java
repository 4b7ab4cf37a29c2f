/*
 * Posts a reply text for a nursery to the headquarters send-dialogue address and turns the answer
 * into a single success or failure callback tagged "xinerSend". StartRequest fills the form from
 * the map's "dialogueStr" and "nid" entries, and the HTTP callback passes a body to releaseJson or
 * reports the transport error. releaseJson picks the outcome from the status field. Both outcomes
 * go through the private helpers, which catch exceptions thrown by the BaseModel callbacks.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 回复信儿
 */
public class HaveXinerSendModel extends BaseModel implements DataParseInterface {
	
	private Context context ;
	//添加网络请求的框架实例
  	private XinerHttp xinerHttp ;


	public HaveXinerSendModel(Context context) {
		super(context);
		this.context = context ;
		//初始化网络请求框架
		xinerHttp = new XinerHttp(context);
	}


	@Override
	public void StartRequest(Map<String, Object> param) {
		// Both casts throw ClassCastException for a non-String entry, and a null map throws on
		// get, in each case before any request is built.
		String dialogueStr = (String) param.get("dialogueStr");
		String nid = (String) param.get("nid");
		//通过传递过来的参数填充到请求参数实体中
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String s = Constant.UID ;
		params.put("content", dialogueStr);
		params.put("nurseryid", nid);
		
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.SEND_DIALOGUE ;
		
		//请求网络返回数据的实例
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo , strMsg);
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
			JsonReturnsResultBean resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
			
			// An empty body parses to null, and then no callback fires at all.
			if(resultBean != null) {
				//检查登录是否是异常还是单纯的不成功，异常状态直接返回，不做任何处理
				boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
				if(!filterResult){
					//失败、成功和异常通过status确定
					if("1".equals(resultBean.getStatus())){
						successResponse();
					}else{
						String msg;
						// For example, status "0" with msg "" reports the send_failedStr resource
						// text, while a non-empty msg is passed on unchanged; errorNo is 0 either
						// way.
						if(TextUtils.isEmpty(resultBean.getMsg())){
							msg = context.getString(R.string.send_failedStr);
						}else{
							msg = resultBean.getMsg();
						}
						failedResponse(0, msg);
					}
				}
			}
		} catch (Exception e) {
			failedResponse(0, context.getString(R.string.send_failedStr));
			e.fillInStackTrace();
		}
	}
	
	//失败
	private void failedResponse(int errorNo , String msg){
		try {
			OnFailedResponse(errorNo, msg, "xinerSend");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//成功
	private void successResponse(){
		try {
			OnSuccessResponse("xinerSend");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
