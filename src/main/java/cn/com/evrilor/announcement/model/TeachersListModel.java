/*
 * Loads a teacher list scoped to the code Constant.BID + Constant.UID, either from cached
 * TeacherListTable rows or from a POST request whose JSON reply is turned into rows. Rows built
 * from principallist get type "0", rows from nurserylist get type "1" and rows from classlist get
 * type "2". Each row is saved with a one-day expiry. loadData calls getCache first, which rebuilds
 * the two public lists and sets isHaveCache. With cached rows it reports success on a new thread;
 * otherwise StartRequest posts, and its success callback passes the body to releaseJson, which
 * fills the same two lists and reports success or failure through BaseModel.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.announcement.fragment.TeachersListFragment;
import cn.com.evrilor.announcement.protocol.AllTeacherListBean;
import cn.com.evrilor.announcement.protocol.TeacherListDetailBean;
import cn.com.evrilor.data_base.TeacherListTable;
import cn.com.evrilor.in.DataParseInterface;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 描述：老师列表modle
 */
public class TeachersListModel extends BaseModel implements DataParseInterface {
	/** 网络请求框架工具类 */
	private XinerHttp xinerHttp;
	/** 上下文对象 */
	private Context context;
	/** 保存老师列表的对象 */
	private AllTeacherListBean allTeacherListBean;
	/** 缓存工具类 */
	private CacheUtil cacheUtil;
	/** 保存所有的老师类容 */
	public List<TeacherListTable> listViewAllTeacherListItem = new ArrayList<TeacherListTable>();
	/** 保存班级教师数据的解析 */
	public List<TeacherListTable> listViewClassTeacherListItem = new ArrayList<TeacherListTable>();
	/** 是否有缓存 */
	private boolean isHaveCache;

	/**
	 * Builds the cache helper and HTTP client once; every later load reuses both.
	 */
	public TeachersListModel(Context context) {
		super(context);
		this.context = context;
		cacheUtil = new CacheUtil(0, 1, context);
		xinerHttp = new XinerHttp(context);
	}


	/**
	 * The param map is only forwarded to StartRequest, which does not read it.
	 */
	public void loadData(Map<String, Object> param) {
		// Must run before the check below, because it clears and refills both lists and sets
		// isHaveCache.
		getCache();
		
		if (isHaveCache) {
			// The cached path reports success off the calling thread. A JSONException is only
			// printed, and showLoadView(true) still runs afterwards.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TeachersListFragment.showLoadView(true);
				}
			}).start();
		} else {
			StartRequest(param);
		}
	}

	/**
	 * Reads the three cached row types for the current code into the public lists. The
	 * all-teachers list gets type "0" rows first, then type "1" rows, the same order releaseJson
	 * appends them.
	 */
	private void getCache() {
		if (listViewAllTeacherListItem != null) {
			listViewAllTeacherListItem.clear();
		}
		if (listViewClassTeacherListItem != null) {
			listViewClassTeacherListItem.clear();
		}
		List<TeacherListTable> listViewDirectorList = new ArrayList<TeacherListTable>();
		List<TeacherListTable> listViewAllList = new ArrayList<TeacherListTable>();
		TeacherListTable teacherListTable = new TeacherListTable();
		// Uses the same code value that releaseJson writes with setCode, so only rows saved for
		// this BID + UID pair match.
		String whereDirector = "code=" + Utils.quote(Constant.BID + Constant.UID) + " and type=" + Utils.quote("0");
		String whereAll = "code=" + Utils.quote(Constant.BID + Constant.UID) + " and type=" + Utils.quote("1");
		String whereClass = "code=" + Utils.quote(Constant.BID + Constant.UID) + " and type=" + Utils.quote("2");
		listViewDirectorList = (List<TeacherListTable>) cacheUtil.getCacheForWhere(TeacherListTable.class,
				teacherListTable, whereDirector);
		// Null query results become empty lists so the addAll calls below cannot throw.
		if (listViewDirectorList == null) {
			listViewDirectorList = new ArrayList<TeacherListTable>();
		}
		listViewAllList = (List<TeacherListTable>) cacheUtil.getCacheForWhere(TeacherListTable.class,
				teacherListTable, whereAll);
		if (listViewAllList == null) {
			listViewAllList = new ArrayList<TeacherListTable>();
		}
		listViewAllTeacherListItem.addAll(listViewDirectorList);
		listViewAllTeacherListItem.addAll(listViewAllList);
		// This replaces the class list with the query result, which may be null; the check below
		// handles that.
		listViewClassTeacherListItem = (List<TeacherListTable>) cacheUtil.getCacheForWhere(TeacherListTable.class,
				teacherListTable, whereClass);

		// The cache counts only when both lists are non-empty. For example, 3 cached type "0" rows
		// with no type "2" rows fall to the else branch, so both lists are reset and a network
		// request follows.
		if (listViewAllTeacherListItem != null && listViewAllTeacherListItem.size() > 0
				&& listViewClassTeacherListItem != null && listViewClassTeacherListItem.size() > 0) {
			TeachersListFragment.showLoadView(true);
			isHaveCache = true;
		} else {
			TeachersListFragment.showLoadView(false);
			// New list objects are assigned here, so a caller still holding the previous list
			// references will not see rows added later by releaseJson.
			listViewAllTeacherListItem = new ArrayList<TeacherListTable>();
			listViewClassTeacherListItem = new ArrayList<TeacherListTable>();
			isHaveCache = false;
		}
	}

	/**
	 * Posts the access token and bid to the teacher-list URL. A failure passes the library's error
	 * number and message to OnFailedResponse, and a success hands the raw body to releaseJson.
	 */
	@Override
	public void StartRequest(Map<String, Object> param) {

		String url = Utils.getActualUrl("mod=member&act=getlistTeacherList");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.BID);
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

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
				super.onSuccess(json);
				releaseJson(json);
			}
		});

	}

	/**
	 * Parse errors and a null bean both report OnFailedResponse(0, "", "") and stop. Status "1"
	 * builds and caches rows, status "0" reports the server message with "0" as the third
	 * argument, and any other status reports the message with "".
	 */
	@Override
	public void releaseJson(String json) {
		Gson gson = null;
		try {
			gson = new Gson();
			Type typeOfT = new TypeToken<AllTeacherListBean>() {
			}.getType();
			try {
				allTeacherListBean = gson.fromJson(json, typeOfT);
			} catch (Exception e1) {
				OnFailedResponse(0, "", "");
				return;
			}
			if (allTeacherListBean == null) {
				OnFailedResponse(0, "", "");
				return;
			}
			// When BaseModel's filterStatus returns true, processing stops here with no further
			// callback from this method.
			if (filterStatus(allTeacherListBean.getStatus(), allTeacherListBean.getMsg())) {
				return;
			}
			// Rows are appended without clearing the lists. Only loadData clears them first, so
			// calling StartRequest directly adds to whatever rows the lists already hold.
			if ("1".equals(allTeacherListBean.getStatus())) {
				// getData() is not null-checked; a null there throws, and the outer catch reports
				// the bean's message instead.
				List<TeacherListDetailBean> principalBean = allTeacherListBean.getData().getPrincipallist();
				if (principalBean != null && principalBean.size() > 0) {
					List<TeacherListTable> listViewDirectorTeacherListItem = new ArrayList<TeacherListTable>();
					for (int i = 0; i < principalBean.size(); i++) {
						TeacherListTable teacherListTable = new TeacherListTable();
						TeacherListDetailBean aListBean = principalBean.get(i);
						teacherListTable.setCuid(aListBean.getCuid());
						teacherListTable.setUid(aListBean.getUid());
						teacherListTable.setUname(aListBean.getUname());
						teacherListTable.setClassid(aListBean.getClassid());
						// Avatar URL at 120x120 for the cuid; an empty or null result is stored as
						// "" so pic is never null.
						String imgUrl = Utils.getAvatarUrl(context, aListBean.getCuid(), 120, 120);
						if (TextUtils.isEmpty(imgUrl)) {
							imgUrl = "";
						}
						teacherListTable.setPic(imgUrl);
						teacherListTable.setCode(Constant.BID + Constant.UID);
						teacherListTable.setType("0");
						teacherListTable.setMotto(aListBean.getMotto());
						teacherListTable.setClassid(aListBean.getClassid());
						teacherListTable.setPositionname(aListBean.getPositionname());
						teacherListTable.setClassname(aListBean.getClassname());
						teacherListTable.setMobile(aListBean.getMobile());
						teacherListTable.setIntro(aListBean.getIntro());
						teacherListTable.setEducation(aListBean.getEducation());
						teacherListTable.setGroupid(aListBean.getGroupid());
						// Saving each row before it is listed lets a later getCache find it for
						// one day.
						cacheUtil.saveCache(teacherListTable, Constant.EXPIRATION_TIME_ONE_DAY);
						listViewDirectorTeacherListItem.add(teacherListTable);
					}
					// Principal rows go into the all-teachers list ahead of the nursery rows added
					// below.
					listViewAllTeacherListItem.addAll(listViewDirectorTeacherListItem);
				}
				List<TeacherListDetailBean> classListDetailBean = allTeacherListBean.getData().getClasslist();
				if (classListDetailBean != null && classListDetailBean.size() > 0) {
					for (int i = 0; i < classListDetailBean.size(); i++) {
						TeacherListTable teacherListTable = new TeacherListTable();
						TeacherListDetailBean aListBean = classListDetailBean.get(i);
						teacherListTable.setCuid(aListBean.getCuid());
						teacherListTable.setUid(aListBean.getUid());
						teacherListTable.setUname(aListBean.getUname());
						teacherListTable.setClassid(aListBean.getClassid());
						String imgUrl = Utils.getAvatarUrl(context, aListBean.getCuid(), 120, 120);
						if (TextUtils.isEmpty(imgUrl)) {
							imgUrl = "";
						}
						teacherListTable.setPic(imgUrl);
						teacherListTable.setCode(Constant.BID + Constant.UID);
						// Class-list rows get type "2" and go only into the class list, matching
						// getCache's whereClass query.
						teacherListTable.setType("2");
						teacherListTable.setMotto(aListBean.getMotto());
						teacherListTable.setClassid(aListBean.getClassid());
						teacherListTable.setPositionname(aListBean.getPositionname());
						teacherListTable.setClassname(aListBean.getClassname());
						teacherListTable.setMobile(aListBean.getMobile());
						teacherListTable.setIntro(aListBean.getIntro());
						teacherListTable.setEducation(aListBean.getEducation());
						teacherListTable.setGroupid(aListBean.getGroupid());
						cacheUtil.saveCache(teacherListTable, Constant.EXPIRATION_TIME_ONE_DAY);
						listViewClassTeacherListItem.add(teacherListTable);
					}
				}
				List<TeacherListDetailBean> teacherListDetailBean = allTeacherListBean.getData().getNurserylist();
				if (teacherListDetailBean != null && teacherListDetailBean.size() > 0) {
					List<TeacherListTable> listViewAllTeacherList = new ArrayList<TeacherListTable>();
					for (int i = 0; i < teacherListDetailBean.size(); i++) {
						TeacherListTable teacherListTable = new TeacherListTable();
						TeacherListDetailBean aListBean = teacherListDetailBean.get(i);
						teacherListTable.setCuid(aListBean.getCuid());
						teacherListTable.setUid(aListBean.getUid());
						teacherListTable.setUname(aListBean.getUname());
						teacherListTable.setClassid(aListBean.getClassid());
						String imgUrl = Utils.getAvatarUrl(context, aListBean.getCuid(), 120, 120);
						if (TextUtils.isEmpty(imgUrl)) {
							imgUrl = "";
						}
						teacherListTable.setPic(imgUrl);
						teacherListTable.setCode(Constant.BID + Constant.UID);
						// Nursery rows get type "1", the same value getCache's whereAll query
						// reads back.
						teacherListTable.setType("1");
						teacherListTable.setMotto(aListBean.getMotto());
						teacherListTable.setClassid(aListBean.getClassid());
						teacherListTable.setPositionname(aListBean.getPositionname());
						teacherListTable.setClassname(aListBean.getClassname());
						teacherListTable.setMobile(aListBean.getMobile());
						teacherListTable.setIntro(aListBean.getIntro());
						teacherListTable.setEducation(aListBean.getEducation());
						teacherListTable.setGroupid(aListBean.getGroupid());
						cacheUtil.saveCache(teacherListTable, Constant.EXPIRATION_TIME_ONE_DAY);
						listViewAllTeacherList.add(teacherListTable);
					}
					listViewAllTeacherListItem.addAll(listViewAllTeacherList);
				}
				// Success is reported even when all three server lists are empty or missing.
				OnSuccessResponse("");
			} else if ("0".equals(allTeacherListBean.getStatus())) {
				String msg;
				try {
					msg = allTeacherListBean.getMsg();
					OnFailedResponse(0, msg, "0");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				OnFailedResponse(0, allTeacherListBean.getMsg(), "");
			}
		} catch (Exception e1) {
			e1.fillInStackTrace();
			String msg;
			try {
				msg = allTeacherListBean.getMsg();
				OnFailedResponse(0, msg, "");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
