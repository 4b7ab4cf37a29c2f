/*
 * Fetches the weekly recipe for a given week time from the server, turns the Gson-parsed reply
 * into plain nested maps, and reports the outcome through the BaseModel callbacks. StartRequest
 * posts the request with the week time taken from its parameter map. The HTTP callback then either
 * hands the reply body to releaseJson or passes the error straight to OnFailedResponse.
 * releaseJson updates currentTime, currentWeek and currentWeekNum and rebuilds recipeListItem from
 * the seven day lists W1 to W7. Only after that does it call OnSuccessResponse, so callers should
 * read those public fields from inside the success callback.
 */
package cn.com.evrilor.announcement.model;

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
 * 功能：今日食谱的model层
 * 
 */
public class TodayRecipeModel extends BaseModel implements
		DataParseInterface {

	/**
	 * Week time sent as the weektime query value. It is set from the request parameter, then
	 * replaced by the server's extenddata weektime, or by the current time in epoch seconds when
	 * extenddata is absent.
	 */
	public String currentTime = "";
	/**
	 * Week of year to show: the server's showweek parsed as an int, or computed from currentTime
	 * through Utils.fromatTime and Utils.getWeekOfYear when showweek is empty or extenddata is
	 * missing.
	 */
	public int currentWeek = 0;
	/**
	 * Weekday from the server's weekday field, 0 when that field is empty; without extenddata it
	 * comes from Utils.getWeekNumber on the current epoch seconds.
	 */
	public int currentWeekNum = 0;
	/**
	 * Result of the last successful parse: a single-element list whose map has one key per entry
	 * of recipeArray, each holding that day's list of dish maps. It is replaced as a whole and
	 * never edited in place.
	 */
	public List<Map<String, Object>> recipeListItem = new ArrayList<Map<String, Object>>();
	/**
	 * Output keys for the seven day lists, in order: index 0 receives getW1(), index 1 receives
	 * getW2(), and so on up to index 6, which receives getW7().
	 */
	private String[] recipeArray = { "monday", "tuesday", "wednesday",
			"thursday", "friday", "saturday", "sunday" };
	/**
	 * Keys of each dish map: dessert and meal copy the bean values as they are, and pic holds the
	 * list of picture maps.
	 */
	private String[] weekContentArray = { "dessert", "meal", "pic" };
	/**
	 * Keys of each picture map: prevPic keeps the raw attachment value and pic holds the path
	 * built from it by Utils.getWholeResourcePath. Both are empty strings when the attachment is
	 * empty.
	 */
	private String[] picArray = { "pic", "prevPic" };
	/**
	 * Last parsed reply, kept as a field so the catch block in releaseJson can still report its
	 * msg after a later step throws.
	 */
	private TodayRecipeBean todayRecipeBean = null;
	
	//内部定义
	private Context context;
	private XinerHttp xinerHttp;

	public TodayRecipeModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	/**
	 * Only the currentTime key of param is read. A null param therefore requests the week already
	 * held in currentTime, which after any successful reply is the server's weektime.
	 */
	@Override
	public void StartRequest(Map<String, Object> param) {
		if(param != null){
			currentTime = (String) param.get("currentTime");
		}
		// The weektime value is concatenated directly onto the string returned by
		// Utils.getActualUrl; no separator is added here.
		String url = Utils.getActualUrl("mod=recipe&act=getlist") + "weektime="
				+ currentTime;
		// Access token and bid travel as POST form fields, while the action and the week time
		// travel in the URL.
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.BID);
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					// Network errors reach OnFailedResponse with the HTTP library's error number
					// and message and an empty third argument, unlike the status-0 path in
					// releaseJson, which passes the string 0.
					OnFailedResponse(errorNo, strMsg,"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				releaseJson(s);
			}

		});

	}

	/**
	 * Parses the reply and picks one outcome: a null parse result or any status other than 1 ends
	 * in OnFailedResponse, while status 1 rebuilds the recipe data and ends in OnSuccessResponse.
	 * Any exception thrown along the way, including a NumberFormatException from a non-numeric
	 * showweek or weekday, is caught at the bottom and also reported as a failure.
	 */
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			// TypeToken yields the reflective Type for TodayRecipeBean, which Gson then uses the
			// same way as the plain class.
			Type type = new TypeToken<TodayRecipeBean>() {
			}.getType();
			todayRecipeBean = gson.fromJson(json, type);
			if (todayRecipeBean == null) {
				OnFailedResponse(0, "", "");
			} else {
				// Status is compared as a string, so a reply whose status is null fails both
				// checks and falls through to the final else branch.
				if ("1".equals(todayRecipeBean.getStatus())) {
					// A null getData() throws here, and the outer catch reports it as a failure
					// before any public field has been changed.
					TodayRecipeDataBean.ExDataBean exDataBean = todayRecipeBean.getData()
							.getExtenddata();
					if (exDataBean != null) {
						currentTime = exDataBean.getWeektime();
						if (TextUtils.isEmpty(exDataBean.getShowweek())) {
							// An empty showweek falls back to deriving the week from the weektime
							// string; a non-empty value must parse as an int, or the outer catch
							// reports failure.
							currentWeek = Utils.getWeekOfYear(Utils.fromatTime(currentTime));
						} else {
							currentWeek = Integer.parseInt(exDataBean
									.getShowweek());
						}
						
						if (TextUtils.isEmpty(exDataBean.getWeekday())) {
							currentWeekNum = 0;
						} else {
							currentWeekNum = Integer.parseInt(exDataBean
									.getWeekday());
						}

					} else {
						// Without extenddata the current time is used, cut to whole seconds by
						// integer division; for example, 12345678 ms becomes 12345. The same long
						// is passed to Utils.getWeekNumber, so week and weekday come from one
						// instant.
						long tempTime = System.currentTimeMillis()/1000;
						currentTime = String.valueOf(tempTime);
						currentWeek = Utils.getWeekOfYear(Utils.fromatTime(currentTime));
						currentWeekNum = Utils.getWeekNumber(context, tempTime);
					}
					// recipeMap collects one entry per weekday and tempListItem wraps it, so
					// recipeListItem is only swapped in after all seven days are built. A throw
					// midway leaves the previous result in place.
					Map<String, Object> recipeMap = new HashMap<String, Object>();
					List<Map<String, Object>> tempListItem = new ArrayList<Map<String, Object>>();
					// 1
					List<TodayRecipeListBean.RecipeWeeKBean> w1ListBean = todayRecipeBean.getData()
							.getList().getW1();
					// Each of the seven blocks repeats the same conversion for one day. A null day
					// list yields an empty list, and a day with no pictures still gets an empty
					// pic list, so every dish map has all three keys.
					List<Map<String, Object>> w1ListItem = new ArrayList<Map<String, Object>>();
					if (w1ListBean != null) {
						for (int s = 0; s < w1ListBean.size(); s++) {
							TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w1ListBean.get(s);
							// Null entries are skipped, so the output list can be shorter than the
							// server list and its indexes need not match the server's.
							if (recipeWeeKBean != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentArray[0],
										recipeWeeKBean.getDessert());
								map.put(weekContentArray[1],
										recipeWeeKBean.getMeal());
								List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
										.getPic();
								List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
								// A null or empty picture list leaves picListItem empty, but it is
								// still stored under pic below.
								if (picBeans != null && picBeans.size() != 0) {
									for (int q = 0; q < picBeans.size(); q++) {
										Map<String, Object> picMap = new HashMap<String, Object>();
										String prevPicUrl = "";
										String picUrl = "";
										// An empty attachment still adds a picture map, with pic
										// and prevPic both set to empty strings, so the number of
										// picture maps equals the size of the server's picture
										// list.
										if (!TextUtils.isEmpty(picBeans.get(q)
												.getAttachment())) {
											prevPicUrl = picBeans.get(q)
													.getAttachment();
											// The full path is built only from a non-empty
											// attachment; the two numeric arguments are passed to
											// Utils.getWholeResourcePath as they stand.
											picUrl = Utils.getWholeResourcePath(context, prevPicUrl, 120, 100);
										}
										picMap.put(picArray[0], picUrl);
										picMap.put(picArray[1], prevPicUrl);
										picListItem.add(picMap);
									}
								}
								map.put(weekContentArray[2], picListItem);
								w1ListItem.add(map);
							}
						}
					}
					// Day 1 is stored under monday; the following blocks store W2 to W7 under
					// tuesday to sunday in the same way.
					recipeMap.put(recipeArray[0], w1ListItem);
					// 2
					List<TodayRecipeListBean.RecipeWeeKBean> w2ListBean = todayRecipeBean.getData()
							.getList().getW2();
					List<Map<String, Object>> w2ListItem = new ArrayList<Map<String, Object>>();
					if (w2ListBean != null) {
						for (int s = 0; s < w2ListBean.size(); s++) {
							TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w2ListBean.get(s);
							if (recipeWeeKBean != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentArray[0],
										recipeWeeKBean.getDessert());
								map.put(weekContentArray[1],
										recipeWeeKBean.getMeal());
								List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
										.getPic();
								List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
								if (picBeans != null && picBeans.size() != 0) {
									for (int q = 0; q < picBeans.size(); q++) {
										Map<String, Object> picMap = new HashMap<String, Object>();
										String prevPicUrl = "";
										String picUrl = "";
										if (!TextUtils.isEmpty(picBeans.get(q)
												.getAttachment())) {
											prevPicUrl = picBeans.get(q)
													.getAttachment();
											picUrl = Utils.getWholeResourcePath(context, prevPicUrl, 120, 100);
										}
										picMap.put(picArray[0], picUrl);
										picMap.put(picArray[1], prevPicUrl);
										picListItem.add(picMap);
									}
								}
								map.put(weekContentArray[2], picListItem);
								w2ListItem.add(map);
							}
						}
					}
					// Stored under tuesday even when W2 is null, as an empty list, so the key is
					// always present.
					recipeMap.put(recipeArray[1], w2ListItem);
					// 3
					List<TodayRecipeListBean.RecipeWeeKBean> w3ListBean = todayRecipeBean.getData()
							.getList().getW3();
					List<Map<String, Object>> w3ListItem = new ArrayList<Map<String, Object>>();
					if (w3ListBean != null) {
						for (int s = 0; s < w3ListBean.size(); s++) {
							TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w3ListBean.get(s);
							if (recipeWeeKBean != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentArray[0],
										recipeWeeKBean.getDessert());
								map.put(weekContentArray[1],
										recipeWeeKBean.getMeal());
								List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
										.getPic();
								List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
								if (picBeans != null && picBeans.size() != 0) {
									for (int q = 0; q < picBeans.size(); q++) {
										Map<String, Object> picMap = new HashMap<String, Object>();
										String prevPicUrl = "";
										String picUrl = "";
										if (!TextUtils.isEmpty(picBeans.get(q)
												.getAttachment())) {
											prevPicUrl = picBeans.get(q)
													.getAttachment();
											picUrl = Utils.getWholeResourcePath(context, prevPicUrl, 120, 100);
										}
										picMap.put(picArray[0], picUrl);
										picMap.put(picArray[1], prevPicUrl);
										picListItem.add(picMap);
									}
								}
								map.put(weekContentArray[2], picListItem);
								w3ListItem.add(map);
							}
						}
					}
					// W3 maps to recipeArray[2], wednesday, by the same index rule as the other
					// days.
					recipeMap.put(recipeArray[2], w3ListItem);
					// 4
					List<TodayRecipeListBean.RecipeWeeKBean> w4ListBean = todayRecipeBean.getData()
							.getList().getW4();
					List<Map<String, Object>> w4ListItem = new ArrayList<Map<String, Object>>();
					if (w4ListBean != null) {
						for (int s = 0; s < w4ListBean.size(); s++) {
							TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w4ListBean.get(s);
							if (recipeWeeKBean != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentArray[0],
										recipeWeeKBean.getDessert());
								map.put(weekContentArray[1],
										recipeWeeKBean.getMeal());
								List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
										.getPic();
								List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
								if (picBeans != null && picBeans.size() != 0) {
									for (int q = 0; q < picBeans.size(); q++) {
										Map<String, Object> picMap = new HashMap<String, Object>();
										String prevPicUrl = "";
										String picUrl = "";
										if (!TextUtils.isEmpty(picBeans.get(q)
												.getAttachment())) {
											prevPicUrl = picBeans.get(q)
													.getAttachment();
											picUrl = Utils.getWholeResourcePath(context, prevPicUrl, 120, 100);
										}
										picMap.put(picArray[0], picUrl);
										picMap.put(picArray[1], prevPicUrl);
										picListItem.add(picMap);
									}
								}
								map.put(weekContentArray[2], picListItem);
								w4ListItem.add(map);
							}
						}
					}
					recipeMap.put(recipeArray[3], w4ListItem);
					// 5
					List<TodayRecipeListBean.RecipeWeeKBean> w5ListBean = todayRecipeBean.getData()
							.getList().getW5();
					List<Map<String, Object>> w5ListItem = new ArrayList<Map<String, Object>>();
					if (w5ListBean != null) {
						for (int s = 0; s < w5ListBean.size(); s++) {
							TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w5ListBean.get(s);
							if (recipeWeeKBean != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentArray[0],
										recipeWeeKBean.getDessert());
								map.put(weekContentArray[1],
										recipeWeeKBean.getMeal());
								List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
										.getPic();
								List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
								if (picBeans != null && picBeans.size() != 0) {
									for (int q = 0; q < picBeans.size(); q++) {
										Map<String, Object> picMap = new HashMap<String, Object>();
										String prevPicUrl = "";
										String picUrl = "";
										if (!TextUtils.isEmpty(picBeans.get(q)
												.getAttachment())) {
											prevPicUrl = picBeans.get(q)
													.getAttachment();
											picUrl = Utils.getWholeResourcePath(context, prevPicUrl, 120, 100);
										}
										picMap.put(picArray[0], picUrl);
										picMap.put(picArray[1], prevPicUrl);
										picListItem.add(picMap);
									}
								}
								map.put(weekContentArray[2], picListItem);
								w5ListItem.add(map);
							}
						}
					}
					recipeMap.put(recipeArray[4], w5ListItem);
					// 6
					List<TodayRecipeListBean.RecipeWeeKBean> w6ListBean = todayRecipeBean.getData()
							.getList().getW6();
					List<Map<String, Object>> w6ListItem = new ArrayList<Map<String, Object>>();
					if (w6ListBean != null) {
						for (int s = 0; s < w6ListBean.size(); s++) {
							TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w6ListBean.get(s);
							if (recipeWeeKBean != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentArray[0],
										recipeWeeKBean.getDessert());
								map.put(weekContentArray[1],
										recipeWeeKBean.getMeal());
								List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
										.getPic();
								List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
								if (picBeans != null && picBeans.size() != 0) {
									for (int q = 0; q < picBeans.size(); q++) {
										Map<String, Object> picMap = new HashMap<String, Object>();
										String prevPicUrl = "";
										String picUrl = "";
										if (!TextUtils.isEmpty(picBeans.get(q)
												.getAttachment())) {
											prevPicUrl = picBeans.get(q)
													.getAttachment();
											picUrl = Utils.getWholeResourcePath(context, prevPicUrl, 120, 100);
										}
										picMap.put(picArray[0], picUrl);
										picMap.put(picArray[1], prevPicUrl);
										picListItem.add(picMap);
									}
								}
								map.put(weekContentArray[2], picListItem);
								w6ListItem.add(map);
							}
						}
					}
					recipeMap.put(recipeArray[5], w6ListItem);
					// 7
					List<TodayRecipeListBean.RecipeWeeKBean> w7ListBean = todayRecipeBean.getData()
							.getList().getW7();
					List<Map<String, Object>> w7ListItem = new ArrayList<Map<String, Object>>();
					if (w7ListBean != null) {
						for (int s = 0; s < w7ListBean.size(); s++) {
							TodayRecipeListBean.RecipeWeeKBean recipeWeeKBean = w7ListBean.get(s);
							if (recipeWeeKBean != null) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(weekContentArray[0],
										recipeWeeKBean.getDessert());
								map.put(weekContentArray[1],
										recipeWeeKBean.getMeal());
								List<TodayRecipeListBean.RecipeWeeKBean.PicBean> picBeans = recipeWeeKBean
										.getPic();
								List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
								if (picBeans != null && picBeans.size() != 0) {
									for (int q = 0; q < picBeans.size(); q++) {
										Map<String, Object> picMap = new HashMap<String, Object>();
										String prevPicUrl = "";
										String picUrl = "";
										if (!TextUtils.isEmpty(picBeans.get(q)
												.getAttachment())) {
											prevPicUrl = picBeans.get(q)
													.getAttachment();
											picUrl = Utils.getWholeResourcePath(context, prevPicUrl, 120, 100);
										}
										picMap.put(picArray[0], picUrl);
										picMap.put(picArray[1], prevPicUrl);
										picListItem.add(picMap);
									}
								}
								map.put(weekContentArray[2], picListItem);
								w7ListItem.add(map);
							}
						}
					}
					// After sunday the map holds all seven keys, whichever W lists the server
					// actually sent.
					recipeMap.put(recipeArray[6], w7ListItem);
					tempListItem.add(recipeMap);
					recipeListItem = tempListItem;
					// The success callback carries an empty string; the results are read from the
					// public fields instead.
					OnSuccessResponse("");
				} else if("0".equals(todayRecipeBean.getStatus())){
					try {
						String msg = todayRecipeBean.getMsg();
						OnFailedResponse(0,msg,"0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					OnFailedResponse(0, todayRecipeBean.getMsg(),"");
				}

			}
		} catch (Exception e) {
			// When parsing never produced a bean, the failure message falls back to an empty
			// string; a JSONException from OnFailedResponse itself is only printed.
			try {
				OnFailedResponse(0, todayRecipeBean != null ? todayRecipeBean.getMsg() : "","");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
}
