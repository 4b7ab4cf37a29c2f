/*
 * Shows upcoming birthdays. The first entry appears in a header with avatar, name, age and a day
 * count, and the remaining entries appear in a list. The screen starts in loading state 0 and asks
 * BirthDayModel for data; the model reports back through OnSuccessResponse or OnFailedResponse. A
 * retry message on the handler repeats the request. On success, setListData moves entry 0 into the
 * header and removes it from the model's list, so the list rows and birthdayItemClick index the
 * remaining entries. Buttons lead to the gift screen, the chat screen and the profile screen, all
 * through XinerWindowManager with push animations.
 */
package cn.com.evrilor.family.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.BirthdayAdater;
import cn.com.evrilor.family.model.BirthDayModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.activity.GiftPrivilegeActivity;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class BirthdayActivity extends AbsListViewBaseActivity implements ActivityInterface,ServerResponse{

	/************************************UI部分开始******************************************/
	@ViewInject(id = R.id.blessed_people_head)
	private ImageView blessed_people_head;
	@ViewInject(id = R.id.blessed_people_name)
	private MyTextView blessed_people_name;
	@ViewInject(id = R.id.blessed_people_things)
	private MyTextView blessed_people_things;
	@ViewInject(id = R.id.blessed_people_list,itemClick="birthdayItemClick")
	private ListView blessed_people_list;
	@ViewInject(click="birthdayClick",id = R.id.choose_birthday_presents_btn)
	private MyTextView choose_birthday_presents_btn;
	@ViewInject(click="birthdayClick",id = R.id.send_best_wishes)
	private MyTextView send_best_wishes;
	@ViewInject(click="birthdayClick",id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click="birthdayClick",id = R.id.blessed_people_layout)
	private RelativeLayout blessed_people_layout;
	@ViewInject(click="birthdayClick",id = R.id.blessed_people_content)
	private RelativeLayout blessed_people_content;
	@ViewInject(id = R.id.days_str)
	private MyTextView days_str;
	/**
	 * Bound to the same view id as blessed_people_content; this reference is what LoadControlUtil
	 * swaps with the loading layout.
	 */
	@ViewInject(id = R.id.blessed_people_content)
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.blessed_people_loading)
	private RelativeLayout loading_layout;
	/****************************************************************************
	 * 描述：Java逻辑部分
	 ****************************************************************************/
	private LoadControlUtil loadControlUtil;
	private BirthDayModel birthDayModel;
	private BirthdayAdater birthdayAdater;
	private DisplayImageOptions options;


	/****************************************************************************
	 * 描述：控制该类的数据
	 ****************************************************************************/
	private XinerWindowManager xinerWindowManager;
	/**
	 * Uid and name of the header entry. They stay empty strings until a response with at least one
	 * entry arrives, and they are used by the header and "send wishes" clicks.
	 */
	private String firstUid="";
	private String firstUname="";

	/****************************************************************************
	 * 描述：加载图片做缓存
	 ****************************************************************************/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	
	/****************************************************************************
	 * 描述：界面Handler控制
	 ****************************************************************************/
	private final static int LOAD_MSG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_list);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// Points the base class's mainListView at the injected list; initList later casts it back
		// to ListView to set the adapter.
		mainListView = blessed_people_list;
		initView();
		initData();
	}

	@Override
	public void initView() {
		// The model and its listener are set up here, before initData sends the first request, so
		// no reply can arrive without a listener.
		birthDayModel = new BirthDayModel(this);
		birthDayModel.addResponseListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("生日");

		options = circleImageViewOptions.getOptionsHead(true);
		/*****************************加载框的控制*********************************/
		loadControlUtil = new LoadControlUtil(this, content_layout,
				loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		loadControlUtil.loadLayer(0);
		getBirthDayList();
	}

	/**
	 * Sends the birthday request with an empty parameter map; used for both the first load and
	 * retries.
	 */
	private void getBirthDayList(){
		Map<String, Object> param = new HashMap<String, Object>();
		birthDayModel.StartRequest(param);
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MSG:
				getBirthDayList();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * The "NetworkNotConnect" message selects loader state 2; any other failure selects state 4.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// An empty or missing list shows state 5 with the "no birthdays" warning instead of the
		// header.
		if(birthDayModel.birthListItem != null && birthDayModel.birthListItem.size() > 0){
			setListData();
		}else{
			loadControlUtil.loadLayer(5, 0, getString(R.string.no_birth_warning), "");
		}
	}

	
	/**
	 * Reads entry 0 through birthArray keys: [0] uid, [1] name, [2] birth year, [5] a time value
	 * and [6] the day count. It removes that entry afterwards, so it must run once per fresh
	 * response; a second run on the same list would drop another person.
	 */
	private void setListData(){
		if(birthDayModel.birthListItem != null && birthDayModel.birthListItem.size() > 0){

			firstUid = (String) birthDayModel.birthListItem.get(0).get(birthDayModel.birthArray[0]);
			String headUrl = Utils.getAvatarUrl(this, firstUid, 120, 120);
			imageLoader.displayImage(headUrl, blessed_people_head, options);

			firstUname = (String) birthDayModel.birthListItem.get(0).get(birthDayModel.birthArray[1]);
			blessed_people_name.setText(firstUname);

			String year = (String) birthDayModel.birthListItem.get(0).get(birthDayModel.birthArray[2]);
			String time = (String) birthDayModel.birthListItem.get(0).get(birthDayModel.birthArray[5]);

			// The age is the year that Utils.formatTime extracts from the time value minus the
			// birth year. If that year is 40 more than the birth year, the text shows 40. A
			// non-numeric value makes parseInt throw NumberFormatException.
			int birthYear = Integer.parseInt(year);
			int cruYear = Integer.parseInt(Utils.formatTime(time, "yyyy"));
			String brithYear = String.valueOf(cruYear-birthYear);
			blessed_people_things.setText(" 天后是Ta  " +brithYear+" 岁生日 ");

			String days = (String) birthDayModel.birthListItem.get(0).get(birthDayModel.birthArray[6]);
			days_str.setText(days);



		}

		// With exactly one entry, nothing is removed and the list adapter is left as it was; only
		// the header is filled.
		if(birthDayModel.birthListItem != null && birthDayModel.birthListItem.size() > 1){
			birthDayModel.birthListItem.remove(0);
			initList();
		}

		loadControlUtil.loadLayer(1);


	}

	private void initList(){

		// The first call builds the adapter over the model's list; later calls pass the new list
		// through updateList.
		if (birthdayAdater == null) {
			birthdayAdater = new BirthdayAdater(this,birthDayModel.birthListItem,birthDayModel.birthArray);
			((ListView)mainListView).setAdapter(birthdayAdater);
		} else {
			birthdayAdater.updateList(birthDayModel.birthListItem);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the screen closes with the same push-right animation as the
		// title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The position indexes birthListItem after the header entry was removed, which matches the
	 * rows the adapter shows.
	 */
	public void birthdayItemClick(AdapterView<?> parent, View view,int position, long id) {
		String uid = (String) birthDayModel.birthListItem.get(position).get(birthDayModel.birthArray[0]);
		String uName = (String) birthDayModel.birthListItem.get(position).get(birthDayModel.birthArray[1]);
		Map<String,Object> intentMap = new HashMap<String,Object>();
		intentMap.put("uid", uid);
		intentMap.put("uname", uName);
		intentMap.put("source","birthday");
		xinerWindowManager.WindowIntentForWard(this,PersonalDetailInformActivity.class,
		XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
	}

	public void birthdayClick(View v) {

		// Utils.isFastDoubleClick guards every button, so a rapid second tap is ignored.
		if(!Utils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.choose_birthday_presents_btn:
				// The gift screen opens only when Utils.experienceAccountcommon returns true for
				// this activity.
				if (Utils.experienceAccountcommon(BirthdayActivity.this)) {
					Map<String,Object> giftExchangeMap = new HashMap<String,Object>();
					giftExchangeMap.put("itemName", "birthday");
					xinerWindowManager.WindowIntentForWard(this,GiftPrivilegeActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, giftExchangeMap);
				}
				break;
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.blessed_people_layout:
				// Tapping the header opens the profile of the person shown in it, using the stored
				// firstUid and firstUname.
				Map<String,Object> intentMap = new HashMap<String,Object>();
				intentMap.put("uid", firstUid);
				intentMap.put("uname", firstUname);
				intentMap.put("source","birthday");
				xinerWindowManager.WindowIntentForWard(this,PersonalDetailInformActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
				break;
			case R.id.send_best_wishes:
				// The chat screen receives the header person's uid under "rid", not "uid".
				Map<String,Object> map = new HashMap<String,Object>();
				String uid = firstUid;
				String uName = firstUname;
				map.put("source","BirthdayActivity");
				map.put("rid", uid);
				map.put("uname", uName);
				xinerWindowManager.WindowIntentForWard(this,FamilyChatDialogActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Closes this screen through XinerWindowManager with the push-right-in and push-right-out
	 * animations.
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}



}
