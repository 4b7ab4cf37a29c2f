/*
 * Fetches the signed-in user's baby and family lists, replaces the locally cached rows with them,
 * and sets shared login state in Constant, reporting through callbacks tagged "3". StartRequest
 * needs an access token from Utils.LoginPastDue; without one it shows a toast and sends nothing.
 * On success releaseJson parses the body, clears both caches and saves each baby and family entry.
 * From the entries' status values it decides the current baby id and family id and sets flags for
 * whether a baby and a family exist. OnSuccessResponse fires only after all of this state is
 * written.
 */
package cn.com.evrilor.login_register.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.login_register.protocol.BabyOrFamilyBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 获取一家亲列表
 * 
 *
 */
public class GetLoginListModel extends BaseModel implements DataParseInterface {
	/**
	 * Set to the first baby whose status is "1"; it is only written while empty, so a value left
	 * from an earlier response is kept.
	 */
	public String bid;// 宝贝Id
	/**
	 * Set only when no baby is active, to the first baby's name.
	 */
	public String nameStr;
	/** 宝贝状态 */
	public String babyStatusStr;
	private Context context;

	private List<BabyOrFamilyBean.BabyOrFamilyListBean.BabyListBean> babyListBeans;
	private List<BabyOrFamilyBean.BabyOrFamilyListBean.FamilyListBean> familyListBeans;
	public String uid;// 用户id
	public String fid;// 家长圈及Id
	private BabyOrFamilyBean listBeanNew = new BabyOrFamilyBean();

	private XinerHttp xinerHttp;
	private CacheUtil cacheUtilBabyby;// 更新数据库对象
	private CacheUtil cacheUtilFamily;

	public GetLoginListModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);

		cacheUtilBabyby = new CacheUtil(0, 0, context);
		cacheUtilFamily = new CacheUtil(0, 0, context);
	}

	@Override
	public void StartRequest(Map<String, Object> datas) {
		// An empty token skips the request and fires no failure callback, so callers waiting on
		// tag "3" get nothing.
		String accesstoken = Utils.LoginPastDue(context);
		if (TextUtils.isEmpty(accesstoken)) {
			Utils.showToast(context, R.string.logindateStr);
		} else {
			// "type=-1" is appended to the fixed list query; the token goes as a POST parameter,
			// not in the URL.
			String url = Constant.HEADQUARTERS_INTERFACE + Constant.GET_BABY_LIST_NEW + "&type=-1";
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, accesstoken);
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						// Network errors pass the HTTP error number and message through to
						// listeners.
						OnFailedResponse(errorNo, strMsg, "3");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					releaseJson(json);
				}
			});
		}

	}

	@Override
	public void releaseJson(String json) {
		// One bean of each kind is reused for every row; each saveCache call receives the same
		// object holding new field values.
		BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		try {
			Gson gSon = new Gson();
			listBeanNew = gSon.fromJson(json, BabyOrFamilyBean.class);
			// A null parse result, e.g. from an empty body, is reported as a failure.
			if (listBeanNew != null) {
				if ("1".equals(listBeanNew.getStatus())) {
					// Old cached rows are deleted only after a status "1" response, so a failed
					// request leaves the previous cache in place.
					cacheUtilBabyby.dalateCacheForlist(BabyListDataBaseBean.class);
					cacheUtilFamily.dalateCacheForlist(FamilyListDataBaseBean.class);
					if (listBeanNew.getData() != null) {
						babyListBeans = listBeanNew.getData().getBaby();
						if (babyListBeans != null && babyListBeans.size() > 0) {
							// With several babies, each is saved and the first with status "1"
							// becomes bid. A single baby is handled below by its own status, which
							// may also yield "0".
							if (babyListBeans.size() != 1) {
								for (int i = 0; i < babyListBeans.size(); i++) {
									babyListDataBaseBean.setBid(babyListBeans.get(i)
											.getBid());
									babyListDataBaseBean.setCid(babyListBeans.get(i)
											.getCid());
									babyListDataBaseBean.setAdmin(babyListBeans
											.get(i).getAdmin());
									babyListDataBaseBean.setBname(babyListBeans
											.get(i).getBname());
									babyListDataBaseBean.setBoxnum(babyListBeans
											.get(i).getBoxnum());
									babyListDataBaseBean
											.setNurseryid(babyListBeans.get(i)
													.getNurseryid());
									babyListDataBaseBean
											.setNurseryname(babyListBeans.get(i)
													.getNurseryname());
									babyListDataBaseBean
											.setNurserystatus(babyListBeans.get(i)
													.getNurserystatus());
									babyListDataBaseBean
											.setNurseryurl(babyListBeans.get(i)
													.getNurseryurl());
									babyListDataBaseBean.setRelation(babyListBeans
											.get(i).getRelation());
									babyListDataBaseBean.setStatus(babyListBeans
											.get(i).getStatus());
									babyListDataBaseBean.setUid(babyListBeans.get(i)
											.getUid());
									// 生日
									String year = babyListBeans.get(i).getYear();
									String month = babyListBeans.get(i).getMonth();
									String day = babyListBeans.get(i).getDay();
									// Birthday text is built as year-month-day joined by hyphens
									// and handed to Utils.dateToS with the yyyy-MM-dd pattern.
									String birthdatStr = year + "-" + month + "-"
											+ day;
									babyListDataBaseBean.setBirthday(Utils.dateToS(
											birthdatStr, "yyyy-MM-dd"));
									cacheUtilBabyby.saveCache(babyListDataBaseBean, 0);
									if (TextUtils.isEmpty(bid)
											&& "1".equals(babyListBeans.get(i)
													.getStatus())) {
										bid = babyListBeans.get(i).getBid();
									}
								}
								// If none of several babies is active, the flag is "-1" and the
								// first baby's name is kept for display; otherwise the flag is
								// "1".
								if (TextUtils.isEmpty(bid)) {
									babyStatusStr = "-1";
									Constant.ISHAVEBABY = "-1";
									nameStr = babyListBeans.get(0).getBname();
									Constant.RELAVANCE_BABYNAME = nameStr;
								} else {
									babyStatusStr = "1";
									Constant.ISHAVEBABY = "1";
								}
							} else {
								// 保存宝贝数据
								babyListDataBaseBean.setSex(babyListBeans.get(0)
										.getSex());
								babyListDataBaseBean.setBid(babyListBeans.get(0)
										.getBid());
								babyListDataBaseBean.setCid(babyListBeans.get(0)
										.getCid());
								babyListDataBaseBean.setAdmin(babyListBeans.get(0)
										.getAdmin());
								babyListDataBaseBean.setBname(babyListBeans.get(0)
										.getBname());
								babyListDataBaseBean.setBoxnum(babyListBeans.get(0)
										.getBoxnum());
								babyListDataBaseBean.setNurseryid(babyListBeans
										.get(0).getNurseryid());
								babyListDataBaseBean.setNurseryname(babyListBeans
										.get(0).getNurseryname());
								babyListDataBaseBean.setNurserystatus(babyListBeans
										.get(0).getNurserystatus());
								babyListDataBaseBean.setNurseryurl(babyListBeans
										.get(0).getNurseryurl());
								babyListDataBaseBean.setRelation(babyListBeans.get(0)
										.getRelation());
								babyListDataBaseBean.setStatus(babyListBeans.get(0)
										.getStatus());
								babyListDataBaseBean.setUid(babyListBeans.get(0)
										.getUid());
								// 生日
								String year = babyListBeans.get(0).getYear();
								String month = babyListBeans.get(0).getMonth();
								String day = babyListBeans.get(0).getDay();
								String birthdatStr = year + "-" + month + "-" + day;
								babyListDataBaseBean.setBirthday(Utils.dateToS(
										birthdatStr, "yyyy-MM-dd"));
								cacheUtilBabyby.saveCache(babyListDataBaseBean, 0);
								// A single baby's status sets the flag directly: "-1" keeps its
								// name, "1" makes it current, and any other value counts as no
								// baby ("0").
								if ("-1".equals(babyListBeans.get(0).getStatus())) {
									babyStatusStr = "-1";
									Constant.ISHAVEBABY = "-1";
									nameStr = babyListBeans.get(0).getBname();
									Constant.RELAVANCE_BABYNAME = nameStr;
								} else if ("1".equals(babyListBeans.get(0)
										.getStatus())) {
									babyStatusStr = "1";
									Constant.ISHAVEBABY = "1";
									bid = babyListBeans.get(0).getBid();
								} else {
									babyStatusStr = "0";
									Constant.ISHAVEBABY = "0";
								}
							}
						} else {
							// An empty or missing baby list means no baby.
							babyStatusStr = "0";
							Constant.ISHAVEBABY = "0";
						}
						familyListBeans = listBeanNew.getData().getFamily();
						if (familyListBeans != null && familyListBeans.size() > 0) {
							// Families follow the same pattern as babies, but the current id goes
							// straight into the shared Constant.FAMILYID.
							if (1 != familyListBeans.size()) {
								for (int i = 0; i < familyListBeans.size(); i++) {
									familyListDataBaseBean.setCid(familyListBeans
											.get(i).getCid());
									familyListDataBaseBean.setFid(familyListBeans
											.get(i).getId());
									familyListDataBaseBean.setFanilynum(familyListBeans
											.get(i).getBoxnum());
									familyListDataBaseBean.setAttachment(familyListBeans
											.get(i).getAttachment());
									familyListDataBaseBean.setName(familyListBeans
											.get(i).getName());
									familyListDataBaseBean.setStatus(familyListBeans
											.get(i).getStatus());
									// Rows from several families store the raw attachment, and the
									// icon is built as a 60 by 60 resource path.
									String headurl = Utils
											.getWholeResourcePath(
													context,
													familyListBeans.get(i).getIcon(),
													60, 60);
									familyListDataBaseBean.setIcon(headurl);
									cacheUtilFamily.saveCache(familyListDataBaseBean,
											0);
									// Only the first family with status "1" is taken, and only
									// while Constant.FAMILYID is still empty, so an id that is
									// already set stays.
									if (TextUtils.isEmpty(Constant.FAMILYID)
											&& "1".equals(familyListBeans.get(i)
													.getStatus())) {
										Constant.FAMILYID = familyListBeans.get(i)
												.getId();
									}
								}
								if (TextUtils.isEmpty(Constant.FAMILYID)) {
									Constant.ISHAVEFAMILY = "-1";
									Constant.FAMILY_NAME = familyListBeans.get(0)
											.getName();
								} else {
									Constant.ISHAVEFAMILY = "1";
								}
							} else {
								familyListDataBaseBean.setCid(familyListBeans.get(0)
										.getCid());
								familyListDataBaseBean.setFid(familyListBeans.get(0)
										.getId());
								// A single family's attachment becomes a full resource path with
								// 0,0 sizing, or an empty string when it is missing.
								String header = null;
								if (TextUtils.isEmpty(familyListBeans.get(0)
										.getAttachment())) {
									header = "";
								} else {
									header = Utils.getWholeResourcePath(context,
											familyListBeans.get(0).getAttachment(),
											0, 0);
								}
								familyListDataBaseBean.setAttachment(header);
								familyListDataBaseBean.setFanilynum(familyListBeans
										.get(0).getBoxnum());
								familyListDataBaseBean.setName(familyListBeans
										.get(0).getName());
								familyListDataBaseBean.setStatus(familyListBeans
										.get(0).getStatus());
								String headurl = Utils.getWholeResourcePath(context,
										familyListBeans.get(0).getIcon(), 60, 60);
								familyListDataBaseBean.setIcon(headurl);
								cacheUtilFamily.saveCache(familyListDataBaseBean, 0);
								// Same three-way status decision as for a single baby, writing the
								// family id and name into Constant.
								if ("1".equals(familyListBeans.get(0).getStatus())) {
									Constant.FAMILYID = familyListBeans.get(0)
											.getId();
									Constant.ISHAVEFAMILY = "1";
								} else if ("-1".equals(familyListBeans.get(0)
										.getStatus())) {
									Constant.ISHAVEFAMILY = "-1";
									Constant.FAMILY_NAME = familyListBeans.get(0)
											.getName();
								} else {
									Constant.ISHAVEFAMILY = "0";
								}
							}
						} else {
							Constant.ISHAVEFAMILY = "0";
						}
					} else {
						// A status "1" response without data still counts as success, with both
						// flags set to none.
						Constant.ISHAVEFAMILY = "0";
						babyStatusStr = "0";
					}
					OnSuccessResponse("3");
				} else {
					// Any status other than "1" passes the server's message to listeners.
					OnFailedResponse(0, listBeanNew.getMsg(), "3");
				}
			} else {
				OnFailedResponse(0, "", "3");
			}
		} catch (Exception e) {
			// Any exception while parsing or caching, such as malformed JSON, is reported as a
			// failure with an empty message. Rows saved before the exception stay in the cache.
			e.fillInStackTrace();
			try {
				OnFailedResponse(0, "", "3");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
