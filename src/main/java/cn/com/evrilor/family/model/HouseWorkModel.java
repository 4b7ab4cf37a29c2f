/*
 * Posts an edit to the family endpoint carrying the family box number, the family id and an
 * attachment URL supplied by the caller, then turns the reply into success or failure callbacks
 * with an empty tag. A null parameter map or any exception while parsing gives the fixed failure
 * message "更改失败". Network errors forward the library's error number and message.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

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

public class HouseWorkModel extends BaseModel implements DataParseInterface{
	
	private XinerHttp http;     //自定义http  
	
	public HouseWorkModel(Context context) {
		super(context);
		this.http = new XinerHttp(context);
	}
	
	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map fails at once, and no request is sent.
		if (param == null) {
			failedResponse();
			return;
		}
		// String.valueOf turns a missing key into the text "null", which is then sent as the
		// attachment.
		String uploadBackUrl = String.valueOf(param.get("uploadBackUrl"));
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("boxnum", Constant.FAMILYBOXNUMBER);
		ajaxParams.put("attachment", uploadBackUrl);
		ajaxParams.put("id", Constant.FAMILYID);
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		
		String url = Constant.HEADQUARTERS_INTERFACE + "m=family&a=edit";
		http.post(url, ajaxParams, new AjaxCallBack<String>() {
			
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
				try
				{
					OnFailedResponse(errorNo, strMsg, "");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		});
		
	}

	@Override
	public void releaseJson(String json) {

		try{
			Gson gson=new Gson();
			JsonReturnsResultBean jsonReturnsResultBean=gson.fromJson(json, JsonReturnsResultBean.class);
			// When filterStatus returns true, no callback is fired here. Otherwise status "1"
			// reports success, and any other status forwards the server message, which may be
			// null.
			boolean status= filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
			if(!status){
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try
					{
						OnSuccessResponse("");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				} else {
					
					try
					{
						String msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
			}
			
		}catch(Exception e){
			// Reached on malformed JSON or an empty body, because Gson then returns a null bean
			// and getStatus throws.
			failedResponse();
		}
	}
	
	private void failedResponse(){
		try
		{
			OnFailedResponse(0, "更改失败", "");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
}
