/*
 * Shows a paged, pull-to-refresh list of diary or family-record entries, either the viewer's own
 * (opened from the personal center) or another user's (opened from a detail page). getIntentData
 * fixes the category, owner and request URL, and initDiaryData sends each list request through
 * CommonDiaryModel. Results come back through OnSuccessResponse and OnFailedResponse, where the
 * code string tells list loads ("commonDiary") apart from deletes ("deleDiary"). Long-press edit
 * and delete go through the handler using mPosition. A successful delete clears the matching cache
 * rows before the entry is removed from the list. Most request and navigation parameters pass
 * through the shared intentMap, which is cleared after each use.
 */
package cn.com.evrilor.baby.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.CommonDiaryAdapter;
import cn.com.evrilor.baby.model.MyDiaryDeleteModel;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.CommonDiaryListTable;
import cn.com.evrilor.data_base.DiaryListTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.data_base.FusionListTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonDiaryModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.CommonModifyAndDelete;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyOtherDiaryActivity extends AbsListViewBaseActivity implements ActivityInterface, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	
	/**
	 * Scratch parameter map shared by list requests, deletes and screen launches; each user fills
	 * it and then clears it, so keys from one call don't leak into the next.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	private CommonDiaryModel diaryModel;
	private CommonDiaryAdapter diaryAdapter;
	private MyDiaryDeleteModel deleteModel;
	private CacheUtil cacheUtil;
	private CacheUtil noTimeCacheUtil;
	private LoadControlUtil loadControlUtil;
	private CommonDialog commonDialog;
	private LayoutInflater mInflater;
	
	/**
	 * Paging cursor: the lid and mytime of the last loaded entry, sent on footer loads and reset
	 * to "" for a fresh load.
	 */
	private String startID = "";
	private String startTime = "";
	/**
	 * "1" when the server says more pages exist; adapterChoose forces it to "0" for short pages.
	 */
	private String nextDataList;
	/**
	 * Load direction sent with each request: Constant.OP_NEW for fresh loads, Constant.OP_OLD for
	 * older pages.
	 */
	private String op = "";
	/**ListView点击的位置*/
	private int mPosition = 0;
	/**判断是否是最后一页*/
	private boolean isComplete = false;
	private View view;
	private boolean isUpRefresh = false;
	private boolean isDownRefresh = false;
	private XinerWindowManager xinerWindowManager;
	private MyProgressDialog myProgressDialog = null;
	
	@ViewInject(id = R.id.title_left_imageButton, click = "myBabyDiaryCenterClick")
	private ImageView backButton;
	@ViewInject(id = R.id.baby_diary_text)
	private MyTextView baby_diary_text;
	@ViewInject(id = R.id.baby_diary_send_button, click = "myBabyDiaryCenterClick")
	private RelativeLayout diarySendBtn;
	@ViewInject(id = R.id.baby_diary_list, itemClick = "myBabyDiaryItemClick", 
			itemLongClick = "myBabyDiaryItemLongClick")
	private ListView diaryListView;
	@ViewInject(id = R.id.details_loading_text)
	private MyTextView detailsLoadingText;
	@ViewInject(id = R.id.diary_loading_layout, click = "myBabyDiaryCenterClick")
	private RelativeLayout diaryLoadingLayout;
	@ViewInject(id = R.id.diary_pulltorefreshview)
	private PullToRefreshView diaryPullToRefreshView;
	@ViewInject(id = R.id.diary_background)
	private LinearLayout diaryBackground;
	/**标题*/
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title;
	/**没有日记显示区域*/
	@ViewInject(id= R.id.diary_no_content)
	private MyTextView diaryNoContent;
	
	/**
	 * True only when the source is "personalCenter"; long-press edit/delete is enabled only then.
	 */
	private boolean isCanModity = false;
	/**http地址*/
	private String httpUrl = "";
	private String noContentStr = "";
	/**
	 * SQL filter of cached list rows for this owner, category and type; resetCache adds a lid to
	 * it.
	 */
	private String where = "";
	/**分类 1 宝宝日记 ，2 家族微史记*/
	private String cateid = "";
	/**type=1 查看自己的，type=2 查看他人的*/
	private String type = "";
	/**
	 * Passed to the model on each request: true for fresh loads, false when appending an older
	 * page.
	 */
	private boolean isClear = false;
	private String source;
	private String uid = "";
	/**
	 * True when the cached baby list (diary) or family list (records) is non-empty; the write
	 * button does nothing otherwise.
	 */
	private boolean isHaveFB = false;
	
	/**
	 * Request code for WriteDiaryActivity launches; a RESULT_OK return with data triggers a full
	 * reload.
	 */
	private static final int DIARY_FRAGMENT_MODIFY_BACK_CODE = 200;
	
	/**
	 * Message codes handled by the handler; LOAD_MSG is also given to LoadControlUtil as its
	 * reload message.
	 */
	private final int DIARY_DELETE_CONFIRMBUTTON_MSG = 1;
	private final int DIARY_FRAGMENT_SHOW_PROGRESS_DIALOG = 2;
	private final int DIARY_FRAGMENT_REMOVE_PROGRESS_DIALOG = 3;
	private final int DIARY_LOAD_MSG = 4;
	private final int DIARY_MODIFY_MSG = 5;
	private final int DIARY_DELETE_MSG = 6;
	private final int LOAD_MSG = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_baby_diary);
		// Injection must run first: initView and getIntentData use the bound views straight away.
		XinerActivity.initInjectedView(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created before initView because getIntentData reads the launch parameters through it.
		xinerWindowManager = XinerWindowManager.create(this);
		mainListView = diaryListView;
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		// Both caches must exist before getIntentData, since getFamily/getBaby read
		// noTimeCacheUtil.
		cacheUtil = new CacheUtil(0, 1, this);
		noTimeCacheUtil = new CacheUtil(0, 0, this);
		isUpRefresh = false;
		isDownRefresh = false;
		getIntentData();
		diaryPullToRefreshView.setOnHeaderRefreshListener(this);
		diaryPullToRefreshView.setOnFooterRefreshListener(this);
		// Built after getIntentData and before initData, which shows its loading layer at once.
		loadControlUtil = new LoadControlUtil(this, diaryPullToRefreshView,
				diaryLoadingLayout, handler, LOAD_MSG);
		title.setVisibility(View.VISIBLE);
		title.setMaxLines(1);
		title.setMaxEms(15);
	}
	
	private void getIntentData() {
		intentMap = xinerWindowManager.getIntentParam(this);
		source = (String) intentMap.get("source");
		String cate = (String) intentMap.get("cate");
		// Any cate other than "micro" or "grow" leaves cateid as "".
		if("micro".equals(cate)){
			cateid = "2";
			baby_diary_text.setText("写微史记");
			getFamily();
		}else if("grow".equals(cate)) {
			cateid = "1";
			baby_diary_text.setText("写日记");
			getBaby();
		}
		// If the source is neither value, type, uid and httpUrl stay "" and the send button keeps
		// its layout visibility.
		if("detailInform".equals(source)) {				// 详情跳转过来信息需要
			type = "2";
			uid = (String) intentMap.get("uid");
			String rid = (String) intentMap.get("rid");
			ContastUtil contastUtil = new ContastUtil(this);
			String name = contastUtil.getContastInfo(uid, 1);
			if("1".equals(cateid)) {
				title.setText(name +"的宝宝日记");
				noContentStr = getString(R.string.lazy_no_baby_diaryStr);
			}else if("2".equals(cateid)) {
				noContentStr = getString(R.string.lazy_no_micro_recordsStr);
				title.setText(name +"的微史记");
			}
			isCanModity = false;
			diarySendBtn.setVisibility(View.GONE);
			// Another user's list: the rid is baked into the URL and the trailing "&" is left for
			// further query parameters.
			httpUrl = Constant.HEADQUARTERS_INTERFACE + Constant.DIARY_COMMON_LIST + "&uid=" + uid + "&rid=" + rid + "&";
		}else if("personalCenter".equals(source)) {		// 个人中心进入带应该信息的数据
			type = "1";
			isCanModity = true;
			uid = Constant.UID;
			diarySendBtn.setVisibility(View.VISIBLE);
			if("1".equals(cateid)) {
				title.setText(R.string.my_baby_diary_textStr);
				noContentStr = "来给宝宝写篇成长日记吧";
			}else if("2".equals(cateid)) {
				title.setText(R.string.my_recordStr);
				noContentStr = "为家族写篇微史记,做点小贡献";
			}
			httpUrl = Constant.HEADQUARTERS_INTERFACE + Constant.DIARY_MANAGE_LIST;
		}
		where = " code = " + Utils.quote(Constant.UID) + " and cateid=" + Utils.quote(cateid) + " and type=" + Utils.quote(type) + " and uid = " + Utils.quote(uid);
	}

	@Override
	public void initData() {
		// The full loading layer appears only on the first load; pull gestures show their own
		// indicators.
		if (!(isDownRefresh || isUpRefresh)) {
			loadControlUtil.loadLayer(0);
		}
		diaryModel = new CommonDiaryModel(this);
		// Both models report to this activity, so list and delete responses share the two
		// callbacks.
		diaryModel.addResponseListener(this);
		deleteModel = new MyDiaryDeleteModel(this);
		deleteModel.addResponseListener(this);
		diaryModel.setNeedCache(true);
		initDiaryData();
	}
	
	private void initDiaryData() {
		intentMap.put("op", op);
		intentMap.put("startTime", startTime);
		intentMap.put("startID", startID);
		intentMap.put("cateid", cateid);
		intentMap.put("uid", uid);
		intentMap.put("type", type);
		intentMap.put("httpUrl", httpUrl);
		// The map is cleared after the request starts, so the model must read the values during
		// StartRequest.
		diaryModel.setIsClear(isClear);
		diaryModel.StartRequest(intentMap);
		intentMap.clear();
	}
	
	private void diaryNoContentLayout() {
		// Marks the list as ended and shows the layer with the category's empty-list text.
		nextDataList = "0";
		loadControlUtil.loadLayer(5,0,noContentStr,"");
	}
	
	private void finishRefresh() {
		// Only the gesture that started the load is closed; a plain initial load closes neither.
		if (isDownRefresh) {
			diaryPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			diaryPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIARY_DELETE_CONFIRMBUTTON_MSG:
				// Confirmation came from the delete dialog; the entry to delete is still the
				// long-pressed mPosition.
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				if (diaryModel.getList() != null && diaryModel.getList().size() > 0) {
					String id = diaryModel.getList().get(mPosition).getLid();
					deleteGrowDiaryThread(id);
				}
				break;
			case DIARY_FRAGMENT_SHOW_PROGRESS_DIALOG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(MyOtherDiaryActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case DIARY_FRAGMENT_REMOVE_PROGRESS_DIALOG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// Retry after a failed load reuses the current cursor and op.
			case DIARY_LOAD_MSG://加载信息失败，点击重新加载
				initDiaryData();
				break;
			case DIARY_MODIFY_MSG://修改日记
				String uid = diaryModel.getList().get(mPosition).getUid();
				String id = diaryModel.getList().get(mPosition).getLid();
				String mytime = diaryModel.getList().get(mPosition).getMytime();
				String idArr = diaryModel.getList().get(mPosition).getRidArr();
				// Editing is only offered for the viewer's own entries; others get a no-permission
				// toast.
				if(Constant.UID.equals(uid)){
					if (commonDialog != null) {
						commonDialog.dismiss();
					}
					intentMap.put("source", "DiaryModify");
					intentMap.put("updateId", id);
					intentMap.put("mytime", mytime);
					intentMap.put("cateid", cateid);
					intentMap.put("idArr", idArr);
					// The request code makes onActivityResult reload the list once the edit is
					// saved.
					xinerWindowManager.setRequestCode(DIARY_FRAGMENT_MODIFY_BACK_CODE);
					windowIntent(WriteDiaryActivity.class);
				}else{
					Utils.showToast(MyOtherDiaryActivity.this,
							R.string.have_no_permission_warning);
				}
				break;
			case DIARY_DELETE_MSG:
				String uid1 = diaryModel.getList().get(mPosition).getUid();
				if(Constant.UID.equals(uid1)){
					// The dialog reports confirmation back as DIARY_DELETE_CONFIRMBUTTON_MSG
					// through this handler.
					CommonDialog commonDialog = new CommonDialog(
							MyOtherDiaryActivity.this, handler, DIARY_DELETE_CONFIRMBUTTON_MSG, "", getString(R.string.affirmdelete_Str),3);
					commonDialog.show();
				}else{
					Utils.showToast(MyOtherDiaryActivity.this,
							R.string.have_no_permission_warning);
				}
				break;
			case LOAD_MSG:
				initDiaryData();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes through the animated window exit and returns false; other keys use default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void myBabyDiaryCenterClick(View v) {
		// Ignores rapid repeat taps; clicks on the loading layout fall to default and do nothing
		// here.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.baby_diary_send_button:
				// Writing needs at least one cached baby or family entry.
				if(isHaveFB){
					intentMap.put("cateid", cateid);
					xinerWindowManager.setRequestCode(DIARY_FRAGMENT_MODIFY_BACK_CODE);
					windowIntent(WriteDiaryActivity.class);
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void myBabyDiaryItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The tapped position indexes the model's list directly; the entry's ids, owner and time
		// go to the detail screen.
		String itemId = diaryModel.getList().get(position).getLid(); 
		String uid = diaryModel.getList().get(position).getUid(); 
		String mytime = diaryModel.getList().get(position).getMytime(); 
		String rid = diaryModel.getList().get(position).getRidArr(); 
		intentMap.put("id", itemId);
		intentMap.put("cateid", cateid);
		intentMap.put("source", source);
		intentMap.put("uid", uid);
		intentMap.put("rid", rid);
		intentMap.put("mytime", mytime);
		xinerWindowManager.WindowIntentForWard(this, GrowDiaryDetailActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,intentMap);
		intentMap.clear();
	}
	
	@SuppressLint("InflateParams")
	public boolean myBabyDiaryItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Outside the personal center long-press does nothing but still returns true.
		if (isCanModity) {
			// Stored for the handler's edit/delete cases and for the delete success path, which
			// all read this index.
			mPosition = position;
			diaryBackground.setVisibility(View.VISIBLE);
			// The menu reports the user's choice back as DIARY_MODIFY_MSG or DIARY_DELETE_MSG
			// through the handler.
			CommonModifyAndDelete commonModifyAndDelete = new CommonModifyAndDelete(this,
					handler, DIARY_MODIFY_MSG, DIARY_DELETE_MSG, 1, findViewById(R.id.diary_list_main_layout),diaryBackground,mPosition);
			commonModifyAndDelete.Show();
		}
		return true;
	}
	
	private void windowIntent(Class<?> goalClass) {
		xinerWindowManager.WindowIntentForWard(this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,intentMap);
		intentMap.clear();
	}
	
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	protected void updateOrDeleteDialog() {
		// The view and dialog are created once and reused on later calls.
		if (view == null) {
			view = mInflater.inflate(R.layout.dialog_update_delete, null);
			XinerActivity.initInjectedView(this, view);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = 320;
		// 320 dp turned into pixels: at density 2.0 the dialog is 640 px wide.
		int widthPx = (int) (width * dm.density);
		if (commonDialog == null) {
			commonDialog = new CommonDialog(this, view, widthPx);
		}
		commonDialog.show();
	}
	
	/** 删除成长日记一条记录 */
	protected void deleteGrowDiaryThread(String deleteId) {
		// The progress dialog is shown through the handler and removed in either response
		// callback.
		handler.sendEmptyMessage(DIARY_FRAGMENT_SHOW_PROGRESS_DIALOG);
		intentMap.put("deleteId", deleteId);
		intentMap.put("cateid", cateid);
		intentMap.put("type", type);
		intentMap.put("uid", uid);
		deleteModel.StartRequest(intentMap);
		intentMap.clear();
	}

	private void resetCache() {
		try {
			// Reads mPosition before OnSuccessResponse removes that entry.
			String lid = diaryModel.getList().get(mPosition).getLid();
			
			String lidWhere = where + " and lid=" + Utils.quote(lid);
			cacheUtil.dalateCacheForWhere(CommonDiaryListTable.class, lidWhere);
			// The per-user diary cache uses a code made of Constant.BID followed by the UID, not
			// the UID alone.
			String diaryWhere = " code = " + Utils.quote(Constant.BID + Constant.UID) + " and cateid=" + Utils.quote(cateid) + " and lid=" + Utils.quote(lid);
			cacheUtil.dalateCacheForWhere(DiaryListTable.class, diaryWhere);
			
			// Rows in FusionListTable are tied to the diary through pid.
			String deleteWhere = "pid=" + Utils.quote(lid);
			cacheUtil.dalateCacheForWhere(FusionListTable.class, deleteWhere);
			Intent intent = new Intent();
			intent.setAction("cn.com.whtxiner.updata_diary_code");
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return with data from a write/edit launch triggers a reload.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				if (requestCode == DIARY_FRAGMENT_MODIFY_BACK_CODE) {
					resetContent();
				}
			}
		}
	}
	
	/**
	 * Starts a fresh first page like a header pull but shows no pull indicator. Caching stays on
	 * only when the list was empty.
	 */
	public void resetContent() {
		isDownRefresh = false;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = true;
		op = Constant.OP_NEW;
		if(diaryModel.getList() != null && diaryModel.getList().size() > 0) {
			diaryModel.setNeedCache(false);
		}
		initDiaryData();
	}
	
	@SuppressWarnings("unchecked")
	private void getFamily() {
		try{
			FamilyListDataBaseBean familyTab = new FamilyListDataBaseBean();
			List<FamilyListDataBaseBean> familyList = (List<FamilyListDataBaseBean>) noTimeCacheUtil.getCache(FamilyListDataBaseBean.class, familyTab);
			// A null or empty cache, or an exception, leaves writing disabled.
			if(familyList != null && familyList.size() > 0){
				isHaveFB = true;
			}else{
				isHaveFB = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void getBaby() {
		try{
			BabyListDataBaseBean babyTab = new BabyListDataBaseBean();
			List<BabyListDataBaseBean> babyList = (List<BabyListDataBaseBean>) noTimeCacheUtil.getCache(BabyListDataBaseBean.class, babyTab);
			if(babyList != null && babyList.size() > 0){
				isHaveFB = true;
			}else{
				isHaveFB = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void adapterChoose() {
		// A page under 10 entries counts as the last: 7 entries forces "0", so the footer goes
		// away and isComplete blocks further footer loads.
		if(diaryModel.getList().size() < 10) {
			nextDataList = "0";
		}
		if ("1".equals(nextDataList)) {
			diaryPullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			diaryPullToRefreshView.removeFooterView();
			isComplete = true;
		}
		// The adapter is created on the first non-empty result; later loads only give it the
		// updated list.
		if (diaryAdapter == null) {
			diaryAdapter = new CommonDiaryAdapter(this, diaryModel.getList());
			diaryAdapter.setParams(cateid, xinerWindowManager);
			diaryAdapter.setImageLoader(imageLoader, animateFirstListener);
			diaryListView.setAdapter(diaryAdapter);
		} else {
			diaryAdapter.updateList(diaryModel.getList());
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once the last page is reached the gesture starts no request.
		if (!isComplete) {
			if(diaryModel.getList() != null && diaryModel.getList().size() > 0) {
				// The last entry's lid and mytime become the cursor for the next older page.
				startID = diaryModel.getList().get(diaryModel.getList().size() - 1).getLid();
				startTime = diaryModel.getList().get(diaryModel.getList().size() - 1).getMytime();
			}
			op = Constant.OP_OLD;
			isUpRefresh = true;
			isDownRefresh = false;
			isClear = false;
			// Pull loads skip caching; both response callbacks turn it back on.
			diaryModel.setNeedCache(false);
			initDiaryData();
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		// A fresh load reopens paging even if the end was reached earlier.
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = true;
		diaryModel.setNeedCache(false);
		initDiaryData();
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A missing network and other failures show different load layers (2 vs 4) or different
		// delete toasts.
		if("NetworkNotConnect".equals(strMsg)) {
			if ("commonDiary".equals(code)) {
				loadControlUtil.loadLayer(2);
			}else if ("deleDiary".equals(code)) {
				handler.sendEmptyMessage(DIARY_FRAGMENT_REMOVE_PROGRESS_DIALOG);
				Utils.requestFailedToast(this, strMsg);
			}
		}else {
			if ("commonDiary".equals(code)) {
				loadControlUtil.loadLayer(4);
			}else if ("deleDiary".equals(code)) {
				handler.sendEmptyMessage(DIARY_FRAGMENT_REMOVE_PROGRESS_DIALOG);
				Utils.showToast(this, R.string.delete_failedStr);
			}
		}
		// Runs for list and delete failures alike, restoring caching and closing any active pull
		// gesture.
		diaryModel.setNeedCache(true);
		finishRefresh();
	}
	
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("commonDiary".equals(code)) {
			// An empty result shows the no-content layer and leaves the adapter as it was.
			if (diaryModel.getList() != null && diaryModel.getList().size() > 0) {
				nextDataList = diaryModel.getNextList();
				adapterChoose();
				loadControlUtil.loadLayer(1);
			} else {
				diaryNoContentLayout();
			}
			diaryModel.setNeedCache(true);
			finishRefresh();
		}else if ("deleDiary".equals(code)) {
			// Cache and broadcast first, then the list removal, then the adapter update. Removing
			// first would make resetCache read the wrong lid. The footer stays as the last load
			// left it: a list shortened by a delete is no short page, and older pages may follow.
			resetCache();
			diaryModel.getList().remove(mPosition);
			diaryAdapter.updateList(diaryModel.getList());
			// Deleting the last remaining entry switches to the empty-list layer.
			if (diaryModel.getList().size() == 0) {
				diaryNoContentLayout();
			}
			handler.sendEmptyMessage(DIARY_FRAGMENT_REMOVE_PROGRESS_DIALOG);
		}
	}

}
