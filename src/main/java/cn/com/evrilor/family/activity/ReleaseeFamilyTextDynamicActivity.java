/*
 * Lets the user compose a family post from text and an optional voice clip, choose the target
 * families, and send it to the server. A press that starts on the voice button is followed through
 * the activity's touch events. Pressing starts a timestamped .amr recording. Lifting above the
 * button discards it, and lifting elsewhere keeps it unless it lasted under one second. On send, a
 * kept recording is uploaded first through UploadContentUtil, whose callback posts to the message
 * handler, which then submits ids, clip URL, length, text and sync flag through
 * ReleaseeFamilyTextDynamicModel; server replies arrive through the ServerResponse callbacks, and
 * success closes the screen with an "ok" result.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.model.ReleaseeFamilyTextDynamicModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.RecorderUtil;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements ActivityInterface for the initView and initData steps run from onCreate, and
 * ServerResponse to receive the outcome of the model's post request.
 */
@SuppressLint("HandlerLeak")
public class ReleaseeFamilyTextDynamicActivity extends BaseActivity implements ActivityInterface, ServerResponse {

	/**
	 * Recording overlay; its window position is read on each event, and it only becomes visible
	 * 300 ms after a take starts.
	 */
	@ViewInject(id = R.id.releaseRecordUILayout_linearLayout)
	private LinearLayout releaseUILayout;
	/**
	 * Level meter image refreshed by mPollTask from the recorder amplitude; hidden while the
	 * finger is in the cancel zone above the voice button.
	 */
	@ViewInject(id = R.id.releaseRecordUILayout_content)
	private ImageView volumeImageView;

	@ViewInject(id = R.id.family_main_background)
	private LinearLayout family_main_background;

	/**
	 * Visible only while a kept recording exists, switched by showOrHideRecord.
	 */
	@ViewInject(id = R.id.write_diary_have_record_layout)
	private FrameLayout haveRecordLayout;
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.write_diary_record_layout)
	private RelativeLayout finish_record_layout;

	@ViewInject(id = R.id.release_family_edit)
	private EditText release_family_edit;

	/**
	 * Dim layer shown for the whole press and hidden when the take is kept or cancelled, or 500 ms
	 * after a too-short take.
	 */
	@ViewInject(id = R.id.family_list_ui_linearLayout)
	private View UIView;

	/**
	 * Read only at send time, into syncStr.
	 */
	@ViewInject(id = R.id.choose_ync_CheckBox)
	private CheckBox choose_ync_CheckBox;
	@ViewInject(id = R.id.release_family_layout)
	private RelativeLayout release_family_layout;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	@ViewInject(id = R.id.release_family_dynamic_voice)
	private ImageView release_family_dynamic_voice; // 发布录音
	@ViewInject(id = R.id.releasr_family_name)
	private MyTextView releasr_family_name; // 家族名称
	@ViewInject(id = R.id.releaseRecordUILayout_linearLayout_bg)
	private RelativeLayout volumeLayout;
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.write_diary_playRecord_second_textView)
	private MyTextView playRecordSecondTextView;

	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.write_diary_playRecord_imageView)
	private ImageView playRecordImageView;
	/**
	 * The three popup buttons belong to the record popup layout, so they stay unbound until
	 * showRecordPopupWindow injects that layout.
	 */
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.click_record_play_btn)
	private TextView click_record_play_btn;
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.delete_record_play_btn)
	private TextView delete_record_play_btn;
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.play_record_cancle_btn)
	private TextView play_record_cancle_btn;
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.release_family_dynamic_btn)
	private MyTextView release_family_dynamic_btn; // 发送
	@ViewInject(click = "ReleaseeFamilyTextDynamicClick", id = R.id.release_to_RelativeLayout)
	private LinearLayout release_to_RelativeLayout; // 点击选择要发布的家族

	/**
	 * Shows the slide-up-to-cancel hint, switched to the release-to-cancel text while the finger
	 * is above the button.
	 */
	@ViewInject(id = R.id.releaseRecordUILayout_warningContent)
	private MyTextView cancleRecordText;

	private LayoutInflater mInflater;
	private CacheUtil cacheUtil;
	private UploadContentUtil uploadContentUtil;
	private View recordLayout; // 录音播放视图
	/**
	 * Recording state, 1 idle and 2 recording: ACTION_DOWN starts a take only at 1 and ACTION_UP
	 * ends one only at 2, so stray events do nothing.
	 */
	private int flag = 1;

	/**
	 * Set by the voice button's touch listener and cleared on ACTION_UP in onTouchEvent; while
	 * false, touchEventResponse ignores every event.
	 */
	private boolean isRecordLeave = false;
	private Handler mHandler = new Handler();
	private long startVoiceT;
	private long endVoiceT;
	/**
	 * Set when a take ends under one second so the pending 300 ms runnable does not reveal the
	 * overlay; cleared 500 ms later.
	 */
	private boolean isShort = false;

	private XinerWindowManager xinerWindowManager;

	private MyProgressDialog myProgressDialog;
	/**
	 * Whole seconds of the last finished take, sent with the post.
	 */
	private String mReocrdSecond = "";
	private AnimationDrawable animationDrawable;
	private RecorderUtil recorderUtil;
	private String showRecord = "show";
	/**
	 * Set by the upload callback; stays empty for text-only posts.
	 */
	private String mReocrdPath = "";
	/**
	 * Empty or null means no recording is attached, which decides which send path is taken.
	 */
	private String mFileName; // 录音的文件名
	/** The recording before the take in progress, put back when the take is cancelled or too short. */
	private String lastFileName;
	/**
	 * Comma-joined ids with no trailing comma, for example "12,30"; starts as the current family
	 * taken from Constant.
	 */
	private String addIdStr = ""; // 家族拼接的id
	private String addNameStr = ""; // 家族拼接的名称
	private String syncStr = "1"; // 同步标识
	private String describeText = ""; // 文字动态
	private PopupWindow popupWindow;
	private ReleaseeFamilyTextDynamicModel releaseeFamilyTextDynamicModel;

	private static final int SELETE_RELESE_FAMILY_CODE = 0; // 选择发布家族的请求码
	/**
	 * Filled once from the cache, then replaced by the list the family picker returns; each map's
	 * isShow entry records whether that family is selected.
	 */
	private List<Map<String, Object>> familyListData = new ArrayList<Map<String, Object>>(); // 存放家族人数据
	/**
	 * Map keys for each family entry; index 6 (isShow) holds "0" for a selected family and "-1"
	 * for one that is not.
	 */
	private String[] familyKey = { "boxnum", "id", "name", "status", "cid",
			"icon", "isShow" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected right after the layout is set, because initView uses the injected
		// fields.
		this.setContentView(R.layout.activity_releasee_family_text_dynamic);
		XinerActivity.initInjectedView(this);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	/**
	 * Closes this screen with an "ok" result map, the same result releaseSuccess returns after a
	 * post is sent.
	 */
	private void justBack() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ok", "ok");
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	@Override
	public void initView() {
		// Creates the model and registers this activity as its response listener, and registers
		// the broadcast receiver that onDestroy unregisters.
		cacheUtil = new CacheUtil(0, 0,
				ReleaseeFamilyTextDynamicActivity.this);
		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("动态");
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		releaseeFamilyTextDynamicModel = new ReleaseeFamilyTextDynamicModel(
				this);
		releaseeFamilyTextDynamicModel.addResponseListener(this);
		recorderUtil = new RecorderUtil();
		uploadContentUtil = new UploadContentUtil();
		release_family_dynamic_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed so it reaches onTouchEvent. This
				// flag stays true until the finger is lifted, so only a touch that starts on the
				// voice button goes through touchEventResponse.
				isRecordLeave = true;
				return false;
			}
		});
		if (Constant.CHINESESIMPLIFIED != null) {
			release_family_edit.setTypeface(Constant.CHINESESIMPLIFIED);
			release_family_edit.requestFocus();
		}
		// Preselects the current family, so a post can be sent without opening the family picker.
		addIdStr = Constant.FAMILYID;
		addNameStr = Constant.FAMILY_NAME;
		releasr_family_name.setText(addNameStr);
		registerReceiver();
	}

	@Override
	public void initData() {
	}

	/*
	 * 获取家族人
	 */
	private void getFamilyList() {
		// Keeps only cached families whose status is "1", marks the current family as selected and
		// the others as not, and appends them to familyListData; callers check that the list is
		// empty first to avoid duplicates.
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> f = (List<FamilyListDataBaseBean>) cacheUtil
				.getCache(FamilyListDataBaseBean.class,
						familyListDataBaseBean);

		// A missing or empty cache leaves familyListData unchanged, so the picker opens with an
		// empty list.
		if (f == null || f.size() <= 0) {
			return;
		}

		for (int i = 0; i < f.size(); i++) {
			Map<String, Object> hashMap;
			if ("1".equals(f.get(i).getStatus())) {
				hashMap = new HashMap<String, Object>();
				String fId = f.get(i).getFid();
				hashMap.put(familyKey[0],f.get(i).getFanilynum());
				hashMap.put(familyKey[1], fId);
				hashMap.put(familyKey[2], f.get(i).getName());
				hashMap.put(familyKey[3], f.get(i).getStatus());
				hashMap.put(familyKey[4], f.get(i).getCid());
				hashMap.put(familyKey[5], f.get(i).getIcon());
				if (Constant.FAMILYID.equals(fId)) {
					hashMap.put(familyKey[6],"0");
				} else {
					hashMap.put(familyKey[6],"-1");
				}
				familyListData.add(hashMap);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture is processed before isRecordLeave is cleared, so the final ACTION_UP of a
		// press still reaches touchEventResponse; handled events are not passed on to the
		// superclass.
		boolean handled = touchEventResponse(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isRecordLeave = false;
		}
		if (handled) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	// 录音按钮监听
	public boolean touchEventResponse(MotionEvent event) {
		// Returns true for every event of a press that began on the voice button while storage is
		// available, and false otherwise.
		if (Utils.DetectionSDCardExists(this)) {
			if (isRecordLeave) {
				// Top-left corner of the voice button in window coordinates, compared with the
				// event position to tell where the finger is.
				int[] longClickLocation = new int[2];
				release_family_dynamic_voice
						.getLocationInWindow(longClickLocation);
				final int longClick_X = longClickLocation[0];
				final int longClick_Y = longClickLocation[1];
				int[] cancleRecordLocation = new int[2];
				releaseUILayout.getLocationInWindow(cancleRecordLocation);

				// Each event first resets the overlay to its recording look; the last branch
				// switches it to the cancel look only while the finger is above the button.
				volumeLayout.setBackgroundResource(R.drawable.amp1);
				volumeImageView.setVisibility(View.VISIBLE);
				cancleRecordText.setText(R.string.silp_cancle_record_warning);
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& flag == 1) {
					if (!Utils.DetectionSDCardExists(this)) {
						return false;
					}

					// A take starts only if the press lands below and to the right of the button's
					// top-left corner.
					if (event.getY() > longClick_Y && event.getX() > longClick_X) {
						release_family_dynamic_voice
								.setBackgroundResource(R.drawable.up_slip_delete_pressed);
						UIView.setVisibility(View.VISIBLE);
						if (myProgressDialog == null) {
							myProgressDialog = new MyProgressDialog(this, true);
						}
						myProgressDialog.show();
						// The overlay appears after 300 ms unless the take has already ended as
						// too short; the progress dialog covers that gap.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isShort) {
									if (myProgressDialog != null) {
										myProgressDialog.dismiss();
									}
									releaseUILayout.setVisibility(View.VISIBLE);

								}
							}
						}, 300L);
						startVoiceT = System.currentTimeMillis();
						startRecording();// 开始录音
						flag = 2;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& flag == 2) {
					release_family_dynamic_voice
							.setBackgroundResource(R.drawable.up_slip_delete_normal);
					volumeImageView.setImageResource(R.drawable.amp2);
					// Lifting above the button's top edge cancels the take: its file is deleted
					// and the previous recording is restored.
					if (event.getY() < longClick_Y) {
						releaseUILayout.setVisibility(View.GONE);
						UIView.setVisibility(View.GONE);
						stopRecord();
						flag = 1;
						File file = new File(mFileName);
						if (file.exists()) {
							file.delete();
						}
						mFileName = lastFileName;

					} else {
						stopRecord();
						endVoiceT = System.currentTimeMillis();
						flag = 1;
						// Integer division truncates, so a 1800 ms hold gives 1 while a 900 ms
						// hold gives 0 and is treated as too short.
						int time = (int) ((endVoiceT - startVoiceT) / 1000L);

						mReocrdSecond = String.valueOf(time);
						if (time < 1) {
							isShort = true;
							File file = new File(mFileName);
							if (file.exists()) {
								file.delete();
							}
							mFileName = lastFileName;
							if (myProgressDialog != null) {
								myProgressDialog.dismiss();
							}
							releaseUILayout.setVisibility(View.GONE);
							Toast.makeText(this,
									R.string.record_time_isShort_textStr,
									Constant.TOAST_TIME).show();
							// After TOAST_SHOW_TIME the dim layer is hidden and isShort is reset,
							// so the next press behaves normally.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									UIView.setVisibility(View.GONE);
									isShort = false;
								}
							}, TOAST_SHOW_TIME);
							return false;
						}
						// A kept take becomes the attached recording and its length is shown, for
						// example 3''.
						showOrHideRecord(showRecord);
						releaseUILayout.setVisibility(View.GONE);
						UIView.setVisibility(View.GONE);
					}
				} else {
					// While the finger is above the button, the cancel hint is shown.
					if (event.getY() < longClick_Y) {
						cancleRecordText
								.setText(R.string.silp_cancle_record_warning_cancel);
						volumeLayout.setBackgroundResource(R.drawable.up_slip_delete);
						volumeImageView.setVisibility(View.GONE);
					}
				}
				return true;
			}
		}
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	private void startRecording() {
		// Names the file after the current time to the second with an .amr suffix, under the
		// record directory, which is created if missing.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String timeStr = simpleDateFormat.format(new Date());
		String fileName = timeStr.concat(".amr");
		String dirString = Constant.STORAGE_RECORD_PATH_SRT;
		File tmpDir = new File(dirString);
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		lastFileName = mFileName;
		mFileName = Constant.STORAGE_RECORD_PATH_SRT + fileName;
		recorderUtil.start(mFileName);
		// Starts the amplitude loop, which mPollTask keeps rescheduling until stopRecord removes
		// it.
		handler.postDelayed(mPollTask, 300L);
	}

	private void stopRecord() {
		// Pending poll callbacks are removed before the recorder stops, so the meter stops
		// updating; also called from onDestroy.
		handler.removeCallbacks(mSleepTask);
		handler.removeCallbacks(mPollTask);
		recorderUtil.stop();
		volumeLayout.setBackgroundResource(R.drawable.amp1);
		volumeImageView.setVisibility(View.VISIBLE);
	}

	private void showOrHideRecord(String isShow) {
		// Any argument other than "show" hides the recording row; an empty length is shown as 1.
		if ("show".equals(isShow)) {
			if (TextUtils.isEmpty(mReocrdSecond)) {
				mReocrdSecond = "1";
			}
			haveRecordLayout.setVisibility(View.VISIBLE);
			playRecordSecondTextView.setText(mReocrdSecond + "''");
		} else {
			haveRecordLayout.setVisibility(View.GONE);
		}
	}

	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			// Reads the current amplitude, draws it on the level meter, then reposts itself every
			// POLL_INTERVAL ms.
			double amp = recorderUtil.getAmplitude();
			recorderUtil
					.updateDisplay(ReleaseeFamilyTextDynamicActivity.this.volumeImageView,
							amp);
			handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	public void ReleaseeFamilyTextDynamicClick(View v) {
		// Single click handler named in the injection annotations; it dispatches on the clicked
		// view's id.
		switch (v.getId()) {
		case R.id.release_to_RelativeLayout: // 选择要发布的家族
			// The cache is read only while the list is empty; after a pick, the list returned by
			// the picker is sent back to it with its selections.
			if (familyListData.size() == 0) {
				getFamilyList();
			}
			Map<String, Object> deleteImageParam = new HashMap<String, Object>();
			deleteImageParam.put("familyListData",
					(Serializable) familyListData);
			xinerWindowManager
					.setRequestCode(SELETE_RELESE_FAMILY_CODE);
			xinerWindowManager.WindowIntentForWard(
					this,
					FamilyListActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
					XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, deleteImageParam);
			break;
		case R.id.release_family_dynamic_btn:
			describeText = String.valueOf(release_family_edit.getText());
			// Sending needs at least one family; without a recording it also needs text, and with
			// one the text may be empty.
			if (TextUtils.isEmpty(addIdStr)) {
				Utils.showToast(this, "请选择发布家族");
				break;
			}
			if (choose_ync_CheckBox.isChecked()) {
				syncStr = "1";
			} else {
				syncStr = "0";
			}

			// Text-only posts go straight to the request; a recording is uploaded first, and the
			// handler sends the request once the URL arrives.
			if (TextUtils.isEmpty(mFileName)) {
				if (TextUtils.isEmpty(describeText)) {
					Utils.showToast(this, "请输入动态内容");
					break;
				}
				releaseFamilyDynamic();
				return;
			}
			voiceToSb(mFileName);
			break;
		// Tapping the recording row, its icon or its length opens the play, delete and cancel
		// popup over a dimmed background.
		case R.id.write_diary_record_layout:
			family_main_background.setVisibility(View.VISIBLE);
			showRecordPopupWindow();
			break;
		case R.id.write_diary_playRecord_imageView:
			family_main_background.setVisibility(View.VISIBLE);
			showRecordPopupWindow();
			break;
		case R.id.write_diary_playRecord_second_textView:
			family_main_background.setVisibility(View.VISIBLE);
			showRecordPopupWindow();
			break;

		case R.id.title_left_imageButton:
			justBack();
			break;
		case R.id.click_record_play_btn:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Plays the attached take from local storage.
			playVoice(mFileName);
			break;

		case R.id.delete_record_play_btn:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			// Clearing the name detaches the recording, so the next send takes the text-only path.
			mFileName = "";
			showOrHideRecord("");
			break;
		case R.id.play_record_cancle_btn:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void voiceToSb(String reocrdPath) {
		// Registers the upload callback first, then starts uploading the recorded file.
		uploadContent();
		uploadContentUtil.contentUpload(this, reocrdPath, 3);
	}

	private void uploadContent() {
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				// The URL is handed to the handler, and the handler does the UI work and sends the
				// request.
				mReocrdPath = backUrl;
				handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
			}
		});
	}

	private void releaseFamilyDynamic() {
		// Shows the progress dialog and sends ids, clip URL and length, text and sync flag; the
		// reply comes back through OnSuccessResponse or OnFailedResponse.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("idStr", addIdStr);
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		param.put("describeText", describeText);
		param.put("syncStr", syncStr);
		releaseeFamilyTextDynamicModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Both branches dismiss the dialog; only codes other than DNF_CODE also show the failure
		// message.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.requestFailedToast(this, strMsg);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		releaseSuccess();
	}

	private void releaseSuccess() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ok", "ok");
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	private void playVoice(String inVoiceAddress) {
		// Only the name after the last slash is kept and looked up in the record directory, so a
		// full path and a bare name find the same file.
		String voiceFileName = inVoiceAddress.substring(inVoiceAddress
				.lastIndexOf("/") + 1);
		if (Utils.DetectionSDCardExists(this)) {
			String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			File voiceFile = new File(voicePath + voiceFileName);
			if (voiceFile.exists()) {
				Utils.playVoice(voicePath + voiceFileName);
				// The playing animation starts only once the player reports it is prepared.
				Utils.setPreparedListener(new Utils.PreparedListener() {
					@Override
					public void prepared() {
						handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
					}
				});
			} else {
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = "";
						if ("NetworkNotConnect" == result) {
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							Message msg = new Message();
							msg.obj = getString(R.string.record_down_lode_not);
							msg.what = WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							Utils.playVoice(voicePath + voiceFileName);
							Utils.setPreparedListener(new Utils.PreparedListener() {
								@Override
								public void prepared() {
									handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
								}
							});
						}
					}
				}).start();
			}
		}

	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The receiver reacts to this single action, sent to stop the playback animation.
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		registerReceiver(commentReceiver, intentFilter);
	}

	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no action are ignored; otherwise the animation stops and the idle
			// play icon is restored.
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			if (playRecordImageView != null) {
				playRecordImageView
						.setImageResource(R.drawable.play_left_white_02);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops playback and any take in progress, and unregisters the receiver registered in
		// initView.
		super.onDestroy();
		Utils.stop();
		stopRecord();
		unregisterReceiver(commentReceiver);
		isRecordLeave = false;
	}

	private void showRecordPopupWindow() {
		if (recordLayout == null) {
			// The popup layout is inflated only once, and injecting it binds the three popup
			// buttons to this activity's fields.
			recordLayout = mInflater.inflate(R.layout.record_popewindow, null);
			XinerActivity.initInjectedView(this, recordLayout);
		}

		if (Constant.CHINESESIMPLIFIED != null) {
			click_record_play_btn.setTypeface(Constant.CHINESESIMPLIFIED);
			delete_record_play_btn.setTypeface(Constant.CHINESESIMPLIFIED);
			play_record_cancle_btn.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		Display display = getWindowManager().getDefaultDisplay();
		int screeWidth = display.getWidth();
		// The popup spans the screen width and is kept so the click cases can dismiss it.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow,
				recordLayout, screeWidth, release_family_layout);
		// On dismissal the dim background is hidden and the popup reference is cleared.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				family_main_background.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through justBack, so the caller gets the same result map as with the title
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			justBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELETE_RELESE_FAMILY_CODE:
			if (data == null) {
				return;
			}
			Map<String, Object> paramMap = xinerWindowManager
					.getIntentParam(data);
			// The previous selection is cleared only after a non-null result arrives.
			this.addIdStr = "";
			this.addNameStr = "";
			if (familyListData.size() > 0) {
				familyListData.clear();
			}
			if ("ok".equals(paramMap.get("ok"))) {
				familyListData = (List<Map<String, Object>>) paramMap
						.get("familyListData");
				// Each entry whose isShow is "0" adds its id and name followed by a comma; for
				// example, ids 12 and 30 give "12,30,", and the last comma is then cut to give
				// "12,30".
				for (int i = 0; i < familyListData.size(); i++) {
					if ("0".equals(familyListData.get(i).get(familyKey[6]))) {
						addIdStr = addIdStr+ familyListData.get(i).get(familyKey[1]).toString()+",";
						addNameStr = addNameStr+ familyListData.get(i).get(familyKey[2]).toString()+",";
					}
				}
				addIdStr = addIdStr.substring(0, addIdStr.length() - 1);
				addNameStr = addNameStr.substring(0, addNameStr.length() - 1);
				releasr_family_name.setText(addNameStr);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Delay in ms before the dim layer is hidden after a too-short take.
	 */
	private final int TOAST_SHOW_TIME = 500;
	/**
	 * Delay in ms between amplitude readings while recording.
	 */
	private final int POLL_INTERVAL = 300;
	/**
	 * Message codes handled by handler, shared by the dialog, playback and upload paths.
	 */
	private final int SHOW_DIALOG_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	private final int WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG = 3;
	private final int WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG = 4;
	private final int UPLOAD_CONTENT_MSG = 5;

	/**
	 * Created with the activity, so posted messages run on the thread that built the activity,
	 * where the UI work is done.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (null == myProgressDialog) {
					myProgressDialog = new MyProgressDialog(
							ReleaseeFamilyTextDynamicActivity.this, true);
				}
				// An exception thrown by show() is caught and ignored.
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG:
				// Runs only while a media player exists; the animation starts in a posted
				// runnable, after the new image drawable is set.
				if (!Utils.mediaHandleIsNull()) {
					playRecordImageView
							.setImageResource(R.drawable.record_anim_left_orange);
					animationDrawable = (AnimationDrawable) playRecordImageView
							.getDrawable();
					finish_record_layout.post(new Runnable() {
						@Override
						public void run() {
							animationDrawable.start();
						}
					});
					// When playback completes, the player is released and the idle icon is
					// restored.
					Utils.setCompletionListener(new Utils.CompletionListener() {
						@Override
						public void completed() {
							Utils.destoryMedia();
							animationDrawable.stop();
							playRecordImageView
									.setImageResource(R.drawable.play_left_white_02);
						}
					});
					Utils.start();
				}
				break;
			case WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG:
				Toast.makeText(ReleaseeFamilyTextDynamicActivity.this,
						(String) msg.obj, Constant.TOAST_TIME).show();
				break;
			case UPLOAD_CONTENT_MSG:
				// 上传返回的地址过短时视为上传失败
				if (mReocrdPath.length() <= 8) {
					Utils.showToast(ReleaseeFamilyTextDynamicActivity.this,
							R.string.send_failedStr);
				} else {
					// The request carries the URL that the upload callback stored in mReocrdPath.
					releaseFamilyDynamic();
				}
				break;
			}
		}
	};
}
