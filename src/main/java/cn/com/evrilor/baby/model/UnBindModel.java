/*
 * Sends an unbind request for a baby id and reports the outcome to the BaseModel listener with an
 * empty tag. StartRequest fails at once when param is null; otherwise it posts the access token
 * and bid. The HTTP callback routes the reply body to releaseJson or forwards the raw failure.
 * releaseJson parses the body with Gson, maps status "1" to success, and maps other statuses to
 * failure with the server message.
 */
package cn.com.evrilor.baby.model;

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
 * 
 * class describe:用户解绑
 */
public class UnBindModel extends BaseModel  implements DataParseInterface {
	private  Context context;
	private XinerHttp xinerHttp;

	// / <summary>
	// / UnBindModel类的构造函数
	// / </summary>
	// / <param name="context">上下文</param>
	public UnBindModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	// / <summary>
	// / 发送解绑请求的方法的实现
	// / </summary>
	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param == null) {
			failedResponse();// 解绑失败
		} else {
			// String.valueOf turns a missing bid into the text "null", which is then posted as is.
			String bid = String.valueOf(param.get("bid"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", bid);
			String url = Constant.HEADQUARTERS_INTERFACE + Constant.UNBIND;
			xinerHttp.post(url, params,new AjaxCallBack<String>(){


				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}


				@Override
				public void onSuccess(String t) {
					releaseJson(t);
				}


				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
                   try {
					// The library's own errorNo and strMsg are forwarded unchanged, with no
					// mapping to resource text.
					OnFailedResponse(errorNo, strMsg, "");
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
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(),
					jsonReturnsResultBean.getMsg());
			// When filterStatus returns true, this method makes no callback at all.
			if (!filterResult) {
				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = jsonReturnsResultBean.getMsg();
						// The server message is passed through even when it is null or empty.
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	
	}	
	// / <summary>
	// / 解绑失败的回调
	// / </summary>
	private void failedResponse() {
		try {
			OnFailedResponse(0, "解绑失败","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
