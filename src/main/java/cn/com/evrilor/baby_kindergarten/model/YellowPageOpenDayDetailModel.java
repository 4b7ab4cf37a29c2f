/*
 * Fetches the detail of one open-day announcement. StartRequest appends the caller's "nid" and
 * "id" to the announcement-detail URL and posts it. releaseJson stores the reply's data block in
 * the public field data before reporting success, so callers read data inside their success
 * callback. Every callback from this model uses an empty tag.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.YellowPagesAnnouncementDetailsBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 黄页开放日详情
 */
public class YellowPageOpenDayDetailModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	public YellowPageOpenDayDetailModel(Context context) {
		super(context);
		xinerHttp=new XinerHttp(context);
	}
	/**
	 * Replaced only by a status "1" reply, and then null if that reply had no data block; failures
	 * leave the earlier value in place.
	 */
	public YellowPagesAnnouncementDetailsBean.YellowPagesAnnouncementDetailsDataBean data;
	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map fails at once with the fixed load-failed text, and no request is sent.
		if(param==null){
			failedResponse();
		}else{
			// String.valueOf turns a missing key into the text "null", which is then sent in the
			// query string.
			String nid=String.valueOf(param.get("nid"));
			String id=String.valueOf(param.get("id"));
			
			String url= Utils.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_ANNOUNCEMENT_DETAIL)+ 
					"&nurseryid="+nid+
					"&id="+id;
			
			// Everything is carried in the URL; no AjaxParams body or access token is added here.
			xinerHttp.post(url, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				};
				
				@Override
				public void onSuccess(String t) {
				
					releaseJson(t);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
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
			YellowPagesAnnouncementDetailsBean detailsBean = gson.fromJson(json, YellowPagesAnnouncementDetailsBean.class);
			
			boolean filterResult = filterStatus(detailsBean.getStatus(), detailsBean.getMsg());

			// When filterStatus returns true, no callback is fired from here.
			if (!filterResult) {
				if ("1".equals(detailsBean.getStatus())) {
					
					
					data = detailsBean.getData();
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {

					try {
						// The server's message is passed on as it is, even when empty; there is no
						// fallback text on this path.
						String msg=detailsBean.getMsg();
						OnFailedResponse(0,msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Parse errors and null replies are reported through the fixed load-failed message.
			failedResponse();
		}

	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
