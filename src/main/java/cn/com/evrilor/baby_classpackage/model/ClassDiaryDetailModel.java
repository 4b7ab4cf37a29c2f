/*
 * Loads the detail of one class diary entry by id and stores the parsed data in detailDataBean,
 * where the caller can read it after OnSuccessResponse. StartRequest posts with the access key and
 * BID, the success callback passes the body to releaseJson, and every success and failure report
 * in this class carries the tag "2".
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.baby_classpackage.protocol.ClassDiaryDetailBean;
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

/**
 * 班级日记详情Model
 * 
 */

public class ClassDiaryDetailModel extends BaseModel implements
		DataParseInterface {

	private XinerHttp xinerHttp;
	/**
	 * Assigned only when a status "1" reply arrives; any other outcome leaves the previous value
	 * in place.
	 */
	public ClassDiaryDetailBean.ClassDiaryDetailDataBean detailDataBean;

	public ClassDiaryDetailModel(Context context) {
		super(context);
		
		xinerHttp = new XinerHttp(context);
		
	}

	/**
	 * 发送请求
	 * @param param
	 */

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param==null) {
			failedResponse();
		}else{
			String id = String.valueOf(param.get("id"));
			// Sent as tosubmitread without any check; a missing key is sent as the text "null".
			String status = String.valueOf(param.get("status"));
			
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN,Constant.KEY);//key
			params.put("bid",Constant.BID);
			
			String url = Utils.getActualUrl(Constant.CLASS_DIARY_DETAIL)+"id="+id+"&tosubmitread="+status;
			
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
						OnFailedResponse(errorNo, strMsg, "2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
		
	}

	/**
	 * 解析并加载数据
	 * @param json
	 *
	 */
	
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			
			ClassDiaryDetailBean classDiaryDetailBean = gson.fromJson(json, ClassDiaryDetailBean.class);
			boolean filterResult = filterStatus(classDiaryDetailBean.getStatus(), classDiaryDetailBean.getMsg());
			if (!filterResult) {
				// Once filterStatus lets the reply through, any status other than "1" is reported
				// with the server's message and code 0.
				if ("1".equals(classDiaryDetailBean.getStatus())) {
					
					detailDataBean = classDiaryDetailBean.getData();//班级日记详情dataBean
					try {
						
						OnSuccessResponse("2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
										
				}else {
						try {
							
							String str = classDiaryDetailBean.getMsg();
							OnFailedResponse(0,str,"2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}
		} catch (Exception e) {
			// Malformed JSON or a null bean ends here with the generic failure.
			failedResponse();
		}	
	}
	
	/**
	 * Unlike the list models, there is no paging marker to reset here.
	 */
	private void failedResponse(){
		try {
			OnFailedResponse(0,"数据加载失败","2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
