/*
 * Fetches one week of a nursery's meal plan over HTTP and flattens the JSON reply into plain lists
 * and maps for display. StartRequest builds the URL from the nursery id and week time in the
 * caller's map and posts it. The success callback hands the body to releaseJson, which parses it
 * with Gson, sets currentTime, currentWeek and currentWeekNum, rebuilds recipeListItem and then
 * calls OnSuccessResponse. A network error, a status other than "1" or any exception while parsing
 * ends in OnFailedResponse instead. Read the public fields only after the success callback, since
 * each reply overwrites them.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_kindergarten.protocol.TodayRecipeBean;
import cn.com.evrilor.baby_kindergarten.protocol.TodayRecipeDataBean;
import cn.com.evrilor.baby_kindergarten.protocol.TodayRecipeListBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Results are not returned from methods; they go out through the inherited OnSuccessResponse and
 * OnFailedResponse, with the data left in the public fields below.
 */
public class RecipeKinderGartenModel extends BaseModel implements
		DataParseInterface {

	/**
	 * Kept for the Utils helpers that need a Context while parsing: the week number from the clock
	 * and the full picture path.
	 */
	private Context context;
	/**
	 * Created once in the constructor and reused for every request this model sends.
	 */
	private XinerHttp xinerHttp;

	/**
	 * Holds the result of the last successful parse. Each success replaces it with a new list
	 * holding exactly one map, keyed by the seven day names below, where each key maps to that
	 * day's list of dish maps. It stays empty until the first success.
	 */
	public List<Map<String, Object>> recipeListItem = new ArrayList<Map<String, Object>>();

	/**
	 * Keys for the day lists, in order: index 0 receives the reply's w1 list and index 6 receives
	 * w7.
	 */
	public String[] recipeArray = new String[] { "monday", // 星期一 
			"tuesday", // 星期二 
			"wednesday", // 星期三
			"thursday", // 星期四 
			"friday", // 星期五
			"saturday", // 星期六
			"sunday", // 星期日
	};

	/**
	 * Keys inside each dish map: dessert and meal hold the reply's values as given, and pic holds
	 * a list of picture maps.
	 */
	public String[] weekContentArray = new String[] { "dessert", "meal", "pic" // 图片
	};

	/**
	 * Keys inside each picture map: pic holds the path built by Utils.getWholeResourcePath,
	 * prevPic the raw attachment value; both are empty strings when the attachment is empty.
	 */
	public String[] picArray = new String[] { "pic", "prevPic"
	};

	/**
	 * Week time of the last reply as a string of seconds; it starts as "0" until a reply arrives.
	 */
	public String currentTime = "0";
	/**
	 * Week of the year: the reply's showweek when present, otherwise computed from currentTime.
	 */
	public int currentWeek = 0;
	/**
	 * Weekday: the reply's value, 0 when the reply gives an empty weekday, or computed from the
	 * clock when the reply has no extend data.
	 */
	public int currentWeekNum = 0;

	public RecipeKinderGartenModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null map sends nothing and no callback follows. Missing keys are not checked:
		// String.valueOf turns an absent nid or weektime into the text "null" in the URL.
		if (param != null) {
			String nid = String.valueOf(param.get("nid"));
			// This local shadows the field of the same name, so sending a request never changes
			// the model's currentTime; only releaseJson does.
			String currentTime = String.valueOf(param.get("weektime"));
			StringBuilder sb = new StringBuilder();
			// For example, nid 12 and weektime 0 give the Utils base address followed by
			// "&nurseryid=12&weektime=0".
			sb.append(Utils.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_RECIPE))
					.append("&nurseryid=").append(nid)
					.append("&weektime=").append(currentTime);
			xinerHttp.post(sb.toString(),
					new AjaxCallBack<String>() {
						@Override
						public void onLoading(long count, long current) {
							// Progress goes to the base callback only; the model reports no
							// progress of its own.
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(String t) {
							// The raw body goes straight to releaseJson, which does all parsing
							// and reporting.
							releaseJson(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// The client's error number and message are passed on unchanged, with
							// an empty third argument.
							super.onFailure(t, errorNo, strMsg);
							try {
								OnFailedResponse(errorNo, strMsg, "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void releaseJson(String json) {
		// Any runtime error below, such as malformed JSON, a missing data or list object, or a
		// non-numeric showweek or weekday, lands in the catch at the end and is reported with the
		// fixed failure message.
		try {
			Gson gson = new Gson();
			TodayRecipeBean todayRecipeBean = gson.fromJson(json, TodayRecipeBean.class);
			// When filterStatus returns true the method stops here and this class sends neither
			// callback; otherwise the status string decides between success and failure.
			boolean filterResult = filterStatus(todayRecipeBean.getStatus(),
					todayRecipeBean.getMsg());
			if (!filterResult) {
				if ("1".equals(todayRecipeBean.getStatus())) {
					//如果返回的有获取当前时间的参数
					TodayRecipeDataBean.ExDataBean exDataBean = todayRecipeBean
							.getData().getExtenddata();
					// Week fields come from the reply's extend data when it exists, and from the
					// device clock when it does not.
					if (exDataBean != null) {
						//获取当前时间的时间戳
						currentTime = exDataBean.getWeektime();
						//解析出当前时间为第几周
						if (TextUtils.isEmpty(exDataBean.getShowweek())) {
							//从当前时间戳获取到当前时间
							Date date = Utils.fromatTime(currentTime);
							// Used only when showweek is empty; a non-empty showweek wins even if
							// it disagrees with weektime.
							currentWeek = Utils.getWeekOfYear(date);
						} else {
							// Integer.parseInt throws on text such as "3a"; the outer catch then
							// reports failure, while currentTime already holds the new value from
							// this reply.
							currentWeek = Integer.parseInt(exDataBean
									.getShowweek());
						}
						//获取当前时间的星期几
						if (TextUtils.isEmpty(exDataBean.getWeekday())) {
							currentWeekNum = 0;
						} else {
							currentWeekNum = Integer.parseInt(exDataBean
									.getWeekday());
						}
					} else {
						//如果返回的没有获取当前时间的参数,取当前时间转化成秒数
						long currentSecond = System.currentTimeMillis() / 1000;
						// Dividing milliseconds by 1000 drops the fraction, so currentTime holds
						// whole seconds here, e.g. 1234567 ms becomes "1234".
						currentTime = String.valueOf(currentSecond);
						Date date = Utils.fromatTime(currentTime);
						currentWeek = Utils.getWeekOfYear(date);
						// Unlike the week number, the weekday here comes from the raw seconds
						// value rather than from the parsed Date.
						currentWeekNum = Utils.getWeekNumber(context, currentSecond);
					}
					// recipeMap gathers the seven day lists and tempListItem wraps it, so
					// recipeListItem is swapped in by a single assignment only after every day is
					// built.
					Map<String, Object> recipeMap = new HashMap<String, Object>();
					List<Map<String, Object>> tempListItem = new ArrayList<Map<String, Object>>();
					TodayRecipeDataBean todayDataBean = todayRecipeBean.getData();
					if (todayDataBean != null) {
						//取该周七天的数据
						//获取星期一数据
						List<TodayRecipeListBean.RecipeWeeKBean> w1ListBean = todayRecipeBean.getData().getList().getW1();
						List<Map<String, Object>> w1ListItem = new ArrayList<Map<String, Object>>();
						// A null day list still puts an empty list under its day key, so readers
						// always find all seven keys. Null entries inside the list are skipped, so
						// a day can hold fewer dishes than the reply's list size.
						if (w1ListBean != null) {
							for (int i = 0; i < w1ListBean.size(); i++) {
								TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w1ListBean.get(i);
								if (recipeWeeKBean != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(weekContentArray[0], recipeWeeKBean.getDessert());
									map.put(weekContentArray[1], recipeWeeKBean.getMeal());
									//处理图片
									List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean.getPic();
									List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
									// For example, attachments "a.jpg" and "" give two picture
									// maps: the first has prevPic "a.jpg" and pic from
									// getWholeResourcePath with Constant.WIDTH and 0, the second
									// has "" for both. A null or empty picture list leaves an
									// empty list under "pic".
									if (picBeans != null && picBeans.size() != 0) {
										for (int j = 0; j < picBeans.size(); j++) {
											Map<String, Object> picMap = new HashMap<String, Object>();
											String pic = "";
											String prevPic = "";
											if (!TextUtils.isEmpty(picBeans.get(j).getAttachment())) {
												prevPic = picBeans.get(j).getAttachment();
												pic = Utils.getWholeResourcePath(context, prevPic, Constant.WIDTH, 0);
											}
											picMap.put(picArray[0], pic);
											picMap.put(picArray[1], prevPic);
											picListItem.add(picMap);
										}
									}
									map.put(weekContentArray[2], picListItem);
									w1ListItem.add(map);
								}
							}
						}
						recipeMap.put(recipeArray[0], w1ListItem);
					
						//获取星期二数据
						List<TodayRecipeListBean.RecipeWeeKBean> w2ListBean = todayRecipeBean
								.getData().getList().getW2();
						// Tuesday through Sunday repeat Monday's steps on w2 to w7 with keys
						// recipeArray[1] to recipeArray[6]; a change to the dish or picture fields
						// has to be made in all seven blocks.
						List<Map<String, Object>> w2ListItem = new ArrayList<Map<String, Object>>();
						if (w2ListBean != null) {
							for (int i = 0; i < w2ListBean.size(); i++) {
								TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w2ListBean
										.get(i);
								if (recipeWeeKBean != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(weekContentArray[0],
											recipeWeeKBean.getDessert());
									map.put(weekContentArray[1],
											recipeWeeKBean.getMeal());
									// 处理图片
									List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
											.getPic();
									List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
									if (picBeans != null
											&& picBeans.size() != 0) {
										for (int j = 0; j < picBeans.size(); j++) {
											Map<String, Object> picMap = new HashMap<String, Object>();
											String pic = "";
											String prevPic = "";
											if (!TextUtils.isEmpty(picBeans
													.get(j).getAttachment())) {
												prevPic = picBeans.get(j)
														.getAttachment();
												pic = Utils
														.getWholeResourcePath(
																context,
																prevPic,
																Constant.WIDTH,
																0);
											}
											picMap.put(picArray[0], pic);
											picMap.put(picArray[1], prevPic);
											picListItem.add(picMap);
										}
									}
									map.put(weekContentArray[2], picListItem);
									w2ListItem.add(map);
								}
							}
						}
						// Tuesday's list goes under "tuesday" even when empty.
						recipeMap.put(recipeArray[1], w2ListItem);

						// 获取星期三数据
						List<TodayRecipeListBean.RecipeWeeKBean> w3ListBean = todayRecipeBean
								.getData().getList().getW3();
						// Same steps as Monday, reading w3 and storing under "wednesday".
						List<Map<String, Object>> w3ListItem = new ArrayList<Map<String, Object>>();
						if (w3ListBean != null) {
							for (int i = 0; i < w3ListBean.size(); i++) {
								TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w3ListBean
										.get(i);
								if (recipeWeeKBean != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(weekContentArray[0],
											recipeWeeKBean.getDessert());
									map.put(weekContentArray[1],
											recipeWeeKBean.getMeal());
									// 处理图片
									List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
											.getPic();
									List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
									if (picBeans != null
											&& picBeans.size() != 0) {
										for (int j = 0; j < picBeans.size(); j++) {
											Map<String, Object> picMap = new HashMap<String, Object>();
											String pic = "";
											String prevPic = "";
											if (!TextUtils.isEmpty(picBeans
													.get(j).getAttachment())) {
												prevPic = picBeans.get(j)
														.getAttachment();
												pic = Utils
														.getWholeResourcePath(
																context,
																prevPic,
																Constant.WIDTH,
																0);
											}
											picMap.put(picArray[0], pic);
											picMap.put(picArray[1], prevPic);
											picListItem.add(picMap);
										}
									}
									map.put(weekContentArray[2], picListItem);
									w3ListItem.add(map);
								}
							}
						}
						recipeMap.put(recipeArray[2], w3ListItem);

						// 获取星期四数据
						List<TodayRecipeListBean.RecipeWeeKBean> w4ListBean = todayRecipeBean
								.getData().getList().getW4();
						// Same steps as Monday, reading w4 and storing under "thursday".
						List<Map<String, Object>> w4ListItem = new ArrayList<Map<String, Object>>();
						if (w4ListBean != null) {
							for (int i = 0; i < w4ListBean.size(); i++) {
								TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w4ListBean
										.get(i);
								if (recipeWeeKBean != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(weekContentArray[0],
											recipeWeeKBean.getDessert());
									map.put(weekContentArray[1],
											recipeWeeKBean.getMeal());
									// 处理图片
									List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
											.getPic();
									List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
									if (picBeans != null
											&& picBeans.size() != 0) {
										for (int j = 0; j < picBeans.size(); j++) {
											Map<String, Object> picMap = new HashMap<String, Object>();
											String pic = "";
											String prevPic = "";
											if (!TextUtils.isEmpty(picBeans
													.get(j).getAttachment())) {
												prevPic = picBeans.get(j)
														.getAttachment();
												pic = Utils
														.getWholeResourcePath(
																context,
																prevPic,
																Constant.WIDTH,
																0);
											}
											picMap.put(picArray[0], pic);
											picMap.put(picArray[1], prevPic);
											picListItem.add(picMap);
										}
									}
									map.put(weekContentArray[2], picListItem);
									w4ListItem.add(map);
								}
							}
						}
						recipeMap.put(recipeArray[3], w4ListItem);

						// 获取星期五数据
						List<TodayRecipeListBean.RecipeWeeKBean> w5ListBean = todayRecipeBean
								.getData().getList().getW5();
						// Same steps as Monday, reading w5 and storing under "friday".
						List<Map<String, Object>> w5ListItem = new ArrayList<Map<String, Object>>();
						if (w5ListBean != null) {
							for (int i = 0; i < w5ListBean.size(); i++) {
								TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w5ListBean
										.get(i);
								if (recipeWeeKBean != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(weekContentArray[0],
											recipeWeeKBean.getDessert());
									map.put(weekContentArray[1],
											recipeWeeKBean.getMeal());
									// 处理图片
									List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
											.getPic();
									List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
									if (picBeans != null
											&& picBeans.size() != 0) {
										for (int j = 0; j < picBeans.size(); j++) {
											Map<String, Object> picMap = new HashMap<String, Object>();
											String pic = "";
											String prevPic = "";
											if (!TextUtils.isEmpty(picBeans
													.get(j).getAttachment())) {
												prevPic = picBeans.get(j)
														.getAttachment();
												pic = Utils
														.getWholeResourcePath(
																context,
																prevPic,
																Constant.WIDTH,
																0);
											}
											picMap.put(picArray[0], pic);
											picMap.put(picArray[1], prevPic);
											picListItem.add(picMap);
										}
									}
									map.put(weekContentArray[2], picListItem);
									w5ListItem.add(map);
								}
							}
						}
						recipeMap.put(recipeArray[4], w5ListItem);

						// 获取星期六数据
						List<TodayRecipeListBean.RecipeWeeKBean> w6ListBean = todayRecipeBean
								.getData().getList().getW6();
						// Same steps as Monday, reading w6 and storing under "saturday".
						List<Map<String, Object>> w6ListItem = new ArrayList<Map<String, Object>>();
						if (w6ListBean != null) {
							for (int i = 0; i < w6ListBean.size(); i++) {
								TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w6ListBean
										.get(i);
								if (recipeWeeKBean != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(weekContentArray[0],
											recipeWeeKBean.getDessert());
									map.put(weekContentArray[1],
											recipeWeeKBean.getMeal());
									// 处理图片
									List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
											.getPic();
									List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
									if (picBeans != null
											&& picBeans.size() != 0) {
										for (int j = 0; j < picBeans.size(); j++) {
											Map<String, Object> picMap = new HashMap<String, Object>();
											String pic = "";
											String prevPic = "";
											if (!TextUtils.isEmpty(picBeans
													.get(j).getAttachment())) {
												prevPic = picBeans.get(j)
														.getAttachment();
												pic = Utils
														.getWholeResourcePath(
																context,
																prevPic,
																Constant.WIDTH,
																0);
											}
											picMap.put(picArray[0], pic);
											picMap.put(picArray[1], prevPic);
											picListItem.add(picMap);
										}
									}
									map.put(weekContentArray[2], picListItem);
									w6ListItem.add(map);
								}
							}
						}
						recipeMap.put(recipeArray[5], w6ListItem);

						// 获取星期日数据
						List<TodayRecipeListBean.RecipeWeeKBean> w7ListBean = todayRecipeBean
								.getData().getList().getW7();
						// Same steps as Monday, reading w7 and storing under "sunday", the last
						// key in recipeArray.
						List<Map<String, Object>> w7ListItem = new ArrayList<Map<String, Object>>();
						if (w7ListBean != null) {
							for (int i = 0; i < w7ListBean.size(); i++) {
								TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w7ListBean
										.get(i);
								if (recipeWeeKBean != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put(weekContentArray[0],
											recipeWeeKBean.getDessert());
									map.put(weekContentArray[1],
											recipeWeeKBean.getMeal());
									// 处理图片
									List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
											.getPic();
									List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
									if (picBeans != null
											&& picBeans.size() != 0) {
										for (int j = 0; j < picBeans.size(); j++) {
											Map<String, Object> picMap = new HashMap<String, Object>();
											String pic = "";
											String prevPic = "";
											if (!TextUtils.isEmpty(picBeans
													.get(j).getAttachment())) {
												prevPic = picBeans.get(j)
														.getAttachment();
												pic = Utils
														.getWholeResourcePath(
																context,
																prevPic,
																Constant.WIDTH,
																0);
											}
											picMap.put(picArray[0], pic);
											picMap.put(picArray[1], prevPic);
											picListItem.add(picMap);
										}
									}
									map.put(weekContentArray[2], picListItem);
									w7ListItem.add(map);
								}
							}
						}
						recipeMap.put(recipeArray[6], w7ListItem);
						// The list always gets exactly one entry, so readers take index 0 and then
						// look up a day key.
						tempListItem.add(recipeMap);
						// Assigning a new list, rather than filling the old one, leaves the
						// previous result intact until this point.
						recipeListItem = tempListItem;
						try {
							// The success callback carries an empty string; listeners read
							// recipeListItem and the week fields instead.
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// Any status other than "1" reports the server's msg with error number 0;
						// the week fields and recipeListItem keep their previous values.
						String msg = todayRecipeBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parsing errors all collapse into one generic failure, so the caller cannot tell
			// which step failed.
			failedResponse();
		}

	}

	/**
	 * Sends the fixed load-failed message with error number 0 and an empty third argument, the
	 * same shape as a server-side failure.
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
