/*
 * Shows the details of one "to play" entry. onCreate binds the views and reads the entry id from
 * the intent parameters. It then asks ToPlayDetailModel for the data while LoadControlUtil shows a
 * loading layer. The model reports back through OnSuccessResponse or OnFailedResponse. A success
 * with rows fills the title, the remind and repeat labels, the start and end times, the place, the
 * remark and the actor list from the first row, then switches the layer again. The handler is
 * shared with LoadControlUtil, and a LOAD_MSG on it sends the same request again, so every retry
 * reuses toPlayId.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.family.adapter.ToPlayDetailAdapter;
import cn.com.evrilor.family.model.ToPlayDetailModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** 去玩详情 */
public class ToPlayDetailActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {
	/**
	 * LoadControlUtil switches between this content view and loading_layout.
	 */
	@ViewInject(id = R.id.to_paly_detail_content)
	private ScrollView content_layout;
	/**
	 * Created on the first SHOW_DIALOG_MSG and reused after that.
	 */
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Message codes for the handler; LOAD_MSG is also given to LoadControlUtil in initView, so the
	 * code it uses and the handler's case must stay the same value.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int TO_PLAY_ACTIVITY_JSON_FAILED_MSG = 3;
	private final int LOAD_MSG = 4;
	private LoadControlUtil loadControlUtil;
	@ViewInject(id = R.id.to_paly_detail_loading)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.location_RelativeLayout)
	private RelativeLayout location_RelativeLayout;
	@ViewInject(id = R.id.remind_title_account)
	private MyTextView remind_title_account;
	@ViewInject(id = R.id.remind_time)
	private MyTextView remind_time;
	@ViewInject(id = R.id.remind_time_start_date)
	private MyTextView remind_time_start_date;
	@ViewInject(id = R.id.remind_time_start_time)
	private MyTextView remind_time_start_time;
	@ViewInject(id = R.id.remind_time_end_date)
	private MyTextView remind_time_end_date;
	@ViewInject(id = R.id.remind_time_end_time)
	private MyTextView remind_time_end_time;
	@ViewInject(id = R.id.remind_address)
	private MyTextView remind_address;
	@ViewInject(id = R.id.remind_remark_layout)
	private RelativeLayout remind_remark_layout;
	@ViewInject(id = R.id.remind_remark)
	private MyTextView remind_remark;
	@ViewInject(id = R.id.remind_location)
	private MyTextView remind_location;
	@ViewInject(id = R.id.person_list)
	private EScrollView person_header;
	@ViewInject(id = R.id.remind_frequency)
	private MyTextView remind_frequency;

	@ViewInject(id = R.id.title_left_imageButton, click = "toPlayClick")
	private ImageView backButton;
	private ToPlayDetailModel toPlayDetailModel;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Read once in initView from the intent's "id" parameter and sent as toPlayId with every
	 * request.
	 */
	private String toPlayId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initInjectedView so the annotated fields can be found. The
		// window manager must exist before initView, which reads the intent through it. initView
		// must run before initData, which uses the model and loader that initView creates.
		setContentView(R.layout.activity_to_play_details);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("去玩详情");
		// String.valueOf turns whatever object the intent holds under "id" into the text sent as
		// toPlayId.
		toPlayId = String.valueOf(xinerWindowManager.getIntentParam(this).get(
				"id"));
		toPlayDetailModel = new ToPlayDetailModel(this);
		// Registers this activity so the model's results arrive in OnSuccessResponse and
		// OnFailedResponse.
		toPlayDetailModel.addResponseListener(this);
		// The loader gets the handler and LOAD_MSG; the handler answers that code by calling
		// getDetailData again.
		loadControlUtil = new LoadControlUtil(this, content_layout,
				loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		// The loading layer is raised before the request so it covers the content until a response
		// picks another layer.
		loadControlUtil.loadLayer(0);
		getDetailData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							ToPlayDetailActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				// Guards against a dismiss before any dialog was made or after it was already
				// hidden.
				if (myProgressDialog != null && myProgressDialog.isShowing())
					myProgressDialog.dismiss();
				break;
			case TO_PLAY_ACTIVITY_JSON_FAILED_MSG:
				// msg.obj must be a String here, or the cast fails.
				Utils.showToast(ToPlayDetailActivity.this, (String) msg.obj);
				break;
			case LOAD_MSG:
				getDetailData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The message "NetworkNotConnect" picks layer 2; every other failure picks layer 4,
		// whatever errorNo or code it carries.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty detailList shows layer 5 with the "暂无数据" (no data) text instead of
		// calling setData.
		if (toPlayDetailModel.detailList == null
				|| toPlayDetailModel.detailList.size() <= 0) {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		} else {
			setData();
		}
	}

	private void getDetailData() {
		// The request carries only toPlayId, so repeated calls through LOAD_MSG ask for the same
		// entry.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("toPlayId", toPlayId);
		toPlayDetailModel.StartRequest(param);
	}

	/** 设置数据 */
	@SuppressLint("NewApi")
	private void setData() {
		if (toPlayDetailModel.detailList != null
				&& toPlayDetailModel.detailList.size() > 0) {
			// Only row 0 is used, and detailKey indexes 0 to 7 fix the field order: actors, title,
			// remind code, start time, end time, place, remark, repeat code.
			List<String> actorList = (List<String>) toPlayDetailModel.detailList.get(0).get(
					toPlayDetailModel.detailKey[0]);
			String title = (String) toPlayDetailModel.detailList.get(0).get(
					toPlayDetailModel.detailKey[1]);
			// The remind and repeat values must be numeric strings, because Integer.parseInt
			// throws on null or other text; the codes are turned into labels below.
			int remind = Integer.parseInt((String) toPlayDetailModel.detailList.get(0)
					.get(toPlayDetailModel.detailKey[2]));
			String starttime = (String) toPlayDetailModel.detailList.get(0).get(
					toPlayDetailModel.detailKey[3]);
			String endtime = (String) toPlayDetailModel.detailList.get(0).get(
					toPlayDetailModel.detailKey[4]);
			String place = (String) toPlayDetailModel.detailList.get(0).get(
					toPlayDetailModel.detailKey[5]);
			String extend = (String) toPlayDetailModel.detailList.get(0).get(
					toPlayDetailModel.detailKey[6]);
			int repeat = Integer.parseInt((String) toPlayDetailModel.detailList.get(0)
					.get(toPlayDetailModel.detailKey[7]));

			remind_title_account.setText(title);
			String remindStr = remindCodeToStr(remind);
			String repeatStr = repeatCodeToStr(repeat);
			remind_time.setText(remindStr);
			remind_frequency.setText(repeatStr);
			// Each time string is formatted twice: once for the date label and once for the
			// hour:minute label.
			String strYearTime = Utils.formatTime(starttime, "yyyy-MM-dd");
			String strTime = Utils.formatTime(starttime, "HH:mm");
			remind_time_start_date.setText(strYearTime);
			remind_time_start_time.setText(strTime);
			String endYearTime = Utils.formatTime(endtime, "yyyy-MM-dd");
			String endTime = Utils.formatTime(endtime, "HH:mm");
			remind_time_end_date.setText(endYearTime);
			remind_time_end_time.setText(endTime);
			// Lets the user select and copy the place text.
			remind_address.setTextIsSelectable(true);
			remind_address.setText(place);
			remind_remark.setText(extend);
			// The location row is hidden when place is null or empty; the remark row below follows
			// the same rule for extend.
			if (!TextUtils.isEmpty(place)) {
				location_RelativeLayout.setVisibility(View.VISIBLE);

			} else {

				location_RelativeLayout.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(extend)) {

				remind_remark_layout.setVisibility(View.VISIBLE);
			} else {
				remind_remark_layout.setVisibility(View.GONE);
			}
			ToPlayDetailAdapter adapter = (ToPlayDetailAdapter) person_header
					.getAdapter();
			// The first load builds the adapter from actorList; later loads go through the
			// existing adapter's updateList.
			if (adapter == null) {
				person_header.setAdapter(new ToPlayDetailAdapter(this,
						actorList));
			} else {
				List<String> list = adapter.getDataList();

				adapter.updateList(list);
			}
		}
		// Runs whether or not rows were present, switching the loader to layer 1.
		loadControlUtil.loadLayer(1);
	}

	/**
	* @Title:onKeyDown
	* @Description:开启系统返回键
	* @param keyCode
	* @param event
	* @return
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			// The back key goes through BackParentDir for the push-right animation and returns
			// false instead of getting the default handling; all other keys fall through to the
			// superclass.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * @param v
	 * @Title:toPlayClick
	 * @Description: 去玩点击事件
	 * @return void
	 */
	public void toPlayClick(View v) {
		// A click that Utils.isFastDoubleClick reports as too quick is ignored.
		if (Utils.isFastDoubleClick()) {
		} else {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;

			default:
				break;
			}
		}
	}

	/**
	* @Title:BackParentDir
	* @Description:返回上一级目录
	* @return void
	*/
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * Codes 0 to 4 map to the same index in Constant.FREQUENCY; any other code, for example 9,
	 * yields the empty string.
	 */
	private String repeatCodeToStr(int repeat) {
		String repeatStr = "";
		switch (repeat) {
		case 0:
			repeatStr = Constant.FREQUENCY[0];
			break;
		case 1:
			repeatStr = Constant.FREQUENCY[1];
			break;
		case 2:
			repeatStr = Constant.FREQUENCY[2];
			break;
		case 3:
			repeatStr = Constant.FREQUENCY[3];
			break;
		case 4:
			repeatStr = Constant.FREQUENCY[4];
			break;

		default:
			break;
		}

		return repeatStr;
	}

	// 提醒代码与 REMIND_DATE 的下标并非一一对应
	private String remindCodeToStr(int remind) {
		// Code 0 gives REMIND_DATE[1], code 5 gives REMIND_DATE[6], code 6 gives REMIND_DATE[0]
		// and code 7 gives REMIND_DATE[7]; a code outside 0 to 7 leaves the empty string.
		String remindStr = "";
		switch (remind) {
		case 0:
			remindStr = Constant.REMIND_DATE[1];
			break;
		case 1:
			remindStr = Constant.REMIND_DATE[2];
			break;
		case 2:
			remindStr = Constant.REMIND_DATE[3];
			break;
		case 3:
			remindStr = Constant.REMIND_DATE[4];
			break;
		case 4:
			remindStr = Constant.REMIND_DATE[5];
			break;
		case 5:
			remindStr = Constant.REMIND_DATE[6];
			break;
		case 6:
			remindStr = Constant.REMIND_DATE[0];
			break;
		case 7:
			remindStr = Constant.REMIND_DATE[7];
			break;
		default:
			break;
		}

		return remindStr;
	}
}
