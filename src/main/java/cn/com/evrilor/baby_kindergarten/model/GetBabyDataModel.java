package cn.com.evrilor.baby_kindergarten.model;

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
 * Fetches baby data for a box number. Both callbacks are tagged "babyData".
 */
public class GetBabyDataModel extends BaseModel implements DataParseInterface {

    private DetectionPostOfficeBean.DetectionPostOfficeDataBean babyData;
    private XinerHttp xinerHttp;
	private Context context;

    public GetBabyDataModel(Context context) {
        super(context);
		this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // param must be non-null. Its "boxnum" goes in the post body next to the access token.
        String boxnum =(String) param.get("boxnum");
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("boxnum", boxnum);
        String url = Constant.HEADQUARTERS_INTERFACE+"m=baby&a=getBabyBoxnum";
        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                failedResponse(errorNo,strMsg);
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
            DetectionPostOfficeBean bindingBabyBean = gson.fromJson(json, DetectionPostOfficeBean.class);
            // Gson returns null for an empty body. The resulting exception is caught below and
            // reported as the default failure message.
            boolean filter = filterStatus(bindingBabyBean.getStatus(), bindingBabyBean.getMsg());
            if (filter) {
                return;
            }
            if ("1".equals(bindingBabyBean.getStatus())) {
                babyData = bindingBabyBean.getData();
                // Status "1" without data still counts as a failure.
                if (babyData != null) {
                    successResponse();
                }else {
					String msg = TextUtils.isEmpty(bindingBabyBean.getMsg()) ? "宝宝信息获取失败" : bindingBabyBean.getMsg();
					failedResponse(0,msg);
                }
            } else {
				String msg = TextUtils.isEmpty(bindingBabyBean.getMsg()) ? "宝宝信息获取失败" : bindingBabyBean.getMsg();
                failedResponse(0,msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
			failedResponse(0,"宝宝信息获取失败");
        }
    }

    /**
     * Anything thrown by OnFailedResponse is logged here, so it never leaves the HTTP callback.
     */
    private void failedResponse(int errorNo, String msg) {
        try {
            OnFailedResponse(errorNo, msg, "babyData");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void successResponse() {
        try {
            OnSuccessResponse("babyData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until a status "1" reply with data arrives. The value is replaced on each such reply.
     */
    public DetectionPostOfficeBean.DetectionPostOfficeDataBean getDataBean() {
        return babyData;
    }

}
