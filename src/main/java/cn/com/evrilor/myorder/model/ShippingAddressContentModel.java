/*
 * Loads the user's shipping addresses with one POST to the address showlist endpoint and turns the
 * reply into a list of string-keyed maps. StartRequest sends the request without reading its param
 * map. The success callback hands the raw body to releaseJson. releaseJson parses the body with
 * Gson, checks the status through filterStatus, builds a fresh list, replaces shippingAddressList
 * with it and calls OnSuccessResponse with "shippingAddressContent". getShippingAddressList
 * returns the list from the latest status-"1" reply.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.ShippingAddressBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 收货地址model
 * 
 */
public class ShippingAddressContentModel extends BaseModel implements
        DataParseInterface {
    /**
     * Holds the maps built from the latest status-"1" reply. It starts empty, and each such reply
     * replaces it rather than adding to it.
     */
    private List<Map<String, Object>> shippingAddressList;
    /**
     * These are map keys by position: releaseJson fills indexes 0 to 10 from fixed getters, so
     * index 10, "addressId", always holds getAddress_id(). Reordering this array changes which
     * value sits under each key.
     */
    public String[] shippingAddressKey = new String[] { "provinceId",
            "provinceName", "cityId", "cityName", "districtId", "districtName",
            "address", "mobile", "userName", "selected", "addressId" };
    private XinerHttp xinerHttp;// 网络接口类

    public ShippingAddressContentModel(Context context) {
        super(context);
        shippingAddressList = new ArrayList<Map<String, Object>>();
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        AjaxParams params = new AjaxParams();
        // The only request field is Constant.KEY under Constant.ACCESSTOKEN; the param map passed
        // in is not read.
        params.put(Constant.ACCESSTOKEN, Constant.KEY);// 密钥key
        String url = new StringBuilder(
                Constant.SUPERIORPRODUCT_HOSTADDRESS).append(
                "ctl=address&act=showlist").toString();// 地址
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // After the library's own handling, the HTTP error code and message are passed on.
                // OnFailedResponse is declared to throw JSONException, which is only printed here.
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
            Type typeOfT = new TypeToken<ShippingAddressBean>() {
            }.getType();
            ShippingAddressBean superiorProductBean = gSon.fromJson(json,
                    typeOfT);
            // When filterStatus returns true, the method returns without calling either response
            // method.
            boolean filterResult = filterStatus(superiorProductBean.getStatus(),
                    superiorProductBean.getMsg());// 根据status过滤掉一些特定的状态
            if (filterResult) {
                return;
            }
            if ("1".equals(superiorProductBean.getStatus())) {
                List<ShippingAddressBean.ShippingAddressDataBean> listBean = superiorProductBean
                        .getData();// 获取data标签的数据
                List<Map<String, Object>> tempListItem = new ArrayList<Map<String, Object>>();
                // A null or empty data list still counts as success: an empty list replaces the
                // old one and OnSuccessResponse still runs.
                if (listBean != null && listBean.size() != 0) {
                    for (int index = 0; index < listBean.size(); index++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put(shippingAddressKey[0], listBean.get(index)
                                .getProvince());
                        map.put(shippingAddressKey[1], listBean.get(index)
                                .getProvince_name());// 获取省名字
                        map.put(shippingAddressKey[2], listBean.get(index)
                                .getCity());
                        map.put(shippingAddressKey[3], listBean.get(index)
                                .getCity_name());// 获取城市名字
                        map.put(shippingAddressKey[4], listBean.get(index)
                                .getDistrict());
                        map.put(shippingAddressKey[5], listBean.get(index)
                                .getDistrict_name());// 获取县名字
                        map.put(shippingAddressKey[6], listBean.get(index)
                                .getAddress());
                        map.put(shippingAddressKey[7], listBean.get(index)
                                .getMobile());
                        map.put(shippingAddressKey[8], listBean.get(index)
                                .getUsername());
                        map.put(shippingAddressKey[9], listBean.get(index)
                                .getSelected());// 地址选中的状态
                        map.put(shippingAddressKey[10], listBean.get(index)
                                .getAddress_id());// 获取地址id
                        tempListItem.add(map);
                    }
                }
                // The list is swapped in only after every map is built, so an exception part-way
                // through the loop leaves the previous list in place.
                setShippingAddressList(tempListItem);
                OnSuccessResponse("shippingAddressContent");
                return;
            } else {
                // Any status other than "1" that filterStatus lets through is reported as a
                // failure with code 0 and empty strings.
                OnFailedResponse(0, "", "");
                return;
            }
        } catch (Exception e) {
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return;
        }

    }

    public List<Map<String, Object>> getShippingAddressList() {
        return shippingAddressList;
    }

    /**
     * 设置全局的收货列表数据
     * 
     * @param shippingAddressList
     */
    public void setShippingAddressList(
            List<Map<String, Object>> shippingAddressList) {
        this.shippingAddressList = shippingAddressList;
    }

}
