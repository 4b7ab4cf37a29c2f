/*
 * Shows the administrators of one mailbox, identified by the bid, bname and boxnum read from the
 * launch parameters, and lets the user add or remove them. On load, a list request goes out and
 * its reply comes back through OnSuccessResponse or OnFailedResponse, which fill the list or
 * switch the load layer. A long press stores the row index and opens a confirm dialog. Confirming
 * sends a delete request whose reply reaches the same callbacks with code "1", which triggers a
 * fresh list request. Returning from the add screen with an "ok" result also reloads the list.
 */
package cn.com.evrilor.post_manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.adapter.AdministratorListAdapter;
import cn.com.evrilor.post_manage.model.AdministratorListModel;
import cn.com.evrilor.post_manage.model.DeleteAdminModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AdministratorListActivity extends AbsListViewBaseActivity
		implements ActivityInterface, View.OnClickListener, ServerResponse {
	private XinerWindowManager xinerWindowManager;

	@ViewInject(click = "AdministratorListClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;

	@ViewInject(click = "AdministratorListClick", id = R.id.title_right_imageButton)
	private ImageButton title_right_imageButton;
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	
	@ViewInject(id = R.id.administrator_listView)
	private ListView administrator_listView;
	
	@ViewInject(id = R.id.administrator_num)
	private MyTextView administrator_num;

	@ViewInject(id = R.id.content_layout)
	RelativeLayout content_layout;

	@ViewInject(id = R.id.null_data_layout)
	RelativeLayout null_data_layout;

	/**
	 * Built on the first non-empty load and then refreshed in place through updateList, so the
	 * ListView keeps one adapter.
	 */
	private AdministratorListAdapter mailBoxManageAdapter;

	/**
	 * Copied from the launch parameters in initView; String.valueOf turns a missing key into the
	 * text "null" rather than null.
	 */
	private String bid = "", bname = "", boxnum = "";

	private LoadControlUtil loadControlUtil;

	private AdministratorListModel administratorListModel;

	private MyProgressDialog myProgressDialog;

	private static final int ADD_ADMIN_BACK_CODE = 0;

	/**
	 * Index of the last long-pressed row; deleteAdminThread reads it to pick which administrator
	 * to remove.
	 */
	private int mPosition;

	private CommonDialog commonDialog;
	
	private LayoutInflater mInflater;
	
	private DeleteAdminModel deleteAdminModel;
	
	/**
	 * Message code that LoadControlUtil posts to handler to ask for a reload.
	 */
	private final int LOAF_MSG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_administrator_list);
		XinerActivity.initInjectedView(this);
		mainListView = administrator_listView;
		xinerWindowManager = XinerWindowManager.create(this);
		mInflater = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// LoadControlUtil gets handler and LOAF_MSG so it can trigger a reload through the
		// handler's LOAF_MSG case.
		loadControlUtil = new LoadControlUtil(this, content_layout,
				null_data_layout, handler, LOAF_MSG);
		administratorListModel = new AdministratorListModel(this);
		// This activity is the listener for both the list model and the delete model, so the
		// response callbacks must tell the two apart by code.
		administratorListModel.addResponseListener(this);

		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		bid = String.valueOf(map.get("bid"));
		bname = String.valueOf(map.get("bname"));
		boxnum = String.valueOf(map.get("boxnum"));

		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("设置管理员");
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton
				.setBackgroundResource(R.drawable.add_white_no_bg_selector);
	}

	@SuppressWarnings("incomplete-switch")
	public void AdministratorListClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			justBack();
			break;
		case R.id.title_right_imageButton:
			// Adding is refused once exactly three administrators are loaded; before the first
			// reply the list may be null and the check is skipped.
			if (administratorListModel.list != null) {
				if (administratorListModel.list.size() == 3) {
					Utils.showToast(this, "最多只能设置3个管理员");
					return;
				}
			}
			Map<String, Object> map = xinerWindowManager.getIntentParam(this);
			map.put("bid", bid);
			map.put("bname", bname);
			map.put("boxnum", boxnum);
			// The request code lets onActivityResult recognise the return from the add screen and
			// reload.
			xinerWindowManager.setRequestCode(ADD_ADMIN_BACK_CODE);
			xinerWindowManager.WindowIntentForWard(this,
					AddAdminListActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
					map);
			break;
		}
	}

	@Override
	public void initData() {
		loadControlUtil.loadLayer(0);
		getAdminData();
	}
	
	 /**
	  * Retry path: shows load layer 0 again and repeats the list request.
	  */
	 private final Handler handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case LOAF_MSG:
					loadControlUtil.loadLayer(0);
					getAdminData();
					break;

				default:
					break;
				}
	    	}
	    }; 

	/**
	 * The list is queried by boxnum and bname; bid is not sent.
	 */
	private void getAdminData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("boxnum", boxnum);
		param.put("bname", bname);
		administratorListModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" is treated as a failed delete, so a toast is shown and the progress dialog from
		// showDialog is closed; other codes come from the list request and only change the load
		// layer.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
			finishDialog();
		} else {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Code "1" means the delete went through. The list is cleared and requested again, so this
		// method runs a second time with the list reply and redraws the rows.
		if (code.equals("1")) {
			Utils.showToast(this, "取消成功");
			if (administratorListModel.list != null) {
				administratorListModel.list.clear();
			}
			getAdminData();
			finishDialog();
		} else {
			// An empty or missing list shows layer 5 with the "no administrators" text instead of
			// rows.
			if (administratorListModel.list != null
					&& administratorListModel.list.size() > 0) {
				initListData();
				loadControlUtil.loadLayer(1);
			} else {
				loadControlUtil.loadLayer(5, 0, "暂无管理员", "");
			}
		}
	}

	private void initListData() {
		content_layout.setVisibility(View.VISIBLE);
		null_data_layout.setVisibility(View.GONE);
		if (mailBoxManageAdapter == null) {
			mailBoxManageAdapter = new AdministratorListAdapter(this,
					administratorListModel.list, administratorListModel.key);
			administrator_listView.setAdapter(mailBoxManageAdapter);
		} else {
			mailBoxManageAdapter.updateList(administratorListModel.list);
		}
		// The long-press listener is set again on each refresh; returning true consumes the press
		// so no click follows it.
		administrator_listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						mPosition = arg2;
						updateDialog();
						return true;
					}
				});
		// For example, two entries give the label "管理员   (2/3)", where 3 is the same limit checked
		// before adding.
		if (administratorListModel.list != null
				&& administratorListModel.list.size() > 0) {
			administrator_num.setText("管理员   ("
					+ String.valueOf(administratorListModel.list.size()) + "/3)");
		}
	}

	protected void updateDialog() {
		View view = mInflater.inflate(R.layout.dialog_delete, null);
		MyTextView deiete_dialog_call_textView = (MyTextView) view
				.findViewById(R.id.delete_dialog_call_textView);
		deiete_dialog_call_textView.setOnClickListener(this);
		MyTextView updata_dialog_private_message_textView = (MyTextView) view
				.findViewById(R.id.delete_dialog_private_message_textView);
		updata_dialog_private_message_textView.setOnClickListener(this);

		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = 300;
		// The dialog is 300 dp wide; at density 2.0 that is 600 px.
		int widthPx = (int) (width * dm.density);

		// An existing dialog is reused; onClick sets it to null after dismissing it, so the next
		// long press builds it again.
		if (commonDialog == null) {
			commonDialog = new CommonDialog(
					AdministratorListActivity.this, view, widthPx);
		}
		commonDialog.show();

	}

	
	protected void deleteAdminThread() {
		showDialog();
		// The id is read from the column named by key[0] of the row at mPosition, so a long press
		// must come first.
		String id = (String) administratorListModel.list.get(mPosition).get(administratorListModel.key[0]);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("boxnum", boxnum);
		// A new delete model is made for each request and reports back to this activity's
		// callbacks.
		deleteAdminModel = new DeleteAdminModel(AdministratorListActivity.this);
		deleteAdminModel.addResponseListener(AdministratorListActivity.this);
		deleteAdminModel.StartRequest(param);
	}

	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(
					AdministratorListActivity.this, true);
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
	}

	private void justBack() {
		// The "ok" entry tells the previous screen that it returns from here.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ok", "ok");
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,
				true, map);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same route as the title back button and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			justBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_ADMIN_BACK_CODE:
			// With no result data the method returns before super.onActivityResult is called.
			if (data != null) {
				String code = (String) xinerWindowManager.getIntentParam(data).get("ok");
				// The list is reloaded only when the add screen returned "ok".
				if ("ok".equals(code)) {
					if (administratorListModel.list != null) {
						administratorListModel.list.clear();
					}
					getAdminData();
				}
			} else {
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm button: closes the dialog, then starts the delete for the row at mPosition.
		case R.id.delete_dialog_call_textView:
			if (commonDialog != null) {
				if (commonDialog.isShowing()) {
					commonDialog.dismiss();
					commonDialog = null;
				}
			}
			deleteAdminThread();

			break;
		// Cancel button: only closes the dialog and drops it so that it is rebuilt next time.
		case R.id.delete_dialog_private_message_textView:
			if (commonDialog != null) {
				if (commonDialog.isShowing()) {
					commonDialog.dismiss();
					commonDialog = null;
				}
			}
			break;
		}
	}
}
