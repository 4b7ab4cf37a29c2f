/*
 * Loads a user's profile for a box number from the same headquarters endpoint the box detection
 * uses. It formats the profile into display strings for name, sex, birth date, city and bound
 * phone. StartRequest sends the box number and token in the POST body, and the callback passes the
 * reply to releaseJson. releaseJson parses it with Gson, screens it through filterStatus and fills
 * the strings before reporting success. Every callback carries the tag "0".
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_classpackage.protocol.DetectionPostOfficeBean;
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
 * 邮局管理-根据boxnum获取用户信息
 * 
 */
public class GetPostDataModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	public String post_name_textStr = "";
	public String post_sex_textStr = "";
	public String updata_birth_date_textStr = "";
	public String city_textStr = "";
	public String binding_phonenum_textStr = "";

	public GetPostDataModel(Context mContext) {
		super(mContext);
		xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null) {
			failedResponse();
		}else {
			String boxnum = String.valueOf(params.get("boxnum"));
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			ajaxParams.put("boxnum", boxnum);
			String detectionUrl = Constant.HEADQUARTERS_INTERFACE + "m=baby&a=getBabyBoxnum";
			xinerHttp.post(detectionUrl, ajaxParams, new AjaxCallBack<String>() {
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
						OnFailedResponse(errorNo, strMsg, "0");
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
			DetectionPostOfficeBean officeBean = gson.fromJson(json, DetectionPostOfficeBean.class);
			boolean filterResult = filterStatus(officeBean.getStatus(), officeBean.getMsg());
			if (!filterResult) {
				if ("1".equals(officeBean.getStatus())) {
					// A status "1" reply with no data object throws here and ends in
					// failedResponse.
					post_name_textStr = officeBean.getData().getUsername();
					String sexStr = officeBean.getData().getSex();
					// Only "1" yields the first label. Any other value, including null or empty,
					// yields the second.
					if ("1".equals(sexStr)) {
						sexStr = "男";
					} else {
						sexStr = "女";
					}
					post_sex_textStr = sexStr;
					String year = officeBean.getData().getYear();
					String month = officeBean.getData().getMonth();
					String day = officeBean.getData().getDay();
					// The parts are joined as received with no zero padding, so a month of "3"
					// stays "3". A missing part shows as the text "null".
					updata_birth_date_textStr = year + "年" + month + "月" + day + "日";
					city_textStr = officeBean.getData().getCityname();
					binding_phonenum_textStr = officeBean.getData().getTelephone();
					// A null or empty telephone is replaced by the fixed unbound label.
					if(TextUtils.isEmpty(binding_phonenum_textStr)) {
						binding_phonenum_textStr = "未绑定";
					}
					try {
						OnSuccessResponse("0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = officeBean.getMsg();
						OnFailedResponse(0, msg, "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}
	
	private void failedResponse() {
		try {
			OnFailedResponse(0, "获取数据失败", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
