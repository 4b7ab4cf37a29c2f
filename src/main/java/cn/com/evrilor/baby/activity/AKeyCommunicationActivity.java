/*
 * Shows a grid of contacts and lets the user call or text one, or edit or delete a contact.
 * onCreate binds the views, builds the loading-layer helper and starts a request through
 * AKeyCommunicationModel, with this activity registered as the response listener. A successful
 * response posts INIT_DATA_LIST to the handler, which creates or refreshes the adapter from the
 * model's list. A tap opens a call/SMS dialog that stores the number in tempPhoneNumber for
 * onClick to use. A long press opens an edit/delete popup; edits and additions return through
 * onActivityResult, which reloads the list, and a confirmed delete removes the entry in the
 * handler using the saved position.
 */
package cn.com.evrilor.baby.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.apater.AKeyCommunicationAdapter;
import cn.com.evrilor.baby.model.AKeyCommunicationModel;
import cn.com.evrilor.baby_kindergarten.protocol.LinkmanListDataBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 一键沟通
 */
public class AKeyCommunicationActivity extends AbsListViewBaseActivity
		implements ActivityInterface, View.OnClickListener, ServerResponse {
	/*-----------------------main----------------------*/

	@ViewInject(id = R.id.communication_akey_background)
	private LinearLayout popupBackground;
	
	/**
	 * The itemClick and itemLongClick values name the public handler methods below by string, so
	 * renaming either method breaks the binding.
	 */
	@ViewInject(id = R.id.key_gridview, itemClick = "aKeyCommunicationItemClick",
			itemLongClick = "aKeyCommunicationLongClick")
	private GridView gridview;
	/**
	 * Created on the first successful load and reused afterward, so later loads only replace its
	 * list.
	 */
	private AKeyCommunicationAdapter mAKeyCommunicationAdapter;
	private AKeyCommunicationModel aKeyModel;
	/**
	 * Index of the last tapped or long-pressed item; the update branch of onClick and the delete
	 * case of the handler both read it, so it must still match the model's list when they run.
	 */
	private int position;
	private LayoutInflater mInflater;
	/*---------------------------Dialog---------------------*/
	private PopupWindow popupWindow;
	
	private CommonDialog commonDialog;

	/**
	 * Number chosen in itemClickDialog and read later by the call and SMS buttons in onClick.
	 */
	private String tempPhoneNumber = "";
	/*----------------------------- Title -----------------------*/
	@ViewInject(click = "aKeyCommunicationClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/*-----------------------------loading--------------------------*/
	@ViewInject(id = R.id.phone_call_loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.phone_call_content_layout)
	private RelativeLayout content_layout;
	@ViewInject(click = "aKeyCommunicationClick", id = R.id.details_loading_text)
	private MyTextView details_loading_text;
	private MyProgressDialog myProgressDialog = null;
	private XinerWindowManager xinerWindowManager;
	private DisplayImageOptions options;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private final int START_PROHTRSS_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	/**
	 * Handler message code. It has the same value as MODEFY_CONTECT_CODE, but the two are compared
	 * in different switches, so they never collide.
	 */
	private final int INIT_DATA_LIST = 4;
	private final int AKEY_COMMUNICATION_ACTIVITY_MSG = 6;
	private final int LOAD_MSG = 8;
	/**
	 * Request code for AddContactActivity in both add and edit flows; onActivityResult reloads the
	 * list when it sees it.
	 */
	private final int MODEFY_CONTECT_CODE = 4;
	private final int ADD_CONTECT_CODE = 5;

	private CacheUtil cacheUtil ;

	/**
	 * 加载界面工具类
	 */
	private LoadControlUtil loadControlUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initInjectedView so the annotated ids resolve to real
		// views. mainListView must be set before adapterChoose casts it to GridView. initView must
		// come before initData because initData uses loadControlUtil.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communication_akey);
		
		  XinerActivity.initInjectedView(this);
		cacheUtil = new CacheUtil(0, 0, this);
		xinerWindowManager = XinerWindowManager.create(this);
		mainListView = gridview;
		initView();
		initData();
	}

	@Override
	public void initView() {
			backButton.setVisibility(View.VISIBLE); 
			backButton
					.setBackgroundResource(R.drawable.back_xiner_click_file);
			title.setVisibility(View.VISIBLE);
			title.setText("一键沟通");

			mInflater = (LayoutInflater) AKeyCommunicationActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			options = circleImageViewOptions
					.getOptionsHead(true);
			// LOAD_MSG is the message this helper posts back to the handler, whose LOAD_MSG case
			// repeats the request.
			loadControlUtil = new LoadControlUtil(this, content_layout,
					loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		/** 加載loading */
		loadControlUtil.loadLayer(0);
		// Each call makes a new model and registers this activity, so OnSuccessResponse and
		// OnFailedResponse receive the results.
		aKeyModel = new AKeyCommunicationModel(this);
		aKeyModel.addResponseListener(this);
		getCommendDataThread();
	}

	/**
	 * 网络请求获取数据
	 */
	private void getCommendDataThread() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request is sent with an empty parameter map; results arrive later through the
		// ServerResponse callbacks, not as a return value.
		aKeyModel.StartRequest(map);
	}

	private void adapterChoose() {
		// The first load builds the adapter and attaches it to the grid. Later loads, such as
		// after returning from AddContactActivity, only hand the model's current list to the
		// existing adapter.
		if (mAKeyCommunicationAdapter == null) {
			mAKeyCommunicationAdapter = new AKeyCommunicationAdapter(
					AKeyCommunicationActivity.this, aKeyModel.getList(),  options,animateFirstListener, imageLoader);
			((GridView) mainListView).setAdapter(mAKeyCommunicationAdapter);
		} else {
			mAKeyCommunicationAdapter.updateList(aKeyModel.getList());
		}
		/** 加载成功 */
		loadControlUtil.loadLayer(1);

	}
 
	/** 监听gridivew的item点击事件 */
	public void aKeyCommunicationItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Saved so later actions act on the same item.
		this.position = position ;
		String from =aKeyModel.getList().get(position).get("from");
			// When the model holds a bean list that covers this index, the bean's mobile and uname
			// are used. Otherwise the number and name come from the "phone" and "photo_name" keys
			// of the row map.
			if(aKeyModel.getListBean()!=null&&position<aKeyModel.getListBean().size()){
				String mobile = aKeyModel.getListBean().get(position).getMobile();
				String phoneName = aKeyModel.getListBean().get(position).getUname();
				// checkPhone decides the last argument passed to the dialog.
				if (checkPhone(mobile)) {
					itemClickDialog(mobile,phoneName, true, true);
				} else {
					itemClickDialog(mobile,phoneName, true,false);
				}
			}else{
			String phone = aKeyModel.getList().get(position)
					.get("phone");
			String phoneName = aKeyModel.getList().get(position)
					.get("photo_name");
				if (checkPhone(phone)) {
					itemClickDialog(phone,phoneName, true, true);
				} else if("添加联系人".equals(phoneName)){
					xinerWindowManager.setRequestCode(MODEFY_CONTECT_CODE);
					 xinerWindowManager.WindowIntentForWard(this,
					 AddContactActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
													true);
				}else{
					itemClickDialog(phone,phoneName, true,false);
				}
			}
	}
	/** 自定义打电话、发短信dialog */
	private void itemClickDialog(String phoneNumber,String phoneName, boolean iscendButton,
			boolean isPrivateMessageButton) {
		// Stored before the dialog is shown because the button handlers in onClick read this
		// field, not the parameter.
		tempPhoneNumber = phoneNumber;
		LayoutInflater inflater = (LayoutInflater) AKeyCommunicationActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.akeycommunication_itemclikcdialog,
				null);
		/** 联系人的名字 */
		TextView nameTextView = (TextView) view
				.findViewById(R.id.dialog_name_textView);
		nameTextView.setText("给" + phoneName + "老师");
		/** 打电话 */
		RelativeLayout callRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.dailog_call_relativeLayout);
		// The whole row, its icon and its text all use this activity as listener, and onClick
		// treats all three ids of a row alike.
		callRelativeLayout.setOnClickListener(this);
		ImageView callImageView = (ImageView) view
				.findViewById(R.id.dialog_call_imageView);
		callImageView.setBackgroundResource(R.drawable.dialog_call_button_new);
		callImageView.setOnClickListener(this);
		TextView callTextView = (TextView) view
				.findViewById(R.id.dialog_call_textView);
		callTextView.setText(R.string.phone_call_string);
		callTextView.setOnClickListener(this);

		/** 发短信 */
		RelativeLayout messageRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_private_message_relativeLayout);
		messageRelativeLayout.setOnClickListener(this);
		ImageView messageImageView = (ImageView) view
				.findViewById(R.id.dialog_private_message_imageView);
		messageImageView
				.setBackgroundResource(R.drawable.dialog_privatemessage_button_new);
		messageImageView.setOnClickListener(this);
		TextView messageTextView = (TextView) view
				.findViewById(R.id.dialog_private_message_textView);
		messageTextView.setText(R.string.send_message_string);
		messageTextView.setOnClickListener(this);
		/** 取消 */
		RelativeLayout cancelRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.dialog_cancel_relativeLayout);
		cancelRelativeLayout.setOnClickListener(this);
		ImageView cancelImageView = (ImageView) view
				.findViewById(R.id.dialog_cancel_imageView);
		cancelImageView
				.setBackgroundResource(R.drawable.large_image_delete_selector);
		cancelImageView.setOnClickListener(this);

		TextView cancelTextView = (TextView) view
				.findViewById(R.id.dialog_cancel_textView);
		cancelTextView.setText(R.string.cancel_name);
		cancelTextView.setOnClickListener(this);
		/*-----------------------set width-----------------*/
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = 300;
		// Converts 300 dp to pixels; at a density of 2.0 this gives 600 px for the dialog width.
		int widthPx = (int) (dm.density * width);
		/*---------------------------------------------*/
		if (Constant.CHINESESIMPLIFIED != null) {
			callTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			messageTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			cancelTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		// Kept in a field so onClick and the handler can dismiss it and set it to null.
		commonDialog = new CommonDialog(this, view, widthPx);
		commonDialog.show();

	}
	/**
	 * 判断是不是手机号
	 * 
	 * @param phoneNumber
	 * @return boolean
	 */
	public boolean checkPhone(String phoneNumber) {
		boolean numberCan = false;
		// Empty or null input returns false before any regex runs.
		if (TextUtils.isEmpty(phoneNumber)) {
			return numberCan;
		}
		String MOBILE = "^1(3[0-9]|5[0-35-9]|8[025-9])\\d{8}$"; // 移动手机正则表达式
		String CM = "^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d)\\d{7}$"; // 中国移动表达式
		String CU = "^1(3[0-2]|5[256]|8[56])\\d{8}$";// 中国联通表达式
		String CT = "^1((33|53|8[09])[0-9]|349)\\d{7}$";// 中国电信表达式
		// A number passes if any one of the four patterns matches. For example, "13812345678"
		// matches MOBILE: 1, then 3 and 8 for 3[0-9], then 12345678 for \d{8}. Each pattern needs
		// exactly eleven digits starting with 1, so numbers with spaces, a country prefix or other
		// lengths fail.
		if (phoneNumber.matches(MOBILE) || phoneNumber.matches(CM)
				|| phoneNumber.matches(CU) || phoneNumber.matches(CT)) {
			numberCan = true;
		}
		return numberCan;
	}

	/** 监听gridivew的item长按 */
	public void aKeyCommunicationLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String from = aKeyModel.getList().get(position).get("from");
		// Only rows whose "from" value is "1" get the edit/delete popup; a long press on any other
		// row does nothing.
		if ("1".equals(from)) {
			this.position = position;
			/*-----------------short-------------*/
			if (commonDialog != null) {
				// Closes any open call/SMS dialog first so the two menus are never shown together.
				commonDialog.dismiss();
				commonDialog = null;
			}
			/*-----------------dialog------------*/
			updateDialog();
		}
	}

	protected void updateDialog() {
		/** 弹出更改和删除 联系人的popupWindow */
		popupBackground.setVisibility(View.VISIBLE);
		View view = mInflater.inflate(R.layout.akeycommunication_update_delete,
				null);
		MyTextView updata_dialog_textView = (MyTextView) view
				.findViewById(R.id.updata_dialog_textView);
		updata_dialog_textView.setOnClickListener(this);
		MyTextView deiete_dialog_call_textView = (MyTextView) view
				.findViewById(R.id.deiete_dialog_call_textView);
		deiete_dialog_call_textView.setOnClickListener(this);
		MyTextView updata_dialog_private_message_textView = (MyTextView) view
				.findViewById(R.id.updata_dialog_private_message_textView);
		updata_dialog_private_message_textView.setOnClickListener(this);
		@SuppressWarnings("deprecation")
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// The popup is as wide as the screen minus 20 px and 175 high, anchored to the root
		// layout.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, view,
				width - 20, 175, findViewById(R.id.communication_akey_layout));
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
			}
		});
	}

    private void BackParentDir(){
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);

    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key goes through the same animated WindowBack as the title button, and
			// super.onKeyDown is not called for it.
			BackParentDir();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one are ignored, so a double tap cannot
		// start two calls or open two screens.
		if (Utils.isFastDoubleClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.dailog_call_relativeLayout:
			case R.id.dialog_call_imageView:
			case R.id.dialog_call_textView:
				/** 关闭dialog */
				if (commonDialog != null && commonDialog.isShowing()) {
					// The dialog is closed before the account check, so it closes even when that
					// check stops the call.
					commonDialog.dismiss();
					commonDialog = null;
				}
				if (!Utils.experienceAccountcommon(this)) {
					return;
				}
				// A blank or whitespace-only number shows a warning toast instead of starting an
				// empty intent.
				if (TextUtils.isEmpty(tempPhoneNumber)
						|| tempPhoneNumber.trim().length() == 0) {
					Toast.makeText(AKeyCommunicationActivity.this,
							R.string.akeycommunication_phonenumber_null_warning,
							Constant.TOAST_TIME).show();
				} else {
					/** 打电话 */
					Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tempPhoneNumber));
					/** 调用拨号器 */
					startActivity(phoneIntent);
				}
				break;
			case R.id.dialog_private_message_relativeLayout:
			case R.id.dialog_private_message_imageView:
			case R.id.dialog_private_message_textView:// 发送短信
				/** 关闭dialog */
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
					commonDialog = null;
				}
				if (!Utils.experienceAccountcommon(this)) {
					return;
				}
				if (TextUtils.isEmpty(tempPhoneNumber)
						|| tempPhoneNumber.trim().length() == 0) {
					Toast.makeText(AKeyCommunicationActivity.this,
							R.string.akeycommunication_phonenumber_null_warning,
							Constant.TOAST_TIME).show();
				} else {
					/** 调用 短信 */
					Uri smsToUri = Uri.parse("smsto:" + tempPhoneNumber);
					// The smsto URI with an empty sms_body opens a messaging app addressed to the
					// number with no text filled in.
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", "");
					startActivity(mIntent);
				}
				break;

			case R.id.dialog_cancel_relativeLayout:
			case R.id.dialog_cancel_imageView:
			case R.id.dialog_cancel_textView:
				/** 关闭dialog */
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
					commonDialog = null;
				}
				break;
			case R.id.updata_dialog_textView:

				// 更新
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Copies the selected row's id, number, name and image into the extras, with
				// "from" set to "update" so AddContactActivity opens in edit mode.
				// MODEFY_CONTECT_CODE makes the list reload on return.
				Map<String, String> listMap = aKeyModel
						.getList().get(position);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("from", "update");
				map.put("person_id",listMap.get("person_id") );
				map.put("phone",listMap.get("phone") );
				map.put("photo_name",listMap.get("photo_name") );
				map.put("photo_img",listMap.get("photo_img") );
				xinerWindowManager.setRequestCode(MODEFY_CONTECT_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						AddContactActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,map);
				break;
			case R.id.deiete_dialog_call_textView:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// This confirmation dialog is given the handler and
				// AKEY_COMMUNICATION_ACTIVITY_MSG; the handler's case for that code performs the
				// actual removal.
				new CommonDialog(this, handler,
						AKEY_COMMUNICATION_ACTIVITY_MSG, "",
						getString(R.string.main_activity_affirmdelete_textStr),
						3).show();
				break;
			// This popup entry only closes the popup.
			case R.id.updata_dialog_private_message_textView:
				// 取消
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			}
		}
	}

	public void listItemClickResult(String tag) {
		/**
		 * 跳转到添加联系人界面
		 */

		xinerWindowManager.setRequestCode(MODEFY_CONTECT_CODE);
		xinerWindowManager.WindowIntentForWard(this,
				AddContactActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the edit and add request codes trigger a fresh request. The result code is not
		// checked, so the list reloads even if the user backed out without saving.
		switch (requestCode) {
		case MODEFY_CONTECT_CODE:
			/*----------------gridview------------------------*/
			/** 修改 需要刷新 */
			getCommendDataThread();
			break;
		
		case ADD_CONTECT_CODE:/** 新增 需要刷新 */
			getCommendDataThread();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/** mainThread */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AKEY_COMMUNICATION_ACTIVITY_MSG:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
					commonDialog = null;
				}
				// Uses the position saved when the long-press menu opened. The cached
				// LinkmanListDataBean rows whose person_id equals the quoted id are deleted first.
				String person_id =aKeyModel.getList().get(position).get("person_id");
				String wherePhone = "person_id = " + Utils.quote(person_id);
				try {
					cacheUtil.dalateCacheForWhere(LinkmanListDataBean.class, wherePhone);
				} catch (Exception e) {
					// A cache failure is only logged; the row is still removed from the list and
					// the grid.
					e.printStackTrace();
				}
				aKeyModel.getList().remove(position);
				mAKeyCommunicationAdapter.notifyDataSetChanged();
				break;
			case START_PROHTRSS_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							AKeyCommunicationActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case INIT_DATA_LIST:
				// Builds or refreshes the adapter and switches the loading layer to its success
				// state.
				adapterChoose();
				break;
			case LOAD_MSG:/** 重新加载 */
				getCommendDataThread();
				break;
			}
		}
	};

	public void aKeyCommunicationClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		} else {

			switch (v.getId()) {
			case R.id.title_left_imageButton:
                BackParentDir();
				break;
			case R.id.phone_call_loading_layout:
				// A reload starts only while the label shows the reload text. Switching the label
				// to the loading text first means a second tap does nothing until the label
				// changes back.
				if (getString(R.string.details_reload_textStr).equals(
						details_loading_text.getText().toString())) {
					details_loading_text.setText(R.string.details_loading_textStr);
					getCommendDataThread();
				}
				break;

			}
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg,
			String code) throws JSONException {
		// A missing network shows layer 2. Any other failure shows layer 5 with the server message
		// when code is "0", and layer 4 otherwise.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			if (code.equals("0")) {
				loadControlUtil.loadLayer(5, 0, strMsg, "");
			} else {
				loadControlUtil.loadLayer(4);
			}
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		/**
		 * 获取了 data数据
		 */
		handler.sendEmptyMessage(INIT_DATA_LIST);

	}

}
