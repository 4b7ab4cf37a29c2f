/*
 * Shows the current user's own posts in a pull-to-refresh list, first from a local cache keyed by
 * family id plus user id, otherwise from the server through myDynamicModel. Header pulls ask for
 * the newest entries with isClear, footer pulls ask for older entries after the last one shown;
 * both build parameters in addMap, and OnSuccessResponse or OnFailedResponse then end the pull. A
 * bottom popup starts a new post by camera, album or text; picked image paths gather in
 * allImageListViewItem and go to the post screen, whose "ok" result reloads the list and
 * broadcasts a refresh. Deleting runs through handler messages: a confirm message sends the delete
 * request, and its success removes the entry from the list and from both caches.
 */
package cn.com.evrilor.baby.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.adapter.MyDynamicAdapter;
import cn.com.evrilor.baby.model.MyDynamicDetelModel;
import cn.com.evrilor.baby.model.MyDynamicModel;
import cn.com.evrilor.baby.protocol.MyDynamicDB;
import cn.com.evrilor.family.activity.ReleaseeFamilyAlbumDynamicActivity;
import cn.com.evrilor.family.activity.ReleaseeFamilyTextDynamicActivity;
import cn.com.evrilor.family.protocol.FamilyDynamicDB;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyDynamicActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	@ViewInject(id = R.id.baby_dynamic_list)
	private ListView listView;
	@ViewInject(id = R.id.baby_dynamic_pullToRefreshView)
	private PullToRefreshView dynamicPullToRefreshView;
	@ViewInject(id = R.id.baby_dynamic_send_button, click = "myDynamicClick")
	private RelativeLayout baby_dynamic_send_button;
	@ViewInject(id = R.id.title_left_imageButton, click = "myDynamicClick")
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	// 加载
	@ViewInject(id = R.id.baby_dynamic_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.baby_dynamic_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.baby_dynamic_main_layout_rely)
	private RelativeLayout main_view;
	@ViewInject(id = R.id.bottom_shadow)
	private LinearLayout bottom_shadow;

	/**
	 * Created on the first refreshAdapter call; later loads only hand it the new list.
	 */
	private MyDynamicAdapter adapter;
	// 进度条对话框
	private MyProgressDialog myProgressDialog;
	private MyDynamicModel myDynamicModel;
	private MyDynamicDetelModel myDynamicDetelModel;
	private XinerWindowManager xinerWindowManager;
	private LayoutInflater inflater;
	// 发送动态
	private PopupWindow releaseFamilyDynamicPopupWindow;

	/**
	 * op, startID, startTime and isClear are the request parameters; startID and startTime are the
	 * lid and time of the last entry for older-page requests, and are empty for newest-page
	 * requests.
	 */
	private String op = "";
	private String startID = "";
	private String startTime = "";
	/**
	 * True when there is no further page; onFooterRefresh does nothing while it is set.
	 */
	private boolean isComplete = false;
	/**
	 * Mark which pull started the request; when both are false the request is a full-screen load,
	 * so addMap shows the loading layer and finishRefresh has no pull to complete.
	 */
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false;
	private boolean isHaveCache = false;
	private String isClear = Constant.isClear;

	private LoadControlUtil loadControlUtil;
	/**
	 * Picked images, each a map whose single key is imageInfoArray[0] and whose value is a file
	 * path; at most five are kept.
	 */
	private List<Map<String, Object>> allImageListViewItem = new ArrayList<Map<String, Object>>();
	private String[] imageInfoArray = { "image" };
	/**
	 * Camera output path; it is saved in onSaveInstanceState so the camera result can still find
	 * it if the activity was recreated meanwhile.
	 */
	private String imagePath = "";
	// 选择图片的清晰度
	private int imageDefinition = 1;
	// 请求码
	private final int RELEASE_FAMILY_DYNAMIC_BACK = 7;
	private final int BACKGROUND_ACTIVITY_PHOTOGRAPH_RES = 8;
	private final int BACKGROUND_ACTIVITY_PHOTIALBUM_RES = 9;
	private final static int HAVE_COMMENT_CODE = 10;
	private final static int HAVE_DETAIL_CODE = 11;
	// Handler消息
	private final int MYDYNAMIC_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int MYDYNAMIC_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int MYDYNAMIC_ACTIVITY_AFFIRM_DELETE_MSG = 4;
	private final int MYDYNAMIC_ACTIVITY_DELETE_SUCESS_MSG = 5;
	private final int LOAD_MSG = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera path before anything else runs, so a later photo result can still
		// find its file.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_my_dynamic);
		// Views must be injected before initView touches them.
		XinerActivity.initInjectedView(this);
		Utils.initStart(this);
		// 注册广播接收器
		registerBoradcastReceiver();
		xinerWindowManager = XinerWindowManager.create(this);
		// mainListView belongs to the base class; refreshAdapter casts it back to ListView to set
		// the adapter.
		mainListView = listView;
		// initView has to run first because initData uses the models and loadControlUtil created
		// there.
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		unregisterReceiver(mBroadcastReceiver);
		// 退出Activity时停止播放
		if (Utils.isPlaying()) {
			if (adapter.adapterAnimationDrawable != null) {
				adapter.adapterAnimationDrawable.stop();
			}
			// 停止播放
			Utils.stop();
		}
	}

	@Override
	public void initView() {
		// Both models report to this activity; responses with code "1" are treated as delete
		// results and all others as list loads.
		myDynamicModel = new MyDynamicModel(this);
		myDynamicModel.addResponseListener(this);
		myDynamicDetelModel = new MyDynamicDetelModel(this);
		myDynamicDetelModel.addResponseListener(this);

		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		getIntentData();
		title.setVisibility(View.VISIBLE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dynamicPullToRefreshView.setOnHeaderRefreshListener(this);
		dynamicPullToRefreshView.setOnFooterRefreshListener(this);
		// loadControlUtil switches between the content and loading layouts and posts LOAD_MSG to
		// handler when a load is retried.
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
	}

	@Override
	public void initData() {
		initFadeData();
	}

	/**
	 * 获取缓存
	 */
	private void getCache() {
		// Clears the old list before replacing it with the cached rows.
		if (myDynamicModel.myDynamicList != null) {
			myDynamicModel.myDynamicList.clear();
		}
		MyDynamicDB myDynamicDB = new MyDynamicDB();
		// The code column holds FAMILYID and UID joined as strings, so family 12 and user 34 give
		// the key 1234.
		String where = "code="
				+ Utils.quote(String.valueOf(Constant.FAMILYID) + Constant.UID);
		myDynamicModel.myDynamicList = (List<MyDynamicDB>) myDynamicModel.cacheUtil
				.getCacheForWhere(MyDynamicDB.class, myDynamicDB, where);
		if (myDynamicModel.myDynamicList != null
				&& myDynamicModel.myDynamicList.size() > 0) {
			// The last cached entry's lid and time become the cursor for the next older-page
			// request.
			startID = myDynamicModel.myDynamicList
					.get(myDynamicModel.myDynamicList.size() - 1).getLid();
			startTime = myDynamicModel.myDynamicList.get(
					myDynamicModel.myDynamicList.size() - 1).getTime();
			isHaveCache = true;
			// Fewer than 10 cached entries marks no further page ("0"); 10 or more allows footer
			// loading ("1").
			if (myDynamicModel.myDynamicList.size() < 10) {
				myDynamicModel.nextDataList = "0";
			} else {
				myDynamicModel.nextDataList = "1";
			}
		} else {
			isHaveCache = false;
			// An empty list instead of null keeps the later size checks and the adapter working.
			myDynamicModel.myDynamicList = new ArrayList<MyDynamicDB>();
		}
	}

	/**
	 * 显示发送按钮并设置标题
	 */
	private void getIntentData() {
		baby_dynamic_send_button.setVisibility(View.VISIBLE);
		title.setText("我的动态");
	}

	/**
	 * 加载缓存数据，无缓存时请求服务器
	 */
	private void initFadeData() {
		getCache();
		// With a cache the list is shown without any network call; this method also runs again on
		// a LOAD_MSG retry.
		if (isHaveCache) {
			// 加载成功
			loadControlUtil.loadLayer(1);
			refreshAdapter();
		} else {
			// Clearing both pull flags makes addMap show the full loading layer.
			isUpRefresh = false;
			isDownRefresh = false;
			Map<String, Object> param = addMap();
			myDynamicModel.StartRequest(param);
		}

	}

	/*
	 * 加载数据统一添加参数
	 * 
	 * @return
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		// Only full loads cover the screen with the loading layer; pulls keep the list visible
		// behind their own indicator.
		if (!isDownRefresh && !isUpRefresh) {
			// 显示加载中
			loadControlUtil.loadLayer(0);
		}
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" failures only show a toast and leave the layers and pull state unchanged.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
		} else {
			// "NetworkNotConnect" selects the offline layer (2); any other failure selects the
			// server error layer (4).
			if ("NetworkNotConnect".equals(strMsg)) {
				// 断网加载
				loadControlUtil.loadLayer(2);
			} else {
				// 服务器错误加载
				loadControlUtil.loadLayer(4);
			}
			finishRefresh();
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Delete success: the position the delete model holds as a string becomes an Integer; the
		// removal message is queued before the dismiss message, so they are handled in that order.
		if (code.equals("1")) {
			Message msg = new Message();
			msg.what = MYDYNAMIC_ACTIVITY_DELETE_SUCESS_MSG;
			msg.obj = Integer.parseInt(myDynamicDetelModel.position);
			handler.sendMessage(msg);
			handler.sendEmptyMessage(MYDYNAMIC_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else {
			// A list load shows the list if entries remain, otherwise the empty layer.
			if (myDynamicModel.myDynamicList != null
					&& myDynamicModel.myDynamicList.size() > 0) {
				refreshAdapter();
			} else {
				noData();
			}
			finishRefresh();
		}
	}

	/**
	 * 设置是否最后一页、是否可上拉加载，刷新页面
	 */
	private void refreshAdapter() {
		// Fewer than 10 entries forces "0" whatever the server said, so with 7 entries the footer
		// is removed even if nextDataList was "1".
		if (myDynamicModel.myDynamicList.size() < 10) {
			myDynamicModel.nextDataList = "0";
		}
		if ("1".equals(myDynamicModel.nextDataList)) {
			dynamicPullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			dynamicPullToRefreshView.removeFooterView();
			isComplete = true;
		}

		if (adapter == null) {
			// 创造适配器
			adapter = new MyDynamicAdapter(this, myDynamicModel.myDynamicList,
					xinerWindowManager, handler);
			((ListView) mainListView).setAdapter(adapter);
		} else {
			adapter.upDataList(myDynamicModel.myDynamicList);
		}
		// 加载成功
		loadControlUtil.loadLayer(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 执行返回父界面动作
			BackParentDir();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

	public void myDynamicClick(View v) {
		// 判断是否点击过快
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.baby_dynamic_send_button:
				showReleaseFamilyDynamicPopupWindow();
				break;
			case R.id.title_left_imageButton:
				// 执行返回父界面动作
				BackParentDir();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 销毁家庭的PopupWindow
	 * 
	 */
	private void finishFamilyPopupwindow() {
		// 关闭发布家庭动态POP
		if (releaseFamilyDynamicPopupWindow != null
				&& releaseFamilyDynamicPopupWindow.isShowing()) {
			releaseFamilyDynamicPopupWindow.dismiss();
		}
	}

	/**
	 * 跳转到相册界面
	 * 
	 */
	private void startPhotoAlbum() {
		Utils.initImageManager(this);

		// 最多可选5张图片
		int picturecount = 5 - allImageListViewItem.size();
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		intent.putExtra("selectcondition", "multipleselect");
		intent.putExtra("picturecount", picturecount);
		startActivityForResult(intent, BACKGROUND_ACTIVITY_PHOTIALBUM_RES);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 跳转到发布图文动态界面
	 */
	private void intentToReleaseeFamilyAlbumDynamic() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The list goes to the post screen as a Serializable value in the parameter map.
		map.put("imgList", (Serializable) allImageListViewItem);
		map.put("imageDefinition", imageDefinition);
		// Setting the request code makes the post screen's result arrive as
		// RELEASE_FAMILY_DYNAMIC_BACK.
		xinerWindowManager.setRequestCode(RELEASE_FAMILY_DYNAMIC_BACK);
		xinerWindowManager.WindowIntentForWard(this,
				ReleaseeFamilyAlbumDynamicActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyDynamicDB myDynamicDB = new MyDynamicDB();
		switch (requestCode) {
		case RELEASE_FAMILY_DYNAMIC_BACK:
			backIntent(resultCode, data);
			Map<String, Object> map = xinerWindowManager
					.getIntentParam(data);
			// Only an "ok" value under the key "ok" counts as a finished post; anything else
			// leaves the list as it is.
			boolean isOk = "ok".equals(map.get("ok"));
			if (isOk) {
				// Reloads from the newest entry with isClear, then broadcasts so the family feed
				// refreshes too.
				op = Constant.OP_NEW;
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				Map<String, Object> param = addMap();
				myDynamicModel.StartRequest(param);
				Intent intent = new Intent();
				intent.setAction("cn.com.whtxiner.refresh_family_dynamic_code");
				sendBroadcast(intent);
			}
			break;
		case BACKGROUND_ACTIVITY_PHOTOGRAPH_RES:
			// 拍照返回
			if (!TextUtils.isEmpty(imagePath)) {
				File file = new File(imagePath);
				if (!file.exists()) {
					imagePath = "";
				}
				if (!TextUtils.isEmpty(imagePath)) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put(imageInfoArray[0], imagePath);
					// Appends at the end; the list was cleared before the camera opened, so it
					// holds just this photo.
					allImageListViewItem.add(allImageListViewItem.size(),
							hashMap);
					if (allImageListViewItem.size() > 5) {
						allImageListViewItem.remove(allImageListViewItem.size() - 1);
					}
					// 拍照来的图片直接设置清晰度
					imageDefinition = 1;
					intentToReleaseeFamilyAlbumDynamic();
				}
			}
			break;
		case BACKGROUND_ACTIVITY_PHOTIALBUM_RES:
			// Album results count only with RESULT_OK; each non-null Images adds its get_data
			// path.
			if (resultCode == RESULT_OK && data != null) {
				// 相册返回
				List<Images> imageChose = (List<Images>) data
						.getSerializableExtra("backResult");
				int imageCount = imageChose.size();
				for (int index = 0; index < imageCount; index++) {
					Images blockImage = imageChose.get(index);
					if (blockImage != null) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put(imageInfoArray[0], blockImage.get_data());
						allImageListViewItem.add(allImageListViewItem.size(),
								hashMap);
					}
				}
				// 相册来的图片直接设置清晰度
				imageDefinition = 1;
				// If the list exceeds five, its last entry is removed.
				if (allImageListViewItem.size() > 5) {
					allImageListViewItem.remove(allImageListViewItem.size() - 1);
				}
				intentToReleaseeFamilyAlbumDynamic();
			}
			break;
		// The comment screen returns the new count "num" and the list position; both the in-memory
		// entry and the cached row with the same lid are updated, then the adapter is refreshed.
		case HAVE_COMMENT_CODE:
			if (data != null) {
				Map<String, Object> intentMap = xinerWindowManager
						.getIntentParam(data);
				String num = String.valueOf(intentMap.get("num"));
				int position = Integer.parseInt(String.valueOf(intentMap
						.get("position")));

				myDynamicModel.myDynamicList.get(position).setComments(num);
				myDynamicDB.setComments(num);

				String lid = myDynamicModel.myDynamicList.get(position)
						.getLid();
				String where = "lid=" + Utils.quote(lid);
				myDynamicModel.cacheUtil.updataCache(myDynamicDB, where);

				adapter.upDataList(myDynamicModel.myDynamicList);
			}
			break;
		// The detail screen returns praise count, comment count and praise flag, written to the
		// entry and to its cached row by lid.
		case HAVE_DETAIL_CODE:
			if (data != null) {
				Map<String, Object> map2 = xinerWindowManager
						.getIntentParam(data);
				String pnum = String.valueOf(map2.get("pNum"));
				String cnum = String.valueOf(map2.get("cNum"));
				String isPraise = String.valueOf(map2.get("isPraise"));
				int mPosition = Integer.parseInt(String.valueOf(map2
						.get("position")));
				myDynamicModel.myDynamicList.get(mPosition).setPraise(pnum);
				myDynamicModel.myDynamicList.get(mPosition).setComments(cnum);
				myDynamicModel.myDynamicList.get(mPosition)
						.setIspraise(isPraise);
				myDynamicDB.setComments(cnum);
				myDynamicDB.setPraise(pnum);
				myDynamicDB.setIspraise(isPraise);
				String id = myDynamicModel.myDynamicList.get(mPosition)
						.getLid();
				String whereStr = "lid=" + Utils.quote(id);
				myDynamicModel.cacheUtil.updataCache(myDynamicDB, whereStr);
				adapter.upDataList(myDynamicModel.myDynamicList);
			}
			break;
		default:
			break;
		}
	}

	private void backIntent(int resultCode, Intent data) {

	}

	/**
	 * Receives messages from the response callbacks, from loadControlUtil and from the adapter,
	 * which is given this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 加载重试
			case LOAD_MSG:
				initFadeData();
				break;
			case MYDYNAMIC_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case MYDYNAMIC_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case MYDYNAMIC_ACTIVITY_DELETE_SUCESS_MSG:
				// The lid is read before the entry is removed, since the cache deletes need it
				// afterwards.
				int position = (Integer) msg.obj;
				String lId = myDynamicModel.myDynamicList.get(position).getLid();
				myDynamicModel.myDynamicList.remove(position);
				if (myDynamicModel.cacheUtil != null) {
					// The own-post cache row is matched by lid and user key, while the family feed
					// cache row is matched by lid alone.
					String where = "lid=" + Utils.quote(lId) + " and code="
							+ Utils.quote(String.valueOf(Constant.FAMILYID) + Constant.UID);
					myDynamicModel.cacheUtil.dalateCacheForWhere(
							MyDynamicDB.class, where);
					String deleteWhere = "lid=" + Utils.quote(lId);
					myDynamicModel.cacheUtil.dalateCacheForWhere(
							FamilyDynamicDB.class, deleteWhere);
					// 发广播给家庭界面更新动态数
					Intent intent = new Intent();
					intent.setAction("cn.com.whtxiner.updata_family_dynamic_code");
					sendBroadcast(intent);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				if (myDynamicModel.myDynamicList.size() == 0) {
					noData();
				}
				// Static flag set after every delete so that other screens can read it.
				Constant.MYDYNAMIC_DETELE = true;
				break;
			case MYDYNAMIC_ACTIVITY_AFFIRM_DELETE_MSG:
				// adapter.currentDeletePos picks the entry; the position travels as a string and
				// comes back as myDynamicDetelModel.position in OnSuccessResponse.
				String dynamicId = myDynamicModel.myDynamicList.get(adapter.currentDeletePos).getLid();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("dynamicId", dynamicId);
				param.put("position", adapter.currentDeletePos + "");
				myDynamicDetelModel.StartRequest(param);
				break;
			default:
				break;
			}

		}

	};
	// 接收刷新我的动态的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新我的动态
			if (intent.getAction().equals(
					"cn.com.whtxiner.refresh_mydynamic_code")) {
				isUpRefresh = false;
				isDownRefresh = false;
				Map<String, Object> param = new HashMap<String, Object>();
				op = Constant.OP_NEW;
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				param.put("op", op);
				param.put("startID", startID);
				param.put("startTime", startTime);
				param.put("isClear", isClear);
				myDynamicModel.StartRequest(param);
			}
		}

	};

	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Clears earlier picks, and opens the camera only when the SD card check passes.
			case R.id.family_release_taking_pictures:
				finishFamilyPopupwindow();
				allImageListViewItem.clear();
				if (Utils.DetectionSDCardExists(MyDynamicActivity.this)) {
					// Names the file from the current time, pattern yyyyMMddHHmmss plus ".jpg".
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()).concat(".jpg");
					String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
					File dir = new File(fileDir);
					if (!dir.exists()) {
						// Creates the image directory so the camera has somewhere to write.
						dir.mkdirs();
					}
					// Kept in the field because the photo result is matched by imagePath, not by
					// anything read from the result intent.
					imagePath = Constant.STORAGE_IMAGE_PATH_STR + fileName;
					File file = new File(imagePath);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write the full image to this file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent,
							BACKGROUND_ACTIVITY_PHOTOGRAPH_RES);
				}
				break;
			case R.id.family_release_photo_album:
				finishFamilyPopupwindow();
				allImageListViewItem.clear();
				startPhotoAlbum();
				break;
			// Text posts carry no images but use the same request code, so an "ok" result reloads
			// the list.
			case R.id.family_release_textAndvoice:
				finishFamilyPopupwindow();
				xinerWindowManager
						.setRequestCode(RELEASE_FAMILY_DYNAMIC_BACK);
				xinerWindowManager.WindowIntentForWard(MyDynamicActivity.this,
						ReleaseeFamilyTextDynamicActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.family_release_cancle:
				finishFamilyPopupwindow();
				break;
			}
		}
	};

	/**
	 * 发布家庭动态PopupWindow
	 * 
	 */
	private void showReleaseFamilyDynamicPopupWindow() {
		// 显示阴影
		bottom_shadow.setVisibility(View.VISIBLE);
		// 设置宽度
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		View view = inflater.inflate(R.layout.family_release_popwindow, null);
		MyTextView family_release_taking_pictures = (MyTextView) view
				.findViewById(R.id.family_release_taking_pictures);
		family_release_taking_pictures.setOnClickListener(listener);
		MyTextView family_release_photo_album = (MyTextView) view
				.findViewById(R.id.family_release_photo_album);
		family_release_photo_album.setOnClickListener(listener);
		MyTextView family_release_pure_text = (MyTextView) view
				.findViewById(R.id.family_release_textAndvoice);
		family_release_pure_text.setOnClickListener(listener);
		MyTextView family_release_cancle = (MyTextView) view
				.findViewById(R.id.family_release_cancle);
		family_release_cancle.setOnClickListener(listener);
		releaseFamilyDynamicPopupWindow = Utils.ShowBottomPopupWindow(this,
				releaseFamilyDynamicPopupWindow, view, width, 220, main_view);
		// 设置监听
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				bottom_shadow.setVisibility(View.GONE);
				releaseFamilyDynamicPopupWindow = null;
			}
		});
	}

	// 执行返回父界面动作
	private void BackParentDir() {
		// 回退
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,
				true);
	}

	/**
	 * 当服务器没有动态返回的内容
	 * 
	 */
	private void noData() {
		// Marks that no further pages exist and shows the empty layer (5) with its message.
		myDynamicModel.nextDataList = "0";
		loadControlUtil.loadLayer(5, 0,
				"家族喊你分享你的快乐生活", "");
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Only runs while more pages exist; the cursor comes from the last entry in the list and
		// isClear is set to unClear.
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			isHaveCache = false;
			isClear = Constant.unClear;
			startID = myDynamicModel.myDynamicList.get(
					myDynamicModel.myDynamicList.size() - 1).getLid();
			startTime = myDynamicModel.myDynamicList.get(
					myDynamicModel.myDynamicList.size() - 1).getTime();
			Map<String, Object> param = addMap();
			myDynamicModel.StartRequest(param);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Asks for the newest entries with an empty cursor and isClear.
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		isHaveCache = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		Map<String, Object> param = addMap();
		myDynamicModel.StartRequest(param);
	}

	/**
	 * 在请求完成时结束刷新
	 * 
	 */
	private void finishRefresh() {
		// Completes only the indicator of the pull that started the request.
		if (isDownRefresh) {
			dynamicPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			dynamicPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 注册广播接收器
	 * 
	 */
	public void registerBoradcastReceiver() {
		// The filter holds one action, the request to refresh this list.
		IntentFilter myIntentFilter = new IntentFilter();
		// 刷新我的动态
		myIntentFilter.addAction("cn.com.whtxiner.refresh_mydynamic_code");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
