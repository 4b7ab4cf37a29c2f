/*
 * Sends one request and turns its reply into a single success or failure callback. StartRequest
 * builds the form, the HTTP callback passes the body to releaseJson, and releaseJson parses it
 * with Gson into JsonReturnsResultBean. Apart from the HTTP client, no state is kept between
 * calls.
 */
package cn.com.evrilor.post_manage.model;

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
 * Posts boxnum and the mailbox id to the MAKE_OFFLINE endpoint. The response carries only a status
 * and a message. Callbacks carry code "2": PostInformationActivity shares its listener with
 * GetAdminNumModel, whose replies carry "1".
 */
public class PostManageModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public PostManageModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}
	
	@Override
	public void StartRequest(Map<String, Object> params) {
		
		// A null map fails at once with the fallback message and sends no request.
		if(params == null){
			failedResponse();
		}else{
			String boxnum = String.valueOf(params.get("boxnum"));
			String bid = String.valueOf(params.get("bid"));
			
			
			AjaxParams paramss = new AjaxParams();
			paramss.put(Constant.ACCESSTOKEN, Constant.KEY);
			paramss.put("boxnum",boxnum);
			// The mailbox id goes out under the form key "id", not "bid" as in the relation
			// request.
			paramss.put("id",bid);
			
			String url = Constant.HEADQUARTERS_INTERFACE + Constant.MAKE_OFFLINE;
			
			xinerHttp.post(url, paramss, new AjaxCallBack<String>() {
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
						OnFailedResponse(errorNo, strMsg, "2");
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
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
			
			boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
			// Unlike GetRelationModel, a true filterStatus result is still reported. It arrives as
			// a failure with an empty message and Constant.DNF_CODE in place of "2".
			if (filterResult) {
				OnFailedResponse(0, "", Constant.DNF_CODE);
			} else {
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors fall back to the failure message with code "2". This includes the null
			// bean that Gson returns for an empty body.
			failedResponse();
		}
	}
	
	private void failedResponse() {
		try {
			OnFailedResponse(0, "解除关联失败", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
}
