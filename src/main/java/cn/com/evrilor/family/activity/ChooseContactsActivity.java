/*
 * Loads the device contact list through ContastUtil and lets the user tick contacts, with an index
 * sidebar and a search button. On confirm, the intent parameter "source" decides the outcome:
 * return the picked uids to the caller, send an add-family-member request, or send a group request
 * through AddGroupModel. ContastUtil and the model callbacks never touch the UI directly. They
 * post messages to the handler, which fills the list, shows or dismisses the progress dialog, and
 * reports results. Each Person's isSelected string holds the selection as "1" or "0", and idMap
 * lists uids that a tap cannot toggle.
 */
package cn.com.evrilor.family.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.contact.familycontact.utils.SideBar;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.CommonContactsAdapter;
import cn.com.evrilor.family.model.AddFamilyMemberModel;
import cn.com.evrilor.family.model.AddGroupModel;
import cn.com.evrilor.family.protocol.Person;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChooseContactsActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.choose_contacts_layout)
	private RelativeLayout chooseContactsLayout;// 父布局
	// 加载
	@ViewInject(id = R.id.choose_contacts_loading_layout)
	private RelativeLayout chooseContactsLoadingLayout;

	@ViewInject(click = "chooseContactsClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "chooseContactsClick", id = R.id.title_right_textButton)
	private MyTextView selectAllBtn;
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;
	@ViewInject(id = R.id.search_editText)
	private EditText searchEditText; // 搜索输入框
	@ViewInject(click = "chooseContactsClick", id = R.id.search_button)
	private MyTextView searchButton; // 搜索框回车

	@ViewInject(click = "chooseContactsClick", id = R.id.choose_contacts_bottom_btn_layout)
	private RelativeLayout chooseContactsBottomBtn;// 确定，邀请，提醒
	/**
	 * Server message kept by OnFailedResponse for the "addFam" code; the IS_ADD_MEMBER_FAILED_MSG
	 * branch shows it, or a fixed text when it is empty.
	 */
	private String returnMsgStr;
	@ViewInject(itemClick = "chooseContactsItemClick", id = R.id.common_contacts_listView)
	private ListView chooseContactsListView;
	private MyProgressDialog myProgressDialog;

	@ViewInject(id = R.id.common_contacts_index_sidrbar)
	private SideBar contactIndexSideBar;
	@ViewInject(id = R.id.common_contacts_dialog_text)
	private MyTextView contactsDialogText;// 弹出提示的字母
	@ViewInject(id = R.id.search_background)
	private LinearLayout searchBackground; // 输入搜索选中框

	private CommonContactsAdapter contactsAdapter; // 联系人适配器
	private ContastUtil contastUtil;// 联系人工具类

	/**
	 * Replaced wholesale by the handler when contacts arrive; chooseContactsItemClick indexes it
	 * directly by list position.
	 */
	private List<Person> sortedPersons = new ArrayList<Person>(); // 通讯录获取到的数据
	/**
	 * Keys are uids locked against tapping, and their values are not read here. In group-invite
	 * mode the caller supplies the map; in the default mode getIntentData adds Constant.UID so the
	 * current user stays locked.
	 */
	private Map<String, Object> idMap = new HashMap<String, Object>(); // 标记
	/**
	 * Starts as the incoming intent parameters, then is reused as the request payload; both submit
	 * methods clear it right after StartRequest.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	/**
	 * Flips on every press of the title's right button, so it records the last bulk action rather
	 * than the current ticks.
	 */
	private boolean isAll = false; // true 表示 全选，false 为全不选
	private boolean groupInform = false; // 是否为群组邀请
	private String memberUid = ""; // 邀请接口
	private String groupName = "";
	/**
	 * submitGroupData resets this before building it, while backToAddRemind appends to whatever
	 * value it already holds.
	 */
	private String uidStr = ""; // 邀请接口
	private AddGroupModel groupModel;
	private String source;
	/**
	 * Codes for the handler's switch; CHOOSE_CONTACT_LOAD_MSG is handed to LoadControlUtil, and
	 * its branch reruns initData.
	 */
	private final int CHOOSECONTAST_INIT_CONTENT_MSG = 2;
	private final int SHOW_DIALOG_MSG = 3;
	private final int FINISH_DIALOG_MSG = 4;
	private final int ADD_NEW_FAMILY_MEMBER_ACTIVITY_JSON_FAILED_MSG = 5;
	private final int MAIN_ACTIVITY_LOGINED_MSG = 6;
	private final int IS_ADD_MEMBER_SUCCEED_MSG = 7;
	private final int IS_ADD_MEMBER_FAILED_MSG = 8;
	private final int CHOOSE_CONTACT_LOAD_MSG = 9;
	private String gid;// 加入群组邀请

	private XinerWindowManager xinerWindowManager;// 界面跳转管理类
	/**
	 * Set only when source is "FamilyCreateInforActivity", and sent as "boxnum" by submitThread.
	 */
	private String familyBoxNum;
	private LoadControlUtil loadControlUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_contacts);
		XinerActivity.initInjectedView(this);
		// Must be assigned before initData, which passes (ListView) mainListView to ContastUtil.
		mainListView = chooseContactsListView;
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		loadControlUtil = new LoadControlUtil(this, chooseContactsLayout, chooseContactsLoadingLayout, handler,
				CHOOSE_CONTACT_LOAD_MSG);
		// Layer 0 stays up until the handler picks layer 1, 5 or 4 from the load result.
		loadControlUtil.loadLayer(0);

		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		selectAllBtn.setText(R.string.all_selectStr);
		selectAllBtn.setVisibility(View.VISIBLE);
		if (Constant.CHINESESIMPLIFIED != null) {
			searchEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
		searchEditText.setHint(R.string.usernameStr);
		searchEditText.setHintTextColor(getResources().getColor(R.color.gray_background_c2));
		searchBackground.setVisibility(View.GONE);

		// Runs before initData starts the contact load, so idMap is filled by the time the handler
		// pre-marks locked contacts.
		getIntentData(); // 获取intent传递进来的数据,判断是否是群组邀请

	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		intentMap = xinerWindowManager.getIntentParam(this);
		source = (String) intentMap.get("source");
		// A null or unknown source falls to the else branch: the current user is locked and
		// confirming goes to submitGroupData. The "AddEventRemindActivity" and
		// "FamilyCreateInforActivity" branches leave idMap empty.
		if ("groupInform".equals(source)) {
			// 群组邀请
			
			groupInform = true;
			gid = (String) intentMap.get("gid");
			idMap = (Map<String, Object>) intentMap.get("idmap");
			title.setText(R.string.choose_contactsStr);
		} else if ("AddEventRemindActivity".equals(source)) {
			title.setText(R.string.remind_str);
		} else if ("FamilyCreateInforActivity".equals(source)) {
			familyBoxNum = (String) intentMap.get("familynum");
			title.setText(R.string.inviteStr);
		} else {
			// 呼叫联动好友，将自己去掉
			title.setText(R.string.choose_contactsStr);
			idMap.put(Constant.UID, Constant.UID);
			groupInform = false;
		}
	}

	@Override
	public void initData() {
		// 加入数据
		if (contastUtil != null) {
			contastUtil.getContastsData();
		} else {
			contastUtil = new ContastUtil(this, handler, CHOOSECONTAST_INIT_CONTENT_MSG, contactIndexSideBar,
					contactsDialogText, (ListView) mainListView);
		}
		groupModel = new AddGroupModel(this);
		groupModel.addResponseListener(this);
	}

	public void chooseContactsClick(View v) {
		// Drops taps that Utils reports as a fast repeat, so one confirm does not send two
		// requests.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.title_right_textButton:
				allSelectClick();
				break;
			case R.id.search_button:
				// 搜索
				String search = String.valueOf(searchEditText.getText());
				if (contastUtil != null) {
					contastUtil.searchContacts(search);
				}
				Utils.hideKeyboard(this);
				break;
			case R.id.choose_contacts_bottom_btn_layout:
				// 确定
				if ("AddEventRemindActivity".equals(source)) {
					// 回退到添加事件界面
					backToAddRemind();
				} else if ("FamilyCreateInforActivity".equals(source)) {
					// 邀请好友
					submitThread();
				} else {
					// 群组
					submitGroupData();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Joins selected uids with commas and strips the last one, then sends them with familyBoxNum
	 * through AddFamilyMemberModel. Example: selected uids 12 and 34 give "12,34,", which becomes
	 * memberUid "12,34". With nothing selected it shows a toast and dismisses the dialog it just
	 * asked to show.
	 */
	private void submitThread() {
		// 如果source为FamilyCreateInforActivity，则通过json网络返回邀请人uid
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);

		String uid = "";
		for (int i = 0; i < sortedPersons.size(); i++) {
			if ("1".equals(sortedPersons.get(i).getIsSelected())) {
				uid += sortedPersons.get(i).getUid() + ",";
			}
		}
		if (TextUtils.isEmpty(uid)) {
			// 没有选中联系人
			Utils.showToast(this, R.string.please_select_contactStr);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			return;
		}
		memberUid = uid.substring(0, uid.length() - 1);
		AddFamilyMemberModel addFamilyMem = new AddFamilyMemberModel(this);// 添加亲友信息Model
		addFamilyMem.addResponseListener(this);
		intentMap.put("uid", memberUid);
		intentMap.put("boxnum", familyBoxNum);
		addFamilyMem.StartRequest(intentMap);
		// This also drops the incoming intent keys; source and familyBoxNum were already copied to
		// fields.
		intentMap.clear();

	}

	/**
	 * Builds a string with a trailing comma, such as "12,34,", skips selected contacts without a
	 * uid, and returns it as "uid" to the caller.
	 */
	private void backToAddRemind() {
		for (int i = 0; i < sortedPersons.size(); i++) {
			if ("1".equals(sortedPersons.get(i).getIsSelected())) {// 取多选中的联系人的uid
				String uid = sortedPersons.get(i).getUid();
				if (!TextUtils.isEmpty(uid)) {
					uidStr += uid + ",";
				}
			}
		}
		Map<String, Object> resultIntent = new HashMap<String, Object>();
		resultIntent.put("uid", uidStr);
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, resultIntent);
	}

	/**
	 * Example: selected contacts with uid 12 and showname "x", and uid 34 and showname "y", give
	 * uidStr "12,34" and groupName "x,y". Contacts with an empty uid are skipped for both strings.
	 */
	private void submitGroupData() {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		uidStr = "";
		groupName = "";
		for (int i = 0; i < sortedPersons.size(); i++) {
			if ("1".equals(sortedPersons.get(i).getIsSelected())) {// 取多选中的联系人的uid
				String uid = sortedPersons.get(i).getUid();
				if (!TextUtils.isEmpty(uid)) {
					if (TextUtils.isEmpty(uidStr)) {
						uidStr = uid;
					} else {
						uidStr += "," + uid;
					}
					groupName += sortedPersons.get(i).getShowname() + ",";
				}
			}
		}
		if (!TextUtils.isEmpty(groupName) && groupName.length() > 0) {
			// Removes the trailing comma that the loop leaves on groupName.
			groupName = groupName.substring(0, groupName.length() - 1);
		}
		// With no valid uid, no request is sent and the dialog shown above is dismissed.
		if (TextUtils.isEmpty(uidStr) || uidStr.length() == 0) {
			// 表明没有选中联系人，此时就不用走网络
			Utils.showToast(this, R.string.please_select_contactStr);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			// 此时应该隐藏dialog
		} else {

			intentMap.put("groupInform", groupInform);
			// 群组可能用到参数
			intentMap.put("gid", gid);
			intentMap.put("uidStr", uidStr);
			intentMap.put("groupName", groupName);
			groupModel.StartRequest(intentMap);
			intentMap.clear();
		}
	}

	@SuppressWarnings("rawtypes")
	public void chooseContactsItemClick(AdapterView<?> parent, View view, int position, long id) {
		String selected = sortedPersons.get(position).getIsSelected();
		String uid = sortedPersons.get(position).getUid();
		if (TextUtils.isEmpty(selected)) {
			selected = "0";
		}
		if (!idMap.containsKey(uid)) {
			// 如果idMap中没有当前点击联系人，即非紫色或置灰联系人，此时才能选中
			if ("1".equals(selected)) {
				sortedPersons.get(position).setIsSelected("0");
			} else {
				sortedPersons.get(position).setIsSelected("1");
			}
		}
		adapterChoose();
	}

	/**
	 * Select-all marks every person "1", locked ones included. Clearing in group mode leaves idMap
	 * uids untouched. Outside group mode it clears everyone, including the entry locked in
	 * getIntentData.
	 */
	private void allSelectClick() {
		if (isAll) {
			isAll = false;
			if (groupInform) {
				for (int i = 0; i < sortedPersons.size(); i++) {
					String uid = sortedPersons.get(i).getUid();
					if (!idMap.containsKey(uid)) {
						// 如果idMap中没有当前点击联系人，即非紫色或置灰联系人，此时才能选中
						sortedPersons.get(i).setIsSelected("0");
					}
				}
			} else {
				for (int i = 0; i < sortedPersons.size(); i++) {
					sortedPersons.get(i).setIsSelected("0");
				}
			}
		} else {
			isAll = true;
			for (int i = 0; i < sortedPersons.size(); i++) {
				sortedPersons.get(i).setIsSelected("1");
			}
		}
		adapterChoose();
	}

	/**
	 * The first call creates the adapter and attaches it to both ContastUtil and the list view.
	 * Later calls re-pass it to ContastUtil and push the current list through updateList.
	 */
	private void adapterChoose() {
		if (contactsAdapter == null) {
			contactsAdapter = new CommonContactsAdapter(this, sortedPersons);
			contastUtil.setAdapter(contactsAdapter);
			((ListView) mainListView).setAdapter(contactsAdapter);
		} else {
			contastUtil.setAdapter(contactsAdapter);
			contactsAdapter.updateList(sortedPersons);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			if (searchBackground.getVisibility() == View.VISIBLE) {
				searchBackground.setVisibility(View.GONE);
			} else {
				backToParent();
			}
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	
	/**
	 * 返回上级界面
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	/**
	 * 邀请成功
	 */
	private void updataOKBack() {
		Utils.showToast(this, "添加成功");
		Map<String, Object> resultIntent = new HashMap<String, Object>();
		resultIntent.put("uidstr", memberUid);
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, resultIntent);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.requestFailedToast(this, strMsg);
			return;
		}
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else if ("choose".equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.requestFailedToast(this, strMsg);
		} else if ("addFam".equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			returnMsgStr = strMsg;
			handler.sendEmptyMessage(IS_ADD_MEMBER_FAILED_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("choose".equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			if (groupInform) {// 群组邀请
				intentMap.put("uidarr", uidStr);
				// 普通联系人为邀请方：
				xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false, intentMap);
			} else {
				// 群已建立，进入群聊界面
				Map<String, Object> groupMap = new HashMap<String, Object>();

				groupMap = groupModel.getGroupMap(); // 获得群组必要数据

				intentMap.put("groupMap", groupMap);
				// 显示群组聊天对话框，
				xinerWindowManager.WindowIntentForWard(this, FamilyGroupChatDialogActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
				ChooseContactsActivity.this.finish();
			}
		} else if ("addFam".equals(code)) {
			// 邀请
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			handler.sendEmptyMessage(IS_ADD_MEMBER_SUCCEED_MSG);
		}
	}

	// ************************************************* Handler
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// ContastUtil posts a map with "resultCode" and, on "ok", "sortedPersons". Each person
			// is reset to "0" unless its uid is in idMap, so a reload also clears earlier ticks.
			case CHOOSECONTAST_INIT_CONTENT_MSG:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String resultCode = (String) map.get("resultCode");
				if ("ok".equals(resultCode)) {
					sortedPersons = (List<Person>) map.get("sortedPersons");
					// idMap中已有的联系人（紫色，不可选）标记为选中
					for (int i = 0; i < sortedPersons.size(); i++) {
						String uid = sortedPersons.get(i).getUid();
						if (idMap != null && idMap.containsKey(uid)) {
							sortedPersons.get(i).setIsSelected("1");
						} else {
							sortedPersons.get(i).setIsSelected("0");
						}
					}
					adapterChoose();
					if (sortedPersons.size() > 0) {
						loadControlUtil.loadLayer(1);
					} else {
						loadControlUtil.loadLayer(5, 0,
								getString(R.string.have_no_relate_family_post), "");
					}
				} else {
					loadControlUtil.loadLayer(4);
				}
				break;
			case SHOW_DIALOG_MSG:
				// Created lazily and reused, so repeated SHOW messages open the same dialog.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(ChooseContactsActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				// The isShowing check lets FINISH arrive more than once, or before any SHOW,
				// without effect.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ADD_NEW_FAMILY_MEMBER_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(ChooseContactsActivity.this, (String) msg.obj);
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(ChooseContactsActivity.this, returnMsgStr);
				} else
					Utils.showToast(ChooseContactsActivity.this, R.string.logindateStr);
				break;
			case IS_ADD_MEMBER_SUCCEED_MSG:
				updataOKBack();
				break;
			case IS_ADD_MEMBER_FAILED_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(ChooseContactsActivity.this, returnMsgStr);
				} else
					Utils.showToast(ChooseContactsActivity.this, "添加失败");
				break;
			case CHOOSE_CONTACT_LOAD_MSG:
				// Retry path from LoadControlUtil: initData reuses the existing ContastUtil to
				// reload.
				initData();
				break;
			default:
				break;
			}
		}
	};

}
