/*
 * Shows a selectable, alphabetically indexed list of family members fetched through
 * AddNewFamilyMemberModel, limited by the uid list passed in with the window's intent params.
 * onCreate injects views, then initView wires the model and loading layer, and initData shows the
 * loading layer and requests data. The model answers through OnSuccessResponse, which converts its
 * commList into FamilyContact items, sorts them and binds the adapter. Selection lives in each
 * contact's "1"/"0" flag. Confirming returns the selected uids to the previous window as one
 * comma-terminated string. Search filters commList locally and rebuilds the list.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.contact.familycontact.utils.AddFamilyUtils;
import cn.com.selsabex.contact.familycontact.utils.FamilyContact;
import cn.com.selsabex.contact.familycontact.utils.SideBar;
import cn.com.selsabex.contact.familycontact.utils.SpellHelper;
import cn.com.evrilor.R;
import cn.com.evrilor.family.model.AddNewFamilyMemberModel;
import cn.com.evrilor.family_manage.adapter.AddNewFamilyMemberAdapter;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AddNewFamilyMemberActivity extends AbsListViewBaseActivity implements ActivityInterface, TextView.OnEditorActionListener, ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.content_layout)
	private LinearLayout content_layout;
	@ViewInject(id = R.id.loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.addNewFamilyMember_listView,itemClick="familyMemberItemClick")
	private ListView contactListView;
	@ViewInject(id = R.id.addNewFamilyMember_index_sidrbar)
	private SideBar contactIndexLayout;
	@ViewInject(id = R.id.addNewFamilyMember_dialog_tv)
	private MyTextView dialogShow;//用来显示中间的字母
	@ViewInject(click="addNewFamilyMemberClick",id = R.id.title_right_textButton)
	private MyTextView selectAll;
	@ViewInject(id = R.id.search_background)
	private LinearLayout search_background;
	@ViewInject(click="addNewFamilyMemberClick",id = R.id.search_button)
	private MyTextView searchButton;
	@ViewInject(click="addNewFamilyMemberClick",id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.search_editText)
	private EditText searchEditText;
	@ViewInject(click="addNewFamilyMemberClick",id = R.id.affirm_button)
	private MyTextView affirm_button;
	/**
	 * Index letters handed to the SideBar; the first entry is a blank.
	 */
	private String[] indexStr = {" ","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private List<FamilyContact> persons = new ArrayList<FamilyContact>();// 保存从网络获取的成员
	private List<String> idUidList = new ArrayList<String>();
	private AddNewFamilyMemberAdapter adapter;// 成员列表adapter
	
	private AddNewFamilyMemberModel addNewFamilyMemberModel;
	
	/**
	 * Remembers only the last select-all toggle, not individual item changes, so the next press
	 * flips every item the opposite way.
	 */
	private boolean isAll = false;
	private LoadControlUtil loadControlUtil;
	/**
	 * LoadControlUtil receives the handler together with this what-value; a LOAD_MSG message makes
	 * the handler request contacts again.
	 */
	private final int LOAD_MSG = 4;
	private XinerWindowManager xinerWindowManager;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LOAD_MSG:

				getContactsData();
				break;

			default:
				break;
			}

		}

	};
	
	private String uidStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_new_familymenber);
		XinerActivity.initInjectedView(this);
		// Stored in the base class field; adapterChoose and the sidebar listener cast it back to
		// ListView.
		mainListView = contactListView;
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		addNewFamilyMemberModel = new AddNewFamilyMemberModel(this);
		addNewFamilyMemberModel.addResponseListener(this);
		
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.remind_str);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		
		selectAll.setVisibility(View.VISIBLE);
		selectAll.setTextColor(this.getResources().getColor(R.color.white_color)); 
		selectAll.setText("全选");
		search_background.setVisibility(View.GONE);//屏蔽编辑框

		if(Constant.CHINESESIMPLIFIED != null){
			 
			searchEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchEditText.setOnEditorActionListener(AddNewFamilyMemberActivity.this);
		searchEditText.setHint("用户名");
		searchEditText.setHintTextColor(this.getResources().getColor(R.color.list_text_color));
		Utils.getResolution(AddNewFamilyMemberActivity.this);
		loadControlUtil = new LoadControlUtil(this,content_layout,loading_layout,handler,LOAD_MSG);
		// The previous window must supply a List<String> under "idUidList"; it is sent back to the
		// model as "uidList".
		idUidList = (List<String>) xinerWindowManager.getIntentParam(this).get("idUidList");
	}

	@Override
	public void initData() {
		// Layer 0 shows loading; initContactsData later switches to layer 1.
		loadControlUtil.loadLayer(0);
		getContactsData();
	}
	
	// 家庭成员item点击
	public void familyMemberItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any flag other than "1", including null, becomes "1" on tap.
		String isSelect = persons.get(position).getIsSelected();
		if("1".equals(isSelect)){
			persons.get(position).setIsSelected("0");
		}else{
			persons.get(position).setIsSelected("1");
		}
		adapterChoose();
	}
	
	private void allSelectClick(){
		if(isAll){
			isAll = false;
			for(int i=0;i<persons.size();i++){
				persons.get(i).setIsSelected("0");
			}
		}else{
			isAll = true;
			for(int i=0;i<persons.size();i++){
				persons.get(i).setIsSelected("1");
			}
		}
		adapterChoose();
	}
	
	
	/**
	 * The adapter is created and attached once; later calls only push the current persons list
	 * into it.
	 */
	private void adapterChoose(){
		if (adapter == null) {
			adapter = new AddNewFamilyMemberAdapter(this, persons);
			((ListView) mainListView).setAdapter(adapter);
		} else {
			adapter.updateList(persons);
		}
	}

	// 获取联系人数据
	private void getContactsData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uidList", (Serializable)idUidList);
		addNewFamilyMemberModel.StartRequest(param);
	}

	// 初始化数据，用于list列表的显示
	private void initContactsData(List<Map<String, Object>> list) {
		for (int i = 0; i < list.size(); i++) {
			FamilyContact person = new FamilyContact();
			// 用户id
			String uid = String.valueOf(list.get(i).get(addNewFamilyMemberModel.commItem[0]));
			String image = String.valueOf(list.get(i).get(addNewFamilyMemberModel.commItem[1]));
			// 昵称
			String name = String.valueOf(list.get(i).get(addNewFamilyMemberModel.commItem[2])); 
			String isSelect = String.valueOf(list.get(i).get("isSelect")); 
			

			String nameSp = SpellHelper.getSpell(name);
			// The first letter of the spelling decides the group. For example, a spelling of
			// "zhang" gives "Z", while a spelling starting with a digit gives "#".
			String sortString = nameSp.substring(0, 1).toUpperCase();// 名字的首字母大写
			if (sortString.matches("[A-Z]")) {// 正则表达式，判断首字母是否是英文字母
				person.setSortLetters(sortString.toUpperCase());
			} else {
				person.setSortLetters("#");
			}
			person.setIsSelected(isSelect);
			person.setShowName(name);
			person.setUid(uid);
			person.setImage(image);
			persons.add(person);
		}
		// Rebinds the sidebar to the centre letter view each time the list is rebuilt.
		contactIndexLayout.setTextView(dialogShow,indexStr);// 设置字母导航显示
		
		// 根据a-z进行排序
		String[] res = AddFamilyUtils.sortPinYinIndex(persons);
		// persons is replaced by the sorted list, and adapterChoose then passes that new list to
		// the adapter.
		persons = AddFamilyUtils.sortList(res, persons);
		adapterChoose();
		// 设置右侧SideBar触摸监听
		contactIndexLayout.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no contact starts with the touched letter, so the list is not moved.
				if (position != -1) {
					((ListView) mainListView).setSelection(position);
				}
			}
		});
		// Reached even for an empty list, so an empty search still leaves the content layer
		// visible.
		loadControlUtil.loadLayer(1);
	}
	
	public void addNewFamilyMemberClick(View view){
		
		// Rapid repeat taps are ignored for every button handled here.
		if(!Utils.isFastDoubleClick()){
		
			switch (view.getId()) {
			case R.id.title_right_textButton:
				allSelectClick();
				break;
				
			case R.id.search_button:
				Utils.hideKeyboard(this);
				searchName();
				break;
				
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			
			case R.id.affirm_button://确定
				backToAddRemind();
				break;
				
			default:
				break;
			}
		}
	}
	
	private void backToAddRemind(){
		// Only contacts flagged "1" with a non-empty uid are appended. For example, selected uids
		// 12 and 34 give "12,34,".
		for(int i = 0;i<persons.size();i++){
			if("1".equals(persons.get(i).getIsSelected())){
				String uid = persons.get(i).getUid();
				if(!TextUtils.isEmpty(uid)){
					uidStr = uidStr+uid+",";					
				}
			}
		}
		Map<String , Object> map = new HashMap<String, Object>();
		// The caller receives the string under the "uid" key.
		map.put("uid", uidStr);
		/*******返回到上一级********/
		xinerWindowManager
		.WindowBackResult(
				AddNewFamilyMemberActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true,map);
	}

	private void searchName() {
		String searchStr = String.valueOf(searchEditText.getText());
		List<Map<String, Object>> searchClassList = new ArrayList<Map<String, Object>>();
		// An empty search text restores every entry of commList.
		if (TextUtils.isEmpty(searchStr)) {
			searchClassList.clear();
			for (Map<String, Object> map : addNewFamilyMemberModel.commList) {
				searchClassList.add(map);
			}
		} else {
			searchClassList.clear();
			for (Map<String, Object> map : addNewFamilyMemberModel.commList) {

				String name = String.valueOf(map.get(addNewFamilyMemberModel.commItem[2]));
				String pinYin = SpellHelper.getSpell(name);
				// Matching is a case-insensitive substring test on either the raw name or its
				// spelling, so "zh" matches a name whose spelling contains "zh".
				if (name.toUpperCase().indexOf(
						searchStr.toString().toUpperCase()) != -1
						|| pinYin.toUpperCase().indexOf(
								searchStr.toString().toUpperCase()) != -1) {
					searchClassList.add(map);
				}
			}
		}
		if(searchClassList != null && searchClassList.size() > 0){
			// 先清空联系人名单,主页面列表
			persons.clear();
			initContactsData(searchClassList);
		}else{
			// With no match, persons is emptied and rebuilt from an empty list, so the screen
			// shows an empty list after the toast.
			Utils.showToast(AddNewFamilyMemberActivity.this, R.string.null_data_str);
			
			List<Map<String, Object>> plist = new ArrayList<Map<String, Object>>();
			persons.clear();
			initContactsData(plist);
		}
	}

	// 输入法监听事件
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			Utils.hideKeyboard(this);
			searchName();
			break;
		}
		// Returns true for every editor action, so the action is always treated as handled.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key closes the window with the push-right animation and returns false; all
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void BackParentDir() {
		xinerWindowManager
				.WindowBack(
						AddNewFamilyMemberActivity.this,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A "NetworkNotConnect" message selects layer 2; any other failure selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty result shows layer 5 with a "no family members" message instead of
		// building the list.
		if (addNewFamilyMemberModel.commList != null
				&& addNewFamilyMemberModel.commList.size() > 0) {
			initContactsData(addNewFamilyMemberModel.commList);
		} else {
			loadControlUtil.loadLayer(5, 0,"没有家族成员","");
		}
	}

}
