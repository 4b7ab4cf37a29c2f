/*
 * Posts a new comment and reports whether the server accepted it. StartRequest puts pid, content
 * and module, a fixed contenttype of "1", and the access token into the POST body. The reply goes
 * to releaseJson, which parses the generic result bean and calls OnSuccessResponse or
 * OnFailedResponse, with every path using the tag "SubComment".
 */
package cn.com.evrilor.happy.model;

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

/**
* @Title: SubmitCommentModel
* @Description: 提交评论Model
*/

public class SubmitCommentModel extends BaseModel implements DataParseInterface {
	private Context context;
	private XinerHttp xinerHttp;
	
	public SubmitCommentModel(Context context) {
		super(context);
		this.context=context;
		xinerHttp=new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> parameterMap) {
		// A missing key becomes the text "null" through String.valueOf and is posted as that
		// literal value.
		String pid = String.valueOf(parameterMap.get("pid"));
		String content = String.valueOf(parameterMap.get("content"));
		String module = String.valueOf(parameterMap.get("module"));
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		
		params.put("pid", pid);
		params.put("content", content);
		params.put("contenttype", "1");
		params.put("module", module);
		
		// The URL is fixed; everything that identifies the comment travels in the POST body.
		String urlStr = Constant.HEADQUARTERS_INTERFACE + Constant.PUBLIC_ADD_COMMENT;

		xinerHttp.post(urlStr, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure is passed to the base handler and reported through
				// OnFailedResponse.
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "SubComment");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				
				releaseJson(t);
				
			}

		});
	}
	
	@Override
	public void releaseJson(String jsonStr) {
		try {
			Gson gson=new Gson();
			JsonReturnsResultBean result=gson.fromJson(jsonStr, JsonReturnsResultBean.class);
			
			// When filterStatus returns true, neither callback is made for this reply.
			boolean isReNewTokenSuccess=filterStatus(result.getStatus(),result.getMsg());
			if(!isReNewTokenSuccess){
				
				// Only status "1" counts as accepted; any other status forwards the server msg
				// with code 0.
				if("1".equals(result.getStatus())){
					try {
						OnSuccessResponse("SubComment");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						OnFailedResponse(0, result.getMsg(), "SubComment");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}	
		} catch (Exception e) {
			try {
				// Parse errors, including the NullPointerException raised when Gson returns null
				// for an empty body, are reported as a failure with code 0 and an empty message.
				OnFailedResponse(0, "", "SubComment");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
