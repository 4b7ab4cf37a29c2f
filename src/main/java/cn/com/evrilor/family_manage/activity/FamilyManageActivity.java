/*
 * Shows the signed-in user's families as a list built from the local cache, with families whose
 * creator uid equals Constant.UID placed before the ones the user joined. getAllFamilyData
 * rebuilds familyListData from CacheUtil and hands it to the adapter. It reruns on creation, on
 * onRestart, on handler message LOA_MG, on matching broadcasts and on OK results from screens
 * started with a request code. Tapping a row opens the created-family or joined-family screen. For
 * a joined family still pending review (status "-1") it opens a dialog whose delete action goes
 * through DeleteFamilyMemberModel, with deletePosition as the index shared by that dialog,
 * deleteFamily and OnSuccessResponse.
 */
package cn.com.evrilor.family_manage.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family_manage.adapter.FamilyManageAdapter;
import cn.com.evrilor.family_manage.model.DeleteFamilyMemberModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DeteleFamilyListUtils;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 家族管理
 */
public class FamilyManageActivity extends AbsListViewBaseActivity implements
		ActivityInterface, ServerResponse {

	@ViewInject(click = "familyManageClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(click = "familyManageClick", id = R.id.title_right_imageButton)
	private ImageView addButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.manage_list_popup_background)
	private LinearLayout popupBackground;
	@ViewInject(click = "familyManageClick", id = R.id.babyRunwayHead_photoGraph)
	private MyTextView creatText;
	@ViewInject(click = "familyManageClick", id = R.id.setBabyRunwayHead_cancle)
	private MyTextView consultText;
	private MyProgressDialog myProgressDialog = null;
	private XinerWindowManager xinerWindowManager;
	private PopupWindow popupWindow;
	@ViewInject(id = R.id.family_manage_list_layout)
	private RelativeLayout family_manage_list_layout;
	private CacheUtil cacheUtil;
	private FamilyManageAdapter familyManageAdapter;
	private List<Map<String, Object>> familyListData = new ArrayList<Map<String, Object>>();
	/**
	 * Row maps are addressed by index into this array: 0 boxnum, 1 id, 2 name, 3 status, 4 cid, 5
	 * icon, 6 code, 7 newNum. The same array goes to FamilyManageAdapter, so reordering it changes
	 * both this class and the adapter.
	 */
	private String[] familyKey = { "boxnum", "id", "name", "status", "cid",
			"icon", "code", "newNum" };
	@ViewInject(id = R.id.create_manage_list, itemClick = "familyManageItemClick")
	private ListView babyPostList;
	@ViewInject(click = "familyManageClick", id = R.id.setBabyRunwayHeadImg_photoAlbum)
	private MyTextView relevanceText;
	@ViewInject(id = R.id.create_manage_content_layout)
	private RelativeLayout content_layout; // 正常布局
	@ViewInject(id = R.id.create_manage_loading_layout)
	private RelativeLayout loading_layout;// loading布局
	private LoadControlUtil loadControlUtil;
	private DeleteFamilyMemberModel deleteFamilyMemberModel;
	/**
	 * Index into familyListData of the pending family picked in the dialog. It is set in
	 * familyManageItemClick and read later by deleteFamily and OnSuccessResponse, so it must still
	 * point at that row when the server answers.
	 */
	private int deletePosition = 0;
	private CommonDialog commonDialog;
	// 启动handler常量
	private final int LOA_MG = 4;
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int DELETE_FAMILY = 5;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The progress dialog is created on first show and reused afterwards.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							FamilyManageActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case DELETE_FAMILY:
				deleteFamily();
				break;
			case LOA_MG:
				getAllFamilyData();
				break;
			}
		};
	};
	private final int RELEVANCEFAMILY_ACTIVITY_BACK_CODE = 1;
	private final int AFFIRM_PUSH_OUT_FAMILY_SUCCEED_BACKCODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_manage);
		XinerActivity.initInjectedView(this);
		// The base class works through mainListView, and initFamilyList casts it to ListView to
		// attach the adapter, so it must be assigned before any load.
		mainListView = babyPostList;
		xinerWindowManager = XinerWindowManager.create(this);
		cacheUtil = new CacheUtil(0, 0, this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();
		initView();
		// initData must follow initView because the first load calls loadControlUtil, which
		// initView creates.
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.family_textStr);
		addButton.setVisibility(View.VISIBLE);
		addButton.setBackgroundResource(R.drawable.add_xiner_click_file);
		Utils.getResolution(this);
		// The handler and LOA_MG are passed in, and the handler answers LOA_MG by calling
		// getAllFamilyData.
		loadControlUtil = new LoadControlUtil(FamilyManageActivity.this,
				content_layout, loading_layout, handler, LOA_MG);
	}

	public void familyManageClick(View v) {
		if (Utils.isFastDoubleClick()) {
			// 如果是快速点击了则不做反应
		} else {
			// These cases run only for a click that Utils.isFastDoubleClick does not report as a
			// fast repeat.
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.title_right_imageButton:
				showCreatPopupWindow();
				break;
			// These three ids belong to the popup layout injected in showCreatPopupWindow, so
			// popupWindow is already assigned whenever one of them is clicked.
			case R.id.setBabyRunwayHead_cancle:
				popupWindow.dismiss();
				break;
			case R.id.babyRunwayHead_photoGraph:
				popupWindow.dismiss();
				// No request code is set here, so onActivityResult does not reload for this
				// screen; onRestart refreshes the list on return instead.
				xinerWindowManager.WindowIntentForWard(this,
						CreateFamilyActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.setBabyRunwayHeadImg_photoAlbum:
				popupWindow.dismiss();
				// RELEVANCEFAMILY_ACTIVITY_BACK_CODE makes onActivityResult reload the list when this
				// screen returns a result.
				xinerWindowManager
						.setRequestCode(RELEVANCEFAMILY_ACTIVITY_BACK_CODE);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ActivityStr", "FamilyManage");
				xinerWindowManager.WindowIntentForWard(this,
						RelevanceFamilyActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;
			}
		}
	}

	/**
	 * 显示创建/关联家族的PopupWindow
	 */
	private void showCreatPopupWindow() {
		popupBackground.setVisibility(View.VISIBLE);
		View gallery = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_photo_two_view, null);
		// Re-runs injection against the newly inflated popup, so creatText, relevanceText and
		// consultText point at this popup's views each time it opens.
		XinerActivity.initInjectedView(this, gallery);
		creatText.setText(R.string.family_create_str);
		relevanceText.setText(R.string.family_relevanced_str);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素）
		// The previous popupWindow is passed in and the returned one kept; width is the full
		// screen width in pixels and height 170, anchored to the list layout.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, gallery,
				screenWidth, 170, family_manage_list_layout);
		// Closing the popup hides the dimmed background shown at the start of this method.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
			}
		});
	}

	public void familyManageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		String cid = (String) familyListData.get(position).get(familyKey[4]);
		String status = (String) familyListData.get(position).get(familyKey[3]);
		String boxnum = (String) familyListData.get(position).get(familyKey[0]);
		String familyId = (String) familyListData.get(position).get(
				familyKey[1]);
		String familyName = (String) familyListData.get(position).get(
				familyKey[2]);
		String headUrl = (String) familyListData.get(position).get(familyKey[5]);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", familyName);
		map.put("headUrl", headUrl);
		map.put("id", familyId);
		map.put("boxnum", boxnum);
		// Families the user created go to the created-family screen together with their unread
		// count newNum; no request code is set for it.
		if (Constant.UID.equals(cid)) {
			// 是我创建的家族
			String num = (String) familyListData.get(position).get(
					familyKey[7]);
			map.put("newNum", num);
			xinerWindowManager.WindowIntentForWard(this,
					FamilyCreateInforActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
					XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		} else { // 如果是我加入的
			// A joined family with status "-1" is still under review, so the row's index is stored
			// for a possible delete and a dialog opens instead of the family page.
			if ("-1".equals(status)) {
				// 代表正在审核,弹出提示框
				deletePosition = position;
				showDialog(familyName);
			} else {
				// 不是正在审核
				xinerWindowManager.setRequestCode(AFFIRM_PUSH_OUT_FAMILY_SUCCEED_BACKCODE);
				xinerWindowManager.WindowIntentForWard(this,
						FamilyInformationActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		}
	}

	private void showDialog(String familyName) {

		View dialogContent = LayoutInflater.from(this).inflate(
				R.layout.common_dialog, null);

		MyTextView title = (MyTextView) dialogContent
				.findViewById(R.id.common_dialog_title);
		MyTextView content = (MyTextView) dialogContent
				.findViewById(R.id.common_dialog_message);
		// Here confirm holds the view with id cancel and shows the delete text, while cancel holds
		// the view with id confirm and shows the got-it text. Each listener belongs to the
		// variable, not to the id.
		MyTextView confirm = (MyTextView) dialogContent
				.findViewById(R.id.cancel);
		View boundary = dialogContent.findViewById(R.id.boundary);

		MyTextView cancel = (MyTextView) dialogContent
				.findViewById(R.id.confirm);

		title.setText(getString(R.string.wait_for_review));
		content.setText(familyName
				+ getString(R.string.wait_for_review_reminder_text));
		confirm.setText(getString(R.string.detele_it_Str));
		confirm.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		boundary.setVisibility(View.VISIBLE);
		cancel.setText(getString(R.string.got_it_Str));

		commonDialog = new CommonDialog(FamilyManageActivity.this,
				dialogContent);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion goes through the handler, so deleteFamily runs on the main thread using
				// the deletePosition stored before the dialog opened.
				handler.sendEmptyMessage(DELETE_FAMILY);
				commonDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});

		commonDialog.show();

	}

	private void initFamilyList() {
		// The adapter is created once around the familyListData object itself; later loads pass
		// the refilled list through updateList.
		if (familyManageAdapter == null) {
			familyManageAdapter = new FamilyManageAdapter(
					FamilyManageActivity.this, familyListData, familyKey);
			((ListView) mainListView).setAdapter(familyManageAdapter);
		} else {
			familyManageAdapter.updateList(familyListData);
		}
		// getAllFamilyData starts with loadLayer(0), and this call switches the layer once the
		// list is filled.
		loadControlUtil.loadLayer(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through BackParentDir so it uses the same push-right animation as the
			// title back button, instead of the default key handling.
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void initData() {
		getAllFamilyData();
	}

	/**
	 * 获取登录人的关联的家族
	 */
	private void getAllFamilyData() {
		loadControlUtil.loadLayer(0);
		if (familyListData != null) {
			// The list is cleared in place rather than replaced, because the adapter holds this
			// same object.
			familyListData.clear();
		}
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil
				.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);
		// An empty or missing cache skips the adapter and shows the empty-state layer.
		if (list != null && list.size() > 0) {
			NewMsgUtil newMsgUtil = new NewMsgUtil(FamilyManageActivity.this);
			List<Map<String, Object>> myFamilyList = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> otherFamilyList = new ArrayList<Map<String, Object>>();
			// 需要重新组合
			for (int i = 0; i < list.size(); i++) {
				String fid = list.get(i).getFid(); // 家族id
				String fname = list.get(i).getName(); // 家族名称
				String status = list.get(i).getStatus(); // 当前家族的加入状态
				String icon = list.get(i).getIcon(); // 家族头像
				String family_num = list.get(i).getFanilynum();
				String cid = list.get(i).getCid(); // 家族创建人uid号
				Map<String, Object> item = new HashMap<String, Object>();
				item.put(familyKey[0], family_num);
				item.put(familyKey[1], fid);
				item.put(familyKey[2], fname);
				item.put(familyKey[3], status);
				item.put(familyKey[4], cid);
				item.put(familyKey[5], icon);
				// Each row goes to one of two buckets. For example, a cache of [joined A, created
				// B] ends up as [B, A]. Created rows get code "0" plus an unread count; joined
				// rows get code "1" and no newNum.
				if (Constant.UID.equals(cid)) {
					// 是登录人创建的家族
					String num = newMsgUtil.getPostFamilyNewNum(fid, "2");
					item.put(familyKey[6], "0");
					item.put(familyKey[7], num);
					myFamilyList.add(item);
				} else {
					// 不是登录人创建的了 == 我加入的放一堆
					item.put(familyKey[6], "1");
					otherFamilyList.add(item);
				}
			}
			// Created families are appended before joined ones, which fixes the list order.
			if (myFamilyList != null && myFamilyList.size() > 0) {
				familyListData.addAll(myFamilyList);
			}
			if (otherFamilyList != null && otherFamilyList.size() > 0) {
				familyListData.addAll(otherFamilyList);
			}
			initFamilyList();
		} else {
			// With no cached families, loadLayer is called with mode 5 and two message strings,
			// and familyListData stays empty.
			loadControlUtil.loadLayer(5, 0, "\u60a8\u8fd8\u6ca1\u6709\u521b\u5efa\u6216\u5173\u8054\u7684\u5bb6\u65cf", "\u70b9\u51fb+\u53f7\u6dfb\u52a0");
		}
	}

	// 删除存在的家族
	private void deleteFamily() {
		Map<String, Object> param = new HashMap<String, Object>();
		// The request takes boxnum and familyId from the row at deletePosition.
		param.put("boxnum",
				familyListData.get(deletePosition).get(familyKey[0]));
		param.put("familyId", familyListData.get(deletePosition)
				.get(familyKey[1]));
		deleteFamilyMemberModel = new DeleteFamilyMemberModel(this);
		// The outcome comes back to this activity through OnSuccessResponse or OnFailedResponse.
		deleteFamilyMemberModel.addResponseListener(this);
		deleteFamilyMemberModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// On failure only a toast is shown; the row stays in the list.
		Utils.requestFailedToast(this, strMsg);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// boxnum and fid are read before the row is removed. Reading them after remove would pick
		// up the next row's values.
		String boxnum = String.valueOf(familyListData.get(deletePosition).get(
				familyKey[0]));
		String fid = String.valueOf(familyListData.get(deletePosition).get(
				familyKey[1]));
		DeteleFamilyListUtils deteleFamilyListUtils = new DeteleFamilyListUtils(
				this, boxnum, fid);
		deteleFamilyListUtils.initData();
		familyListData.remove(deletePosition);
		// The adapter shares familyListData, so removing the row and notifying is enough to
		// refresh the view.
		familyManageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RELEVANCEFAMILY_ACTIVITY_BACK_CODE:
		case AFFIRM_PUSH_OUT_FAMILY_SUCCEED_BACKCODE:
			// The list reloads only when a result intent came back.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					getAllFamilyData();
				}
			}
			break;

		default:
			break;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();

				// 刷新所有家族列表
				if (action.equals(Constant.REFRESH_HEADIMG)
						|| "cn.com.whtxiner.prompt".equals(action)) {
					// A head-image refresh or the prompt action always reloads the family list.
					getAllFamilyData();

				} else if ("cn.com.whtxiner.system.messages".equals(action)) {
					String type = intent.getStringExtra("type");
					// A system message reloads only when its type extra is "2"; other types are
					// ignored.
					if ("2".equals(type)) {
						// 家族消息,刷新列表
						getAllFamilyData();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.REFRESH_HEADIMG);
		myIntentFilter.addAction("cn.com.whtxiner.system.messages");
		myIntentFilter.addAction("cn.com.whtxiner.prompt");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading on restart also covers screens opened without a request code, such as family
		// creation.
		getAllFamilyData();
	}
}
