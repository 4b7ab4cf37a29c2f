/*
 * Lets the user switch a required play time on or off, pick a minute value and send the choice
 * back to ParentsAccompanyDetailActivity. onCreate injects the views and then runs initView before
 * initData, because initView creates xinerWindowManager and loads the saved switch state into
 * defaultChecked, and initData needs both. Toggling the switch saves "on" or "off", sets playMode
 * and posts a message that shows or hides the minute row. Confirming in the bottom popup writes
 * the picked value into the minute text. BackParentDir reads that text back and returns play_mode,
 * play_time and id.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MinutePicker;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.SlideSwitchButton;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 亲子陪伴设置界面
 * 
 */
public class ParentsAccompanyDetailSettingActivity extends BaseActivity
		implements ActivityInterface {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	/**
	 * The injection framework routes this view's clicks to parentsAccompanySettingClick by the
	 * method name in the annotation.
	 */
	@ViewInject(click = "parentsAccompanySettingClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	// 最底层的布局
	@ViewInject(id = R.id.synergy_setting_main_layout)
	private RelativeLayout mainLayout;

	/**
	 * Dimmed backdrop that is shown while the picker popup is open and hidden again by the popup's
	 * dismiss listener.
	 */
	@ViewInject(id = R.id.parent_accompany_setting_popup_background)
	private LinearLayout popupBackground;

	/**
	 * The minute row is visible only while the switch is on, that is while playMode is 1.
	 */
	@ViewInject(id = R.id.parent_accompany_setting_minnute_layout)
	private LinearLayout settingMinnuteLayout;

	// 分钟数
	@ViewInject(click = "parentsAccompanySettingClick", id = R.id.parent_accompany_setting_minnute)
	private MyTextView settingMinnute;

	/**
	 * Null until the picker is first shown, and set back to null by the dismiss listener, so
	 * onKeyDown checks for null before using it.
	 */
	private PopupWindow minutePopupWindow;

	private XinerWindowManager xinerWindowManager;

	/**
	 * The six choices "10" to "60", added in initView and indexed by currentPosition.
	 */
	private List<String> numList = new ArrayList<String>();

	/**
	 * 1 when a play time is required and 0 when not. The switch sets it in initView, and initData
	 * replaces it with the intent's value unless the switch is on.
	 */
	private int playMode = 0;
	/**
	 * Taken from the intent in initData and returned unchanged under "id".
	 */
	private String id = "";
	/**
	 * Updated on confirm, but BackParentDir sends the displayed text through its own local
	 * variable rather than this field.
	 */
	private String playTime = "";

	// 是否勾选
	private boolean defaultChecked = false;

	// 是否已经勾选,设置为全局变量
	private String SVALUE = "0";

	// 是否显示逻辑
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The Handler is built on the thread that creates the activity, so these visibility
		// changes run on its message queue after the switch callback returns.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// These constants are final ints with constant initialisers, so they can serve as case
			// labels even though they are declared below.
			case PARENTS_ACCOMPANY_OPEN_REPEATE:
				settingMinnuteLayout.setVisibility(View.VISIBLE);
				break;
			case PARENTS_ACCOMPANY_CLOSE_REPEATE:
				settingMinnuteLayout.setVisibility(View.GONE);
				break;
			}
		};
	};

	private final int PARENTS_ACCOMPANY_OPEN_REPEATE = 1;
	private final int PARENTS_ACCOMPANY_CLOSE_REPEATE = 2;
	/**
	 * Index into numList of the last confirmed or scrolled choice, kept across popups so reopening
	 * starts there; 0 means "10".
	 */
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_accompany_detail_setting);
		// Must follow setContentView so the annotated ids can be found in the inflated layout.
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.play_setting_str);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		xinerWindowManager = XinerWindowManager.create(this);
		LinearLayout slideLinearLayout = (LinearLayout) findViewById(R.id.parent_accompany_slideLinearLayout);
		// Must run before the switch is built so that defaultChecked holds the saved state.
		getWish(); // 从配置文件中获取开关状态
		SlideSwitchButton iMBtn = new SlideSwitchButton(this, defaultChecked);
		iMBtn.setOnCheckedChangeListener(new SlideSwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Each toggle saves the state at once, so the next visit opens with the same
				// switch position.
				if (isChecked) {
					SVALUE = "on";
					setWish(); // 存储开关状态
					playMode = 1;
					handler.sendEmptyMessage(
							ParentsAccompanyDetailSettingActivity.this.PARENTS_ACCOMPANY_OPEN_REPEATE);
				} else {
					SVALUE = "off";
					setWish(); // 存储开关状态
					playMode = 0;
					handler.sendEmptyMessage(
							ParentsAccompanyDetailSettingActivity.this.PARENTS_ACCOMPANY_CLOSE_REPEATE);
				}
			}
		}); // 添加开关，初始状态取自保存的设置
		slideLinearLayout.addView(iMBtn);
		// Applies the saved state directly to the row and to playMode when the screen opens.
		if (defaultChecked) {
			settingMinnuteLayout.setVisibility(View.VISIBLE);
			playMode = 1;
		} else {
			playMode = 0;
			settingMinnuteLayout.setVisibility(View.GONE);
		}
		// For example, position 0 maps to "10" and position 5 maps to "60".
		String[] nums = new String[] { "10", "20", "30", "40", "50", "60" };
		for (int i = 0; i < nums.length; i++) {
			numList.add(nums[i]);
		}
	}

	/**
	 * 保存开关状态
	 */
	private void setWish() {
		SharedPreferences uInfoShare = this.getSharedPreferences(
				"minuteset_status", Context.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
		SharedPreferences.Editor editor = uInfoShare.edit();

		editor.putString("default_status", SVALUE);
		// commit writes synchronously, so the value is on disk before the handler message is sent.
		editor.commit();
	}

	/**
	 * 获取开关状态
	 */
	private void getWish() {
		// Returns "" when nothing has been saved yet; neither branch then matches, and
		// defaultChecked keeps its initial false.
		SVALUE = this.getSharedPreferences("minuteset_status",
				Context.MODE_PRIVATE).getString("default_status", "");
		if ("on".equals(SVALUE)) {
			defaultChecked = true;
		} else if ("off".equals(SVALUE)) {
			defaultChecked = false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		// The intent must carry playMode as an integer. A missing value becomes the string "null"
		// and parseInt throws. When the saved switch is on, the mode stays 1 as the switch shows;
		// otherwise the intent's mode is used. A missing playTime or id becomes the text "null".
		playMode = defaultChecked ? 1 : Integer.parseInt(String.valueOf(intentMap.get("playMode")));
		// String.valueOf turns a missing value into "null", so the next check also tests the raw
		// map entry for null.
		playTime = String.valueOf(intentMap.get("playTime"));
		if (intentMap.get("playTime") != null && !TextUtils.isEmpty(playTime)) {
			// For example, a playTime of "30" shows as "30分钟".
			settingMinnute.setText(new StringBuilder(playTime).append("分钟").toString());
		}
		id = String.valueOf(intentMap.get("id"));
	}

	public void parentsAccompanySettingClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			BackParentDir();
			break;
		case R.id.parent_accompany_setting_minnute:
			showMinuteWindow();
			break;
		}
	}

	/**
	 * 分钟选择
	 */
	private void showMinuteWindow() {
		// The backdrop is shown first; the dismiss listener hides it.
		popupBackground.setVisibility(View.VISIBLE);
		View classView = LayoutInflater.from(this)
				.inflate(
						R.layout.activity_class_person_show_class_poupwindow,
						null);
		LinearLayout mLayoutPicker = (LinearLayout) classView
				.findViewById(R.id.activity_class_person_show_weekpicker_layout);
		MinutePicker minutePicker = new MinutePicker(this, numList, 3, "", "分钟");
		minutePicker.setOnChangeListener(new MinutePicker.OnChangeListener() {

			@Override
			public void onChange(int position) {
				// Only the index is recorded here; the value is applied on confirm, so cancel
				// leaves the text unchanged.
				currentPosition = position;
			}

		});
		// Restores the previous selection so the wheel opens on it.
		minutePicker.setWeek(currentPosition);
		mLayoutPicker.addView(minutePicker);
		MyTextView tTextView = (MyTextView) classView
				.findViewById(R.id.activity_class_person_show_poupwindow_title);
		tTextView.setText(R.string.please_select_play_time_str);
		MyTextView cancel = (MyTextView) classView
				.findViewById(R.id.activity_class_person_show_poupwindow_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (minutePopupWindow.isShowing()) {
					minutePopupWindow.dismiss();
				}
			}
		});

		MyTextView confirm = (MyTextView) classView
				.findViewById(R.id.activity_class_person_show_poupwindow_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (minutePopupWindow.isShowing()) {
					minutePopupWindow.dismiss();
				}
				// For example, currentPosition 2 gives "30", shown as "30分钟".
				playTime = numList.get(currentPosition);
				settingMinnute.setText(new StringBuilder(String.valueOf(playTime)).append("分钟").toString());
			}
		});
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The listener is registered before the window is shown. It hides the keyboard and the
		// backdrop and nulls the field, so the next call passes null and a new window is built.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(ParentsAccompanyDetailSettingActivity.this);
				popupBackground.setVisibility(View.GONE);
				minutePopupWindow = null;
			}
		});
		minutePopupWindow = Utils.ShowBottomPopupWindow(this,
				minutePopupWindow, classView, screenWidth, 171, mainLayout);
		minutePopupWindow.setOutsideTouchable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, the result stays false and super.onKeyDown is not called; any other key uses
		// the default handling.
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the picker is open, back only closes it. Otherwise it leaves through
			// BackParentDir.
			if (minutePopupWindow != null && minutePopupWindow.isShowing()) {
				minutePopupWindow.dismiss();
			} else {
				BackParentDir();
			}

		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * Leaves the screen only when the state is valid: with the switch on, a minute value must be
	 * shown.
	 */
	private void BackParentDir() {
		// 获取设定的时间
		String playTime = String.valueOf(settingMinnute.getText());

		if (playMode == 1 && TextUtils.isEmpty(playTime)) {
			Toast.makeText(this, R.string.please_select_time_str,
					Constant.TOAST_TIME).show();
		} else {
			// time[0] is the text before the first match of the minute_str resource, or the whole
			// text if it does not occur. An empty text gives a single "".
			String[] time = playTime.split(getString(R.string.minute_str));
			Map<String, Object> map = new HashMap<String, Object>();
			// The source tag identifies this screen to the receiving activity.
			map.put("source", "synergySetting");
			map.put("id", id);
			// Sent as the string "0" or "1".
			map.put("play_mode", new StringBuilder(String.valueOf(playMode))
					.toString());
			// With the switch off, play_time is sent as "" whatever the text shows.
			if (playMode == 0) {
				map.put("play_time", "");
			} else {
				map.put("play_time", time[0]);
			}
			xinerWindowManager.WindowIntentBack(this,
					ParentsAccompanyDetailActivity.class,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}
	}
}
