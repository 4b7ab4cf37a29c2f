/*
 * Shows the member applications of one mailbox and lets the user open a row's detail screen.
 * initView reads the caller's parameters (bid, cid, bname, boxnum, code), creates
 * GetCheckListModel and registers a broadcast receiver; initData then requests the list. The model
 * reports to OnSuccessResponse or OnFailedResponse, and success posts a handler message that
 * builds or refreshes the adapter. Results from the detail screen and three broadcast actions edit
 * the model's list in place or request it again, sending isClear with each request. The receiver
 * registered in initView is unregistered in onDestroy.
 */
package cn.com.evrilor.post_manage.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.adapter.ManageMailBoxAdapter;
import cn.com.evrilor.post_manage.model.GetCheckListModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/** 
 * 此类用途：邮箱申请与管理 
 */
public class MailBoxManageActivity extends AbsListViewBaseActivity implements
		ActivityInterface, ServerResponse {
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * The click attribute routes taps on this image to mailBoxManageClick once initInjectedView
	 * has run.
	 */
	@ViewInject(id = R.id.title_left_imageButton, click = "mailBoxManageClick")
	private ImageView backButton;

	/**
	 * The itemClick attribute routes row taps to mailBoxManageItemClick.
	 */
	@ViewInject(id = R.id.mail_box_listView, itemClick = "mailBoxManageItemClick")
	private ListView mailBoxListView;

	// 获取邮箱列表
	private GetCheckListModel getCheckListModel;
	/**
	 * Created on the first successful load and reused; later loads call updateList instead of
	 * setting a new adapter.
	 */
	private ManageMailBoxAdapter mailBoxAdapter;

	/**
	 * LoadControlUtil switches between these two layouts, and a LOAD_MSG it sends through the
	 * handler re-runs getCheckListData.
	 */
	private RelativeLayout content_layout, laoding_layout;
	private LoadControlUtil loadControlUtil;

	private XinerWindowManager xinerWindowManager;
	// 请求返回码
	private final static int DETAIL_BACK_CODE = 0;
	// 列表item position
	private int mPosition = 0;
	// 传递的参数
	private String bid = "", bname = "", boxnum = "", code = "", cid = "";
	/**
	 * Sent with every list request; set to Constant.isClear when the detail screen returns "ok" or
	 * a prompt broadcast reports a non-zero count, and reset to Constant.unClear only when that
	 * count is empty or "0".
	 */
	private String isClear = Constant.unClear;
	// 一:获取审核邮箱列表成功返回
	private final int ISOK_GETCHECK_LIST_MSG = 5;
	// 二:加载信息
	private final static int LOAD_MSG = 6;
	// 三.开始进度条
	private final int LOGIN_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	// 四.取消进度条
	private final int LOGIN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	// 五:JSON请求失败
	private final int LOGIN_ACTIVITY_JSON_FAILED_MSG = 3;

	/**
	 * Created on the main thread, so all list and layout changes below run there even when posted
	 * from network callbacks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_ACTIVITY_START_PROGRESSDIALOG_MSG:
				loadControlUtil.loadLayer(0);
				break;
			case LOGIN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				loadControlUtil.loadLayer(1);
				break;
			case LOGIN_ACTIVITY_JSON_FAILED_MSG:
				// msg.obj must hold a String for this cast.
				Utils.showToast(MailBoxManageActivity.this, (String) msg.obj);
				break;
			case ISOK_GETCHECK_LIST_MSG:
				initMailBoxList();
				break;
			case LOAD_MSG:
				getCheckListData();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_box_manage);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// Points the base class's mainListView at this list; initMailBoxList later casts it back
		// to ListView.
		mainListView = mailBoxListView;
		// initView must run first because it creates getCheckListModel and fills bid, boxnum and
		// bname, which initData's request reads.
		initView();
		initData();
	}

	/**
	 * 此方法用途：点击
	 * 
	 * @param v
	 * 
	 */
	public void mailBoxManageClick(View v) {
		// Taps that Utils.isFastDoubleClick reports as rapid repeats are dropped.
		if (Utils.isFastDoubleClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 此方法用途：监听item点击事件
	 * 
	 * @param listView
	 * @param view
	 * @param position
	 * @param id
	 */
	public void mailBoxManageItemClick(AdapterView<?> listView, View view,
			int position, long id) {
		// Remembered so onActivityResult edits or removes the same row.
		mPosition = position;
		// code为"2"或状态为"0"时不进入申请详情
		if ("2".equals(code)
				|| "0".equals(getCheckListModel.mailBoxList.get(position).get(
						getCheckListModel.mailBoxKey[5])))
			return;

		// Row values are read by index into mailBoxKey: 4 applicant id, 8 admin id, 2 box number,
		// 6 user name, 3 relation, while 5 is the status checked above. The local boxnum shadows
		// the field, so the detail screen gets the row's value while list requests keep the
		// field's.
		String uid = (String) getCheckListModel.mailBoxList.get(position)
				.get(getCheckListModel.mailBoxKey[4]);
		String adminid = (String) getCheckListModel.mailBoxList.get(
				position).get(getCheckListModel.mailBoxKey[8]);
		String boxnum = (String) getCheckListModel.mailBoxList.get(position)
				.get(getCheckListModel.mailBoxKey[2]);
		String username = (String) getCheckListModel.mailBoxList.get(
				position).get(getCheckListModel.mailBoxKey[6]);
		String relation = (String) getCheckListModel.mailBoxList.get(
				position).get(getCheckListModel.mailBoxKey[3]);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("bid", bid);
		map.put("bname", bname);
		map.put("username", username);
		map.put("boxnum", boxnum);
		map.put("adminid", adminid);
		map.put("relation", relation);
		// The applicant check runs first, so a cid matching both uid and adminid gives "1"; a cid
		// matching neither adds no "permissions" key.
		if (cid.equals(uid)) {// 当前用户是申请人
			map.put("permissions", "1");
		} else if (cid.equals(adminid)) {// 管理员
			map.put("permissions", "0");
		}

		// Tagging the request with DETAIL_BACK_CODE routes the detail screen's result into
		// onActivityResult.
		xinerWindowManager.setRequestCode(DETAIL_BACK_CODE);
		xinerWindowManager.WindowIntentForWard(this,
				MailBoxDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	@Override
	public void initView() {
		content_layout = (RelativeLayout) findViewById(R.id.mail_box_content);
		laoding_layout = (RelativeLayout) findViewById(R.id.mail_box_loading_layout);
		loadControlUtil = new LoadControlUtil(this, content_layout,
				laoding_layout, handler, LOAD_MSG);
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing key into the text "null" instead of null, so the equals
		// calls on cid and code later do not throw.
		bid = String.valueOf(map.get("bid"));
		cid = String.valueOf(map.get("cid"));
		bname = String.valueOf(map.get("bname"));
		boxnum = String.valueOf(map.get("boxnum"));
		code = String.valueOf(map.get("code"));

		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(bname + getString(R.string.mail_box_Str));

		// The listener must be attached before the first StartRequest so this activity receives
		// the callbacks.
		getCheckListModel = new GetCheckListModel(this);
		getCheckListModel.addResponseListener(this);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver();
	}

	@Override
	public void initData() {
		getCheckListData();
	}

	/**
	 * 此方法用途：获取已审核邮箱列表
	 */
	private void getCheckListData() {
		// Shows the loading state before each request, including reloads triggered by broadcasts
		// and results.
		handler.sendEmptyMessage(LOGIN_ACTIVITY_START_PROGRESSDIALOG_MSG);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("boxnum", boxnum);
		map.put("bid", bid);
		map.put("bname", bname);
		map.put("isClear", isClear);
		// The outcome arrives in OnSuccessResponse or OnFailedResponse; the rows land in
		// getCheckListModel.mailBoxList.
		getCheckListModel.StartRequest(map);
	}

	/**
	 * 此方法用途：初始化适配器
	 */
	private void initMailBoxList() {
		// The adapter receives code and cid along with the rows.
		if (mailBoxAdapter == null) {
			mailBoxAdapter = new ManageMailBoxAdapter(this,
					getCheckListModel.mailBoxList,
					getCheckListModel.mailBoxKey, code, cid);
			((ListView) mainListView).setAdapter(mailBoxAdapter);
		} else {
			mailBoxAdapter.updateList(getCheckListModel.mailBoxList);
		}
		// Switches the layout the same way as the remove-progress message.
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 此方法用途：返回上一级
	 */
	private void BackParentDir() {
		xinerWindowManager
				.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			// The back key is handled by BackParentDir, so the default back handling is skipped.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DETAIL_BACK_CODE:
			// Cancelled results and results without data leave the list unchanged.
			if (data == null || resultCode != RESULT_OK)
				return;
			if (requestCode == DETAIL_BACK_CODE) {
				Map<String, Object> map = xinerWindowManager
						.getIntentParam(data);
				// A type of "-2" removes the row at mPosition; any other value becomes that row's
				// status, e.g. type "1" sets mailBoxKey[5] to "1".
				String type = (String) map.get("type");
				String ok = (String) map.get("ok");
				if ("-2".equals(type))
					getCheckListModel.mailBoxList.remove(mPosition);// 删除当前用户成功后，从列表中删除数据
				else
					getCheckListModel.mailBoxList.get(mPosition).put(
							getCheckListModel.mailBoxKey[5], type);// 更改当前用户审核状态
				// "ok" forces a full reload with isClear set; any other value only redraws the
				// locally edited list.
				if (ok.equals("ok")) {
					isClear = Constant.isClear;
					getCheckListData();
				} else
					initMailBoxList();
			}
			break;
		default:
			break;

		}
		// The superclass sees every result, including ones this switch ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 此方法用途：动态注册广播
	 */
	private void registerReceiver() {
		// Only these three actions reach mailManageReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.whtxiner.system.messages");
		filter.addAction("cn.com.whtxiner.baby_admin");
		filter.addAction("cn.com.whtxiner.prompt");
		registerReceiver(mailManageReceiver, filter);
	}

	private BroadcastReceiver mailManageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts as "" so a null intent matches no action and does nothing.
			String action = "";
			if (intent != null) {
				action = intent.getAction();
			}
			if ("cn.com.whtxiner.system.messages".equals(action)) {
				String type = intent.getStringExtra("type");
				// For type "1", the first row whose mailBoxKey[0] equals the broadcast's bid gets
				// the new status and the list is redrawn; with no match nothing changes. The local
				// bid shadows the field here.
				if ("1".equals(type)) {
					String bid = intent.getStringExtra("bid");
					String status = intent.getStringExtra("status");
					for (int i = 0; i < getCheckListModel.mailBoxList.size(); i++) {
						String listbid = (String) getCheckListModel.mailBoxList
								.get(i).get(getCheckListModel.mailBoxKey[0]);
						if (listbid.equals(bid)) {
							getCheckListModel.mailBoxList.get(i).put(
									getCheckListModel.mailBoxKey[5], status);
							handler.sendEmptyMessage(ISOK_GETCHECK_LIST_MSG);
							return;
						}
					}
				}
			} else {
				if ("cn.com.whtxiner.baby_admin".equals(action)) {
					// Reloads with the current isClear value.
					MailBoxManageActivity.this.getCheckListData();
				} else if ("cn.com.whtxiner.prompt".equals(action)) {
					NewMsgUtil newMsgUtil = new NewMsgUtil(
							MailBoxManageActivity.this);
					// This branch uses the field bid. A count such as "3" sets isClear and
					// reloads; "0" or empty only resets isClear without a reload.
					String newNum = newMsgUtil.getPostFamilyNewNum(bid, "1");
					if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
						isClear = Constant.isClear;
						MailBoxManageActivity.this.getCheckListData();
					} else {
						isClear = Constant.unClear;
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in initView.
		unregisterReceiver(mailManageReceiver);
	}

	/**
	 * 返回失败
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A lost connection and any other failure select different layers of LoadControlUtil.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}

	}

	/**
	 * 返回成功
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty list skips the adapter and shows the "暂无数据" (no data) layer instead.
		if (getCheckListModel.mailBoxList != null
				&& getCheckListModel.mailBoxList.size() != 0)
			handler.sendEmptyMessage(ISOK_GETCHECK_LIST_MSG);
		else
			loadControlUtil
					.loadLayer(5, 0, "暂无数据", "");
	}

}
