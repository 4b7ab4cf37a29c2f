/*
 * Fetches one page of the user's orders and turns it into list-of-map rows for display.
 * StartRequest posts to the order list endpoint, and on success releaseJson parses the Gson bean.
 * releaseJson appends one map per order, each holding a nested list of goods maps, to orderList.
 * orderList persists across requests, so pages accumulate unless the caller passes isClean. After
 * each page, allOrderCacheIdLast and allOrderNextDataList record the last order id and the
 * server's next-data marker. ShowStatus derives each order's showState code and status label from
 * its three numeric state strings.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.AllOrderBean;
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

public class AllOrderModel extends BaseModel implements DataParseInterface {
    private List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
    /**
     * Positions matter: releaseJson and ShowStatus write by index, so reordering this array
     * changes which key each value lands under. Index 9 (showState) is written only by ShowStatus
     * and only when a state combination matches.
     */
    public String[] orderKey = new String[]{"orderId", "orderSn", "providerName", "totalGoodsNum", "totalPrice", "paymentState", "goodslist", "goodsState", "orderState", "showState", "stateContent"};
    /**
     * Index 5 repeats the order's status label on every goods row, and index 6 repeats the order
     * sn.
     */
    public String[] goodsKey = new String[]{"goodsId", "goodsImg", "goodsName", "goodsPrice", "goodsNum", "goodsStateContent", "goodsSn"};
    /**
     * After a non-empty page this holds the orderId of the last accumulated row; an empty page
     * resets it to "".
     */
    private String allOrderCacheIdLast = "";
    /**
     * Null until the first page is parsed; set to "0" on an empty page, otherwise to the server's
     * nextDataList value.
     */
    private String allOrderNextDataList;
    private XinerHttp xinerHttp;

    public AllOrderModel(Context ctx) {
        super(ctx);
        xinerHttp = new XinerHttp(ctx);
    }

    public List<Map<String, Object>> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Map<String, Object>> orderList) {
        this.orderList = orderList;
    }

    public String getAllOrderCacheIdLast() {
        return allOrderCacheIdLast;
    }

    public void setAllOrderCacheIdLast(String allOrderCacheIdLast) {
        this.allOrderCacheIdLast = allOrderCacheIdLast;
    }

    public String getAllOrderNextDataList() {
        return allOrderNextDataList;
    }

    public void setAllOrderNextDataList(String allOrderNextDataList) {
        this.allOrderNextDataList = allOrderNextDataList;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        String op = (String) param.get("op");
        String startID = (String) param.get("startID");
        // Unboxed directly, so a missing or non-Boolean isClean entry throws before any request is
        // sent.
        final boolean isClean = (Boolean) param.get("isClean");
        AjaxParams pamrams = new AjaxParams();
        pamrams.put(Constant.ACCESSTOKEN, Constant.KEY);
        // op and startID are appended to the query as given; only the access key travels in the
        // POST body.
        String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=order&act=showlist" + "&op=" + op + "&startID=" + startID;
        xinerHttp.post(url, pamrams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                // Clearing happens only after a successful response, so a failed refresh keeps the
                // rows already shown.
                if (isClean) {
                    if (orderList != null) {
                        orderList.clear();
                    }
                }
                releaseJson(json);
            }
        });
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gSon = new Gson();
            Type type = new TypeToken<AllOrderBean>() {
            }.getType();
            AllOrderBean allOrderBean = gSon.fromJson(json, type);
            // When filterStatus returns true, releaseJson fires neither OnSuccessResponse nor
            // OnFailedResponse itself.
            boolean filterResult = filterStatus(allOrderBean.getStatus(), allOrderBean.getMsg());
            if (!filterResult) {
                if ("1".equals(allOrderBean.getStatus())) {
                    AllOrderBean.AllOrderDataBean dataBean = allOrderBean.getData();
                    // Status "1" with no data object is reported as a failure with code 0.
                    if (dataBean == null) {
                        OnFailedResponse(0, "", "");
                    } else {
                        List<AllOrderBean.AllOrderDataBean.AllOrderListBean> listBean = dataBean.getDatalist();
                        // An empty page appends nothing and still ends in
                        // OnSuccessResponse("allOrder").
                        if (listBean == null || listBean.size() == 0) {
                            allOrderCacheIdLast = "";
                            allOrderNextDataList = "0";
                        } else {
                            for (int index = 0; index < listBean.size(); index++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                String payState = listBean.get(index).getPay_status();
                                String shippingState = listBean.get(index).getShipping_status();
                                String orderState = listBean.get(index).getOrder_status();
                                String orderSn = listBean.get(index).getOrder_sn();
                                map.put(orderKey[0], listBean.get(index).getOrder_id());
                                map.put(orderKey[1], orderSn);
                                map.put(orderKey[2], listBean.get(index).getProvider_name());
                                map.put(orderKey[3], listBean.get(index).getGoods_number());
                                map.put(orderKey[4], listBean.get(index).getTotal_fee());
                                map.put(orderKey[5], payState);
                                // ShowStatus runs before the goods loop so its label can be copied
                                // into every goods map; it also puts showState into this order
                                // map.
                                String goodsStateContent = ShowStatus(payState, shippingState, orderState, map);
                                List<AllOrderBean.AllOrderDataBean.AllOrderListBean.AllOrderGoodsListBean> goodsListBean = listBean.get(index).getGoods();
                                List<Map<String, Object>> goodsListItem = new ArrayList<Map<String, Object>>();
                                // An order with null or empty goods still gets an empty list under
                                // goodslist, never null.
                                if (goodsListBean != null && goodsListBean.size() != 0) {
                                    for (int j = 0; j < goodsListBean.size(); j++) {
                                        Map<String, Object> goodsMap = new HashMap<String, Object>();
                                        goodsMap.put(goodsKey[0], goodsListBean.get(j).getGoods_id());
                                        goodsMap.put(goodsKey[1], goodsListBean.get(j).getGoods_thumb());
                                        goodsMap.put(goodsKey[2], goodsListBean.get(j).getGoods_name());
                                        goodsMap.put(goodsKey[3], goodsListBean.get(j).getShop_price());
                                        goodsMap.put(goodsKey[4], goodsListBean.get(j).getGoods_number());
                                        goodsMap.put(goodsKey[5], goodsStateContent);
                                        goodsMap.put(goodsKey[6], orderSn);
                                        goodsListItem.add(goodsMap);
                                    }
                                }

                                map.put(orderKey[6], goodsListItem);
                                map.put(orderKey[7], shippingState);
                                map.put(orderKey[8], orderState);
                                map.put(orderKey[10], goodsStateContent);
                                orderList.add(map);
                            }
                            // orderList spans every accumulated page, but this page added at least
                            // one row, so its last element is this page's last order.
                            allOrderCacheIdLast = (String) orderList.get(orderList.size() - 1).get(orderKey[0]);
                            allOrderNextDataList = dataBean.getNextDataList();
                        }
                        OnSuccessResponse("allOrder");
                    }
                } else {
                    OnFailedResponse(0, "", "");
                }
            }
        } catch (Exception e) {
            try {
                OnFailedResponse(0, "", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Maps the pay, shipping and order states to the status text and puts the
     * matching show state into the map. Empty or non-numeric states count as -1.
     *
     * @param payState pay state of the order
     * @param shippingState shipping state of the order
     * @param orderState state of the order
     * @param map order map that receives the show state
     * @return status text, empty if no state matches
     */
    protected String ShowStatus(String payState, String shippingState, String orderState, Map<String, Object> map) {
        // Stays "" when no case below matches, for example payState "0" with orderState "3"; map
        // then gets no showState at all.
        String backResult = "";
        if (TextUtils.isEmpty(payState)) {
            payState = "-1";
        }
        // A non-numeric value such as "abc" falls back to -1, the same as an empty one, and -1
        // matches no case.
        int iPayState = -1;
        try{
            iPayState = Integer.parseInt(payState);
        }catch (Exception e){

        }
        if (TextUtils.isEmpty(shippingState)) {
            shippingState = "-1";
        }
        int iShipState = -1;
        try{
            iShipState = Integer.parseInt(shippingState);
        }catch (Exception e){

        }
        if (TextUtils.isEmpty(orderState)) {
            orderState = "-1";
        }
        int iOrderState = -1;
        try{
            iOrderState = Integer.parseInt(orderState);
        }catch (Exception e){

        }
        // Worked example: pay "2", ship "1" gives showState "2". Pay "2", ship "2", order "7"
        // gives showState "0". Pay "2", ship "2", order "6" matches nothing.
        switch (iPayState) {
            case 0:// payState unpaid
                switch (iOrderState) {
                    case 0:
                        map.put(orderKey[9], "4");
                        backResult = "待付款";
                        break;
                    case 1:
                        map.put(orderKey[9], "4");
                        backResult = "待付款";
                        break;
                    case 2:
                        map.put(orderKey[9], "1");
                        backResult = "已取消";
                        break;
                }
                break;
            // Only pay state 2 looks at the shipping state; pay states other than 0 and 2 leave
            // the map untouched.
            case 2:
                switch (iShipState) {
                    case 0:
                        map.put(orderKey[9], "0");
                        backResult = "待发货";
                        break;
                    case 1:
                        map.put(orderKey[9], "2");
                        backResult = "待收货";
                        break;
                    case 2:
                        // Shipping state 2 sets a value only for order states 5 and 7, both with
                        // the same label but different showState codes.
                        switch (iOrderState) {
                            case 5:
                                map.put(orderKey[9], "3");
                                backResult = "交易完成";
                                break;
                            case 7:
                                map.put(orderKey[9], "0");
                                backResult = "交易完成";
                                break;
                        }
                        break;
                    case 3:
                        map.put(orderKey[9], "0");
                        backResult = "待发货";
                        break;
                    case 5:
                        map.put(orderKey[9], "0");
                        backResult = "待发货";
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return backResult;
    }
}
