/*
 * Shows a paged list of diary entries of category "2", fetched through MicroDiaryModel. Pulling
 * down reloads from the newest entry, and pulling up appends older entries. The paging state lives
 * in op, startTime, startID, isClear and the two refresh flags. Every entry point sets those
 * fields and then calls initDiaryData: initData, a header or footer pull, the broadcast, a return
 * from the writer, and the handler's load message. The model answers in OnSuccessResponse or
 * OnFailedResponse; these update the adapter and footer, pick the loading layer, turn caching back
 * on and end whichever pull indicator is open. The write button only works when a cached family
 * list exists.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.GrowDiaryDetailActivity;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.adapter.MicroDiaryAdapter;
import cn.com.evrilor.family.model.MicroDiaryModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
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

public class MicroDiaryActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	private XinerWindowManager xinerWindowManager;
	private LayoutInflater mInflater;
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	/**
	 * Lid of the last loaded entry, sent with op OP_OLD to ask for the next older page. It is
	 * empty when loading from the newest entry.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = "";
	/**
	 * Set when the server reports no further page. onFooterRefresh then does nothing until
	 * onHeaderRefresh resets it.
	 */
	private boolean isComplete = false;
	/**
	 * Tells which pull gesture started the current request. finishRefresh closes the matching
	 * indicator, and initData skips layer 0 while either flag is set.
	 */
	private boolean isUpRefresh = false;
	private boolean isDownRefresh = false;
	/**
	 * Passed to the model before each request. It is true for reloads from the newest entry and
	 * false when an older page is appended.
	 */
	private boolean isClear = false;
	private MyProgressDialog myProgressDialog = null;
	private String cateid = "";
	/**
	 * Set once by getFamily during initView, and gates the write button.
	 */
	private boolean isHaveFB = false;

	private final int DIARY_FRAGMENT_SHOW_PROGRESS_DIALOG = 2;
	private final int DIARY_FRAGMENT_REMOVE_PROGRESS_DIALOG = 3;
	/**
	 * Request code for the writer screen. onActivityResult reloads only for this code, with
	 * RESULT_OK and non-null data.
	 */
	private static final int DIARY_FRAGMENT_MODIFY_BACK_CODE = 200;
	/**
	 * Message code given to LoadControlUtil. When it arrives, the handler reruns initDiaryData
	 * with the current paging state.
	 */
	private final int LOAD_MSG = 4;
	@ViewInject(id = R.id.diary_pulltorefreshview)
	private PullToRefreshView diaryPullToRefreshView;
	@ViewInject(id = R.id.baby_diary_list, itemClick = "myBabyDiaryItemClick")
	private ListView diaryListView;
	@ViewInject(click = "myBabyDiaryCenterClick", id = R.id.baby_diary_send_button)
	private RelativeLayout diarySendBtn;
	@ViewInject(click = "myBabyDiaryCenterClick", id = R.id.diary_loading_layout)
	private RelativeLayout diaryLoadingLayout;
	@ViewInject(id = R.id.diary_no_content)
	private MyTextView diaryNoContent;
	@ViewInject(id = R.id.details_loading_text)
	private MyTextView detailsLoadingText;
	@ViewInject(click = "myBabyDiaryCenterClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.baby_diary_text)
	private MyTextView baby_diary_text;
	@ViewInject(click = "myBabyDiaryCenterClick", id = R.id.update_dialog_name_relativeLayout)
	private RelativeLayout updateBtn;// 编辑
	@ViewInject(click = "myBabyDiaryCenterClick", id = R.id.updata_dialog_cancel_relativeLayout)
	private RelativeLayout cancelBtn;// 取消
	@ViewInject(click = "myBabyDiaryCenterClick", id = R.id.delete_dailog_call_relativeLayout)
	private RelativeLayout deleteBtn;// 删除

	private CommonDialog commonDialog;// dialog
	private View view;
	private MicroDiaryAdapter diaryAdapter;
	private MicroDiaryModel microModel;
	/**
	 * Value from getNextList. "1" means another page exists, and adapterChoose shows the footer
	 * only in that case.
	 */
	private String nextDataList;
	private CacheUtil noTimeCacheUtil;
	private LoadControlUtil loadControlUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_baby_diary);
		XinerActivity.initInjectedView(this);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(this);
		// mainListView is a field of AbsListViewBaseActivity. It is pointed at the diary list
		// before anything else uses it.
		mainListView = diaryListView;
		initView();
		initData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIARY_FRAGMENT_SHOW_PROGRESS_DIALOG:
				// The dialog is created on first use and reused after that.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							MicroDiaryActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case DIARY_FRAGMENT_REMOVE_PROGRESS_DIALOG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case LOAD_MSG:
				initDiaryData();
				break;
			}
		}
	};

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		// Must exist before getFamily runs, since getFamily reads the family list through it.
		noTimeCacheUtil = new CacheUtil(0, 0, this);
		isUpRefresh = false;
		isDownRefresh = false;
		title.setText(R.string.micro_recordsStr);
		// Category "2" goes into every list request and is passed on to the writer and detail
		// screens.
		cateid = "2";
		getFamily();
		diarySendBtn.setVisibility(View.VISIBLE);
		baby_diary_text.setText("写微史记");
		diaryPullToRefreshView.setOnHeaderRefreshListener(this);
		diaryPullToRefreshView.setOnFooterRefreshListener(this);
		loadControlUtil = new LoadControlUtil(this, diaryPullToRefreshView,
				diaryLoadingLayout, handler, LOAD_MSG);
		title.setVisibility(View.VISIBLE);
		// Registered here and unregistered in onDestroy, so the two calls stay paired.
		registReceiver();
	}

	@Override
	public void initData() {
		// Only a plain load shows layer 0, because during a pull the pull indicator is already
		// visible.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
		microModel = new MicroDiaryModel(this);
		microModel.addResponseListener(this);
		// Only the first request may be served from cache. Each refresh turns caching off, and
		// each response turns it back on.
		microModel.setNeedCache(true);
		initDiaryData();
	}

	/**
	 * Builds the request from the current paging state: op, startTime, startID and isClear. The
	 * handler reuses whatever state was set last. intentMap is cleared
	 * afterwards because click handlers share it.
	 */
	private void initDiaryData() {
		intentMap.put("op", op);
		intentMap.put("startTime", startTime);
		intentMap.put("startID", startID);
		intentMap.put("cateid", cateid);
		microModel.setIsClear(isClear);
		microModel.StartRequest(intentMap);
		intentMap.clear();
	}

	private void finishRefresh() {
		if (isDownRefresh) {
			diaryPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			diaryPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to BackParentDir and the method returns false. Other keys go to
		// the superclass.
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back = false;
			BackParentDir();
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * @return void
	 * @Description:点击事件集合
	 */
	public void myBabyDiaryCenterClick(View v) {
		// A tap that follows the previous one too quickly is ignored for every button.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			BackParentDir();
			break;
		case R.id.baby_diary_send_button:
			// Without a cached family list, the send button does nothing.
			if (isHaveFB) {
				intentMap.put("cateid", cateid);
				intentMap.put("source", "MicroDiary");
				xinerWindowManager.setRequestCode(DIARY_FRAGMENT_MODIFY_BACK_CODE);
				windowIntent(WriteDiaryActivity.class);
			}
			break;
		}
	}

	/**
	 * @return void
	 * @Description:点击事件集合
	 */
	public void myBabyDiaryItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The entry at the tapped position supplies the id, author uid and time that the detail
		// screen receives.
		String itemId = microModel.getList().get(position).getLid();
		String uid = microModel.getList().get(position).getUid();
		String mytime = microModel.getList().get(position).getMytime();
		intentMap.put("id", itemId);
		intentMap.put("cateid", cateid);
		intentMap.put("source", "GrowDiaryList");
		intentMap.put("uid", uid);
		intentMap.put("mytime", mytime);
		xinerWindowManager.WindowIntentForWard(
				this, GrowDiaryDetailActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
				true, intentMap);
	}

	/**
	 * @param goalClass
	 * @return void
	 * @Description:窗口跳转动作集合
	 */
	private void windowIntent(Class<?> goalClass) {
		xinerWindowManager.WindowIntentForWard(
				this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		// Cleared after navigating so the writer's parameters do not leak into the next list
		// request.
		intentMap.clear();
	}

	/**
	 * @return void
	 * @Description:返回上一集目录
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	protected void updateOrDeleteDialog() {
		if (view == null) {
			view = mInflater.inflate(R.layout.dialog_update_delete, null);
			XinerActivity.initInjectedView(this, view);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = 320;
		int widthPx = (int) (width * dm.density);
		if (commonDialog == null) {
			commonDialog = new CommonDialog(this, view, widthPx);
		}
		commonDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == DIARY_FRAGMENT_MODIFY_BACK_CODE) {
				resetContent();
			}
		}
	}

	/**
	 * Reloads from the newest entry and replaces the list.
	 */
	public void resetContent() {
		isDownRefresh = false;
		isUpRefresh = false;
		isClear = true;
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		// Caching is switched off only when entries are already shown, so an empty list may still
		// be filled from cache.
		if (microModel.getList() != null && microModel.getList().size() > 0) {
			microModel.setNeedCache(false);
		}
		initDiaryData();
	}
	
	@SuppressWarnings("unchecked")
	private void getFamily() {
		try {
			FamilyListDataBaseBean familyTab = new FamilyListDataBaseBean();
			List<FamilyListDataBaseBean> familyList = (List<FamilyListDataBaseBean>) noTimeCacheUtil
					.getCache(FamilyListDataBaseBean.class, familyTab);
			// Any non-empty cached family list enables writing. If an exception is thrown,
			// isHaveFB keeps its earlier value, which is false at start.
			if (familyList != null && familyList.size() > 0) {
				isHaveFB = true;
			} else {
				isHaveFB = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void adapterChoose() {
		// "1" shows the footer and allows footer loads again. Anything else, including "0" or
		// null, removes the footer and marks the list complete.
		if ("1".equals(nextDataList)) {
			diaryPullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			diaryPullToRefreshView.removeFooterView();
			isComplete = true;
		}
		if (diaryAdapter == null) {
			diaryAdapter = new MicroDiaryAdapter(this, microModel.getList());
			diaryAdapter.setImageLoader(imageLoader, animateFirstListener);
			diaryListView.setAdapter(diaryAdapter);
		} else {
			diaryAdapter.updateList(microModel.getList());
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			// The last item anchors the next page. With 20 items loaded, the item at index 19
			// supplies both startID and startTime. With an empty list, the earlier anchors stay in
			// place.
			if (microModel.getList() != null
					&& microModel.getList().size() > 0) {
				startID = microModel.getList()
						.get(microModel.getList().size() - 1).getLid();
				startTime = microModel.getList()
						.get(microModel.getList().size() - 1).getMytime();
			}
			op = Constant.OP_OLD;
			isUpRefresh = true;
			isDownRefresh = false;
			isClear = false;
			microModel.setNeedCache(false);
			initDiaryData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull resets all paging state, including isComplete, so footer loading works
		// again afterwards.
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = true;
		microModel.setNeedCache(false);
		initDiaryData();
	}

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reloads from the newest entry and clears the
		// list.
		filter.addAction("cn.com.whtxiner.prompt");
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with a non-empty action qualifies. The refresh flags are left as they
			// are.
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				startID = "";
				startTime = "";
				op = Constant.OP_NEW;
				isClear = true;
				initDiaryData();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		// Caching is turned back on after a failure, so the next request may use the cache again.
		microModel.setNeedCache(true);
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (microModel.getList() != null && microModel.getList().size() > 0) {
			// nextDataList is read from the model only when entries exist. For an empty result it
			// is set to "0" and adapterChoose is not called.
			nextDataList = microModel.getNextList();
			adapterChoose();
			loadControlUtil.loadLayer(1);
		} else {
			nextDataList = "0";
			loadControlUtil.loadLayer(5, 0,
					"家族还没有微史记,来露一手", "");
		}
		microModel.setNeedCache(true);
		// The pull indicator is closed after a success as well as after a failure.
		finishRefresh();
	}
}
