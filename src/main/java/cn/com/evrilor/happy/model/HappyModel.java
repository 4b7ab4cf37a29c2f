/*
 * Fetches the home-page data in one request with no parameters. On success it keeps both the raw
 * reply text and the parsed data object for callers to read through the getters. StartRequest
 * posts, the callback passes the body to releaseJson, and releaseJson checks the status via
 * filterStatus before storing and signalling. Failures from the network, the status or parsing
 * call OnFailedResponse with an empty tag and leave the stored values as they were.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.happy.protocol.HappyHomePageBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 描述: 获取首页数据
 */
public class HappyModel extends BaseModel implements DataParseInterface {

	/** 请求 */
	private XinerHttp xinerHttp;
	/** json */
	private String jsons;
	/** 数据 */
	private HappyHomePageBean.ListDataBean data;

	public HappyModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> requestParams) {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// requestParams is not read; every call sends the same request.
		String url = Constant.HEADQUARTERS_INTERFACE + "m=knowledge&a=index";

		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			HappyHomePageBean happyHomePageBean = gson.fromJson(json,
					HappyHomePageBean.class);
			boolean filterResult = filterStatus(happyHomePageBean.getStatus(),
					happyHomePageBean.getMsg());
			if (!filterResult) {
				if ("1".equals(happyHomePageBean.getStatus())) {
					// These locals shadow the fields of the same names. The fields change only
					// through the setters on the next lines.
					String jsons = json;
					HappyHomePageBean.ListDataBean data = happyHomePageBean.getData();
					// Both values are stored before OnSuccessResponse, so a listener that calls
					// getJsons or getData from its success callback sees this reply.
					setJsons(jsons);
					setData(data);
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						OnFailedResponse(0, happyHomePageBean.getMsg(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			try {
				// The failure carries code 0 with an empty message, and jsons and data keep
				// whatever the last success left.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 描述：返回json
	 * 
	 * @return
	 */
	public String getJsons() {
		return jsons;
	}

	/**
	 * 描述：设置json
	 * 
	 * @param jsons
	 */
	public void setJsons(String jsons) {
		this.jsons = jsons;
	}

	/**
	 * 描述：返回数据
	 * 
	 * @return
	 */
	public HappyHomePageBean.ListDataBean getData() {
		return data;
	}

	/**
	 * 描述：设置数据
	 * 
	 * @param data
	 */
	public void setData(HappyHomePageBean.ListDataBean data) {
		this.data = data;
	}

}
