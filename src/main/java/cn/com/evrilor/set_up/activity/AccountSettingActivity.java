/*
 * Account settings screen. On creation it adds up the sizes of five caches (the XinerCache store,
 * the list database, the record and video folders and the image loader's picture cache), shows the
 * total in MB, and wires rows for help, feedback, about, clearing the cache and recommending the
 * app. Clearing empties each store, resets the shown size to zero and sends three broadcasts. A
 * slide switch saves "on" or "off" under key button_state in the IMbutton_state preferences.
 * Recommending opens a bottom share popup whose targets each pass a fixed index to
 * ShareUtils.initContent.
 */
package cn.com.evrilor.set_up.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.SlideSwitchButton;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.cache.XinerCache;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.math.BigDecimal;

/**
 * @description : 帐户设置
 */

public class AccountSettingActivity extends Activity implements ActivityInterface,View.OnClickListener{
	private MyTextView clear_cache__text;
	private XinerWindowManager xinerWindowManager;
	private DatabaseManager cacheDataBase;
	private XinerCache aCache;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");
	private String button_state = "";
	/**
	 * Total cache size in MB, rounded to one decimal, or 0 when under 0.1; also decides whether a
	 * clear is carried out.
	 */
	private double aCacheLength = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Initial switch state: stays true unless the stored value is exactly "off".
	 */
	private boolean defaultChecked = true;
	
	private ShareUtils shareUtils;
	private ShareDataBean shareData = new ShareDataBean();
	/**
	 * Null while no share popup is open; the dismiss callback sets it back to null.
	 */
	private PopupWindow sharePopupWindow;
	
	private LinearLayout popupBackground;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		xinerWindowManager = XinerWindowManager.create(this);
		// Must exist before initView, which asks it for the database size.
		cacheDataBase = new DatabaseManager(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		aCache = XinerCache.get(this);
		shareUtils = new ShareUtils(this, mController);
		long acacheFileLength = XinerCache.getACacheLength(this);
		long dbFileLength = cacheDataBase.getListDBSize();
		long recoedLength = Utils.getFileLength(Constant.STORAGE_RECORD_PATH_SRT);
		long videoLength = Utils.getFileLength(Constant.STORAGE_VIDEO_PATH_STR);
		long imaLength = imageLoader.getPicCacheSize();
		// Byte counts are summed as longs and then stored in a double.
		aCacheLength = acacheFileLength + dbFileLength + recoedLength + videoLength + imaLength;
		// Divides bytes by 1,048,576, so 3,250,000 bytes becomes about 3.0994 MB.
		aCacheLength = aCacheLength/(1024*1024);
		// Anything under 0.1 MB (about 104,858 bytes) is shown and handled as 0.
		if(aCacheLength >= 0.1){
			BigDecimal b = new BigDecimal(aCacheLength);
			// Rounds half up to one decimal place, so 3.0994 becomes 3.1 and the label reads "3.1
			// MB".
			aCacheLength = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		}else{
			aCacheLength = 0;
		}
		
		// Dimmed layer made visible while the share popup is open and hidden again on dismiss.
		popupBackground = (LinearLayout) findViewById(R.id.account_setting_about_popup_background);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_left_imageButton);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setOnClickListener(this);

		MyTextView title = (MyTextView) findViewById(R.id.title_main_textView);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.account_setting_Str);
		
		// 使用帮助
		RelativeLayout useHelpLayout = (RelativeLayout) findViewById(R.id.account_setting_use_help_layout);
		useHelpLayout.setOnClickListener(this);
		
		// 意见反馈
		RelativeLayout feedBackLayout = (RelativeLayout) findViewById(R.id.account_setting_feed_back_layout);
		feedBackLayout.setOnClickListener(this);
		
		// 清除缓存
		RelativeLayout clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
		clearCacheLayout.setOnClickListener(this);
		
		// 推荐好友
		RelativeLayout recommend_to_friends_layout = (RelativeLayout) findViewById(R.id.recommend_to_friends_layout);
		recommend_to_friends_layout.setOnClickListener(this);
		
		// 缓存大小
		clear_cache__text = (MyTextView) findViewById(R.id.clear_cache__text);
		clear_cache__text.setText(aCacheLength + " MB");
		
		// 关于
		RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.account_setting_about_layout);
		aboutLayout.setOnClickListener(this);
		
		// Must run before the switch is built, because it sets defaultChecked from the stored
		// value.
		getWish();
		 
		// im插件开关
		LinearLayout group_chat_stick_slideLinearLayout = (LinearLayout) findViewById(R.id.group_chat_stick_slideLinearLayout);
		SlideSwitchButton iMBtn = new SlideSwitchButton(this, defaultChecked);
		iMBtn.setOnCheckedChangeListener(new SlideSwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				
				// Each toggle saves its new state to preferences at once.
				if(isChecked){
					SVALUE = "on";
					setWish();
					
				}else{
					SVALUE = "off";
					setWish();
				}
			}
		});
		group_chat_stick_slideLinearLayout.addView(iMBtn);
	}
	/**
	 * Last switch value read or written; "" when nothing has been stored yet.
	 */
	private String SVALUE = "";
	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.clear_cache_layout:
			// Uses the size computed in initView; after a clear ClearVache sets it to 0, so a
			// second tap only shows the no-cache toast.
			if(aCacheLength >= 0.1){
				ClearVache();
			}else{
				Utils.showToast(this, "暂无缓存");
			}
			break;
		case R.id.recommend_to_friends_layout:
			showSharePopupWindow();
			break;
		case R.id.account_setting_use_help_layout:
			windowIntent(UsingHelpActivity.class);
			break;
		case R.id.account_setting_feed_back_layout:
			windowIntent(FeedBackActivity.class);
			break;
		case R.id.account_setting_about_layout:
			windowIntent(AboutActivity.class);
			break;
		case R.id.title_left_imageButton:
			super.onBackPressed();
			// Must follow the back call so the slide-right animation applies to this exit.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
		
	}
	
	private void showSharePopupWindow(){
		popupBackground.setVisibility(View.VISIBLE);
		
		// The share text is set again each time the popup opens.
		shareData.setTitle("给你推荐一个超好的应用--儿童邮局");
		shareData.setContent("一个育儿购物的全能神器");

		View replyView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_to_five, null);
		// Runs the injection on the inflated popup view before its children are looked up.
		XinerActivity.initInjectedView(this, replyView);//实现注入
		
		LinearLayout toWhere=(LinearLayout) replyView.findViewById(R.id.share_to_where);
		
		MyTextView toCancel=(MyTextView) replyView.findViewById(R.id.share_to_cancel);
		
		RelativeLayout toMicroLetter=(RelativeLayout) replyView.findViewById(R.id.share_to_micro_letter_layout);
		ImageView iToMicroLetter = (ImageView) replyView.findViewById(R.id.share_to_micro_letter);
		
		RelativeLayout toFriendsCircle=(RelativeLayout) replyView.findViewById(R.id.share_to_friends_circle_layout);
		ImageView iToFriendsCircle = (ImageView) replyView.findViewById(R.id.share_to_friends_circle);
		
		RelativeLayout toQq=(RelativeLayout) replyView.findViewById(R.id.share_to_qq_layout);
		ImageView iToQq = (ImageView) replyView.findViewById(R.id.share_to_qq);
		
		RelativeLayout toQqSpace=(RelativeLayout) replyView.findViewById(R.id.share_to_qq_space_layout);
		ImageView iToQqSpace = (ImageView) replyView.findViewById(R.id.share_to_qq_space);
		
		RelativeLayout toSinaWeibo=(RelativeLayout) replyView.findViewById(R.id.share_to_sina_weibo_layout);
		ImageView iToSinaWeibo = (ImageView) replyView.findViewById(R.id.share_to_sina_weibo);
		
		// Each target's layout and its icon share one listener, so a tap on either starts the same
		// share.
		toCancel.setOnClickListener(listener);
		toWhere.setOnClickListener(listener);
		toMicroLetter.setOnClickListener(listener);
		iToMicroLetter.setOnClickListener(listener);
		toFriendsCircle.setOnClickListener(listener);
		iToFriendsCircle.setOnClickListener(listener);
		toQq.setOnClickListener(listener);
		iToQq.setOnClickListener(listener);
		toQqSpace.setOnClickListener(listener);
		iToQqSpace.setOnClickListener(listener);
		toSinaWeibo.setOnClickListener(listener);
		iToSinaWeibo.setOnClickListener(listener);
		
		// The popup is 20 px narrower than the screen and 285 px high, anchored to the main
		// layout.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Registered before showing; on dismiss it hides the keyboard and the dim layer and clears
		// the field, so the next ShowBottomPopupWindow call gets null.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(AccountSettingActivity.this);
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		
		sharePopupWindow = Utils.ShowBottomPopupWindow(this,sharePopupWindow, replyView,screenWidth - 20,
				285,findViewById(R.id.account_setting_about_main_layout));
		
		sharePopupWindow.setOutsideTouchable(true);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps that come too soon after the previous one are dropped.
			if(!Utils.isFastDoubleClick()){
				switch (v.getId()) {
				case R.id.share_to_where:
				case R.id.share_to_cancel:
					// The isShowing check keeps an already closed popup from being dismissed
					// again.
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					break;
				case R.id.share_to_micro_letter_layout:
				case R.id.share_to_micro_letter:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					// The index names the tapped target in button order: 0 micro letter, 1 friends
					// circle, 2 QQ, 3 QQ space, 4 Sina Weibo.
					shareUtils.initContent(shareData,0);
					break;
				case R.id.share_to_friends_circle_layout:
				case R.id.share_to_friends_circle:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareData,1);
					break;
				case R.id.share_to_qq_layout:
				case R.id.share_to_qq:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareData,2);
					break;
				case R.id.share_to_qq_space_layout:
				case R.id.share_to_qq_space:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareData,3);
					break;
				case R.id.share_to_sina_weibo_layout:
				case R.id.share_to_sina_weibo:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareData,4);
					break;
				default:
					break;
				}
			}
		}
	};
	
	private void setWish() {
		SharedPreferences uInfoShare = getSharedPreferences("IMbutton_state", MODE_PRIVATE);
		SharedPreferences.Editor editor = uInfoShare.edit();
		editor.putString("button_state", SVALUE);
		// commit writes synchronously before returning.
		editor.commit();
	}

	
	private void getWish() {
		SharedPreferences uInfoShare = getSharedPreferences("IMbutton_state", MODE_PRIVATE);
		// Defaults to "" when nothing is stored, which leaves defaultChecked at true.
		SVALUE = uInfoShare.getString("button_state", "");
		
		if("on".equals(SVALUE)){
			defaultChecked = true;
		}else if("off".equals(SVALUE)){
			defaultChecked = false;
		}
		
	}
	
	private void windowIntent(Class<?> goalClass){
		// Opens the target with push-left animations, the opposite of the push-right used when
		// going back.
		xinerWindowManager.WindowIntentForWard(this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
	}

	private void ClearVache() {
		// Each of the five stores counted in initView is emptied here.
		aCache.clear();
		cacheDataBase.dropAllListTable();
		Utils.deleteFile(new File(Constant.STORAGE_RECORD_PATH_SRT));
		Utils.deleteFile(new File(Constant.STORAGE_VIDEO_PATH_STR));
		// Fetches the singleton again before clearing its disk and memory caches.
		imageLoader = ImageLoader.getInstance();
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		
		if(aCacheLength >= 0.1){
			clear_cache__text.setText("0.0 MB");
			Toast.makeText(this, "缓存已清除", Toast.LENGTH_LONG).show();
			aCacheLength = 0;
		}else{
			Toast.makeText(this, "赞无缓存", Toast.LENGTH_LONG).show();
		}
		// Three broadcasts with the diary, family dynamic and superior actions tell any registered
		// receivers to refresh, since their cached data is gone.
		Intent diaryintent = new Intent();
		diaryintent.setAction("cn.com.whtxiner.updata_diary_code");
		sendBroadcast(diaryintent);
		
		Intent familyintent = new Intent();
		familyintent.setAction("cn.com.whtxiner.refresh_family_dynamic_code");
		sendBroadcast(familyintent);
		
		Intent superiorintent = new Intent();
		superiorintent.setAction("cn.com.whtxiner.refresh_superior_code");
		sendBroadcast(superiorintent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same exit as the title button: back, then the push-right animation; returning true
			// stops super from handling the key again.
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
