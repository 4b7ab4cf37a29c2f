/*
 * Posts a diary entry to the server, either as a new entry or as an edit of an existing one, and
 * reports the outcome with the tag "writeDiary". StartRequest copies the text, weather, voice,
 * seconds, category, picture and time fields from param, and source decides the endpoint and how
 * the ids are sent. The HTTP callback passes the body to releaseJson, which parses it with Gson
 * and routes on status. Whenever a body is received, the callback also sets the shared flag
 * Constant.IS_SEND_DIARY.
 */
package cn.com.evrilor.baby.model;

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
 * class describe:写（编辑）日志
 */
public class WriteDiaryModel extends BaseModel  implements DataParseInterface{
	
	private Context context;
	private XinerHttp xinerHttp;

	// / <summary>
	// / WriteDiaryModel类的构造函数
	// / </summary>
	// / <param name="context">上下文</param>
	public WriteDiaryModel (Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}
	
	// / <summary>
	// / 提交（或修改）日志的请求方法实现
	// / </summary>
	@Override
	public void StartRequest(Map<String, Object> param) {
		String content = (String)param.get("content");
		String weatherPic = (String)param.get("weatherPic");
		String uploadVoiceStr = (String)param.get("uploadVoiceStr");
		String uploadSecondStr = (String)param.get("uploadSecondStr");
		String cateid = (String)param.get("cateid");
		String picStr = (String)param.get("picStr");
		String myTime = (String)param.get("myTime");
		String source = (String)param.get("source");
		String updateId = (String)param.get("updateId");
		String publishId = (String)param.get("publishId");
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("content", content);
		params.put("weatherpic", weatherPic );
		params.put( "voice", uploadVoiceStr);
		params.put("second", uploadSecondStr);
		params.put("cateid", cateid);
		params.put("pic", picStr);
		params.put("mytime", myTime);
		
		// Example: source "DiaryModify" with updateId "12" and publishId "5" sends id=12 and rid=5
		// to the update endpoint; any other source, including null, sends only id=5 to the submit
		// endpoint.
		String url = "" ;
		if ("DiaryModify".equals(source)) {
			params.put("id", updateId);
			params.put("rid", publishId);
			url = Constant.HEADQUARTERS_INTERFACE + Constant.DIARY_MANAGE_UPDATE;
		} else {
			params.put("id", publishId);
			url = Constant.HEADQUARTERS_INTERFACE + Constant.GROW_DIARY_SUBMIT;
		}

		xinerHttp.post( url, params , new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The library's strMsg is forwarded as is, without mapping it to resource text.
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
				// Set after releaseJson returns, whatever status the reply carried, so it tells
				// only that a response body arrived.
				Constant.IS_SEND_DIARY = true;
			}
		});
	}
	

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson=new Gson();
		    JsonReturnsResultBean resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
		    boolean  filterResult =filterStatus(resultBean.getStatus(), resultBean.getMsg());
		    // When filterStatus returns true, neither callback is made here.
		    if (!filterResult) {
		        if ("1".equals(resultBean.getStatus())) {
		        	successResponse();
				} else {
					// A non-success status uses the server message when present, otherwise the
					// upload-failed resource text.
					String msg;
					if (!TextUtils.isEmpty(resultBean.getMsg())) {
						msg = resultBean.getMsg();			
					}else{
						msg = context.getString(R.string.upload_data_failed);
					}
					failedResponse(0, msg);
				}
			}
		} catch (Exception e) {
			// Parse errors, such as a null bean from an empty body, report the same upload-failed
			// text.
			failedResponse(0, context.getString(R.string.upload_data_failed));
			e.printStackTrace();
		}		
	}
	

	// / <summary>
	// / 编辑日志失败的回调
	// / </summary>
	// / <param name="errorNo">错误码</param>
	// / <param name="msg">提示字符窜</param>
	private void failedResponse(int errorNo, String msg) {
		// Catching every exception keeps a listener error from escaping releaseJson and skipping
		// the IS_SEND_DIARY update in the HTTP callback.
		try {
			OnFailedResponse(errorNo, msg, "writeDiary");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
		
	// / <summary>
	// / 编辑日志成功的回调
	// / </summary>
	private void successResponse () {
		try {
			OnSuccessResponse("writeDiary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
