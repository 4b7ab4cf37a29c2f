/*
 * Fetches the detail of one reading item and exposes the parsed data in the public dataBean field.
 * StartRequest picks the URL form from cateid and posts it with the access token. releaseJson
 * parses the reply, checks it with filterStatus, stores the data on status "1" and reports
 * "ReadingData" success. Other statuses, network errors and parse exceptions report failure under
 * the same tag.
 */
package cn.com.evrilor.happy.model;

import android.content.Context;

import cn.com.evrilor.happy.protocol.ReadDetailBean;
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
 * 阅读模块，获取详情数据
 */
public class GetReadingDataModel extends BaseModel implements
		DataParseInterface {

	/** 上下文 */
	private Context context;
	/** http */
	private XinerHttp xinerHttp;
	/** 数据 */
	public ReadDetailBean.ReadDetailDataBean dataBean;

	public GetReadingDataModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> requestParams) {
		String cateid = String.valueOf(requestParams.get("cateid"));
		String subid = String.valueOf(requestParams.get("subid"));
		String readId = String.valueOf(requestParams.get("readId"));
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = "";
		// Only cateid values "3", "4" and "2" build a URL, and only "3" adds subid. The "4" and
		// "2" forms are identical apart from the catid value.
		if("3".equals(cateid)){
			url = Constant.HEADQUARTERS_INTERFACE
					+ "m=knowledge&a=view" + "&catid=" 
					+ cateid + "&subid="+ subid+"&id="+ readId;
		}else if("4".equals(cateid)){
			url = Constant.HEADQUARTERS_INTERFACE
					+ "m=knowledge&a=view" + "&catid=" 
					+ cateid +"&id="+ readId;
		}else if("2".equals(cateid)){
			url = Constant.HEADQUARTERS_INTERFACE
					+ "m=knowledge&a=view" + "&catid=" 
					+ cateid +"&id="+ readId;
		}
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "ReadingData");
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
			ReadDetailBean readDetailBean = gson.fromJson(json, ReadDetailBean.class);
			boolean filterResult = filterStatus(readDetailBean.getStatus(),
					readDetailBean.getMsg());
			if(!filterResult){
				if("1".equals(readDetailBean.getStatus())){
					// Assigned before the null check, so a reply without data replaces any earlier
					// dataBean with null. Both branches below report the same success, so a
					// listener must null-check dataBean itself.
					dataBean = readDetailBean.getData();
					if(dataBean == null){
						try {
							OnSuccessResponse("ReadingData");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							OnSuccessResponse("ReadingData");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					try {
						OnFailedResponse(0, readDetailBean.getMsg(), "ReadingData");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			try {
				// Reached also when the parsed bean is null, since getStatus then throws; the
				// failure carries code 0 and an empty message.
				OnFailedResponse(0, "", "ReadingData");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
	
}
