/*
 * Fetches one message-wall detail record by id and reports the result through BaseModel's
 * OnSuccessResponse and OnFailedResponse, both tagged "detail". StartRequest builds the URL and
 * posts the token and bid. The HTTP callback passes the body to releaseJson, which parses it with
 * Gson and exposes its data in detailDataBean.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;

import cn.com.evrilor.announcement.protocol.MessageWallDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class WallPageDetailsModel extends BaseModel implements DataParseInterface{

	private XinerHttp xinerHttp;
	
	private MessageWallDetailBean detailBean;
	
	/**
	 * Set only when a response has status "1", just before OnSuccessResponse. Otherwise it is left
	 * as is, so it can still hold an earlier result.
	 */
	public MessageWallDetailBean.MessageWallDetailDataBean detailDataBean;
	
	
	public WallPageDetailsModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		String myId ="";
		if(param!=null){
			// If the map has no "myId", the value is null and the concatenation below renders it
			// as the text "null". A value that is not a String throws ClassCastException.
			myId	= (String) param.get("myId");
		}
		String url = Utils.getActualUrl(Constant.MESSAGE_WALL_DETAILS)+"id="+myId;
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.BID);
		xinerHttp.post(url, params,new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo,strMsg,"detail");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			detailBean = gson.fromJson(json, MessageWallDetailBean.class);
			
			// Gson returns null for an empty body, which is reported as a failure with code 0 and
			// an empty message.
			if (detailBean==null) {
				OnFailedResponse(0, "", "detail");
			} else {
				boolean filterResult = this.filterStatus(detailBean.getStatus(), detailBean.getMsg());
				if (!filterResult) {
					// A status other than "1" that filterStatus lets through produces no callback.
					if ("1".equals(detailBean.getStatus())) {
						detailDataBean = detailBean.getData();
						OnSuccessResponse("detail");
					} 
				}
			}

		} catch (Exception e) {
			try {
				// detailBean is a field, so if fromJson threw, it still holds the previous
				// response and that msg is the one reported.
				OnFailedResponse(0, detailBean != null ? detailBean.getMsg() : "", "detail");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

}
