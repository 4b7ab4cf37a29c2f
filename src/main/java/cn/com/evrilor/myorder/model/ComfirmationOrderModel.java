/*
 * Loads checkout data for the cart records named by recId and turns it into one map per supplier,
 * each holding a nested list of goods maps. StartRequest posts the checkout URL and, on success,
 * can clear confirmationOrderList before passing the body to releaseJson. releaseJson parses a
 * ConfirmationOrderBean, stores the consignee and total beans as returned, builds the supplier
 * maps and signals OnSuccessResponse("confirmationOrder"). Callers read the results through the
 * getters after that callback; every failure path reports code 0 or the transport error with an
 * empty tag.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderBean;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderBean.ConfirmationOrderDataBean;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderBean.ConfirmationOrderDataBean.ComfirmationOrderConsigneeBean;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderBean.ConfirmationOrderDataBean.ConfirmationOrderCartListBean;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderBean.ConfirmationOrderDataBean.ConfirmationOrderCartListBean.ConfirmationOrderGoodsListBean;
import cn.com.evrilor.loveplay.protocol.ConfirmationOrderBean.ConfirmationOrderDataBean.ConfirmationOrderTotalBean;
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

public class ComfirmationOrderModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	//確認訂單
		private List<Map<String, Object>> confirmationOrderList = new ArrayList<Map<String,Object>>();
		/**
		 * Index meaning: 0 to 2 hold supplier name, goods count and formatted price. 3 holds the
		 * nested goods list. 4 holds a leave-message string that starts empty. 5 to 7 hold
		 * postage, the free-postage condition and the free-shipping display flag.
		 */
		public String[] confirmationOrderKey = {"provider","totalNumber","totalPrice","goodsList","leavemessage","postage","freepostage","postagestatus"};
		/**
		 * These keys are used for every map inside the goods list stored under
		 * confirmationOrderKey[3].
		 */
		public String[] goodsKey = {"goodsId","goodsImage","goodsName","goodsAttr","goodsNumber","goodsPrice","subTotal","recId"};
		/**
		 * Both beans are replaced on each successful parse with whatever the server sent, which
		 * may be null.
		 */
		private ComfirmationOrderConsigneeBean consigneeBean;
		private ConfirmationOrderTotalBean totalBean;

	public ComfirmationOrderModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}
	@Override
	public void StartRequest(Map<String, Object> map) {
		final String recId = (String) map.get("recId");
		// "isClean" must be present as a Boolean, or unboxing throws NullPointerException before
		// the post; recId is placed unchanged into the rec_id query parameter.
		final boolean isClean = (Boolean) map.get("isClean");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=flow&act=checkout"
		+"&rec_id=" + recId;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				// Only a successful response clears the list; with isClean false, fetching the
				// same records twice leaves each supplier in the list twice.
				if(isClean && confirmationOrderList != null){
					confirmationOrderList.clear();
				}
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<ConfirmationOrderBean>() {}.getType(); 
			ConfirmationOrderBean confirmationOrderBean = gSon.fromJson(json, type);
			boolean filterResult = filterStatus(confirmationOrderBean.getStatus(),confirmationOrderBean.getMsg());
			if (!filterResult) {
				if ("1".equals(confirmationOrderBean.getStatus())) {
					ConfirmationOrderDataBean dataBean = confirmationOrderBean.getData();
					if (dataBean == null) {
						OnFailedResponse(0,"","");
					}else {
						// Consignee and total are assigned before the list check, so they update
						// even when datalist is empty.
						consigneeBean = dataBean.getConsignee();
						totalBean = dataBean.getTotal();
						List<ConfirmationOrderCartListBean> listBean = dataBean.getDatalist();
						// An empty or missing datalist still ends in OnSuccessResponse, leaving
						// the list unchanged or just cleared.
						if (listBean != null && listBean.size()!=0) {
							for (int i = 0; i < listBean.size(); i++) {
								Map<String, Object> confirmationOrderMap = new HashMap<String, Object>();
								confirmationOrderMap.put(confirmationOrderKey[0], listBean.get(i).getSuppliers_name());//provider
								confirmationOrderMap.put(confirmationOrderKey[1], listBean.get(i).getGoods_count());//totalNumber
								confirmationOrderMap.put(confirmationOrderKey[2], listBean.get(i).getFormated_goods_count_price());//totalPrice
								List<ConfirmationOrderGoodsListBean> goodsListBean = listBean.get(i).getGoods();
								List<Map<String, Object>> goodsList = new ArrayList<Map<String,Object>>();
								// A supplier with no goods still gets an entry, holding an empty
								// goods list rather than being skipped.
								if (goodsListBean == null || goodsListBean.size()==0) {
								}else {
									for (int j = 0; j < goodsListBean.size(); j++) {
										Map<String, Object> goodsMap = new HashMap<String, Object>();
										goodsMap.put(goodsKey[0], goodsListBean.get(j).getGoods_id());//goodsId
										goodsMap.put(goodsKey[1], goodsListBean.get(j).getGoods_thumb());//goodsImage
										goodsMap.put(goodsKey[2], goodsListBean.get(j).getGoods_name());//goodsName
										goodsMap.put(goodsKey[3], goodsListBean.get(j).getGoods_attr());//goodsAttr
										goodsMap.put(goodsKey[4], goodsListBean.get(j).getGoods_number());//goodsNumber
										goodsMap.put(goodsKey[5], goodsListBean.get(j).getFormated_goods_price());//goodsPrice
										goodsMap.put(goodsKey[6], goodsListBean.get(j).getSubtotal());//subTotal
										goodsMap.put(goodsKey[7], goodsListBean.get(j).getRec_id());//recId
										goodsList.add(goodsMap);
									}
								}
								confirmationOrderMap.put(confirmationOrderKey[3], goodsList);//goodsList
								// This value does not come from the server: each supplier entry
								// starts with an empty leave-message string.
								confirmationOrderMap.put(confirmationOrderKey[4], "");//leavemessage
								confirmationOrderMap.put(confirmationOrderKey[5], listBean.get(i).getPostage());//postage 运费
								confirmationOrderMap.put(confirmationOrderKey[6], listBean.get(i).getFreepostage());//freepostage 是否满足免费条件
								confirmationOrderMap.put(confirmationOrderKey[7], listBean.get(i).getPostagestatus());//postagestatus  是否显示包邮
								confirmationOrderList.add(confirmationOrderMap);
							}
						}
						// Example: a response with two suppliers holding 3 and 1 goods adds two
						// maps here; the first map's goods list holds 3 maps and the second holds
						// 1.
						OnSuccessResponse("confirmationOrder");
					}
				}else {
					OnFailedResponse(0,"","");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0,"","");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	public List<Map<String, Object>> getConfirmationOrderList() {
		return confirmationOrderList;
	}
	public void setConfirmationOrderList(
			List<Map<String, Object>> confirmationOrderList) {
		this.confirmationOrderList = confirmationOrderList;
	}
	public ComfirmationOrderConsigneeBean getConsigneeBean() {
		return consigneeBean;
	}
	public void setConsigneeBean(ComfirmationOrderConsigneeBean consigneeBean) {
		this.consigneeBean = consigneeBean;
	}
	public ConfirmationOrderTotalBean getTotalBean() {
		return totalBean;
	}
	public void setTotalBean(ConfirmationOrderTotalBean totalBean) {
		this.totalBean = totalBean;
	}


}
