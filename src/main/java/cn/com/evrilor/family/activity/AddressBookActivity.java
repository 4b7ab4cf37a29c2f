/*
 * Shows the user's contacts in a tabbed screen, with a second tab for groups, a search mode and a
 * refresh triggered by a broadcast. onCreate injects the views, then initView sets up the load
 * layer, the receiver and the search box, and initData creates a ContastUtil that reports contact
 * data back through the handler under message code 120. The handler swaps the list data, may
 * scroll to a contact named in the last broadcast, and picks a load layer for success, an empty
 * list or failure. The isLeft flag is shared by the tab clicks, search and cancel, and decides
 * whether search and the add button act on contacts or on the group panel.
 */
package cn.com.evrilor.family.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.contact.familycontact.utils.SideBar;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.CommonContactsAdapter;
import cn.com.evrilor.family.protocol.Person;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressBookActivity extends AbsListViewBaseActivity implements
		ActivityInterface, TextView.OnEditorActionListener {

	@ViewInject(id = R.id.title_select_contacts_layout, click = "addressBookClick")
	private RelativeLayout titleSelectContactsLayout;

	@ViewInject(id = R.id.title_select_contacts)
	private MyTextView titleSelectContacts;

	@ViewInject(id = R.id.title_select_groups_layout, click = "addressBookClick")
	private RelativeLayout titleSelectGroupsLayout;

	@ViewInject(id = R.id.title_select_groups)
	private MyTextView titleSelectGroups;

	@ViewInject(id = R.id.title_select_short_line_left)
	private View titleSelectShortLineLeft;

	@ViewInject(id = R.id.title_select_short_line_right)
	private View titleSelectShortLineRight;

	@ViewInject(id = R.id.title_left_imageButton, click = "addressBookClick")
	private ImageButton backBtn;

	@ViewInject(id = R.id.title_right_imageButton, click = "addressBookClick")
	private ImageButton titleSearchBtn;

	@ViewInject(id = R.id.title_right_before_imageButton, click = "addressBookClick")
	private ImageButton addGroupBtn;

	@ViewInject(id = R.id.common_contacts_index_sidrbar)
	private SideBar contactIndexSidrbar;

	@ViewInject(id = R.id.common_contacts_listView, itemClick = "addressBookItemClick")
	private ListView addressBookListView;

	@ViewInject(id = R.id.common_contacts_dialog_text)
	private MyTextView contactsDialogText;

	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;

	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;

	@ViewInject(id = R.id.search_button, click = "addressBookClick")
	private MyTextView utilSearchBtn;

	@ViewInject(id = R.id.title_right_textButton, click = "addressBookClick")
	private MyTextView cancelSearchBtn;

	@ViewInject(id = R.id.address_book_search_placeholder)
	private RelativeLayout searchPlaceholder;

	@ViewInject(id = R.id.address_book_group_layout)
	private RelativeLayout addressBookGroupLayout;

	@ViewInject(id = R.id.address_book_search_layout)
	private RelativeLayout addressBookSearchLayout;

	@ViewInject(id = R.id.address_contacts_loading_layout)
	private RelativeLayout addressContactsLoadingLayout;

	@ViewInject(id = R.id.address_contacts_layout)
	private RelativeLayout addressContactsLayout;

	@ViewInject(id = R.id.title_select_layout)
	private RelativeLayout titleSelectLayout;

	@ViewInject(id = R.id.common_contacts_index_out_layout)
	private RelativeLayout indexOutLayout;

	@ViewInject(id = R.id.search_background, click = "addressBookClick")
	private LinearLayout searchBackground;

	/**
	 * Created on the first successful load and reused after that, so the ListView's adapter is set
	 * only once.
	 */
	private CommonContactsAdapter contactsAdapter;

	/**
	 * Built lazily on the first switch to the groups tab; until then, group search and group
	 * cancel are skipped.
	 */
	private AddressGroupActivity addressGroupActivity;

	/**
	 * Replaced by each successful load; item clicks index into it by list position, so it must
	 * match what the adapter shows.
	 */
	private List<Person> sortedPersons = new ArrayList<Person>();

	/**
	 * Holds uid and uname from the last broadcast so the next load can scroll to that contact;
	 * windowIntent also passes it as extras and then clears it.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();

	private ContastUtil contastUtil;

	/**
	 * True while the contacts tab is selected and false while the groups tab is.
	 */
	private boolean isLeft = true;

	/**
	 * Set by setContactName and cleared by the handler once it has tried to scroll to the changed
	 * contact.
	 */
	private boolean isChange = false;

	/**
	 * Chooses the empty-list message: the search text when true, the family text when false.
	 */
	private boolean isSearch = false;

	/**
	 * Message code given to ContastUtil and matched in the handler.
	 */
	private final int ADDRESSBOOK_INIT_CONTAST_LIST = 120;

	// 加载布局控制
	private LoadControlUtil loadControlUtil;

	private XinerWindowManager xinerWindowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		XinerActivity.initInjectedView(this);
		// Assigned before initView and initData, because ContastUtil and the handler both use
		// mainListView.
		mainListView = addressBookListView;
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		loadControlUtil = new LoadControlUtil(this, addressContactsLayout,
				addressContactsLoadingLayout, handler, 1);
		// Starts on layer 0 before any data arrives; the handler later switches to layer 1, 4 or
		// 5.
		loadControlUtil.loadLayer(0);
		titleSelectLayout.setVisibility(View.VISIBLE);
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		registReceiver();
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);
		titleSearchBtn.setBackgroundResource(R.drawable.search_btn_selector);
		titleSearchBtn.setVisibility(View.VISIBLE);

		addGroupBtn.setBackgroundResource(R.drawable.add_xiner_click_file);
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		// The background turns grey just before each change and orange during and after it, so it
		// ends orange after any edit.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_orange);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			@Override
			public void afterTextChanged(Editable s) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});

		// Stretches the index side bar to full height with margins of 100 at the top and 150 at
		// the bottom, pinned to the right edge and centred vertically.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 100, 0, 150);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		indexOutLayout.setLayoutParams(layoutParams);

	}

	@Override
	public void initData() {
		// On a later call, the existing helper is asked to fetch again instead of being rebuilt.
		if (contastUtil != null) {
			contastUtil.getContastsData();
		} else {
			contastUtil = new ContastUtil(this, handler,
					ADDRESSBOOK_INIT_CONTAST_LIST, contactIndexSidrbar,
					contactsDialogText, (ListView) mainListView);
		}
	}

	/**
	 * The first call builds the adapter and attaches it to both the helper and the list; later
	 * calls only hand the new list to the existing adapter.
	 */
	private void adapterChoose(List<Person> sortedPersons) {
		if (contactsAdapter == null) {
			contactsAdapter = new CommonContactsAdapter(
					AddressBookActivity.this, sortedPersons);
			contastUtil.setAdapter(contactsAdapter);
			((ListView) mainListView).setAdapter(contactsAdapter);
		} else {
			contastUtil.setAdapter(contactsAdapter);
			contactsAdapter.updateList(sortedPersons);
		}
	}

	public void addressBookItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Position indexes sortedPersons directly; a local map is used so the field intentMap kept
		// for broadcasts is not touched.
		String uid = sortedPersons.get(position).getUid();
		String uname = sortedPersons.get(position).getShowname();
		Map<String, Object> intentMap = new HashMap<String, Object>();
		intentMap.put("uid", uid);
		intentMap.put("uname", uname);
		xinerWindowManager.WindowIntentForWard(this, PersonalDetailInformActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
	}

	public void addressBookClick(View v) {
		switch (v.getId()) {
		case R.id.title_select_contacts_layout:
			// Animates only on a real switch, so tapping the tab that is already selected leaves
			// the underline alone.
			if (isLeft == false) {
				bottomLineAnimation(titleSelectShortLineRight, 1);
			}
			isLeft = true;
			addressContactsLayout.setVisibility(View.VISIBLE);
			addressBookGroupLayout.setVisibility(View.GONE);
			addGroupBtn.setVisibility(View.GONE);
			break;

		case R.id.title_select_groups_layout:
			if (isLeft == true) {
				bottomLineAnimation(titleSelectShortLineLeft, 2);
			}
			isLeft = false;
			addressBookGroupLayout.setVisibility(View.VISIBLE);
			// The add-group button stays hidden while search mode is open.
			if (addressBookSearchLayout.getVisibility() != View.VISIBLE) {
				addGroupBtn.setVisibility(View.VISIBLE);
			}

			addressContactsLayout.setVisibility(View.GONE);
			// Created once and kept, so its search state survives switching tabs.
			if (addressGroupActivity == null) {
				addressGroupActivity = new AddressGroupActivity(
						AddressBookActivity.this, addressBookGroupLayout);
			}

			break;

		case R.id.title_right_imageButton:
			// Enters search mode: it hides the title search and add buttons and the index bar,
			// shows the search row with its cancel text, and focuses the box with the keyboard
			// open.
			search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			titleSearchBtn.setVisibility(View.GONE);
			addressBookSearchLayout.setVisibility(View.VISIBLE);
			addGroupBtn.setVisibility(View.GONE);
			cancelSearchBtn.setVisibility(View.VISIBLE);
			searchPlaceholder.setVisibility(View.VISIBLE);
			indexOutLayout.setVisibility(View.GONE);
			cancelSearchBtn
					.setTextColor(this
							.getResources()
							.getColor(
									R.drawable.title_text_selector));
			cancelSearchBtn.setText(R.string.cancel_name);
			searchBox.requestFocus();
			Utils.showKeyboard(AddressBookActivity.this);
			break;

		case R.id.title_right_textButton:
			cancelSearch();
			break;

		case R.id.title_left_imageButton:
			backToParent();
			break;

		case R.id.search_button:
			searchContent();
			break;

		case R.id.title_right_before_imageButton:
			windowIntent(ChooseContactsActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Reverses search mode for both tabs; the add-group button comes back only when the groups tab
	 * is selected.
	 */
	private void cancelSearch() {
		Utils.hideKeyboard(AddressBookActivity.this);
		isSearch = false;
		contastUtil.cancelSearch();
		titleSearchBtn.setVisibility(View.VISIBLE);
		addressBookSearchLayout.setVisibility(View.GONE);
		searchPlaceholder.setVisibility(View.GONE);
		cancelSearchBtn.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		indexOutLayout.setVisibility(View.VISIBLE);
		// Clearing the text fires the watcher, which turns the background orange; the next line
		// then sets it back to grey.
		searchBox.setText("");
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);

		if (addressGroupActivity != null) {
			addressGroupActivity.cancelSearch();
		}
		if (isLeft == false) {
			addGroupBtn.setVisibility(View.VISIBLE);
		}

	}

	private void cancelSearchBackGround() {
		searchBackground.setVisibility(View.GONE);
	}

	/**
	 * Back is always consumed: the first press hides the search background if it is showing, and a
	 * later press leaves the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchBackground.getVisibility() == View.VISIBLE) {
				searchBackground.setVisibility(View.GONE);
			} else {
				backToParent();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	/**
	 * leftOrRight 1 slides the view left by its own width (-1.0) and 2 slides it right (+1.0);
	 * fillAfter keeps it at the end point. For example, going from contacts to groups passes the
	 * left line with 2, so it moves one width right over 200 ms, after which the right line is
	 * shown, the left line is hidden, the groups label turns white and the contacts label turns
	 * orange.
	 */
	private void bottomLineAnimation(final View view, int leftOrRight) {
		AnimationSet animationSet = new AnimationSet(true);
		float position = 1.0f;
		switch (leftOrRight) {
		case 1:
			position = -1.0f;
			break;

		case 2:
			position = 1.0f;
			break;
		}
		// 创建附加动画效果
		Animation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, position,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		// 设置附加动画效果
		animationSet.addAnimation(translateAnimation);
		view.startAnimation(animationSet);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The line swap happens only at the end of the animation, so colours and
				// visibility change after the slide finishes.
				switch (leftOrRight) {
				case 1:
					titleSelectGroups.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ffc3bd));
					titleSelectContacts.setTextColor(getResources().getColor(
							R.color.white_color));
					titleSelectShortLineLeft.setVisibility(View.VISIBLE);
					titleSelectShortLineRight.setVisibility(View.GONE);
					break;

				case 2:
					titleSelectGroups.setTextColor(getResources().getColor(
							R.color.white_color));
					titleSelectContacts.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ffc3bd));
					titleSelectShortLineLeft.setVisibility(View.GONE);
					titleSelectShortLineRight.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDRESSBOOK_INIT_CONTAST_LIST:
				// 转换为原始类型(Map)
				Map<String, Object> sortedPersonsMap = (Map<String, Object>) msg.obj;
				// Any result code other than "ok", including a missing one, falls through to layer
				// 4.
				String resultCode = (String) sortedPersonsMap.get("resultCode");

				// ok表示获取数据成功
				if ("ok".equals(resultCode)) {
					// 更新列表
					sortedPersons = (List<Person>) sortedPersonsMap
							.get("sortedPersons");
					adapterChoose(sortedPersons);
					if (isChange) {
						isChange = false;
						// There is no break, so if several rows share the uid, the last one
						// decides the scroll. A match at index 5 selects row 3, leaving two rows
						// above it; a match at index 1 selects row 1.
						for (int i = 0; i < sortedPersons.size(); i++) {
							String uid = sortedPersons.get(i).getUid();
							if (!TextUtils.isEmpty(uid)
									&& uid.equals(intentMap.get("uid"))) {
								if (i > 2) {
									mainListView.setSelection(i - 2);
								} else {
									mainListView.setSelection(i);
								}
							}
						}
						// Cleared after one attempt, whether or not the contact was found, so
						// later reloads do not scroll again.
						intentMap.clear();
					}

					// 判断列表数据是否为空
					if (sortedPersons.size() > 0) {
						// 显示获取数据成功
						loadControlUtil.loadLayer(1);
					} else {
						// An empty list after a search shows the no-results text; otherwise it
						// shows the family text.
						if (isSearch) {
							loadControlUtil.loadLayer(5, 0, "暂无搜索内容", "");
						} else {
							loadControlUtil
									.loadLayer(
											5,
											0,
											getString(R.string.have_no_relate_family_post),
											"");
						}

					}
				} else {
					// 显示获取数据失败
					loadControlUtil.loadLayer(4);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The group panel registers its own receiver, so it must be released here too, but only if
		// the panel was ever created.
		if (addressGroupActivity != null) {
			addressGroupActivity.unRegistReceiver();
		}
		unregisterReceiver(addressBookReceiver);
	}

	/**
	 * Ignores intents without an action; the filter in registReceiver allows only one action.
	 */
	private BroadcastReceiver addressBookReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				setContactName(intent);
			}

		}
	};

	/**
	 * Records which contact changed and then reloads; the handler uses isChange and intentMap to
	 * scroll to that contact once the data arrives.
	 */
	protected void setContactName(Intent data) {
		isChange = true;
		intentMap.clear();
		intentMap.put("uname", data.getStringExtra("uname"));
		intentMap.put("uid", data.getStringExtra("uid"));
		if (contastUtil == null) {
			contastUtil = new ContastUtil(this, handler,
					ADDRESSBOOK_INIT_CONTAST_LIST, contactIndexSidrbar,
					contactsDialogText, (ListView) mainListView);
		} else {
			contastUtil.getContastsData();
		}
	}

	/**
	 * Sends whatever intentMap holds as extras, then clears it so the same values are not passed
	 * to a later screen.
	 */
	private void windowIntent(Class<?> goalClass) {
		xinerWindowManager.WindowIntentForWard(this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		intentMap.clear();

	}

	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.note_name");
		// On API 33 and above, the receiver is registered as not exported, so only broadcasts from
		// within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(addressBookReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(addressBookReceiver, intentFilter);
		}
	}

	/**
	 * Returns true for every action, so the editor action is always consumed; only the search
	 * action starts a search.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			searchContent();
			break;
		}
		return true;
	}

	/**
	 * On the contacts tab it searches, hides the search background and closes the keyboard; on the
	 * groups tab it hands the text to the group panel and leaves the keyboard open. Empty text is
	 * passed on as an empty string.
	 */
	private void searchContent() {
		String search = String.valueOf(searchBox.getText());
		isSearch = true;
		if (isLeft) {
			if (contastUtil != null) {
				contastUtil.searchContacts(search);
			}
			cancelSearchBackGround();
			Utils.hideKeyboard(AddressBookActivity.this);
		} else {
			if (addressGroupActivity != null) {
				addressGroupActivity.searchContacts(search);
			}
		}

	}

}
