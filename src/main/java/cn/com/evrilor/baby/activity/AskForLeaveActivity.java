/*
 * Collects a leave request for one child and sends it to the server through SubmitLeaveModel.
 * Field injection binds the form's views, and every click goes to askForLeaveClick, where a switch
 * on the view id updates selection state held in fields. That state is a period code in
 * halfDayStr, one boolean per reason chip, and start/end date and time texts edited through a
 * bottom popup with date and time wheels. Submitting opens a confirmation dialog that is handed
 * the handler; the handler's ASKFORLEAVEACTIVITY_MSG case runs submitLeaveThread, which validates
 * the form and starts the request. The model's success and failure callbacks post back to the same
 * handler, which hides the progress dialog, shows toasts and closes the screen on success.
 */
package cn.com.evrilor.baby.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.custom_dateandtime.TimePicker;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.model.SubmitLeaveModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements ActivityInterface for the initView/initData pair called from onCreate, and
 * ServerResponse to receive SubmitLeaveModel's results.
 */
public class AskForLeaveActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	/**
	 * Back arrow in the title bar; its click goes to BackParentDir, the same path the hardware
	 * back key takes.
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	/**
	 * 请假时间 被请假宝宝的名字
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_showName_textView)
	private MyTextView askForLeave_showName_textView;

	/**
	 * 请假时间:起始时间 终止时间
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_time_start_date)
	private MyTextView startDate;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_time_start_time)
	private MyTextView startTime;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_time_end_date)
	private MyTextView endDate;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_time_end_time)
	private MyTextView endTime;

	/**
	 * 今天上午
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_today_morning_textView)
	private MyTextView today_morning;
	/**
	 * 今天下午
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_today_afrernoon_textView)
	private MyTextView today_afrernoon;
	/**
	 * 当天
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_toDay_textView)
	private MyTextView today_allDay;
	/**
	 * 明天
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_tomorrow_textView)
	private MyTextView tomorrow_day;
	/**
	 * 后天
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_day_aftertomorrow_textView)
	private MyTextView day_aftertomorrow;
	/**
	 * 自定义时间
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_others_textView)
	private MyTextView day_others;

	/**
	 * 请假原因:感冒、发烧、咳嗽、不舒服、拉肚子、其他
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_clod_textView)
	private MyTextView clodTextView;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_fever_textView)
	private MyTextView feverTextView;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_cough_textView)
	private MyTextView coughTextView;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_uncomfortable_textView)
	private MyTextView unComfortableTextView;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_diarrhea_textView)
	private MyTextView diarrheaTextView;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_more_textView)
	private MyTextView otherCause;

	@ViewInject(id = R.id.askForLeave_reason_editText)
	private EditText reasonContent;

	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeave_affirm_ImageButton)
	private MyTextView submitButton;

	@ViewInject(click = "askForLeaveClick", id = R.id.title_right_textButton)
	private MyTextView title_right_textButton;

	/**
	 * Created by the first SHOW_DIALOG_MSG and reused by later submits.
	 */
	private MyProgressDialog myProgressDialog = null;

	/**
	 * Built in initData with this activity registered as its response listener.
	 */
	private SubmitLeaveModel submitModel;

	private String returnMsgStr;

	// 被请假的宝宝姓名
	private String babyNameStr = "";
	/**
	 * Records which pair the open picker edits: "&start" for the start date and time, "end" for
	 * the end. The confirm button compares against these exact strings, so any other value makes
	 * confirm write nothing.
	 */
	private String startOrEndTimeisClick = "";

	/**
	 * Latest values reported by the date and time picker listeners, with the month one-based as
	 * passed to setMonth. They are formatted and copied into the start or end texts only when the
	 * popup's confirm button is pressed.
	 */
	private int outYear = 0;
	private int outMonth = 0;
	private int outDay = 0;
	private int outHour = 0;
	private int outMinute = 0;

	// 感冒
	private boolean isClod = true;

	// 发烧
	private boolean isFever = false;

	// 咳嗽
	private boolean isCough = false;

	// 不舒服
	private boolean isUnComfortable = false;

	// 拉肚子
	private boolean isDiarrhea = false;

	// 其他
	private boolean isOther = false;

	private String server_status = "2";

	/**
	 * Message codes understood by handler.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int IDNULL_DATA_MSG = 2;
	private final int ISOK_SUBMIT_LEAVE_MSG = 5;
	private final int ASKFORLEAVEACTIVITY_MSG = 6;

	/**
	 * Created on the thread that builds the activity, the UI thread, so posting these codes from
	 * the request callbacks moves toast, dialog and view work onto it. Messages are handled in the
	 * order they are sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					// Built once and kept, so repeated submits show the same instance.
					myProgressDialog = new MyProgressDialog(
							AskForLeaveActivity.this, true);
				}
				myProgressDialog.show();
				break;

			case FINISH_DIALOG_MSG:
				if (myProgressDialog.isShowing())
					myProgressDialog.dismiss();
				break;
			case IDNULL_DATA_MSG:
				Utils.showToast(AskForLeaveActivity.this, "请假原因不能为空");
				break;
			case ISOK_SUBMIT_LEAVE_MSG:
				// Clears the typed reason and closes the screen with the slide-right animation.
				Utils.showToast(AskForLeaveActivity.this, "请假成功");
				reasonContent.setText("");
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// Posted by the confirmation dialog built in the submit case, which receives this
			// handler and code; the request only ever starts from here.
			case ASKFORLEAVEACTIVITY_MSG:
				submitLeaveThread();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Row holding the start/end date and time fields; it is visible only while the custom period
	 * is chosen.
	 */
	@ViewInject(id = R.id.timeLayout)
	private RelativeLayout timeLayout;

	/**
	 * 日期和时间的SelctWindow的控件
	 */
	private PopupWindow popupWindow;
	/**
	 * Popup content inflated once in initView and reused every time the picker opens.
	 */
	private View dateAndTimeView;

	private LayoutInflater mInflater;

	/**
	 * Dim backdrop shown while the popup is open and hidden again by the popup's dismiss listener.
	 * Its own clicks match no case in askForLeaveClick and do nothing.
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.askForLeaveActivity_main_background)
	private LinearLayout backGroundLinearLayout;

	/**
	 * 日期和时间
	 */
	@ViewInject(id = R.id.dateandtime_dateContent_linearLayout)
	private LinearLayout dateShowLinearLayout;

	/**
	 * The dateandtime_* views belong to the popup layout and are bound by the second
	 * initInjectedView call in initView, against the inflated popup view.
	 */
	@ViewInject(click = "askForLeaveClick", id = R.id.dateandtime_date_textView)
	private TextView dateTextView;

	@ViewInject(id = R.id.dateandtime_timeContent_linearLayout)
	private LinearLayout timeShowLinearLayout;

	@ViewInject(click = "askForLeaveClick", id = R.id.dateandtime_time_textView)
	private TextView timeTextView;

	@ViewInject(click = "askForLeaveClick", id = R.id.dateandtime_cancle)
	private TextView cancleButton;

	@ViewInject(click = "askForLeaveClick", id = R.id.dateandtime_sure)
	private TextView confirmButton;

	// XinerServic组件视图管理器
	private XinerWindowManager xinerWindowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before injection so the annotated ids resolve to views.
		setContentView(R.layout.activity_askforleave);
		// 初始化加载注解
		XinerActivity.initInjectedView(this);
		// 获取窗口管理实例
		xinerWindowManager = XinerWindowManager.create(this);
		
		// 获取布局加载器
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// initView relies on the injected views, xinerWindowManager and mInflater set above, so
		// this order must stay.
		this.initView();
		// 初始化数据
		this.initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		title.setVisibility(View.VISIBLE);
		title.setText(R.string.askForLeave_title_textStr);
		title_right_textButton.setVisibility(View.VISIBLE);
		title_right_textButton.setText("历史记录");

		// The custom typeface is applied only when Constant holds one; otherwise the EditText
		// keeps its default font.
		if (Constant.CHINESESIMPLIFIED != null) {
			reasonContent.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		// 得到窗口管理器传递过来的参数
		babyNameStr = String.valueOf(xinerWindowManager.getIntentParam(this)
				.get("babyName"));
		// Shows the child name passed under the key "babyName" by the screen that opened this one.
		askForLeave_showName_textView.setText(babyNameStr);

		/**
		 * 弹出框部分控件初始化
		 */
		dateAndTimeView = mInflater.inflate(R.layout.dateandtime_popupwindow,
				null);

		// 初始化加载注解
		XinerActivity.initInjectedView(this, dateAndTimeView);
	}

	@Override
	public void initData() {
		// 初始化日期时间
		initDate();
		// Registers this activity so OnSuccessResponse and OnFailedResponse receive the outcome of
		// StartRequest.
		submitModel = new SubmitLeaveModel(this);
		// 监听任务的完成
		submitModel.addResponseListener(this);
	}

	/**
	 * 初始化日期时间 起始日期和结束日期都为当天，起始时间和结束时间都为当前时间
	 */
	private void initDate() {
		// Both pairs start from the current moment, formatted as yyyy-MM-dd and HH:mm.
		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sTimeFormat = new SimpleDateFormat("HH:mm");
		String startDateStr = sDateFormat.format(date);
		String timeStr = sTimeFormat.format(date);

		startDate.setText(startDateStr);
		startTime.setText(timeStr);

		// endDay equals today, so the end date text shows the same day as the start date, and both
		// times hold the current time.
		int today = date.getDate();
		int endDay = today;
		date.setDate(endDay);
		String endDateStr = sDateFormat.format(date);
		endDate.setText(endDateStr);
		endTime.setText(timeStr);

	}

	/**
	 * Single click handler for every injected view. Clicks that Utils.isFastDoubleClick flags are
	 * dropped, and ids with no case fall through to default.
	 */
	public void askForLeaveClick(View v) {
		if (Utils.isFastDoubleClick()) {
			// 点击时间过快
		} else {
			switch (v.getId()) {
			// The period buttons form a single choice. The chosen button gets the filled orange
			// background and white text, the other five get the outlined drawable, and halfDayStr
			// gets that button's code. Only the custom choice shows timeLayout.
			case R.id.askForLeave_today_morning_textView:
				timeLayout.setVisibility(View.GONE);
				today_morning
						.setBackgroundColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				today_morning.setTextColor(getResources().getColor(
						R.color.white_color));

				today_afrernoon
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_afrernoon.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_allDay
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_allDay.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				tomorrow_day
						.setBackgroundResource(R.drawable.askfor_leave_background);
				tomorrow_day.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_aftertomorrow
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_aftertomorrow.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_others
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_others.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				// Codes set by the period buttons: this one "2", afternoon "3", whole day "4",
				// tomorrow "5", day after tomorrow "7", custom "0". submitLeaveThread sends the
				// code and reads the date fields only for "0".
				halfDayStr = "2";
				break;

			// 今天下午
			case R.id.askForLeave_today_afrernoon_textView:
				timeLayout.setVisibility(View.GONE);
				today_afrernoon
						.setBackgroundColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				today_afrernoon.setTextColor(getResources().getColor(
						R.color.white_color));

				today_morning
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_morning.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_allDay
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_allDay.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				tomorrow_day
						.setBackgroundResource(R.drawable.askfor_leave_background);
				tomorrow_day.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_aftertomorrow
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_aftertomorrow.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_others
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_others.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				halfDayStr = "3";
				break;

			// 当天
			case R.id.askForLeave_toDay_textView:
				timeLayout.setVisibility(View.GONE);
				today_allDay
						.setBackgroundColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				today_allDay.setTextColor(getResources().getColor(
						R.color.white_color));

				today_morning
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_morning.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_afrernoon
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_afrernoon.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				tomorrow_day
						.setBackgroundResource(R.drawable.askfor_leave_background);
				tomorrow_day.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_aftertomorrow
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_aftertomorrow.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_others
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_others.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				halfDayStr = "4";
				break;

			// 明天
			case R.id.askForLeave_tomorrow_textView:
				timeLayout.setVisibility(View.GONE);
				tomorrow_day
						.setBackgroundColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				tomorrow_day.setTextColor(getResources().getColor(
						R.color.white_color));

				today_morning
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_morning.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_afrernoon
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_afrernoon.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_allDay
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_allDay.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_aftertomorrow
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_aftertomorrow.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_others
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_others.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				halfDayStr = "5";

				break;

			case R.id.askForLeave_day_aftertomorrow_textView:
				timeLayout.setVisibility(View.GONE);
				day_aftertomorrow
						.setBackgroundColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				day_aftertomorrow.setTextColor(getResources().getColor(
						R.color.white_color));

				today_morning
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_morning.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_afrernoon
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_afrernoon.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_allDay
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_allDay.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				tomorrow_day
						.setBackgroundResource(R.drawable.askfor_leave_background);
				tomorrow_day.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_others
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_others.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				halfDayStr = "7";

				break;

			// Custom period: the only choice that reveals the date/time row, and the only code for
			// which submitLeaveThread reads it.
			case R.id.askForLeave_others_textView:
				timeLayout.setVisibility(View.VISIBLE);
				day_others.setBackgroundColor(getResources().getColor(
						R.color.orange_backgroup_ff));
				day_others.setTextColor(getResources().getColor(
						R.color.white_color));

				today_morning
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_morning.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_afrernoon
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_afrernoon.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				today_allDay
						.setBackgroundResource(R.drawable.askfor_leave_background);
				today_allDay.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				day_aftertomorrow
						.setBackgroundResource(R.drawable.askfor_leave_background);
				day_aftertomorrow.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				tomorrow_day
						.setBackgroundResource(R.drawable.askfor_leave_background);
				tomorrow_day.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));

				halfDayStr = "0";

				break;

			// 开始时间
			case R.id.askForLeave_time_start_date:
			// Both start fields open the same picker; the tag records which pair confirm will
			// overwrite.
			case R.id.askForLeave_time_start_time:
				startOrEndTimeisClick = "&start";
				backGroundLinearLayout.setVisibility(View.VISIBLE);
				showDateAndTimePopupWindow(startOrEndTimeisClick);
				break;
			// 结束时间
			case R.id.askForLeave_time_end_date:
			case R.id.askForLeave_time_end_time:
				startOrEndTimeisClick = "end";
				backGroundLinearLayout.setVisibility(View.VISIBLE);
				showDateAndTimePopupWindow(startOrEndTimeisClick);
				break;

			// 感冒
			case R.id.askForLeave_clod_textView:
				// Reason chips toggle independently: each paints the state it is switching to,
				// then flips its flag. Cold starts as true, so a submit made without touching the
				// chips sends it.
				if (!isClod) {
					clodTextView.setBackgroundColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					clodTextView.setTextColor(getResources().getColor(
							R.color.white_color));
				} else {
					clodTextView
							.setBackgroundResource(R.drawable.askfor_leave_background);
					clodTextView.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
				}
				isClod = isClod ? false : true;

				break;

			// 发热
			case R.id.askForLeave_fever_textView:
				if (isFever) {
					feverTextView
							.setBackgroundResource(R.drawable.askfor_leave_background);
					feverTextView.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
				} else {
					feverTextView.setBackgroundColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					feverTextView.setTextColor(getResources().getColor(
							R.color.white_color));
				}
				isFever = isFever ? false : true;
				break;

			// 咳嗽
			case R.id.askForLeave_cough_textView:
				if (isCough) {
					coughTextView
							.setBackgroundResource(R.drawable.askfor_leave_background);
					coughTextView.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
				} else {
					coughTextView.setBackgroundColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					coughTextView.setTextColor(getResources().getColor(
							R.color.white_color));
				}
				isCough = isCough ? false : true;
				break;

			// 不舒服
			case R.id.askForLeave_uncomfortable_textView:
				if (isUnComfortable) {
					unComfortableTextView
							.setBackgroundResource(R.drawable.askfor_leave_background);
					unComfortableTextView.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
				} else {
					unComfortableTextView.setBackgroundColor(getResources()
							.getColor(R.color.orange_backgroup_ff));
					unComfortableTextView.setTextColor(getResources().getColor(
							R.color.white_color));
				}
				isUnComfortable = isUnComfortable ? false : true;

				break;

			// 拉肚子
			case R.id.askForLeave_diarrhea_textView:
				if (isDiarrhea) {
					diarrheaTextView
							.setBackgroundResource(R.drawable.askfor_leave_background);
					diarrheaTextView.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
				} else {
					diarrheaTextView.setBackgroundColor(getResources()
							.getColor(R.color.orange_backgroup_ff));
					diarrheaTextView.setTextColor(getResources().getColor(
							R.color.white_color));
				}
				isDiarrhea = isDiarrhea ? false : true;

				break;

			// 其他
			case R.id.askForLeave_more_textView:
				// Turning Other off hides the text box but keeps its text; submitLeaveThread
				// ignores that text while isOther is false.
				if (isOther) {
					otherCause
							.setBackgroundResource(R.drawable.askfor_leave_background);
					otherCause.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					// 设置输入框的可见性
					reasonContent.setVisibility(View.GONE);
				} else {
					otherCause.setBackgroundColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					otherCause.setTextColor(getResources().getColor(
							R.color.white_color));
					// 设置输入框的可见性
					reasonContent.setVisibility(View.VISIBLE);
				}
				isOther = isOther ? false : true;
				break;

			// 提交
			case R.id.askForLeave_affirm_ImageButton:
				// This only shows a confirmation. The handler and ASKFORLEAVEACTIVITY_MSG passed
				// in are what lead to submitLeaveThread.
				CommonDialog commonDialog = new CommonDialog(AskForLeaveActivity.this, handler, ASKFORLEAVEACTIVITY_MSG, "", getString(R.string.is_ok_askStr),
						3);
				commonDialog.show();
				
				break;
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.title_right_textButton:
				// Opens the leave record screen with the slide-left animation.
				xinerWindowManager.WindowIntentForWard(this,LeaveRecordActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			/**
			 * 选择日期和时间的按钮单机事件
			 */
			case R.id.dateandtime_date_textView:
				// Tabs inside the popup: the date tab shows the date wheels and hides the time
				// wheels, and the time tab does the reverse.
				dateTextView
						.setBackgroundColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				dateTextView.setTextColor(getResources().getColor(
						R.color.white_color));
				timeTextView.setBackgroundColor(getResources().getColor(
						R.color.comment_color));
				timeTextView.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));
				timeShowLinearLayout.setVisibility(View.GONE);
				dateShowLinearLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.dateandtime_time_textView:
				timeTextView
						.setBackgroundColor(getResources().getColor(
								R.color.orange_backgroup_ff));
				timeTextView.setTextColor(getResources().getColor(
						R.color.white_color));
				dateTextView.setBackgroundColor(getResources().getColor(
						R.color.comment_color));
				dateTextView.setTextColor(getResources().getColor(
						R.color.orange_backgroup_ff));
				dateShowLinearLayout.setVisibility(View.GONE);
				timeShowLinearLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.dateandtime_cancle:
				// Cancel closes the popup and leaves the form texts unchanged.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;

			case R.id.dateandtime_sure:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				// outYear to outMinute hold what the picker listeners last reported. The pickers
				// report the values set when the window opens, so confirming without moving a
				// wheel writes the date and time shown. Neither String.valueOf nor getActualString
				// returns an empty string, so the isEmpty checks below always pass.
				String outYearStr = String.valueOf(outYear);
				// getActualString pads to two digits, so month 3 becomes "03" and minute 45 stays
				// "45". This matches the yyyy-MM-dd and HH:mm patterns that
				// showDateAndTimePopupWindow parses when the picker reopens.
				String outMonthStr = getActualString(outMonth);
				String outDayStr = getActualString(outDay);
				String outHourStr = getActualString(outHour);
				String outMinuteStr = getActualString(outMinute);
				String dateContent = "";
				String timeContent = "";

				if ((!TextUtils.isEmpty(outYearStr))
						&& (!TextUtils.isEmpty(outMonthStr))
						&& (!TextUtils.isEmpty(outDayStr))) {
					dateContent += outYearStr;
					dateContent += "-";
					dateContent += outMonthStr;
					dateContent += "-" + outDayStr;
				} else {
					dateContent = "";
				}

				if ((!TextUtils.isEmpty(outHourStr) && (!TextUtils
						.isEmpty(outMinuteStr)))) {
					timeContent = outHourStr;
					timeContent += ":";
					timeContent += outMinuteStr;
				} else {
					timeContent = "";
				}

				// Only the pair chosen when the popup opened is written; the other pair keeps its
				// text.
				if ("&start".equals(startOrEndTimeisClick)) {
					if (!TextUtils.isEmpty(dateContent)) {
						startDate.setText(dateContent);
					}

					if (!TextUtils.isEmpty(timeContent)) {
						startTime.setText(timeContent);
					}
				} else if ("end".equals(startOrEndTimeisClick)) {
					if (!TextUtils.isEmpty(dateContent)) {
						endDate.setText(dateContent);
					}

					if (!TextUtils.isEmpty(timeContent)) {
						endTime.setText(timeContent);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * "上午",
	 * 
	 * "下午", "全天", "今明后天"
	 */

	private String halfDayStr = "2";

	/**
	 * Runs on the handler's thread when the confirmation message arrives. It builds the request
	 * parameters from the form state, then either shows the empty-reason toast or shows the
	 * progress dialog and starts the request.
	 */
	protected void submitLeaveThread() {
		String mStartDate = "";
		String mEenDate = "";

		// Only the custom period sends explicit times, each built as the date text, a space, then
		// the time text. Other periods send empty strings and rely on halfDayStr alone.
		if ("0".equals(halfDayStr)) {
			mStartDate = (String) startDate.getText() + " " + (String) startTime.getText();
			mEenDate = (String) endDate.getText() + " " + (String) endTime.getText();
		} else {
			mStartDate = "";
			mEenDate = "";
		}

		String ReasonLeave = "";
		String clod = "";
		String fever = "";
		String cough = "";
		String unComfortable = "";
		String diarrhea = "";
		String ReasonLeaveSelect = "";
		if (isClod) {
			clod = "感冒,";
		} else {
			clod = "";
		}
		if (isFever) {
			fever = "发烧,";
		} else {
			fever = "";
		}
		if (isCough) {
			cough = "咳嗽,";
		} else {
			cough = "";
		}
		if (isUnComfortable) {
			unComfortable = "不舒服,";
		} else {
			unComfortable = "";
		}
		if (isDiarrhea) {
			diarrhea = "拉肚子,";
		} else {
			diarrhea = "";
		}
		if (isOther) {
			if (!TextUtils.isEmpty(reasonContent.getText())) {
				ReasonLeave = reasonContent.getText().toString();
			}
		} else {
			ReasonLeave = "";
		}
		// Joins the selected chips, each ending in a comma, then drops the last comma: cold plus
		// cough gives "感冒,咳嗽," and then "感冒,咳嗽".
		ReasonLeaveSelect = clod + fever + cough + unComfortable + diarrhea;
		if (!TextUtils.isEmpty(ReasonLeaveSelect)) {
			ReasonLeaveSelect = ReasonLeaveSelect.substring(0,
					ReasonLeaveSelect.length() - 1);
		} else {
			ReasonLeaveSelect = "";
		}
		// The request needs at least one chip or non-empty Other text; with neither, only the
		// toast is shown and nothing is sent.
		if (TextUtils.isEmpty(ReasonLeaveSelect)
				&& TextUtils.isEmpty(ReasonLeave)) {
			handler.sendEmptyMessage(IDNULL_DATA_MSG);// 请假原因不能为空
		} else {
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);

			// Parameter keys as passed to SubmitLeaveModel.StartRequest.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mStartDate", mStartDate);
			map.put("mEenDate", mEenDate);
			map.put("ReasonLeave", ReasonLeave);
			map.put("ReasonLeaveSelect", ReasonLeaveSelect);
			map.put("halfDayStr", halfDayStr);

			submitModel.StartRequest(map);
		}
	}

	/**
	 * 显示出弹出日期时间的选择框
	 */
	private void showDateAndTimePopupWindow(String s) {

		// 初始化日期选择器相关组件，并设置各种监听
		DatePicker datePickerView = (DatePicker) dateAndTimeView
				.findViewById(R.id.dateandtime_date_datePicker);
		// The listeners are reattached on each open; they store wheel changes into outYear through
		// outMinute.
		datePickerView.setOnChangeListener(datePickerChangeListener);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Seeds the wheels from the current texts. Date's getYear counts years since 1900 and
			// getMonth is zero-based, hence the +1900 and +1, so a March date gives month 2 and is
			// set as 3. A text that fails to parse leaves the wheels where they were and only
			// prints the stack trace.
			if ("&start".equals(s)) {
				Date date = sdf.parse(startDate.getText().toString());
				datePickerView.setYear(date.getYear() + 1900);
				datePickerView.setMonth(date.getMonth() + 1);
				datePickerView.setDay(date.getDate());
			} else if ("end".equals(s)) {
				Date date = sdf.parse(endDate.getText().toString());
				datePickerView.setYear(date.getYear() + 1900);
				datePickerView.setMonth(date.getMonth() + 1);
				datePickerView.setDay(date.getDate());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 初始化时间选择器相关组件，并设置各种监听
		TimePicker timePickerView = (TimePicker) dateAndTimeView
				.findViewById(R.id.dateandtime_time_timePicker);
		timePickerView.setOnChangeListener(timePickerChangeListener);

		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		try {
			if ("&start".equals(s)) {
				Date date = sdf2.parse(startTime.getText().toString());
				// getHours and getMinutes of the parsed HH:mm text give the hour and minute
				// directly, with no offset.
				timePickerView.setHourOfDay(date.getHours());
				timePickerView.setMinute(date.getMinutes());
			} else if ("end".equals(s)) {
				Date date = sdf2.parse(endTime.getText().toString());
				timePickerView.setHourOfDay(date.getHours());
				timePickerView.setMinute(date.getMinutes());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (Constant.CHINESESIMPLIFIED != null) {
			dateTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			timeTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			cancleButton.setTypeface(Constant.CHINESESIMPLIFIED);
			confirmButton.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		// The popup spans the full screen width and is anchored to the main layout.
		// Utils.ShowBottomPopupWindow receives the current popupWindow, and its return value
		// replaces it.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		popupWindow = Utils.ShowBottomPopupWindow(AskForLeaveActivity.this,
				popupWindow, dateAndTimeView, screenWidth, 260,
				findViewById(R.id.askForLeaveActivity_main_linearLayout));
		// On dismiss the backdrop is hidden and popupWindow is cleared, so the next open passes
		// null to ShowBottomPopupWindow.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				backGroundLinearLayout.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * Stores the date wheel values; day_of_week is ignored.
	 */
	DatePicker.OnChangeListener datePickerChangeListener = new DatePicker.OnChangeListener() {

		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			outYear = year;
			outMonth = month;
			outDay = day;
		}

	};

	TimePicker.OnChangeListener timePickerChangeListener = new TimePicker.OnChangeListener() {

		@Override
		public void onChange(int hour, int minute) {
			outHour = hour;
			outMinute = minute;
		}

	};

	/**
	 * Zero-pads values below 10: 7 gives "07", 12 gives "12".
	 */
	private String getActualString(int inValue) {
		return ((inValue < 10) ? ("0" + String.valueOf(inValue))
				: String.valueOf(inValue));
	}

	/**
	 * 返回上一级目录
	 */
	private void BackParentDir() {
		// Navigates back through xinerWindowManager with the slide-right animation; shared by the
		// title back button and the back key.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Back is handled by BackParentDir and returns false instead of going to super; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键

			BackParentDir();

			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Both branches dismiss the progress dialog; only codes other than Constant.DNF_CODE also
		// show strMsg as a toast.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.requestFailedToast(this, strMsg);
		}

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Dismiss is queued before the success message, so the dialog closes before finish runs.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		handler.sendEmptyMessage(ISOK_SUBMIT_LEAVE_MSG);
	}

}
