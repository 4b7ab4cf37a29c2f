/*
 * Screen that lists mailbox candidates and lets the user pick one to add as an administrator.
 * onCreate injects the views, reads bid, bname and boxnum from the incoming intent, registers this
 * activity as listener on two models, then loads the list. Both models answer through
 * OnSuccessResponse and OnFailedResponse. A code of "1" means an add succeeded and closes the
 * screen with a result; any other success code means the list arrived. Dialog and list updates are
 * posted to the handler, which runs on the main thread.
 */
package cn.com.evrilor.post_manage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.adapter.MailBoxManageAdapter;
import cn.com.evrilor.post_manage.model.AddAdminListModel;
import cn.com.evrilor.post_manage.model.AddAdminModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AddAdminListActivity extends AbsListViewBaseActivity implements
		ActivityInterface,ServerResponse{
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	@ViewInject(id = R.id.add_administrator_listView, itemClick = "AddAdministratorItemClick")
	private ListView add_administrator_listView;
	@ViewInject(id = R.id.title_left_imageButton, click = "AddAdminListClick")
	private ImageButton title_left_imageButton;

	private XinerWindowManager xinerWindowManager;

	private String bid = "";
	private String bname = "";
	private String boxnum = "";

	private AddAdminListModel addAdminListModel;
	private AddAdminModel addAdminModel;
	/**
	 * Handler message that rebuilds the list from addAdminListModel.mailBoxList.
	 */
	private static final int ISOK_GETCHECK_LIST_MSG = 5;

	private MailBoxManageAdapter mailBoxAdapter;
	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_admin_list);
		// Must follow setContentView, since injection looks up views by id in the inflated layout;
		// it also binds the click and item-click method names given in the annotations.
		XinerActivity.initInjectedView(this);

		// Shares the injected list with the base class field; initMailBoxList casts it back to
		// ListView to attach the adapter.
		mainListView = add_administrator_listView;
		
		// Created before initView, because initView reads the intent parameters through it.
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// Through String.valueOf, a missing key becomes the text "null", not an empty string.
		bid = String.valueOf(map.get("bid"));
		bname = String.valueOf(map.get("bname"));
		boxnum = String.valueOf(map.get("boxnum"));

		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("添加管理员");

		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);

		addAdminListModel = new AddAdminListModel(this);
		// Both models report back to this same activity, so the success callback must tell their
		// answers apart by code.
		addAdminListModel.addResponseListener(this);

		addAdminModel = new AddAdminModel(this);
		addAdminModel.addResponseListener(this);
	}

	@Override
	public void initData() {
		getAddAdminData();
	}

	private MyProgressDialog myProgressDialog = null;
	private final int SHOW_DIALOG_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * request callbacks post messages here instead of touching views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The dialog is built once and reused for every later request.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							AddAdminListActivity.this, true);
				}
				myProgressDialog.show();
				break;

			case FINISH_DIALOG_MSG:
				// Dismissal is skipped when no dialog exists or it is already hidden, so repeated
				// finish messages are harmless.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ISOK_GETCHECK_LIST_MSG:
				initMailBoxList();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 获取邮箱列表
	 */
	private void getAddAdminData() {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("boxnum", boxnum);
		param.put("bid", bid);
		param.put("bname", bname);
		addAdminListModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failure from either model shows the message and hides the dialog; the list stays as it
		// was.
		Utils.requestFailedToast(this, strMsg);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
			// "1" is taken as the add-admin result; any other code is taken as the list load
			// finishing.
			if (code.equals("1")) {
				Utils.showToast(this, "添加成功");
				successfulBack();
			}else {
				// An absent or empty list only shows a toast and leaves any earlier adapter
				// contents in place.
				if (addAdminListModel.mailBoxList != null
						&& addAdminListModel.mailBoxList.size() != 0) {
					handler.sendEmptyMessage(ISOK_GETCHECK_LIST_MSG);
				} else {
					Utils.showToast(AddAdminListActivity.this, "暂无数据");
				}
			}
		// Reached on both branches, so the dialog closes whether the add succeeded or the list
		// loaded.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	/**
	 * 初始化邮箱列表
	 */
	private void initMailBoxList() {
		// The first load builds the adapter over the model's list and key array; later loads only
		// pass the new list to updateList.
		if (mailBoxAdapter == null) {
			mailBoxAdapter = new MailBoxManageAdapter(this,
					addAdminListModel.mailBoxList, addAdminListModel.mailBoxKey);
			((ListView) mainListView).setAdapter(mailBoxAdapter);
		} else {
			mailBoxAdapter.updateList(addAdminListModel.mailBoxList);
		}
	}

	/**
	 * 标题的点击事件
	 * 
	 * @param v
	 */
	public void AddAdminListClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			justBack();
			break;
		default:
			break;
		}
	}

	public void AddAdministratorItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes mailBoxList directly, which holds because the adapter was built from
		// that same list; the uid sits under the fifth key, mailBoxKey[4].
		String uid = (String) addAdminListModel.mailBoxList.get(position).get(
				addAdminListModel.mailBoxKey[4]);
		AddAdminThread(uid);
	}

	/**
	 * 添加管理员请求
	 */
	private void AddAdminThread(String uid) {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("boxnum", boxnum);
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		
		// Only uid and boxnum are handed to the add model.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", uid);
		param.put("boxnum", boxnum);
		addAdminModel.StartRequest(param);
	}

	/**
	 * 添加成功后的返回，返回到上一个界面并带回结果
	 */
	private void successfulBack() {
		// The "ok" entry is the result returned to the previous screen to signal that an
		// administrator was added.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ok", "ok");
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	/**
	 * 不添加返回上一个界面
	 */
	private void justBack() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed and leaves without a result, the same as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			justBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
