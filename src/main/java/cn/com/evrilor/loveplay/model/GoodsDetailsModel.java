/*
 * Fetches one product's details from the server and reshapes them into lists of string-keyed maps
 * for display. StartRequest posts the goods id with the access token, and the success callback
 * hands the reply to releaseJson. releaseJson parses it with Gson and lets filterStatus stop it.
 * On status "1" it rebuilds the description items, top images, experience entries, expert entry
 * and grouped attributes, then calls OnSuccessResponse("goodsDetails"). Callers read the lists
 * through the key arrays. A parse error, a non-"1" status or missing data ends in
 * OnFailedResponse(0, "", "").
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.loveplay.protocol.ShopDetailsBean;
import cn.com.evrilor.loveplay.protocol.WhereToDetailsListBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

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
 * <p>
 * 商品详情(包括了很多子类目)
 * </p>
 */

public class GoodsDetailsModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;
	// 固定图片
	private ShopDetailsBean.ShopDetailsDataBean dataBean;// 明细bean
	// 顶部的图片
	private List<Map<String, Object>> titleAdvertList = new ArrayList<Map<String, Object>>();
	/**
	 * releaseJson writes only "adimg" into each top-image map, holding that image's thumb URL.
	 */
	public String[] titleAdvertKey = { "adId", "adimg" }; // adId图片链接，adimg图片链接

	// 发表评论领优惠
	private List<Map<String, Object>> motherExperienceList = new ArrayList<Map<String, Object>>();
	/**
	 * headUrl holds a 120x120 avatar URL built from the entry's uid, and catId holds the entry's
	 * own id.
	 */
	public String[] motherExperienceKey = { "motherName", "content", "headUrl",
			"catId" }; // motherName名字，content文字,headUrl图片链接,catid主题ID

	// 专家讲座
	private Map<String, Object> expertList = new HashMap<String, Object>();
	/**
	 * Filled from the reply's single expert object, so this is one map rather than a list.
	 */
	public String[] expertKey = { "id", "fileUrl", "intro", "catId" }; // id公益ID，fileUrl
																		// 图片链接，intro内容，catId主题ID

	// 分组属性
	private List<Map<String, Object>> goodsAttributeList = new ArrayList<Map<String, Object>>(); // 属性
	/**
	 * groupContent holds that group's list of attribute maps, each keyed by goodsAttributeKey;
	 * "selected" starts false and becomes true only for the first attribute of each group.
	 */
	public String[] groupAttributeKey = { "groupId", "groupContent", "groupName" }; // groupId属性的id,groupContent属性组的内容,
																					// groupName属性组的名称
	public String[] goodsAttributeKey = { "attrId", "attrName", "attrAddPrice",
			"catId", "selected" }; // attrId属性id，attrName属性内容，attrAddPrice属性的价格，catId主题的id，selected是否选中

	// 图文混合的集合
	private List<GraphicTextMixedBean> list = new ArrayList<GraphicTextMixedBean>();

	public ShopDetailsBean.ShopDetailsDataBean getDataBean() {
		return dataBean;
	}

	public void setDataBean(ShopDetailsBean.ShopDetailsDataBean dataBean) {
		this.dataBean = dataBean;
	}

	public List<Map<String, Object>> getTitleAdvertList() {
		return titleAdvertList;
	}

	public void setTitleAdvertList(List<Map<String, Object>> titleAdvertList) {
		this.titleAdvertList = titleAdvertList;
	}

	public List<Map<String, Object>> getMotherExperienceList() {
		return motherExperienceList;
	}

	public void setMotherExperienceList(
			List<Map<String, Object>> motherExperienceList) {
		this.motherExperienceList = motherExperienceList;
	}

	public Map<String, Object> getExpertList() {
		return expertList;
	}

	public void setExpertList(Map<String, Object> expertList) {
		this.expertList = expertList;
	}

	public List<Map<String, Object>> getGoodsAttributeList() {
		return goodsAttributeList;
	}

	public void setGoodsAttributeList(
			List<Map<String, Object>> goodsAttributeList) {
		this.goodsAttributeList = goodsAttributeList;
	}

	public List<GraphicTextMixedBean> getList() {
		return list;
	}

	public void setList(List<GraphicTextMixedBean> list) {
		this.list = list;
	}

	public GoodsDetailsModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A non-String value throws ClassCastException before any request is sent; the id is
		// appended to the URL as is, so null becomes the text "null".
		final String goodsId = (String) param.get("goodsId");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=goods&act=view" + "&goods_id=" + goodsId;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				// 不显示加载进度
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					// Network failures pass the library's error number and message on, with an
					// empty tag.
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

	/**
	 * Needed for the cast of each group's content back to a list of maps when marking the first
	 * attribute.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type typeOfT = new TypeToken<ShopDetailsBean>() {
			}.getType();
			ShopDetailsBean shopDetailsBean = gSon.fromJson(json, typeOfT);
			// When filterStatus returns true, processing stops here and neither success nor
			// failure is reported from this method.
			boolean filterResult = filterStatus(shopDetailsBean.getStatus(),
					shopDetailsBean.getMsg());
			if (filterResult) {
				return;
			}
			// Comparing from the literal means a null status falls to the failure branch instead
			// of throwing.
			if ("1".equals(shopDetailsBean.getStatus())) {
				// 顶部图片以及姓名 评论
				dataBean = shopDetailsBean.getData();
				if (dataBean != null) {
					List<WhereToDetailsListBean> descriptionListBean = dataBean
							.getGoods_desc(); // 文字内容
					/***************************** 文字 ********************************************/
					list.clear();
					// With no description items, list stays empty, since it was already cleared
					// above.
					if (descriptionListBean != null
							&& descriptionListBean.size() != 0) {
						for (int i = 0; i < descriptionListBean.size(); i++) {
							String contentType = descriptionListBean.get(i)
									.getContype();
							String content = descriptionListBean.get(i)
									.getDetails();
							GraphicTextMixedBean graphicTextMixedBean = new GraphicTextMixedBean();
							graphicTextMixedBean.setContentType(contentType);
							graphicTextMixedBean.setContent(content);
							// list is cleared before each reply's description items are
							// added, so it holds only the latest reply's items.
							list.add(graphicTextMixedBean);
						}
					}

					List<ShopDetailsBean.ShopDetailsDataBean.GoodsImgBean> imageListBean = dataBean
							.getGoods_img();
					List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
					// Without images titleAdvertList is not replaced, so it keeps the images of
					// the previous reply.
					if (imageListBean != null && imageListBean.size() != 0) {
						for (int i = 0; i < imageListBean.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String imageUrl = imageListBean.get(i)
									.getThumb_url();
							map.put(titleAdvertKey[1], imageUrl);
							picListItem.add(map);
						}
						titleAdvertList = picListItem;
					}

					List<ShopDetailsBean.ShopDetailsDataBean.ExperienceBean> expericeListBean = dataBean
							.getExperience();
					List<Map<String, Object>> expericeListItem = new ArrayList<Map<String, Object>>();
					// Same rule as the images: an empty experience list leaves the previous
					// entries in place.
					if (expericeListBean != null && expericeListBean.size() != 0) {
						for (int i = 0; i < expericeListBean.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(motherExperienceKey[0], expericeListBean
									.get(i).getAuthor());
							map.put(motherExperienceKey[1], expericeListBean
									.get(i).getIntro());

							String imgUrl = Utils.getAvatarUrl(context,
									expericeListBean.get(i).getUid(), 120, 120);
							map.put(motherExperienceKey[2], imgUrl);
							map.put(motherExperienceKey[3], expericeListBean
									.get(i).getId());
							expericeListItem.add(map);
						}
						motherExperienceList = expericeListItem;
					}

					ShopDetailsBean.ShopDetailsDataBean.ExpertBean expertBean = dataBean.getExpert();
					Map<String, Object> expertMap = new HashMap<String, Object>();
					if (expertBean != null) {
						expertMap.put(expertKey[0], expertBean.getId());
						expertMap.put(expertKey[1], expertBean.getFile_url());
						expertMap.put(expertKey[2], expertBean.getIntro());
						expertMap.put(expertKey[3], expertBean.getCat_id());

					}
					// Unlike the lists above, expertList is always replaced, with an empty map
					// when the reply has no expert.
					expertList = expertMap;

					// *******************属性值**************************************************************************//
					List<ShopDetailsBean.ShopDetailsDataBean.GoodsAttributeBean> goodsAttributeListBean = dataBean
							.getAttribute();
					List<Map<String, Object>> groupAttributeItem = new ArrayList<Map<String, Object>>();
					// Attributes are grouped by runs of equal attr_id, so items of one group must
					// arrive next to each other. For attr_ids A, A, B: item 0 stays open, item 1
					// closes group A with two items because the next id is B, and item 2 closes
					// group B through the last-item branch. An id that reappears later starts a
					// new group.
					if (goodsAttributeListBean != null
							&& goodsAttributeListBean.size() != 0) {

						Map<String, Object> groupMap = new HashMap<String, Object>();
						List<Map<String, Object>> goodsAttributeItem = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < goodsAttributeListBean.size(); i++) {
							Map<String, Object> contentMap = new HashMap<String, Object>();
							String groupId = goodsAttributeListBean.get(i)
									.getAttr_id();
							contentMap.put(goodsAttributeKey[0],
									goodsAttributeListBean.get(i)
											.getGoods_attr_id());
							contentMap.put(goodsAttributeKey[1],
									goodsAttributeListBean.get(i)
											.getAttr_value());
							contentMap.put(goodsAttributeKey[2],
									goodsAttributeListBean.get(i)
											.getAttr_price());
							contentMap.put(goodsAttributeKey[3],
									goodsAttributeListBean.get(i).getCat_id());
							contentMap.put(goodsAttributeKey[4], false);
							// 将处理的数据添加好
							goodsAttributeItem.add(contentMap);

							// 判断是否是最后一个
							if (goodsAttributeListBean.size() > 1
									&& i + 1 < goodsAttributeListBean.size()) {
								// 取得下一个groupid
								String lastGroupId = goodsAttributeListBean
										.get(i + 1).getAttr_id();
								// A null attr_id throws here; the exception is caught below and
								// reported as a failure.
								if (!groupId.equals(lastGroupId)) { // 如果组内的id不相等的情况下,则走下面的逻辑
									groupMap.put(groupAttributeKey[0], groupId);
									// The group name is taken from the item that closes the group.
									groupMap.put(groupAttributeKey[2],
											goodsAttributeListBean.get(i)
													.getAttr_name());
									groupMap.put(groupAttributeKey[1],
											goodsAttributeItem);
									groupAttributeItem.add(groupMap);
									// 清除组内数据
									goodsAttributeItem = new ArrayList<Map<String, Object>>();
									groupMap = new HashMap<String, Object>();
								}

							} else {// 最后一个，收尾当前组
								groupMap.put(groupAttributeKey[0], groupId);
								groupMap.put(groupAttributeKey[2],
										goodsAttributeListBean.get(i)
												.getAttr_name());
								groupMap.put(groupAttributeKey[1],
										goodsAttributeItem);
								groupAttributeItem.add(groupMap);

							}
						}
						// Replaced only when the reply has attributes; otherwise the loop below
						// runs over whatever goodsAttributeList already holds.
						goodsAttributeList = groupAttributeItem;
					}

					// 先遍历所有的组
					for (int i = 0; i < goodsAttributeList.size(); i++) {
						// 该组的属性列表
						List<Map<String, Object>> listItem = (List<Map<String, Object>>) goodsAttributeList
								.get(i).get(groupAttributeKey[1]);
						// Groups with no items are skipped so get(0) cannot go out of range.
						if (listItem == null || listItem.size() == 0) {
							continue;
						}
						// Every attribute was built with selected false, so this leaves exactly
						// one preselected option per non-empty group.
						listItem.get(0).put(goodsAttributeKey[4], true);
					}
					OnSuccessResponse("goodsDetails");

				} else {
					OnFailedResponse(0, "", "");
				}

			} else {
				OnFailedResponse(0, "", "");
			}
		} catch (Exception e) {
			try {
				// Also reached when Gson returns null for an empty reply and getStatus throws.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}

}
