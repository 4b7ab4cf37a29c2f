/*
 * Adds or edits a shipping address by posting the form fields from the param map to the address
 * add or edit endpoint, chosen by the sourceFunc entry. StartRequest copies consignee, mobile and
 * address into fields, so their getters return the values of the latest submission. The success
 * callback passes the body to releaseJson, which parses and stores a ResultDataBean, checks it
 * with filterStatus and calls OnSuccessResponse with "submitAddress" on status "1". Failures carry
 * the server message, or the connection_fail string when parsing throws.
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

/**
 * 提交地址：增加或修改收货地址
 * 
 */
public class SubmitAddressModel extends BaseModel implements DataParseInterface {
    /**
     * Holds the result of the latest parse. It is stored before filterStatus runs, so it is set
     * even when that reply is filtered or reports failure.
     */
    private ResultDataBean resultDataBean;
    /**
     * Set on each request; it picks the endpoint and decides whether address_id is sent.
     */
    private String sourceFunc = "";
    private String consignee = "";
    private String mobile = "";
    private String address = "";
    private XinerHttp xinerHttp;
    /**
     * Kept to read the connection_fail string resource in the exception path of releaseJson.
     */
    private Context context;

    public SubmitAddressModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
        this.context = context;
    }

    public ResultDataBean getResultDataBean() {
        return resultDataBean;
    }

    public void setResultDataBean(ResultDataBean resultDataBean) {
        this.resultDataBean = resultDataBean;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        sourceFunc = (String) param.get("sourceFunc");
        String addressId = (String) param.get("addressId");
        consignee = (String) param.get("consignee");
        mobile = (String) param.get("mobile");
        String provinceId = (String) param.get("provinceId");
        String cityId = (String) param.get("cityId");
        String districtId = (String) param.get("districtId");
        address = (String) param.get("address");
        // param must map "defaultChecked" to a Boolean. A missing entry throws
        // NullPointerException on unboxing before anything is posted.
        boolean defaultChecked = (Boolean) param.get("defaultChecked");
        // ajax请求参数
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);// 设置key值
        // 只有编辑功能才需要将id传递给后台中
        if ("editAddress".equals(sourceFunc)) {
            params.put("address_id", addressId);
        }
        params.put("consignee", consignee);
        params.put("mobile", mobile);
        params.put("province", provinceId);
        params.put("city", cityId);
        params.put("district", districtId);
        params.put("address", address);
        String selectValue;
        // The flag is sent as a string: a checked default box posts selected=1, an unchecked one
        // selected=0.
        if (defaultChecked) {
            selectValue = "1";// 默认地址
        } else {
            selectValue = "0";
        }
        params.put("selected", selectValue);
        // 地址
        String url = "";
        if ("editAddress".equals(sourceFunc)) {
            // 修改地址链接地址
            url = new StringBuilder(
                    Constant.SUPERIORPRODUCT_HOSTADDRESS).append(
                    "ctl=address&act=edit").toString();// 地址
        } else if ("addAddress".equals(sourceFunc)) {
            // 增加地址链接地址
            url = new StringBuilder(
                    Constant.SUPERIORPRODUCT_HOSTADDRESS).append(
                    "ctl=address&act=add").toString();// 地址
        } else if ("order".equals(sourceFunc)) {
            // 填写订单页面增加地址
            url = new StringBuilder(
                    Constant.SUPERIORPRODUCT_HOSTADDRESS).append(
                    "ctl=address&act=add").toString();// 地址
        }
        // "addAddress" and "order" both post to act=add without address_id. Any other sourceFunc,
        // including null, leaves url as the empty string when this post is made.
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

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

            @Override
            public void onSuccess(String json) {
                releaseJson(json);
            }
        });
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gSon = new Gson();
            Type typeOfT = new TypeToken<ResultDataBean>() {
            }.getType();
            resultDataBean = gSon.fromJson(
                    json, typeOfT);
            boolean filterResult = filterStatus(resultDataBean.getStatus(),
                    resultDataBean.getMsg());// 根据status过滤掉一些特定的状态
            if (filterResult) {
                return;
            }
            // Only status "1" succeeds. Other statuses that pass filterStatus forward the server's
            // msg with code 0.
            if ("1".equals(resultDataBean.getStatus())) {
                OnSuccessResponse("submitAddress");
                return;
            } else {
                OnFailedResponse(0, resultDataBean.getMsg(), "");
                return;
            }
        } catch (Exception e) {
            // An exception, such as one from a null parse result, reports the localized
            // connection_fail string instead of a server message.
            try {
                OnFailedResponse(0, context.getString(R.string.connection_fail), "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return;
        }
    }

}
