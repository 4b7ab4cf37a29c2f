/*
 * Likes or unlikes a post. StartRequest reads the like state, post id, list position and like
 * count from the caller. It posts to the vote endpoint when the state is "0" and to the cancel
 * endpoint otherwise. releaseJson turns the reply into success or failure under the tag "1".
 * Position and count stay in public fields so the listener can update the matching list item after
 * the callback.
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

/********************************************************************
 * <p>
 * 动态内页点击赞
 * 
 ********************************************************************/
public class FamilyDynamicClickPraiseModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;
	/** 亲友圈 是否赞过 */
	public String isPraiseStred = "0";
	/** 赞的数量 */
	public int mPraise = 0;
	/** 点赞列表Position */
	public int position = 0;

	public FamilyDynamicClickPraiseModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map reports failure at once without sending a request.
		if (param == null) {
			failedResponse();
		} else {
			String url;
			// String.valueOf turns a missing key into "null", so an absent isPraiseStred takes the
			// cancel branch, and an absent position or mPraise makes parseInt throw out of this
			// method.
			isPraiseStred = String.valueOf(param.get("isPraiseStred"));
			String id = String.valueOf(param.get("pid"));
			position = Integer.parseInt(String.valueOf(param.get("position")));
			mPraise = Integer.parseInt(String.valueOf(param.get("mPraise")));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			if ("0".equals(isPraiseStred)) { // 0未赞
				params.put("pid", id);
				params.put("type", "1");
				params.put("module", "1");
				url = Constant.HEADQUARTERS_INTERFACE + Constant.VOTE_ATTENTION;
			} else {
				// The cancel call carries pid, type and module in the URL query instead of the
				// posted params.
				url = Constant.HEADQUARTERS_INTERFACE
						+ Constant.CENCEL_ATTENTION + "&pid=" + id + "&type="
						+ 1 + "&module=" + 1;
			}
			xinerHttp.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					// The success body goes straight to releaseJson; a transport failure is
					// reported with the library's error number and message.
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

	/**
	 * 反馈JSON
	 */
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			boolean filterResult = filterStatus(
					jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());

			if (!filterResult) {

				if ("1".equals(jsonReturnsResultBean.getStatus())) {
					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					try {
						String msg = jsonReturnsResultBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any parse error or exception is reported with the fixed message 操作失败.
			failedResponse();
		}

	}

	/**
	 * 失败异常处理
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "操作失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
