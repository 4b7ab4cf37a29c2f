/*
 * Loads the shopping cart with one POST to the flow showlist endpoint and turns each cart line
 * into a string-keyed map, keeping the cart totals alongside. StartRequest reads the isClean flag
 * from its param map. The success callback optionally clears shoppingCartList and then passes the
 * body to releaseJson. releaseJson parses the body with Gson, checks the status through
 * filterStatus and appends one map per cart line. On a status-"1" reply with data it stores the
 * totals in totalBean and calls OnSuccessResponse with "shoppingCartContent"; every other outcome
 * goes to OnFailedResponse.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.ShoppingCartBean;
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
 * 购物车model
 * 
 */
public class ShoppingCartContentModel extends BaseModel implements DataParseInterface {
    /**
     * releaseJson appends to this shared list, so entries from earlier loads stay unless isClean
     * cleared them first.
     */
    private List<Map<String, Object>> shoppingCartList;
    /**
     * Keys are by position: index 4, "isSelected", is always set to false on load; index 7,
     * "goodsNumber", holds getCart_num(); index 8, "inventory", holds getGoods_num().
     */
    public String[] shoppingCartKey = new String[] { "goodsImg", "goodsTitle",
            "goodsAttr", "goodsPrice", "isSelected", "goodsId", "shoppingCartId",
            "goodsNumber", "inventory", "formatGoodsPrice",
            "formatGoodsTotalPrice" };
    /**
     * Set to whatever getTotal() returns on the latest status-"1" reply that has a data object.
     */
    private ShoppingCartBean.ShoppingCartDataBean.ShoppingCartTotalBean totalBean;
    private XinerHttp xinerHttp;// 网络接口类

    public ShoppingCartContentModel(Context context) {
        super(context);
        shoppingCartList = new ArrayList<Map<String, Object>>();
        xinerHttp = new XinerHttp(context);
    }

    public ShoppingCartBean.ShoppingCartDataBean.ShoppingCartTotalBean getTotalBean() {
        return totalBean;
    }

    public void setTotalBean(ShoppingCartBean.ShoppingCartDataBean.ShoppingCartTotalBean totalBean) {
        this.totalBean = totalBean;
    }

    public List<Map<String, Object>> getShoppingCartList() {
        return shoppingCartList;
    }

    /**
     * 设置全局的购物车列表数据
     * 
     * @param shoppingCartList
     */
    public void setShoppingCartList(List<Map<String, Object>> shoppingCartList) {
        this.shoppingCartList = shoppingCartList;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // param must map "isClean" to a Boolean. A missing entry makes the unboxing throw
        // NullPointerException before any request is sent.
        final boolean isClean = (Boolean) param.get("isClean");
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);// 密钥key
        String url = new StringBuilder(
                Constant.SUPERIORPRODUCT_HOSTADDRESS).append(
                "ctl=flow&act=showlist").toString();// 地址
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
                // Clearing happens before parsing, so with isClean true a reply that then fails to
                // parse still leaves the list empty. With isClean false the new lines follow the
                // old ones: two loads of a 3-line cart give 6 maps.
                if (isClean && shoppingCartList != null) {
                    shoppingCartList.clear();
                }
                releaseJson(json);
            }
        });
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gSon = new Gson();
            Type typeOfT = new TypeToken<ShoppingCartBean>() {
            }.getType();
            ShoppingCartBean shoppingCartBean = gSon.fromJson(
                    json, typeOfT);
            boolean filterResult = filterStatus(shoppingCartBean.getStatus(),
                    shoppingCartBean.getMsg());// 根据status过滤掉一些特定的状态
            if (filterResult) {
                return;
            }
            if ("1".equals(shoppingCartBean.getStatus())) {
                ShoppingCartBean.ShoppingCartDataBean dataBean = shoppingCartBean.getData();
                // A status-"1" reply without a data object is reported as a code-0 failure, and
                // totalBean keeps its previous value.
                if (dataBean == null) {
                    OnFailedResponse(0, "", "");
                    return;
                } else {
                    // 获取总的标签数据，包括合计价格，总数量，以及选中的总数。
                    totalBean = dataBean.getTotal();
                    List<ShoppingCartBean.ShoppingCartDataBean.ShoppingCartListBean> listBean = dataBean
                            .getDatalist();// 获取data标签下的datalist数据
                    // A null or empty datalist still ends in OnSuccessResponse, with totalBean
                    // updated and nothing appended.
                    if (listBean != null && listBean.size() != 0) {
                        for (int index = 0; index < listBean.size(); index++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(shoppingCartKey[0], listBean.get(index)
                                    .getGoods_thumb());// 获取购物车商品图片
                            map.put(shoppingCartKey[1], listBean.get(index)
                                    .getGoods_name());// 获取购物车商品名字
                            String goodsAttr = listBean.get(index).getGoods_attr();
                            String goodsNum = listBean.get(index).getCart_num();
                            map.put(shoppingCartKey[2], goodsAttr);// 获取购物车商品属性
                            map.put(shoppingCartKey[3], listBean.get(index)
                                    .getGoods_price());// 获取商品的单价
                            // Every line starts unselected, whatever the server sent.
                            map.put(shoppingCartKey[4], false);// 默认都是不选中的状态
                            map.put(shoppingCartKey[5], listBean.get(index)
                                    .getGoods_id());// 获取商品的id
                            map.put(shoppingCartKey[6], listBean.get(index)
                                    .getRec_id());// 获取购物车id
                            map.put(shoppingCartKey[7], goodsNum);// 获取购物车商品数量
                            map.put(shoppingCartKey[8], listBean.get(index)
                                    .getGoods_num());// 获取商品的库存
                            map.put(shoppingCartKey[9],
                                    listBean.get(index).getOriginal_goods_price());// 格式化后的商品单价
                            map.put(shoppingCartKey[10], listBean.get(index)
                                    .getOriginal_price());// 格式化后的商品总价
                            // Maps go straight into the shared list, so if an exception hits a
                            // later line, the earlier lines of this reply are already added.
                            shoppingCartList.add(map);
                        }
                    }
                    OnSuccessResponse("shoppingCartContent");
                    return;
                }
            } else {
                // Other statuses that pass filterStatus are reported with code 0 and an empty
                // message.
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
}
