/*
 * Fetches one page of goods for a fixed topic and stores each item as a map of five string keys in
 * giftList. StartRequest posts the caller's op and startID, and its success callback passes the
 * body to releaseJson. That method parses with Gson, appends rows, and keeps the last row's id
 * plus the server's next-page value for the next request. Outcomes are signalled through the base
 * class's OnSuccessResponse and OnFailedResponse.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.GoodsDetailsBean;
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

public class GiftPrivilegeModel extends BaseModel implements DataParseInterface {

	/**
	 * Rows from all pages fetched so far; emptied only when an isClean request succeeds.
	 */
	private List<Map<String, Object>> giftList = new ArrayList<Map<String, Object>>();
	/**
	 * Keys for each row map in fill order; index 4 holds the id that becomes the paging cursor.
	 */
	public String[] giftItemArr = new String[] { "goodsId", "image", "content",
			"price", "id" };

	private XinerHttp xinerHttp;

	/**
	 * Id of the last row received; reset to empty by an empty page.
	 */
	private String giftCacheIdLast = "";

	/**
	 * Next-page value reported by the server; null until data is parsed, "0" after an empty page.
	 */
	private String giftNextDataList;

	public GiftPrivilegeModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	public List<Map<String, Object>> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<Map<String, Object>> giftList) {
		this.giftList = giftList;
	}

	public String getGiftCacheIdLast() {
		return giftCacheIdLast;
	}

	public void setGiftCacheIdLast(String giftCacheIdLast) {
		this.giftCacheIdLast = giftCacheIdLast;
	}

	public String getGiftNextDataList() {
		return giftNextDataList;
	}

	public void setGiftNextDataList(String giftNextDataList) {
		this.giftNextDataList = giftNextDataList;
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		final String op = (String) params.get("op");
		final String startID = (String) params.get("startID");
		// The params map must carry op, startID and a Boolean under isClean, or unboxing throws
		// before posting.
		final boolean isClean = (Boolean) params.get("isClean");

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=goods_list&act=showlist" + "&topic_id=23" + "&op=" + op
				+ "&startID=" + startID;
		xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {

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
			public void onSuccess(String t) {
				// Clearing happens only once a response arrives, so paging requests with isClean
				// false append to the existing rows.
				if (isClean && giftList != null) {
					giftList.clear();
				}
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String t) {

		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<GoodsDetailsBean>() {
			}.getType();
			GoodsDetailsBean goodsDetailsBean = gSon.fromJson(t, type);
			// If filterStatus flags the status as failed, nothing further is reported from this
			// method.
			boolean isFailed = filterStatus(goodsDetailsBean.getStatus(),
					goodsDetailsBean.getMsg());
			if (!isFailed) {
				// 账号登录有效
				if ("1".equals(goodsDetailsBean.getStatus())) {
					// 数据有效
					GoodsDetailsBean.GoodsDetailsDataBean dataList = goodsDetailsBean.getData();
					if (dataList == null) {
						// 列表解析后为空
						OnFailedResponse(0, "", "");
					} else {
						List<GoodsDetailsBean.GoodsDetailsDataBean.GoodsDetailsListBean> list = dataList.getDatalist();
						// An absent or empty item list skips the loop and goes to the reset branch
						// below.
						if (list != null && list.size() != 0) {
							for (int i = 0; i < list.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// 列表项目存在
								map.put(giftItemArr[0], list.get(i).getGoods_id());
								map.put(giftItemArr[1], list.get(i)
										.getGoods_thumb());
								map.put(giftItemArr[2], list.get(i)
										.getGoods_name());
								map.put(giftItemArr[3],
										list.get(i).getShop_price());
								map.put(giftItemArr[4], list.get(i).getTg_id());

								giftList.add(map);
							}

							// Reads the id back from the last map, which is this page's final
							// item; a page ending with id 42 sets the cursor to "42" for the next
							// startID.
							giftCacheIdLast = (String) giftList
									.get(giftList.size() - 1)
									.get(giftItemArr[4]);
							giftNextDataList = dataList.getNextDataList();
						} else {
							// An empty page resets the cursor and sets the next value to "0", yet
							// still reports success.
							giftCacheIdLast = "";
							giftNextDataList = "0";
						}
						OnSuccessResponse("giftPrivilege");
					}
				} else {
					// 数据无效
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			// Malformed JSON, a null bean or any other exception during parsing becomes a failure
			// report with code 0.
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}
}
