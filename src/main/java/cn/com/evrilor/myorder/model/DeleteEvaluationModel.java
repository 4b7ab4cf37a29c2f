/*
 * Deletes one evaluation by its comment id and reports only the result. StartRequest posts the
 * comes remove action; releaseJson checks the status and signals
 * OnSuccessResponse("deleteEvaluation"). Any failure goes to OnFailedResponse, also tagged
 * "deleteEvaluation".
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.ResultDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;

public class DeleteEvaluationModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	/**
	 * Used only to load the connection_fail string when parsing throws.
	 */
	private Context context;
	
	public DeleteEvaluationModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// Sent as the comment_id query parameter; a missing key yields the text "null".
		final String commentId = (String) map.get("commentId");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=comes&act=remove"
		+"&comment_id=" + commentId;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"deleteEvaluation");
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
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<ResultDataBean>() {}.getType(); 
			ResultDataBean resultDataBean = gSon.fromJson(json, type);
			boolean filterResult = filterStatus(resultDataBean.getStatus(),resultDataBean.getMsg());
			if (!filterResult) {
				if ("1".equals(resultDataBean.getStatus())) {
					OnSuccessResponse("deleteEvaluation");
				}else {
					// A status other than "1" passes the server's msg through to the listener.
					OnFailedResponse(0,resultDataBean.getMsg(),"deleteEvaluation");
				}
			}
		} catch (Exception e) {
			try {
				// An empty or malformed body ends here, since a null bean throws on getStatus.
				OnFailedResponse(0,context.getString(R.string.connection_fail),"deleteEvaluation");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
