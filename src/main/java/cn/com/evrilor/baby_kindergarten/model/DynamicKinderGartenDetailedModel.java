/*
 * Fetches one kindergarten news item by item id and kindergarten id and stores its data bean in
 * the public dataBean field. Success is then reported with an empty tag, and callers read dataBean
 * in that callback. Failures, including a null param map, go through OnFailedResponse with the
 * same empty tag.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.DynamicKinderGartenDetailedBean;
import cn.com.evrilor.baby_kindergarten.protocol.DynamicKinderGartenDetailedDataBean;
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
 * 幼儿园动态详情
 * */
public class DynamicKinderGartenDetailedModel extends BaseModel implements DataParseInterface{
	public DynamicKinderGartenDetailedDataBean dataBean;
	private XinerHttp xinerHttp;
	public DynamicKinderGartenDetailedModel(Context context) {
		super(context);
		xinerHttp=new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param==null) {
			failedResponse();
		}else{
			// String.valueOf turns a missing key into the text "null", which is then sent in the
			// query.
			String nid=String.valueOf(param.get("nid"));
			String id=String.valueOf(param.get("id"));
			String url=Utils.YellowPagesgetActualUrl(Constant.YELLOW_PAGES_DYNAMIC_DETALIED)+"&id="+id+"&nurseryid="+nid;
			xinerHttp.post(url, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					// The body goes straight to releaseJson without calling super.onSuccess.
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
			Gson gson=new Gson();
			DynamicKinderGartenDetailedBean dynamicKinderGartenDetailedBean=gson.fromJson(json, DynamicKinderGartenDetailedBean.class);
			//过滤登陆状态
			boolean filterResult =filterStatus(dynamicKinderGartenDetailedBean.getStatus(),dynamicKinderGartenDetailedBean.getMsg());
			if (!filterResult) {
				if ("1".equals(dynamicKinderGartenDetailedBean.getStatus())) {
					// dataBean is set before OnSuccessResponse so the listener can read it. A
					// failed reply leaves the previous value in place.
					dataBean=dynamicKinderGartenDetailedBean.getData();
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						// The server message is passed on as-is, with no fallback text when it is
						// empty.
						String msg=dynamicKinderGartenDetailedBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors, such as a null result from Gson on empty input, end in the fixed
			// load-failure message with error number 0.
			failedResponse();
		}
	}
	
	private void failedResponse(){
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
