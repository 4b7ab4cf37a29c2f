/*
 * Asks the server to remove a favorite and reports the outcome through the BaseModel callbacks.
 * StartRequest puts pid and module into the query string of the remove URL and sends only the
 * access token as the POST body. releaseJson parses the reply as a JsonReturnsResultBean. Success
 * and server-side failures use "1" as the tag. Any exception while parsing produces the fixed
 * cancel-failure message.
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

/**
 * 取消好文
 *
 */

public class GoodArticleCancelModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;

	public GoodArticleCancelModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// Without a map there is no pid or module, so nothing is posted and the fixed failure is
		// reported at once.
		if (map == null) {
			failedResponse();
		} else {
			String pid = String.valueOf(map.get("pid"));
			String module = String.valueOf(map.get("module"));

			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// pid and module are appended without URL encoding, so they must already be URL-safe;
			// a missing key appears as the text "null".
			String url = Constant.HEADQUARTERS_INTERFACE + "m=favorite&a=remove"
					+ "&pid=" + pid + "&module=" + module;
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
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
						OnFailedResponse(errorNo, strMsg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	@Override
	public void releaseJson(String t) {

		try {
			Gson gson = new Gson();
			JsonReturnsResultBean returnsResultBean = gson.fromJson(t,
					JsonReturnsResultBean.class);
			boolean filter = filterStatus(returnsResultBean.getStatus(),
					returnsResultBean.getMsg());
			// A true filterStatus result ends handling here without calling either response
			// method.
			if (filter) {

			} else if ("1".equals(returnsResultBean.getStatus())) {
				try {
					OnSuccessResponse("1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String msg = returnsResultBean.getMsg();
					OnFailedResponse(0, msg, "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "取消失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
