/*
 * Fetches one page of goods for a fixed topic and flattens each item into a string-keyed map
 * appended to streetList. StartRequest builds the query from the caller's op and startID and posts
 * it. On success it hands the body to releaseJson, which parses it with Gson, fills the list, and
 * records the last item's id and the server's next-page value for the following request. Results
 * go out through the base class's OnSuccessResponse and OnFailedResponse rather than being
 * returned.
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

public class EducationalStreetModel extends BaseModel implements
		DataParseInterface {

	/**
	 * Accumulates rows across pages; it is emptied only when a request made with isClean true gets
	 * a successful response.
	 */
	private List<Map<String, Object>> streetList = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys for every row, filled in this order by releaseJson; index 6 is also read back as
	 * the paging cursor.
	 */
	public String[] streetItemArr = new String[] { "goodsId", "picture",
			"content", "price", "recommend", "isHot", "id" };

	private XinerHttp xinerHttp;

	/**
	 * Id of the last row received; empty before the first page and after an empty page.
	 */
	private String streetCacheIdLast = "";

	/**
	 * Server's next-page value; null until a response with data is parsed, and "0" after an empty
	 * page.
	 */
	private String streetNextDataList;

	public EducationalStreetModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	public List<Map<String, Object>> getStreetList() {
		return streetList;
	}

	public void setStreetList(List<Map<String, Object>> streetList) {
		this.streetList = streetList;
	}

	public String getStreetCacheIdLast() {
		return streetCacheIdLast;
	}

	public void setStreetCacheIdLast(String streetCacheIdLast) {
		this.streetCacheIdLast = streetCacheIdLast;
	}

	public String getStreetNextDataList() {
		return streetNextDataList;
	}

	public void setStreetNextDataList(String streetNextDataList) {
		this.streetNextDataList = streetNextDataList;
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		final String op = (String) params.get("op");
		final String startID = (String) params.get("startID");
		// The caller must supply op, startID and a Boolean isClean; unboxing a missing isClean
		// throws before any request is sent.
		final boolean isClean = (Boolean) params.get("isClean");
		AjaxParams ajaxParams = new AjaxParams();
		// The access token travels in the POST body, while the paging values are appended to the
		// query string.
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=goods_list&act=showlist" + "&topic_id=24" + "&op=" + op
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
				// Clearing waits for a successful response, so a failed refresh leaves the
				// previous rows in place.
				if (isClean && streetList != null) {
					streetList.clear();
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
			// When filterStatus reports failure, this method sends no further callback itself.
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
						if (list != null && list.size() != 0) {
							for (int i = 0; i < list.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// 列表项目存在
								map.put(streetItemArr[0], list.get(i)
										.getGoods_id());
								map.put(streetItemArr[1], list.get(i)
										.getGoods_thumb());
								map.put(streetItemArr[2], list.get(i)
										.getGoods_name());
								map.put(streetItemArr[3], list.get(i)
										.getShop_price());
								map.put(streetItemArr[4], list.get(i)
										.getGoods_brief());
								map.put(streetItemArr[5], list.get(i)
										.getIs_hot());
								map.put(streetItemArr[6], list.get(i).getTg_id());

								streetList.add(map);
							}

							// The cursor is the id of the final row, which is this page's last
							// item because it was just appended; a page with ids 7, 8, 9 leaves
							// "9".
							streetCacheIdLast = (String) streetList
									.get(streetList.size() - 1).get(
											streetItemArr[6]);
							streetNextDataList = dataList.getNextDataList();
						} else {
							// An empty page still counts as success, with the cursor reset and the
							// next value set to "0".
							streetCacheIdLast = "";
							streetNextDataList = "0";
						}
						OnSuccessResponse("educationalStreet");

					}
				} else {
					// 数据无效
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			// Any exception, such as malformed JSON or a null bean from an empty body, becomes a
			// plain failure report with code 0.
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}
}
