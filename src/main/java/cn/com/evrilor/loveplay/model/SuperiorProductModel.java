/*
 * Loads a list of topics, plus a found list and a category list, from the topic index endpoint,
 * and keeps the topics in a local cache tied to Constant.UID. getData first reloads programList
 * from the cache through getCache. It then either reports success from that cache alone or calls
 * StartRequest, which posts to the server and hands the reply body to releaseJson. releaseJson
 * parses the reply with Gson, rebuilds the found and category maps, stores each topic in the cache
 * and in programList, and updates the three paging fields before calling OnSuccessResponse. The
 * isClean field is set in StartRequest and read in the async callback and in releaseJson; it
 * decides whether new topics go to the front or the back of the list.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.SuperiorProductTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.SuperiorProductBean;
import cn.com.evrilor.loveplay.protocol.SuperiorProductTopicsBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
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

public class SuperiorProductModel extends BaseModel implements DataParseInterface {

	/**
	 * Topic rows in display order. getCache loads them from the cache, then releaseJson grows the
	 * list, putting refreshed rows at the front and further pages at the back.
	 */
	private List<SuperiorProductTable> programList = new ArrayList<SuperiorProductTable>();
	public String[] programKey = { "id", "title", "titlePicture", "discounts",
			"topicPicture" };

	/**
	 * Found entries as maps keyed by foundItems. Each non-empty reply replaces the whole list, and
	 * it is cleared before a refresh reply is parsed.
	 */
	private List<Map<String, Object>> foundListItem = new ArrayList<Map<String, Object>>();
	/**
	 * Key order matters: releaseJson fills indexes 0 to 3 with topic id, title, title picture and
	 * topic image.
	 */
	public String[] foundItems = { "topicId", "title", "titlePic", "topicImg" };

	/**
	 * Categories as maps keyed by catesItems, with the same replace and clear rules as
	 * foundListItem.
	 */
	private List<Map<String, Object>> catesListItem = new ArrayList<Map<String, Object>>();
	public String[] catesItems = { "id", "cateName" };

	/**
	 * Topic id of the last row of programList, or empty when the list is empty after a reply with
	 * no topics.
	 */
	private String superiorProductCacheIdLast = "";
	/**
	 * Topic id of the first row of programList; every refresh request sends it as startID.
	 */
	private String superiorProductgetNewDataID = "";
	/**
	 * Paging flag as text. After a cache load or a refresh it is "1" or "0" by the 10-row rule
	 * below; after loading more it is whatever the server's nextDataList holds.
	 */
	private String superiorProductNextDataList = "";

	/**
	 * Set by getCache: true when at least one cached row matched.
	 */
	private boolean isHavaChache;
	/**
	 * Set by StartRequest and read later in the async onSuccess and in releaseJson, so a second
	 * request started before the first reply arrives changes how that first reply is handled.
	 */
	private boolean isClean;
	private XinerHttp xinerHttp;
	// cache
	private CacheUtil cacheUtil;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public SuperiorProductModel(Context context) {
		super(context);
		this.xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}

	/**
	 * 
	 * getData(获取数据：有缓存且lode为空时直接返回缓存数据，否则请求网络)
	 */
	public void getData(Map<String, Object> reqMap, String lode) {
		// 从缓存中获取数据
		getCache();
		// getCache always runs first, so programList, isHavaChache and the paging ids reflect the
		// cache before either branch. With cached rows and an empty lode, success is reported from
		// the cache and no request is sent; a non-empty lode sends the request even when the cache
		// has rows.
		if (isHavaChache) {
			if (TextUtils.isEmpty(lode)) {
				try {
					OnSuccessResponse("superiorProduct");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				this.StartRequest(reqMap);
			}
		} else {
			this.StartRequest(reqMap);
		}
	}

	/**
	 * [Summary] :在getData()中调用StartRequest(),StartRequest()里面 再去请求品质好货接口
	 */
	@Override
	public void StartRequest(Map<String, Object> reqMap) {
		// reqMap must hold op as a String and isClean as a Boolean; a missing isClean throws a
		// NullPointerException on unboxing.
		String op = (String) reqMap.get("op");
		isClean = (Boolean) reqMap.get("isClean");
		String startID;
		// On refresh the caller's startID is ignored and the newest held topic id is sent instead.
		// For example, after getCache loads ids 58, 57, 56 in that order, startID becomes 58.
		if (isClean == true) {
			startID = superiorProductgetNewDataID;
		} else
			startID = (String) reqMap.get("startID");
		/**
		 * 请求网络
		 */
		AjaxParams params = new AjaxParams();
		// The access token is sent as a POST parameter, while op and startID go in the URL query
		// string.
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=topic&act=index"
				+ "&v=3.1&op="
				+ op 
				+ "&startID="+ startID;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					// Failures reach OnFailedResponse with the library's error number and message
					// and an empty tag.
					OnFailedResponse(errorNo, strMsg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Clearing happens before parsing. A refresh reply without found or category entries
			// therefore leaves those lists empty, while a load-more reply without them keeps the
			// previous ones.
			@Override
			public void onSuccess(String json) {
				// 如果是加载更多的话，foundListItem是不会有变化的
				if (isClean == true) {
					// 清空发现中的列表的数据
					if (foundListItem != null) {
						foundListItem.clear();
					}
					// 清空分类的数据列表
					if (catesListItem != null) {
						catesListItem.clear();
					}
				}
				releaseJson(json);

			}
		});
	}

	/**
	 * 
	 * getCache(从缓存中获取品质好货为你所需的数据)
	 */
	private void getCache() {
		// programList is cleared and then reassigned from the cache query, so a caller holding the
		// old list from getProgramList sees it emptied.
		if (programList != null) {
			programList.clear();
		}
		SuperiorProductTable superiorProductTable = new SuperiorProductTable();
		// WhereOrder的where组成部分
		String wheres = "code=" + Utils.quote(Constant.UID);
		String orderby = " topic_id desc";
		// Rows come back ordered by topic_id descending, so index 0 gives the newest id and the
		// last index the oldest.
		programList = (List<SuperiorProductTable>) cacheUtil.getForWhereOrder(
				SuperiorProductTable.class, superiorProductTable, wheres,
				orderby);
		if (programList != null && programList.size() > 0) {
			superiorProductCacheIdLast = programList
					.get(programList.size() - 1).getTopic_id();
			superiorProductgetNewDataID = programList.get(0).getTopic_id();
			// Example: 12 cached rows give "1" and 7 give "0"; the threshold of 10 is fixed here
			// and is not taken from the server.
			if (programList.size() >= 10) {
				superiorProductNextDataList = "1";
			} else if (programList.size() < 10) {
				superiorProductNextDataList = "0";
			}
			isHavaChache = true;
		} else {
			// An empty list replaces a null or empty result so that releaseJson can always add to
			// programList.
			programList = new ArrayList<SuperiorProductTable>();
			isHavaChache = false;
		}
	}

	/**
	 * [Summary] :把接口内部的数据都解析出来，然后保存在本地缓存中
	 * 
	 * @param jsonString
	 * @return void
	 */
	@Override
	public void releaseJson(String jsonString) {
		// Any exception while parsing or reading the reply ends in the catch below and is reported
		// as a failure. This includes a null bean or a missing topics object.
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<SuperiorProductBean>() {
			}.getType();
			SuperiorProductBean superiorProductBean = gson.fromJson(
					jsonString, type);
			boolean isStateCorrect = filterStatus(superiorProductBean.getStatus(),
					superiorProductBean.getMsg());
			// Parsing goes on only when filterStatus returns false.
			if (!isStateCorrect) {
				// 解析结果正常处理
				if ("1".equals(superiorProductBean.getStatus())) {
					SuperiorProductBean.SuperiorProductDataBean superiorProductDataBean = superiorProductBean
							.getData();
					if (superiorProductDataBean != null) {
						// 更新分类列表中的内容
						List<SuperiorProductBean.SuperiorProductDataBean.SuperiorProductCatesBean> superiorProductCatesBeanList = superiorProductDataBean
								.getCates();
						// Built in a temporary list and swapped in only when non-empty, so an
						// empty category array in the reply leaves the current list as it is.
						List<Map<String, Object>> catesListItemTmp = new ArrayList<Map<String, Object>>();
						if (superiorProductCatesBeanList != null
								&& superiorProductCatesBeanList.size() != 0) {
							for (int i = 0; i < superiorProductCatesBeanList.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(catesItems[0],
										superiorProductCatesBeanList.get(i)
												.getId());
								map.put(catesItems[1],
										superiorProductCatesBeanList.get(i)
												.getCatname());
								catesListItemTmp.add(map);
							}
							catesListItem = catesListItemTmp;
						}

						// 更新发现列表中的内容
						List<SuperiorProductTopicsBean> superiorProductFoundBeanList = superiorProductDataBean
								.getFound();
						List<Map<String, Object>> foundListItemTmp = new ArrayList<Map<String, Object>>();
						if (superiorProductFoundBeanList != null
								&& superiorProductFoundBeanList.size() != 0) {
							for (int i = 0; i < superiorProductFoundBeanList
									.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(foundItems[0],
										superiorProductFoundBeanList.get(i)
												.getTopic_id());
								map.put(foundItems[1],
										superiorProductFoundBeanList.get(i)
												.getTitle());
								map.put(foundItems[2],
										superiorProductFoundBeanList.get(i)
												.getTitle_pic());
								map.put(foundItems[3],
										superiorProductFoundBeanList.get(i)
												.getTopic_img());
								foundListItemTmp.add(map);
							}
							foundListItem = foundListItemTmp;
						}

						// 更新品质好货列表中的内容
						List<SuperiorProductTopicsBean> superiorProductTopicsBeanList = superiorProductDataBean
								.getTopics().getDatalist();
						if (superiorProductTopicsBeanList != null
								&& superiorProductTopicsBeanList.size() != 0) {
							// On refresh the reply is walked from its last item to its first, and
							// each row is inserted at index 0, so the reply keeps its order ahead
							// of the older rows. Example: held [X, Y] and reply [A, B, C] give [C,
							// X, Y], then [B, C, X, Y], then [A, B, C, X, Y].
							if (isClean == true) {
								// 插入顺序要从后往前插入
								for (int i = superiorProductTopicsBeanList
										.size() - 1; i >= 0; i--) {
									String topic_id = superiorProductTopicsBeanList
											.get(i).getTopic_id();
									String title = superiorProductTopicsBeanList
											.get(i).getTitle();
									String title_pic = superiorProductTopicsBeanList
											.get(i).getTitle_pic();
									String key_words = superiorProductTopicsBeanList
											.get(i).getKeywords();
									String topic_img = superiorProductTopicsBeanList
											.get(i).getTopic_img();

									// 将数据保存在缓存中去
									SuperiorProductTable dbVar = new SuperiorProductTable();
									dbVar.setTopic_id(topic_id);
									dbVar.setTitle(title);
									dbVar.setTitle_pic(title_pic);
									dbVar.setKeywords(key_words);
									dbVar.setTopic_img(topic_img);
									dbVar.setCode(Constant.UID);
									// Refreshed rows are stored with EXPIRATION_TIME_SUPERIOR,
									// while rows from further pages use EXPIRATION_TIME.
									cacheUtil.saveCache(dbVar,
											Constant.EXPIRATION_TIME_SUPERIOR);
									programList.add(0, dbVar);
								}
							} else {
								// Load more: rows are appended in reply order after those already
								// held.
								for (int i = 0; i < superiorProductTopicsBeanList
										.size(); i++) {
									String topic_id = superiorProductTopicsBeanList
											.get(i).getTopic_id();
									String title = superiorProductTopicsBeanList
											.get(i).getTitle();
									String title_pic = superiorProductTopicsBeanList
											.get(i).getTitle_pic();
									String key_words = superiorProductTopicsBeanList
											.get(i).getKeywords();
									String topic_img = superiorProductTopicsBeanList
											.get(i).getTopic_img();

									// 将数据保存在缓存中去
									SuperiorProductTable dbVar = new SuperiorProductTable();
									dbVar.setTopic_id(topic_id);
									dbVar.setTitle(title);
									dbVar.setTitle_pic(title_pic);
									dbVar.setKeywords(key_words);
									dbVar.setTopic_img(topic_img);
									dbVar.setCode(Constant.UID);
									cacheUtil.saveCache(dbVar,
											Constant.EXPIRATION_TIME);
									programList.add(dbVar);
								}
							}
							// Both paging ids are taken from the whole merged list, not only from
							// the reply.
							superiorProductCacheIdLast = programList.get(
									programList.size() - 1).getTopic_id();
							superiorProductgetNewDataID = programList.get(0)
									.getTopic_id();
						} else {
							// 最后一条的id
							if (programList != null && programList.size() > 0) {
								superiorProductCacheIdLast = programList.get(
										programList.size() - 1).getTopic_id();
								superiorProductgetNewDataID = programList.get(0)
										.getTopic_id();
							} else {
								superiorProductCacheIdLast = "";
								superiorProductgetNewDataID = "";
							}
						}

						// On refresh the flag follows the same 10-row rule as getCache, applied to
						// the merged list; when loading more, the server's nextDataList is used as
						// given.
						if (isClean == true) {
							if (programList.size() >= 10) {
								superiorProductNextDataList = "1";
							} else if (programList.size() < 10) {
								superiorProductNextDataList = "0";
							}
						} else {
							superiorProductNextDataList = superiorProductDataBean
									.getTopics().getNextDataList();
						}

						// Success is reported under the tag superiorProduct, the same tag getData
						// uses for a cache-only answer.
						OnSuccessResponse("superiorProduct");
					} else {
						OnFailedResponse(0, "", "");
					}

				} else {
					// 解析错误或者返回状态不是1，错误处理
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
	 * @return the programList
	 */
	public List<SuperiorProductTable> getProgramList() {
		return programList;
	}

	/**
	 * @param programList
	 *            the programList to set
	 */
	public void setProgramList(List<SuperiorProductTable> programList) {
		this.programList = programList;
	}

	/**
	 * @return the foundListItem
	 */
	public List<Map<String, Object>> getFoundListItem() {
		return foundListItem;
	}

	/**
	 * @param foundListItem
	 *            the foundListItem to set
	 */
	public void setFoundListItem(List<Map<String, Object>> foundListItem) {
		this.foundListItem = foundListItem;
	}

	/**
	 * @return the catesListItem
	 */
	public List<Map<String, Object>> getCatesListItem() {
		return catesListItem;
	}

	/**
	 * @param catesListItem
	 *            the catesListItem to set
	 */
	public void setCatesListItem(List<Map<String, Object>> catesListItem) {
		this.catesListItem = catesListItem;
	}

	/**
	 * @return the superiorProductCacheIdLast
	 */
	public String getSuperiorProductCacheIdLast() {
		return superiorProductCacheIdLast;
	}

	/**
	 * @param superiorProductCacheIdLast
	 *            the superiorProductCacheIdLast to set
	 */
	public void setSuperiorProductCacheIdLast(
			String superiorProductCacheIdLast) {
		this.superiorProductCacheIdLast = superiorProductCacheIdLast;
	}

	/**
	 * @return the superiorProductNextDataList
	 */
	public String getSuperiorProductNextDataList() {
		return superiorProductNextDataList;
	}

	/**
	 * @param superiorProductNextDataList
	 *            the superiorProductNextDataList to set
	 */
	public void setSuperiorProductNextDataList(
			String superiorProductNextDataList) {
		this.superiorProductNextDataList = superiorProductNextDataList;
	}

	/**
	 * @return the superiorProductgetNewDataID
	 */
	public String getSuperiorProductgetNewDataID() {
		return superiorProductgetNewDataID;
	}

	/**
	 * @param superiorProductgetNewDataID
	 *            the superiorProductgetNewDataID to set
	 */
	public void setSuperiorProductgetNewDataID(
			String superiorProductgetNewDataID) {
		this.superiorProductgetNewDataID = superiorProductgetNewDataID;
	}

}
