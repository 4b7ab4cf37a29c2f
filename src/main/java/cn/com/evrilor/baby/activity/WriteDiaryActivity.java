/*
 * Lets the user compose a diary entry, edit an existing one or reopen a saved draft, then send it
 * to the server or keep it as a local draft. An entry holds text with smiley codes, a date, a
 * weather icon, pictures and one voice recording. Intent parameters pick the start: an edit
 * fetches the diary detail from the server, a draft is read from the local database, and anything
 * else starts empty with today's date. Sending is a chain of steps: the voice file is uploaded if
 * a local one exists, a background thread compresses local pictures, each picture is uploaded, and
 * once every picture URL is in backPicMap the whole entry is posted through the write model. Most
 * steps go through the handler so that UI work runs on the main thread, and the server models
 * report back through OnSuccessResponse and OnFailedResponse, told apart by a code string.
 */
package cn.com.evrilor.baby.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.custom_smile.EditTextSmilies;
import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.selsabex.custom_smile.SmileDialogAdapter;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.adapter.ImageAdapter;
import cn.com.evrilor.baby.model.DiaryDetailModel;
import cn.com.evrilor.baby.model.VoiceDownLoadModel;
import cn.com.evrilor.baby.model.WriteDiaryModel;
import cn.com.evrilor.baby.protocol.DiaryDetailBean;
import cn.com.evrilor.baseui.EConstant;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.DiaryDraftTable;
import cn.com.evrilor.data_base.DiaryListTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.data_base.FusionListTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDateAndTimePopupwindow;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyScrollLayout;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.RecorderUtil;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * ActivityInterface supplies initView and initData, which onCreate calls in that order.
 * ServerResponse supplies the two callbacks that the detail, write and voice download models call
 * when a request ends.
 */
public class WriteDiaryActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	/**
	 * Picture list shared by the gallery adapter, the big-image viewer, the draft saver and the
	 * upload chain. Each entry is a map keyed by imageInfoArray: "image" holds a display path or
	 * URL, or an Integer drawable id for the add-picture placeholder; "id" is a sort key;
	 * "prePath" is the source path, which is replaced by the compressed file's path before upload.
	 * New pictures are inserted before the placeholder, so when a placeholder is present it is
	 * kept as the last entry.
	 */
	private List<Map<String, Object>> allImageListViewItem = new ArrayList<Map<String, Object>>();
	/**
	 * Maps a picture's index, as a string, to the path that will be posted: an uploaded URL or an
	 * existing server path. The upload chain compares its size with indexSize to know when every
	 * picture is ready.
	 */
	private Map<String, Object> backPicMap = new HashMap<String, Object>();
	/**
	 * Key names for each picture map: [0] display image, [1] sort id, [2] source or upload path.
	 */
	private String[] imageInfoArray = { "image", "id", "prePath" };
	@ViewInject(id = R.id.write_diary_content_layout)
	private RelativeLayout writeDiaryContentLayout;
	@ViewInject(id = R.id.write_diary_loading_layout)
	private RelativeLayout writeDiaryLoadingLayout;

	// 页面控件
	@ViewInject(id = R.id.write_diary_main_relativeLayout)
	private RelativeLayout mainLayout;
	/**
	 * Inflated afresh each time the smiley popup opens; initScrollLayoutIdentifier looks its page
	 * dots up inside it.
	 */
	private View expressionLayout;
	View recordLayout;
	@ViewInject(id = R.id.write_diary_gallery)
	private EScrollView pictureGallery;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_smile_btn)
	private ImageButton expressionImageButton;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_weather_imageView)
	private ImageButton weatherImageButton;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.save_to_draft_yes)
	private MyTextView saveToDraftYes;
	private View weatherLayout;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.save_to_draft_not)
	private MyTextView saveToDraftNot;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_date_textView)
	private MyTextView dateTextView;
	@ViewInject(id = R.id.write_diary_publish_baby_name)
	private MyTextView publishNameText;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_publish_baby_layout)
	private RelativeLayout publishNameLayout;
	@ViewInject(id = R.id.save_to_hint_text)
	private MyTextView saveToHintText;
	private String TimeStr;
	/**
	 * Taken from the play icon's drawable when playback starts; it is stopped by a second tap, by
	 * playback completion or by the stop broadcast.
	 */
	private AnimationDrawable animationDrawable;

	// 弹出框
	private PopupWindow popupWindow;
	private View picView;
	private LayoutInflater mInflater;
	private CommonDialog commonDialog;
	/**
	 * Kept as a field because setDateAndTimeText reads the result keys from its bResultArray.
	 */
	private CommonDateAndTimePopupwindow commonDateAndTimePopupwindow;
	private MyProgressDialog myProgressDialog;
	private XinerWindowManager xinerWindowManager;

	// 关联bean类
	private String contentStr;
	private String weatherPic;
	private String myTimeStr;
	private String picStr;

	@ViewInject(id = R.id.write_diary_have_record_layout)
	private FrameLayout haveRecordLayout;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.large_imge_textView)
	private MyTextView clickRecordPlayBtn;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.photoAlbum_textView)
	private MyTextView deleteRecordPlayBtn;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.cancel_textView)
	private MyTextView playRecordCancleBtn;
	@ViewInject(id = R.id.large_imge_bottom_boundary)
	private View largeImgeBottomBoundary;
	@ViewInject(id = R.id.photoGraph_textView)
	private MyTextView photoGraphTextView;
	@ViewInject(id = R.id.write_diary_edit_bottom_bondary)
	private View editBottomBondary;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_send_btn)
	private ImageButton submitImageView;

	// 语音组件内容
	@ViewInject(id = R.id.write_diary_record_voice_btn)
	private ImageView recordImageButton;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_playRecord_imageView)
	private ImageView playRecordImageView;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_playRecord_second_textView)
	private MyTextView playRecordSecondTextView;
	@ViewInject(id = R.id.releaseRecordUILayout_linearLayout)
	private LinearLayout releaseUILayout;
	@ViewInject(id = R.id.write_diary_ui_linearLayout)
	private View UIView;
	@ViewInject(id = R.id.releaseRecordUILayout_content)
	private ImageView volumeImageView;
	@ViewInject(id = R.id.releaseRecordUILayout_linearLayout_bg)
	private RelativeLayout volumeLayout;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_record_layout)
	private RelativeLayout finish_record_layout;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.setBabyRunwayHeadImg_photoAlbum)
	private MyTextView photoAlbumButton;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.setBabyRunwayHead_cancle)
	private MyTextView cancelButton;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.babyRunwayHead_photoGraph)
	private MyTextView photoGraphButton;
	/**
	 * Records into the file named by mFileName and reports the amplitude that drives the volume
	 * picture.
	 */
	private RecorderUtil recorderUtil;
	private UploadContentUtil uploadContentUtil;
	@ViewInject(id = R.id.releaseRecordUILayout_warningContent)
	private MyTextView cancleRecordText;
	/**
	 * mFileName is the current voice path: a local file after recording or loading a draft, or a
	 * full server URL when editing. uploadVoiceStr and uploadSecondStr are the voice URL and
	 * length actually posted, with "0" seconds meaning no voice.
	 */
	private String mFileName, uploadVoiceStr = "", uploadSecondStr = "0";
	/** The recording before the take in progress, put back when the take is cancelled or too short. */
	private String lastFileName;
	private Handler recordHandler = new Handler();
	/**
	 * isShort stops the delayed runnable from showing the volume overlay once a take was judged
	 * too short. isRecordLeave is set when a touch starts on the record button and cleared on a
	 * click or when the finger lifts, and it gates the whole recording logic in
	 * touchEventResponse.
	 */
	private boolean isShort, isRecordLeave;
	/**
	 * startVoiceT is offset 600 ms into the future when recording starts, so the length computed
	 * from endVoiceT leaves out the first 600 ms.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * publishId is a comma-separated list of target ids, such as "7,9", and publishName the
	 * matching names shown on screen.
	 */
	private String publishName = "", publishId = "", cateid = "";
	private CacheUtil cacheUtil;

	// 表情
	private GridView gridView;
	@ViewInject(click = "writeGrowDiaryClick", id = R.id.write_diary_editText)
	private EditTextSmilies editText;
	private List<Integer> lstDate;
	/**
	 * Smiley page shown at the moment, set by the page listener and used to turn a grid position
	 * into an index into the smiley table.
	 */
	private int currentPage;
	/**
	 * Number of real pictures in the current send, without the placeholder; the send is posted
	 * once backPicMap reaches this size.
	 */
	private int indexSize;

	// 传递数据
	private String source = "";
	private String updateId = "";
	private String sendHintText = "";
	private String content = "";
	private String imagePath = "";
	/**
	 * Compression level passed to Utils.compressImagePath: 1 for the standard choice and 2 for the
	 * high choice from the album.
	 */
	private int imageDefinition = 1;
	private WriteDiaryModel writeModel;
	/**
	 * idMap holds each selected target id under its own value, so membership checks use
	 * containsKey. myIdMap holds the ids from the intent by position, e.g. "7,9" gives
	 * {"0":"7","1":"9"}.
	 */
	private Map<String, Object> idMap = new HashMap<String, Object>();
	private Map<String, Object> myIdMap = new HashMap<String, Object>();

	// 草稿
	private int draftId;
	private String draftTimeid = "";
	private View draftView;
	/**
	 * isSend tells the shared dialog's buttons whether it is the send confirmation or the
	 * save-draft prompt. isJustSend is set when a send starts and cleared on success or failure,
	 * so a second confirm tap during a send starts nothing.
	 */
	private boolean isSend = false;
	private boolean isJustSend = false;

	private DiaryDetailModel detailModel;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	private DiaryDetailBean.DiaryDetailDataBean detailDataBean;
	private String mReocrdPath = "", mytime;
	private String voiceFileName;
	private VoiceDownLoadModel downVoiceModel;

	@ViewInject(click = "writeGrowDiaryClick", id = R.id.title_left_imageButton)
	private ImageButton backButton;
	/**
	 * Passed to showOrHideRecord to show the voice bar; any other value hides it.
	 */
	private String showRecord = "show";
	/**
	 * Set by any edit to text, date, weather, pictures, voice or targets; the back path asks about
	 * saving a draft only when it is true.
	 */
	private boolean isModifyed = false;
	private String CLICKWEATHER = "weather";
	private String CLICKEXPRESSION = "expression";
	private String CLICKRECORD = "record";
	private String CLICKPICTURE = "picture";
	/**
	 * Which content the bottom popup showed last. When the user opens different content,
	 * popupWindow is set to null first, so the window made for other content is not passed to the
	 * helper again.
	 */
	private String whoClickShowPopupWindow = "";
	private String mReocrdSecond = "";
	// 图片
	private Integer[] mImageIds = { R.drawable.write_diary_addimage_button };
	private ImageAdapter adapter;
	@ViewInject(id = R.id.write_diary_main_background)
	private LinearLayout backgroundLayout;
	// 自定义
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	// 录音下载后的本地路径
	private String voiceAbsolutePath = "";
	/**
	 * 1 while idle and 2 while recording: a finger down starts a take only in state 1, and a
	 * finger up ends one only in state 2.
	 */
	private int flag = 1; // 开始跟结束点击时判断
	/**
	 * Milliseconds between amplitude polls, and also the delay before the volume overlay replaces
	 * the progress dialog.
	 */
	private final int POLL_INTERVAL = 300;
	private boolean isRecordModify = false;
	private String returnMsgStr;

	// 天气
	private int[] mThumbIds = { R.drawable.tianqi_icon1_orange,
			R.drawable.tianqi_icon2_orange, R.drawable.tianqi_icon3_orange,
			R.drawable.tianqi_icon4_orange, R.drawable.tianqi_icon5_orange,
			R.drawable.tianqi_icon6_orange, R.drawable.tianqi_icon7_orange,
			R.drawable.tianqi_icon8_orange, R.drawable.tianqi_icon9_orange,
			R.drawable.tianqi_icon10_orange, R.drawable.tianqi_icon11_orange,
			R.drawable.tianqi_icon12_orange, R.drawable.tianqi_icon13_orange,
			R.drawable.tianqi_icon14_orange, R.drawable.tianqi_icon15_orange,
			R.drawable.tianqi_icon16_orange };

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Scratch map reused for outgoing intent extras and request parameters; every use clears it
	 * afterwards so no value leaks into the next request.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();

	// 照相以及相册等回调值
	private final int WRITE_GROW_DIARY_ACTIVITY_PHOTOGRAPH_RES = 1;
	private final int WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES = 2;
	private final int WRITE_GROW_DIARY_ACTIVITY_BIG_IMAGE_BACK_CODE = 3;
	private final int WRITE_GROW_DIARY_ACTIVITY_PUBLISH_TO_BABY_BACK_CODE = 4;
	/**
	 * Message codes for the handler. These travel on a separate channel from the request codes
	 * above, so equal numbers do not clash.
	 */
	private final int WRITE_DIARY_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int WRITE_DIARY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int WRITEDIARY_ACTIVITY_START_UPLOADPIC_MSG = 3;
	private final int WRITE_DIARY_ACTIVITY_SUBMIT_SUCCESS_MSG = 4;
	private final int WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG = 11;
	/**
	 * Delay in milliseconds before the recording overlay is hidden after a take was too short,
	 * leaving time to see the toast.
	 */
	private final int TOAST_SHOW_TIME = 500;
	private final int DELETE_IMG_NOT_MSG = 13;
	private final int ISOK_GET_DIARY_DETAIL_MSG = 19;
	private final int WRITE_GROW_DIARY_ACTIVITY_DATE_CONFIRM_MSG = 21;
	private final int UPLOAD_CONTENT_MSG = 18;
	private final int UPLOAD_PICTURE_CONTENT = 22;
	private final int DIARY_DETAIL_LOAD_MSG = 23;
	/**
	 * Created only when editing a diary, which is the only start that fetches detail, so the
	 * detail callbacks that call loadLayer run only in that mode.
	 */
	private LoadControlUtil loadControlUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gets back the camera output path when the activity was recreated while the camera was
		// open, so the photo result can still be found.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.activity_write_grow_diary);
		// 注入view和事件
		XinerActivity.initInjectedView(this);

		xinerWindowManager = XinerWindowManager.create(this);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView reads the intent, so source and cateid are set before initData branches on
		// them.
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	@Override
	public void initView() {
		Utils.getResolution(this);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		backButton.setVisibility(View.VISIBLE);
		title.setText(R.string.write_diary_title_textStr);
		title.setVisibility(View.VISIBLE);
		// 低版本适配图片滚动控件
		EConstant.adapterLowVersion(pictureGallery);

		// 编辑框设置字体
		if (Constant.CHINESESIMPLIFIED != null) {
			editText.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editContentStr = String.valueOf(editText.getText());
				// The entry counts as changed whenever the text differs from the loaded content,
				// which is empty for a new entry; typing the original text back clears the flag.
				if (content.equals(editContentStr)) {
					isModifyed = false;
				} else {
					isModifyed = true;
				}
				int selectionStart = editText.getSelectionStart();
				int selectionEnd = editText.getSelectionEnd();
				// Keeps the text at 1000 characters by deleting the character just typed before
				// the cursor; when more went past the limit, the watcher fired by that delete takes
				// off the rest, so the cursor goes back no further than the text's end. The setText
				// below fires this watcher again, now at the limit, so it does not loop.
				if (s.length() > 1000) {
					s.delete(selectionStart - 1, selectionEnd);
					editText.setText(s);
					editText.setSelection(Math.min(selectionStart - 1, editText.length()));
					Utils.showToast(WriteDiaryActivity.this,
							R.string.diary_text_limitStr);
				}
			}

		});

		recorderUtil = new RecorderUtil();
		// Returning false leaves the touch unconsumed; the listener only marks that the gesture
		// began on the record button, so that the activity's onTouchEvent runs the recording logic
		// for it.
		recordImageButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isRecordLeave = true;
				return false;
			}
		});
		uploadContentUtil = new UploadContentUtil();
		cacheUtil = new CacheUtil(0, 0, this);
		myProgressDialog = new MyProgressDialog(WriteDiaryActivity.this, true);

		// Sets source, cateid and the target ids, then registers the receiver that onDestroy
		// unregisters.
		getIntentData();
		registerReceiver();
	}

	private void getIntentData() {

		// draftid is read as an Integer only for a draft start, since unboxing fails when the key
		// is missing.
		intentMap = xinerWindowManager.getIntentParam(WriteDiaryActivity.this);
		source = (String) intentMap.get("source");
		updateId = (String) intentMap.get("updateId");
		mytime = (String) intentMap.get("mytime");
		cateid = (String) intentMap.get("cateid");
		if ("diaryDraft".equals(source)) {
			draftId = (Integer) intentMap.get("draftid");
		}

		if ("MicroDiary".equals(source)) {
			title.setText("写微史记");
			editText.setHint(R.string.write_micro_edit_hintStr);
		}

		if ("DiaryModify".equals(source)) {
			if (cateid.equals("2")) {
				title.setText("修改微史记");
			} else {
				title.setText("修改成长日记");
			}

		}

		// One comma-separated id string fills both maps: idMap for membership and myIdMap for the
		// original order.
		String idArr = (String) intentMap.get("idArr");
		if (!TextUtils.isEmpty(idArr)) {
			String[] idarr = idArr.split(",");
			for (int i = 0; i < idarr.length; i++) {
				idMap.put(idarr[i], idarr[i]);
			}
			for (int i = 0; i < idarr.length; i++) {
				myIdMap.put(i + "", idarr[i]);
			}
		}

		// Clearing the map after reading it keeps these intent values out of the requests that
		// reuse it.
		intentMap.clear();
	}

	// 转化自定义时间为date
	public Date strToDateLong(String strDate) {
		// The string is seconds since the epoch; multiplying by 1000 gives the milliseconds Date
		// expects, e.g. "60" gives 60000 ms. A string that is not a number throws
		// NumberFormatException.
		long ms = Long.parseLong(strDate);
		Date date = new Date(ms * 1000);
		return date;
	}

	@Override
	public void initData() {
		writeModel = new WriteDiaryModel(this);
		downVoiceModel = new VoiceDownLoadModel(this);
		// Each model reports to this activity, so its results arrive in OnSuccessResponse or
		// OnFailedResponse under its own code.
		downVoiceModel.addResponseListener(this);
		writeModel.addResponseListener(this);
		detailModel = new DiaryDetailModel(this);
		detailModel.addResponseListener(this);
		// 初始化表情数据
		initExpressionData();

		if ("DiaryModify".equals(source)) {
			// The load control gets the handler and DIARY_DETAIL_LOAD_MSG, and that message calls
			// getDiaryDetailData again, so a reload goes through the same request.
			loadControlUtil = new LoadControlUtil(this, writeDiaryContentLayout,
					writeDiaryLoadingLayout, handler, DIARY_DETAIL_LOAD_MSG);
			loadControlUtil.loadLayer(0);
			getDiaryDetailData();
		} else if ("diaryDraft".equals(source)) {
			initDiaryDraftData();
		} else {
			// A new entry starts with only the placeholder and today's date. cateid "1" targets
			// the current baby and "2" the current family; other values leave no target.
			initAllImageFunc();
			Date date = new Date();
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateTime = sDateFormat.format(date);
			dateTextView.setText(dateTime);

			if ("1".equals(cateid)) {
				publishNameText.setText(Constant.BABYNAME);
				publishId = Constant.BID;
				publishName = Constant.BABYNAME;
			} else if ("2".equals(cateid)) {
				publishNameText.setText(Constant.FAMILY_NAME);
				publishId = Constant.FAMILYID;
				publishName = Constant.FAMILY_NAME;
			}
		}

		// The send prompt text depends on the category; any other cateid leaves it empty.
		if ("1".equals(cateid)) {
			sendHintText = getString(R.string.sure_send_baby_diaryStr);
		} else if ("2".equals(cateid)) {
			sendHintText = getString(R.string.sure_send_micro_diaryStr);
		}

	}

	private void initDiaryDraftData() {
		try {
			DatabaseManager draftdb = new DatabaseManager(this);
			// If no row has this id, the call that follows on the result throws, and the catch
			// leaves the screen partly filled.
			DiaryDraftTable diaryDraft = draftdb.getDBObj().findById(draftId,
					DiaryDraftTable.class);
			draftTimeid = diaryDraft.getDraftid();
			String years = diaryDraft.getDate();
			String times = diaryDraft.getTime();
			mFileName = diaryDraft.getVoice();
			String second = diaryDraft.getSecond();
			String weatherpic = diaryDraft.getWeather();
			String picArr = diaryDraft.getPicarr();
			content = diaryDraft.getContent();
			publishId = diaryDraft.getPubid();
			cateid = diaryDraft.getCateid();

			mReocrdSecond = second;

			// The stored ids go into idMap and publishId is emptied, because getPublishBaby and
			// getPublishFamily rebuild it only from ids still present in the cached lists.
			if (!TextUtils.isEmpty(publishId)) {
				String[] idArr = publishId.split(",");
				for (int i = 0; i < idArr.length; i++) {
					idMap.put(idArr[i], idArr[i]);
				}
				publishId = "";
			}

			// Order matters: text and voice need content and idMap set above, and the pictures
			// must be in the list before initAllImageFunc appends the placeholder after them.
			initTextAndVoice(years, times, mFileName);
			initDrfatPic(picArr);
			initAllImageFunc();
			initWeatherPic(weatherpic);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化草稿图片
	 *
	 * @param picArr
	 */
	private void initDrfatPic(String picArr) {
		if (!TextUtils.isEmpty(picArr)) {
			String[] picarr = picArr.split(",");
			if (picarr != null && picarr.length > 0) {
				int picListSize = 0;
				// At most ten saved pictures are restored; any beyond that are dropped.
				if (picarr.length > 10) {
					picListSize = 10;
				} else {
					picListSize = picarr.length;
				}
				for (int i = 0; i < picListSize; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String pid = i + "";
					String prePic = picarr[i];
					String pic = "";

					File file = new File(prePic);
					// A path that still exists on the device is shown directly; anything else is
					// taken as a server path and turned into a full URL sized to the screen width
					// and 200.
					if (file.exists()) {
						pic = prePic;
					} else {
						pic = Utils.getWholeResourcePath(this, prePic, Constant.WIDTH, 200);
					}

					map.put(imageInfoArray[0], pic);
					map.put(imageInfoArray[1], pid);
					map.put(imageInfoArray[2], prePic);
					allImageListViewItem.add(map);
				}

				// The sort key is the index string "0" to "9", one digit each, so the list keeps
				// the order the draft stored.
				if (allImageListViewItem.size() > 1) {
					allImageListViewItem = Utils.listSort(allImageListViewItem,
							imageInfoArray[1], Constant.LIST_SORT_ASCE);
				}

			}
		}
	}

	/**
	 * 请求日记详情
	 */
	private void getDiaryDetailData() {
		// The detail request names the category and the diary id; the answer comes back under the
		// code "diaryDetail".
		String httpUrl = Constant.HEADQUARTERS_INTERFACE
				+ Constant.DIARY_MANAGE_DETAIL + "&cateid=" + cateid + "&id="
				+ updateId;
		intentMap.put("httpUrl", httpUrl);
		detailModel.StartRequest(intentMap);
		intentMap.clear();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WRITE_DIARY_ACTIVITY_START_PROGRESSDIALOG_MSG:
					if (myProgressDialog == null) {
						myProgressDialog = new MyProgressDialog(
								WriteDiaryActivity.this, true);
					}
					// Any exception from show is swallowed, so a failed dialog does not stop the
					// step that asked for it.
					try {
						myProgressDialog.show();
					} catch (Exception e) {
					}
					break;
				case WRITE_DIARY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}
					break;
				// Reached after the compression thread finishes: starts uploading the pictures.
				case WRITEDIARY_ACTIVITY_START_UPLOADPIC_MSG:
					uploadPictureContent();
					break;
				case WRITE_DIARY_ACTIVITY_SUBMIT_SUCCESS_MSG:
					if ("DiaryModify".equals(source)) {
						Utils.showToast(WriteDiaryActivity.this,
								R.string.write_diary_modify_success_warning);
					} else {
						Utils.showToast(WriteDiaryActivity.this,
								R.string.write_diary_submit_success_warning);
					}

					// resetContent also closes the screen, so the success toast is the last thing
					// shown here.
					resetContent();
					break;
				case WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG:
					// Sent once the player is prepared. The play icon becomes an animation,
					// started in a posted runnable so it runs after the view is laid out, and on
					// completion the player is released and the still icon comes back.
					if (!Utils.mediaHandleIsNull()) {
						playRecordImageView
								.setImageResource(R.drawable.record_anim_left_white);
						animationDrawable = (AnimationDrawable) playRecordImageView
								.getDrawable();

						playRecordImageView.post(new Runnable() {
							@Override
							public void run() {
								animationDrawable.start();
							}
						});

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
				case DELETE_IMG_NOT_MSG:
					if (!TextUtils.isEmpty(returnMsgStr)) {
						Utils.showToast(WriteDiaryActivity.this, returnMsgStr);
					} else {
						Utils.showToast(WriteDiaryActivity.this, "图片修改失败");
					}
					break;
				// Every picture has a posted path in backPicMap, so the whole entry can be sent.
				case UPLOAD_CONTENT_MSG:
					uploadWholeContent();
					break;
				case ISOK_GET_DIARY_DETAIL_MSG:
					// detailDataBean was stored by OnSuccessResponse before this message was sent.
					initDiaryDetail();
					loadControlUtil.loadLayer(1);
					break;
				case WRITE_GROW_DIARY_ACTIVITY_DATE_CONFIRM_MSG:
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					isModifyed = true;
					setDateAndTimeText(map);
					break;
				// Sent by the voice upload callback, so picture compression starts only after the
				// voice URL is known.
				case UPLOAD_PICTURE_CONTENT:
					initUploadListItem(allImageListViewItem);
					break;
				case DIARY_DETAIL_LOAD_MSG:
					getDiaryDetailData();
					break;
			}
		}

	};

	/**
	 * 初始加载图片
	 */
	private void initAllImageFunc() {
		// The placeholder is added only while there are fewer than five entries, which caps added
		// pictures at five: 4 pictures plus the placeholder make 5 entries, and with 5 pictures
		// none is added. Drafts and edited diaries may load up to ten pictures, and then there is
		// no placeholder.
		if (allImageListViewItem.size() < 5) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(imageInfoArray[0], mImageIds[0]);
			allImageListViewItem.add(m);
		}
		// The adapter is made once and then fed the list again, since this method runs after every
		// change to the pictures.
		adapter = (ImageAdapter) pictureGallery.getAdapter();
		if (adapter == null) {
			adapter = new ImageAdapter(WriteDiaryActivity.this, allImageListViewItem);
			adapter.setImageLoader(imageLoader);
			pictureGallery.setAdapter(adapter);
		} else {
			adapter.updateData(allImageListViewItem);
		}
		pictureGallery.scrollToEnd();
		pictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder is taken off before the list is handed to the viewer, so the
				// viewer sees only pictures; the viewer's result runs this method again, which
				// puts it back when there is room.
				Object object = allImageListViewItem.get(allImageListViewItem.size() - 1).get(imageInfoArray[0]);
				if (object instanceof Integer) {
					allImageListViewItem.remove(allImageListViewItem.size() - 1);
				}
				if (allImageListViewItem.size() > 0 && !TextUtils.isEmpty((String) allImageListViewItem.get(position).get(imageInfoArray[2]))) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("picListItem", (Serializable) allImageListViewItem);
					map.put("imageInfoArray", imageInfoArray);
					map.put("source", "WriteGrowDiary");
					map.put("position", position);
					xinerWindowManager.setRequestCode(WRITE_GROW_DIARY_ACTIVITY_BIG_IMAGE_BACK_CODE);
					xinerWindowManager.WindowIntentForWard(
							WriteDiaryActivity.this,
							MultipointMultiImageViewActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
							XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			}
		});
	}

	/**
	 * 选择添加图片
	 */
	private void choiceAddPicture() {
		Utils.hideKeyboard(this);
		backgroundLayout.setVisibility(View.VISIBLE);
		// The view is inflated and injected once, so its camera, album and cancel buttons reach
		// writeGrowDiaryClick under their ids.
		if (picView == null) {
			picView = mInflater.inflate(R.layout.popupwindow_photo_two_view, null);
			// 注入view和事件
			XinerActivity.initInjectedView(WriteDiaryActivity.this, picView);
		}
		whoClickShowPopupWindow = CLICKPICTURE;

		Utils.getResolution(this);
		int screenWidth = Constant.WIDTH;

		popupWindow = Utils.ShowBottomPopupWindow(WriteDiaryActivity.this, popupWindow, picView, screenWidth, mainLayout);
		// On dismiss the dimmed background is hidden and the window reference dropped, so the next
		// popup builds its own.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				backgroundLayout.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * 页面点击事件
	 *
	 * @param v
	 */
	public void writeGrowDiaryClick(View v) {
		// A second tap that follows too quickly is ignored.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		// Drops a path left by an earlier camera launch, so a camera result only uses the path
		// that the latest startPhotoGraph set.
		if (!TextUtils.isEmpty(imagePath)) {
			imagePath = "";
		}
		// A click ends any gesture marked as starting on the record button, so the recording logic
		// does not run for it.
		isRecordLeave = false;
		switch (v.getId()) {
			case R.id.write_diary_weather_imageView:
				Utils.hideKeyboard(this);
				backgroundLayout.setVisibility(View.VISIBLE);
				showWeatherPopupWindow();
				break;
			// 录音
			case R.id.write_diary_playRecord_imageView:// 播放录音
			case R.id.write_diary_playRecord_second_textView:
			case R.id.write_diary_record_layout:
				// Tapping the voice bar opens the play, delete and cancel menu, or stops playback
				// when a recording is playing.
				if (!Utils.isPlaying()) {
					backgroundLayout.setVisibility(View.VISIBLE);
					showRecordPopupWindow();
				} else {
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					Utils.stop();
					playRecordImageView
							.setImageResource(R.drawable.play_left_white_02);
				}
				break;
			case R.id.write_diary_date_textView:
				Utils.hideKeyboard(this);
				backgroundLayout.setVisibility(View.VISIBLE);
				showDatePopupWindow();
				break;

			case R.id.write_diary_publish_baby_layout:
				// For a new entry the target shown now is added to idMap, so the selection page
				// receives it among the selected ids.
				if (!"DiaryModify".equals(source)) {
					idMap.put(publishId, publishId);
				}
				intentMap.put("idMap", idMap);
				intentMap.put("cateid", cateid);
				xinerWindowManager.setRequestCode(WRITE_GROW_DIARY_ACTIVITY_PUBLISH_TO_BABY_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						PublishToActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
				intentMap.clear();
				break;
			case R.id.babyRunwayHead_photoGraph:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				startPhotoGraph();
				break;
			case R.id.setBabyRunwayHeadImg_photoAlbum:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				startPhotoAlbum();
				break;
			case R.id.setBabyRunwayHead_cancle:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.title_left_imageButton:
				showSaveToDraft();
				break;
			// As the send prompt's cancel button it only closes the dialog; as the draft prompt's
			// "no" button it leaves without saving.
			case R.id.save_to_draft_not:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				if (!isSend) {
					backToParent();
				}
				break;
			case R.id.save_to_draft_yes:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				// In send mode the chain starts once, because isJustSend stays true until the
				// server answers; in draft mode the entry is saved and the screen closed.
				if (isSend) {
					if (!isJustSend) {
						handler.sendEmptyMessage(WRITE_DIARY_ACTIVITY_START_PROGRESSDIALOG_MSG);
						isJustSend = true;
						uploadDiaryThread();
					}
				} else {
					saveDiaryContent();
					handler.sendEmptyMessage(WRITE_DIARY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
				}
				break;
			// These three ids belong to the shared three-option layout, which
			// showRecordPopupWindow relabels as play and delete.
			case R.id.large_imge_textView:// 播放
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				playVoice(mFileName);
				break;
			case R.id.photoAlbum_textView:// 删除
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Deleting only clears the voice fields and hides the bar; the file stays on disk,
				// and a later save or send carries no voice.
				isModifyed = true;
				mFileName = "";
				uploadVoiceStr = "";
				uploadSecondStr = "0";
				showOrHideRecord("");
				break;
			case R.id.cancel_textView:// 取消
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.write_diary_smile_btn:
				Utils.hideKeyboard(this);
				showExpressionPopupWindow();
				break;
			case R.id.write_diary_send_btn:
				isSend = true;
				// An entry may be sent only if it has content: more than one list entry, meaning
				// at least one picture beside the placeholder, or a recording, or text that is not
				// blank.
				if (Utils.experienceAccountcommon(this)) {
					if (allImageListViewItem.size() > 1
							|| !TextUtils.isEmpty(mFileName)
							|| !TextUtils.isEmpty(editText.getText().toString().trim())) {
						showSendHintDialog();
					} else {
						if ("1".equals(cateid)) {
							Utils.showToast(this, "请输入日记内容");
						} else if ("2".equals(cateid)) {
							Utils.showToast(this, "请输入微史记内容");
						}
					}
				}
				break;
		}
	}

	/**
	 * 照相
	 */
	private void startPhotoGraph() {
		if (Utils.DetectionSDCardExists(this)) {

			String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file is named by the current millisecond. The camera writes the full image to it
			// through EXTRA_OUTPUT, and onSaveInstanceState keeps the path.
			imagePath = fileDir + String.valueOf(System.currentTimeMillis())
					+ ".png";
			Uri uri = Uri.fromFile(new File(imagePath));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent,
					WRITE_GROW_DIARY_ACTIVITY_PHOTOGRAPH_RES);
		}
	}

	/**
	 * 相册
	 */
	private void startPhotoAlbum() {
		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		// The list counts the placeholder, so this allows pictures up to five: with 2 pictures and
		// the placeholder, 6 - 3 = 3 more may be chosen.
		int pictureCount = 6 - allImageListViewItem.size();
		intent.putExtra("selectcondition", "multipleselect");
		intent.putExtra("picturecount", pictureCount);
		intent.putExtra("ispreview", true);
		startActivityForResult(intent,
				WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void showOrHideRecord(String isShow) {
		if ("show".equals(isShow)) {
			// A missing or zero length is shown as 1, e.g. "0" becomes 1''.
			if (TextUtils.isEmpty(mReocrdSecond) || "0".equals(mReocrdSecond)) {
				mReocrdSecond = "1";
			}
			playRecordSecondTextView.setText(mReocrdSecond + "''");
			editBottomBondary.setVisibility(View.VISIBLE);
			haveRecordLayout.setVisibility(View.VISIBLE);
		} else {
			editBottomBondary.setVisibility(View.GONE);
			haveRecordLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 成长日记发表或编辑
	 */
	private void uploadDiaryThread() {
		// A voice path with a local file is uploaded first, and its callback moves on to the
		// pictures. A path with no local file, such as a server URL being edited, keeps the voice
		// values already set and goes straight to the pictures; no path at all clears them.
		String voiceName = mFileName;
		if (voiceName != null) {
			File voiceFile = new File(mFileName);
			if (voiceFile.exists()) {
				uploadVoiceStr = mFileName;// 获取录音url
				if (!TextUtils.isEmpty(mFileName)) {
					// The player is prepared on the file only so that its total seconds replace
					// mReocrdSecond; that happens asynchronously, when the player reports it is
					// prepared.
					Utils.playVoice(mFileName);
					Utils.setPreparedListener(new Utils.PreparedListener() {
						@Override
						public void prepared() {
							mReocrdSecond = Utils.getTotalSeconds() + "";
						}
					});
				}
				uploadVoice();// 上传录音
			} else {
				initUploadListItem(allImageListViewItem);
			}
		} else {
			uploadSecondStr = "";
			uploadVoiceStr = "";
			initUploadListItem(allImageListViewItem);
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadPictureContent() {
		// Each send gathers its pictures afresh, so none of an earlier failed send is counted or
		// sent again.
		backPicMap.clear();
		// One entry or none means there is no picture beside the placeholder, so the entry is
		// posted straight away.
		if (allImageListViewItem != null && allImageListViewItem.size() > 1) {

			// A String as the last image means no placeholder; an Integer means the placeholder is
			// last and is not counted. E.g. 3 pictures plus the placeholder give indexSize 3.
			Object lastObject = allImageListViewItem.get(allImageListViewItem.size() - 1).get(imageInfoArray[0]);
			if (lastObject instanceof String) {
				indexSize = allImageListViewItem.size();
			} else if (lastObject instanceof Integer) {
				indexSize = allImageListViewItem.size() - 1;
			}

			for (int i = 0; i < indexSize; i++) {
				String picPath = (String) allImageListViewItem.get(i).get(imageInfoArray[2]);
				File file = new File(picPath);

				// prePath now holds the compressed copy for local pictures. Such files are
				// uploaded, and the callback files their URLs by index; other paths are server
				// paths and are posted unchanged.
				if (file.exists()) {
					uploadPictures(picPath, i + "");
				} else {
					backPicMap.put(i + "", picPath);
					// When the last picture is a server path, this loop posts the content message
					// itself; otherwise the upload callback posts it when backPicMap holds
					// indexSize entries.
					if (i == (indexSize - 1)) {
						handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
					}
				}

			}
		} else {
			handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
		}

	}

	/**
	 * 上传内容至后台
	 */
	private void uploadWholeContent() {
		// With no weather chosen, the first weather value is sent.
		if (TextUtils.isEmpty(weatherPic)) {
			weatherPic = Constant.weatherStr[0];
		}

		// The picture map becomes one JSON string; the request answers under the code
		// "writeDiary".
		picStr = Utils.uploadJsonUtil(backPicMap);
		contentStr = editText.getText().toString();
		myTimeStr = dateTextView.getText().toString();

		intentMap.put("content", contentStr);
		intentMap.put("weatherPic", weatherPic);
		intentMap.put("uploadVoiceStr", uploadVoiceStr);
		intentMap.put("uploadSecondStr", uploadSecondStr);
		intentMap.put("cateid", cateid);
		intentMap.put("picStr", picStr);
		intentMap.put("myTime", myTimeStr);
		intentMap.put("source", source);
		intentMap.put("updateId", updateId);
		intentMap.put("publishId", publishId);
		writeModel.StartRequest(intentMap);
		intentMap.clear();

	}

	private void showExpressionPopupWindow() {
		expressionLayout = mInflater.inflate(R.layout.view_expressionpopupwindow, null);
		MyScrollLayout expressionScrollLayout = (MyScrollLayout) expressionLayout.findViewById(R.id.view_expressionPopupwindow_Content);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The smiley area is 130 density-independent pixels high, turned into pixels with the
		// screen density.
		int heightPx = (int) (dm.density * 130);

		expressionScrollLayout.getLayoutParams().height = heightPx;
		int scrollLayoutAcount = 6;
		if (gridView != null) {
			expressionScrollLayout.removeAllViews();
		}

		// Six pages, each a seven-column grid that draws its own slice of the smiley list through
		// the page index.
		for (int i = 0; i < scrollLayoutAcount; i++) {
			gridView = new GridView(this);
			gridView.setAdapter(new SmileDialogAdapter(this, lstDate, i));
			gridView.setNumColumns(7);
			gridView.setHorizontalSpacing(10);
			gridView.setVerticalSpacing(15);
			gridView.setColumnWidth(60);
			gridView.setBackgroundColor(getResources().getColor(R.color.transparent));
			gridView.setGravity(Gravity.CENTER);
			gridView.setSelector(R.color.transparent);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
										int position, long id) {
					isModifyed = true;

					// Equal to currentPage * 20 + position: pages 0 to 4 hold 20 smileys with the
					// delete key at position 20, and the last page has delete at position 5. E.g.
					// page 2 position 3 gives index 43.
					int smilesLocation = currentPage * 19 + currentPage + position;
					if (currentPage < 5) {
						if (position != 20) {
							editText.insertSimlesIcon(ExpressionConstant.SMILES_STRS[smilesLocation]);
						} else {
							editText.deleteOne();
						}
					} else {
						if (position != 5) {
							editText.insertSimlesIcon(ExpressionConstant.SMILES_STRS[smilesLocation]);
						} else {
							editText.deleteOne();
						}
					}
				}
			});
			expressionScrollLayout.addView(gridView);
		}
		initScrollLayoutIdentifier(scrollLayoutAcount, expressionScrollLayout);

		int screeWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Opening this popup after a different one drops the old window reference, so a new window
		// is built for this content.
		if (!TextUtils.isEmpty(whoClickShowPopupWindow) && !whoClickShowPopupWindow.equals(CLICKEXPRESSION)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKEXPRESSION;

		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, expressionLayout, screeWidth, mainLayout);
		// Closing the smiley popup simulates a tap on the edit box; unlike the other popups it
		// never dims the background.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				popupWindow = null;
				editText.performClick();
			}
		});
	}

	/**
	 * 表情滚动
	 *
	 * @param length
	 * @param expressionScrollLayout
	 */
	private void initScrollLayoutIdentifier(final int length,
											MyScrollLayout expressionScrollLayout) {
		LinearLayout identifierLayout = (LinearLayout) expressionLayout
				.findViewById(R.id.view_expressionPopupwindow_viewIndentifier);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		// One dot per page, the first one highlighted; the page listener moves the highlight and
		// records currentPage for the smiley index.
		final ImageView[] scrollLayoutPageIndex = new ImageView[length];
		for (int i = 0; i < length; i++) {
			scrollLayoutPageIndex[i] = new ImageView(this);
			scrollLayoutPageIndex[i].setLayoutParams(params);
			if (i == 0) {
				scrollLayoutPageIndex[i]
						.setBackgroundResource(R.drawable.indicator_pressed);
			} else {
				scrollLayoutPageIndex[i]
						.setBackgroundResource(R.drawable.indicator_normal);
			}
			identifierLayout.addView(scrollLayoutPageIndex[i]);
		}

		expressionScrollLayout
				.setPageListener(new MyScrollLayout.PageListener() {

					@Override
					public void page(int page) {
						currentPage = page;
						for (int i = 0; i < length; i++) {

							if (i == page) {
								scrollLayoutPageIndex[i]
										.setBackgroundResource(R.drawable.indicator_pressed);
							} else {
								scrollLayoutPageIndex[i]
										.setBackgroundResource(R.drawable.indicator_normal);
							}
						}
					}
				});
	}

	/**
	 * 表情初始化
	 */
	private void initExpressionData() {
		// Copies the smiley drawable ids into a list, which every page adapter shares.
		lstDate = new ArrayList<Integer>();
		for (int i = 0; i < ExpressionConstant.SMILES_IDS.length; i++) {
			lstDate.add(ExpressionConstant.SMILES_IDS[i]);
		}
	}

	/**
	 * 弹出天气界面
	 */
	private void showWeatherPopupWindow() {
		if (weatherLayout == null) {
			weatherLayout = mInflater.inflate(R.layout.view_weatherpopupwindow, null);
		}
		GridView weatherGridView = (GridView) weatherLayout.findViewById(R.id.view_weatherpopupwindow_gridView);
		weatherGridView.setAdapter(new WeatherImageAdapter(this));
		// Icons and posted weather values are parallel arrays, so a position picks both, e.g.
		// position 3 gives the fourth icon and weatherStr[3].
		weatherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				isModifyed = true;
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				weatherImageButton.setBackgroundResource(mThumbIds[position]);
				weatherPic = Constant.weatherStr[position];
			}
		});

		int screeWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow) && !whoClickShowPopupWindow.equals(CLICKWEATHER)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKWEATHER;

		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, weatherLayout, screeWidth, mainLayout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				backgroundLayout.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * 弹出录音界面
	 */
	private void showRecordPopupWindow() {
		if (recordLayout == null) {
			// The three-option layout is injected once, so its text views are the fields
			// relabelled below and their clicks reach writeGrowDiaryClick.
			recordLayout = mInflater.inflate(R.layout.popupwindow_photo_three_view, null);
			XinerActivity.initInjectedView(WriteDiaryActivity.this, recordLayout);
		}

		// The third option and its divider are hidden, leaving play, delete and cancel.
		photoGraphTextView.setVisibility(View.GONE);
		largeImgeBottomBoundary.setVisibility(View.GONE);
		deleteRecordPlayBtn.setText(R.string.delete_record_Str);
		clickRecordPlayBtn.setText(R.string.play_record_Str);

		int screeWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow) && !whoClickShowPopupWindow.equals(CLICKRECORD)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKRECORD;

		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, recordLayout, screeWidth, 170, mainLayout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				backgroundLayout.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * 日期日历弹出界面
	 */
	private void showDatePopupWindow() {
		String dataStr = String.valueOf(dateTextView.getText());
		// The popup starts from the date on screen and reports the choice by sending
		// WRITE_GROW_DIARY_ACTIVITY_DATE_CONFIRM_MSG to the handler.
		commonDateAndTimePopupwindow = new CommonDateAndTimePopupwindow(
				WriteDiaryActivity.this, dataStr, "",
				findViewById(R.id.write_diary_main_relativeLayout),
				backgroundLayout, handler,
				WRITE_GROW_DIARY_ACTIVITY_DATE_CONFIRM_MSG,
				2);
		commonDateAndTimePopupwindow.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case WRITE_GROW_DIARY_ACTIVITY_PHOTOGRAPH_RES:
					isModifyed = true;
					// After a recreation the list of a diary being edited is empty until its
					// detail has loaded, so there is no placeholder to insert before.
					if (!TextUtils.isEmpty(imagePath) && !allImageListViewItem.isEmpty()) {
						File file = new File(imagePath);
						// A camera that returns OK without writing the file leaves the list
						// unchanged.
						if (!file.exists()) {
							imagePath = "";
							break;
						}
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						imageDefinition = 1;
						hashMap.put(imageInfoArray[0], imagePath);
						hashMap.put(imageInfoArray[2], imagePath);

						// The photo goes in before the placeholder and the placeholder is removed;
						// initAllImageFunc puts it back while there is room. E.g. [p1, +] becomes
						// [p1, new], then [p1, new, +].
						allImageListViewItem.add(allImageListViewItem.size() - 1, hashMap);
						allImageListViewItem.remove(allImageListViewItem.size() - 1);
						initAllImageFunc();
					}
					break;
				case WRITE_GROW_DIARY_ACTIVITY_PHOTIALBUM_RES:// 相册返回
					isModifyed = true;
					if (resultCode == RESULT_OK && data != null) {
						@SuppressWarnings("unchecked")
						List<Images> imageChose = (List<Images>) data.getSerializableExtra("backResult");
						int listArraySize = imageChose.size();
						String definition = data.getStringExtra("definition");
						// The album reports the chosen quality, which sets the compression level
						// for every picture in the next send.
						if ("standard".equals(definition)) {
							imageDefinition = 1;
						} else if ("high".equals(definition)) {
							imageDefinition = 2;
						}
						for (int i = 0; i < listArraySize; i++) {
							Images chosenImage = imageChose.get(i);
							if (chosenImage != null) {
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put(imageInfoArray[0], chosenImage.get_data());
								hashMap.put(imageInfoArray[2], chosenImage.get_data());
								// Each chosen image goes in before the placeholder; the album was
								// told how many it may return, so the total stays within five.
								allImageListViewItem.add(allImageListViewItem.size() - 1, hashMap);
							}
						}
						allImageListViewItem.remove(allImageListViewItem.size() - 1);
						initAllImageFunc();
					}
					break;
				case WRITE_GROW_DIARY_ACTIVITY_BIG_IMAGE_BACK_CODE:// 返回大图
					if (resultCode == RESULT_OK && data != null) {
						int listViewCount = allImageListViewItem.size();
						if (listViewCount > 0) {
							Map<String, Object> map = xinerWindowManager.getIntentParam(data);
							// The viewer sends its list back only when pictures were deleted;
							// otherwise the current list is kept and the placeholder is put back.
							boolean isDeleted = (Boolean) map.get("isDeleted");
							if (isDeleted) {
								isModifyed = true;
								allImageListViewItem = (List<Map<String, Object>>) map.get("backListItem");
							}
							initAllImageFunc();
						}
					}
					break;
				case WRITE_GROW_DIARY_ACTIVITY_PUBLISH_TO_BABY_BACK_CODE:// 返回宝宝
					if (resultCode == RESULT_OK && data != null) {
						Map<String, Object> map = xinerWindowManager.getIntentParam(data);
						List<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
						backList = (List<Map<String, Object>>) map.get("babyList");
						int nameNum = 0;
						// Targets are rebuilt from scratch out of the checked entries. From the
						// fifth name on, each name gets a suffix character, e.g. six names give
						// "A,B,C,D,E等,F等".
						publishId = "";
						publishName = "";
						for (int i = 0; i < backList.size(); i++) {
							String check = (String) backList.get(i).get("check");
							if ("1".equals(check)) {
								String name = (String) backList.get(i).get("bname");
								String babyid = (String) backList.get(i).get("bid");
								if (!TextUtils.isEmpty(publishId)) {
									publishId = publishId + "," + babyid;
								} else {
									publishId = babyid;
								}
								nameNum++;
								if (TextUtils.isEmpty(publishName)) {
									publishName = name;
								} else {
									if (nameNum > 4) {
										publishName = publishName + "," + name
												+ "等";
									} else {
										publishName = publishName + "," + name;
									}
								}
							}
						}
						isModifyed = true;
						publishNameText.setText(publishName);
					}
					break;
			}
		}

	}

	/**
	 * Feeds the weather grid one icon per mThumbIds entry. Each cell is decoded from its resource
	 * every time it is drawn, with a view holder reused through the tag.
	 */
	public class WeatherImageAdapter extends BaseAdapter {
		private Context mContext;

		public WeatherImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return mThumbIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(mContext, R.layout.listitem_weather, null);
				holder.weatherImageView = (ImageView) convertView.findViewById(R.id.weather_item_imageView);
				convertView.setTag(holder);
			}
			holder = (Holder) convertView.getTag();
			holder.weatherImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mThumbIds[position]));
			return convertView;
		}

		private class Holder {
			private ImageView weatherImageView;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not taken by the recording logic go to the default handling. Lifting the
		// finger ends the touch that started on the record button.
		boolean handled = touchEventResponse(event);
		// The flag is cleared only after the recording logic has seen the lift, since that logic
		// needs it to finish the take.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isRecordLeave = false;
		}
		return !handled ? super.onTouchEvent(event) : false;
	}

	/**
	 * 重置界面内容并返回
	 */
	protected void resetContent() {
		// 初始化
		allImageListViewItem.clear();
		// After a successful send the form goes back to one placeholder, today's date, the first
		// weather icon, empty text and no voice bar.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(imageInfoArray[0], mImageIds[0]);
		allImageListViewItem.add(m);
		adapter.updateData(allImageListViewItem);

		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateTime = sDateFormat.format(date);
		dateTextView.setText(dateTime);
		weatherImageButton.setBackgroundResource(mThumbIds[0]);// 清空天气
		editText.setText("");// 清空编辑栏
		showOrHideRecord("");// 隐藏播放语音组件

		// A sent draft is deleted, and a broadcast chosen by category lets draft lists reload.
		if ("diaryDraft".equals(source)) {// 发表成功，删除草稿
			try {
				DatabaseManager draftDb = new DatabaseManager(this);
				draftDb.getDBObj().deleteById(DiaryDraftTable.class, draftId);
				Intent intent = new Intent();
				if ("1".equals(cateid)) {
					intent.setAction("cn.com.whtxiner.baby_diary_draft");
				} else if ("2".equals(cateid)) {
					intent.setAction("cn.com.whtxiner.family_diary_draft");
				}
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		try {
			if (xinerWindowManager != null) {
				// Closes the screen with a result; any exception is only printed.
				xinerWindowManager.WindowBackResult(
						WriteDiaryActivity.this,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setDateAndTimeText(Map<String, Object> map) {
		// The date popup stores the chosen date under the first key of its result array.
		String dateStr = String.valueOf(map
				.get(commonDateAndTimePopupwindow.bResultArray[0]));
		dateTextView.setText(dateStr);
	}

	/**
	 * 初始化日记详情
	 */
	protected void initDiaryDetail() {
		// 时间
		String years = Utils.formatTime(mytime, "yyyy-MM-dd");
		// mytime comes from the intent and supplies the date; the diary detail supplies the rest.
		String times = Utils.formatTime(mytime, "HH:mm");
		// 语音
		mReocrdPath = detailDataBean.getVoice();

		// 文字内容
		content = detailDataBean.getContent();

		// 天气图片地址
		String weatherpic = detailDataBean.getWeatherpic();

		// 录音时长
		mReocrdSecond = detailDataBean.getSecond();

		// 图片列表
		List<DiaryDetailBean.DiaryDetailDataBean.DiaryPicList> picList = detailDataBean.getPiclist();
		// The server's voice URL and length are copied to the upload fields, so an untouched
		// recording is posted back as it was.
		uploadSecondStr = mReocrdSecond;
		uploadVoiceStr = mReocrdPath;
		initTextAndVoice(years, times, mReocrdPath);
		// Pictures go in before initAllImageFunc, so the placeholder ends up last.
		initPic(picList);
		initAllImageFunc();
		initWeatherPic(weatherpic);

	}

	private void initTextAndVoice(String years, String times,
								  String voice) {
		// 时间
		dateTextView.setText(years);
		// 文字内容
		editText.setText(ExpressionConstant.formatSmiles(content, this));// 内容赋值
		// 录音文件名
		if (!TextUtils.isEmpty(voice)) {
			// When editing, the stored voice value is turned into a full URL for playback; a draft
			// keeps its local path.
			if ("DiaryModify".equals(source)) {
				mFileName = Utils.getWholeResourcePath(this, voice, 0, 0);
			}
			showOrHideRecord(showRecord);
		} else {
			showOrHideRecord("");
		}

		// Edits and drafts show the names rebuilt from idMap and the cached lists; other starts
		// show the current baby's name.
		if (("DiaryModify".equals(source) && idMap != null)
				|| "diaryDraft".equals(source)) {

			if ("1".equals(cateid)) {
				getPublishBaby();
			} else if ("2".equals(cateid)) {
				getPublishFamily();
			}
			publishNameText.setText(publishName);
		} else {
			publishNameText.setText(Constant.BABYNAME);
		}
	}

	private void initPic(List<DiaryDetailBean.DiaryDetailDataBean.DiaryPicList> picList) {
		if (picList != null && picList.size() > 0) {
			int picListSize = 0;
			// At most ten server pictures are shown; the server id is the sort key, and the list
			// is sorted ascending by it afterwards.
			if (picList.size() > 10) {
				picListSize = 10;
			} else {
				picListSize = picList.size();
			}
			for (int i = 0; i < picListSize; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				String pid = picList.get(i).getId();
				String prePic = picList.get(i).getPic();

				String pic = Utils.getWholeResourcePath(this, prePic, Constant.WIDTH, 200);

				map.put(imageInfoArray[0], pic);
				map.put(imageInfoArray[1], pid);
				map.put(imageInfoArray[2], prePic);
				allImageListViewItem.add(map);
			}

			allImageListViewItem = Utils.listSort(allImageListViewItem,
					imageInfoArray[1], Constant.LIST_SORT_ASCE);
		}

	}

	/**
	 * 天气图片的初始化
	 *
	 * @param weather
	 */
	private void initWeatherPic(String weather) {

		// The matching weather value picks the icon at the same index; an unknown value leaves
		// both the icon and weatherPic unchanged.
		if (!TextUtils.isEmpty(weather)) {
			for (int i = 0; i < Constant.weatherStr.length; i++) {
				if (Constant.weatherStr[i].equals(weather)) {
					switch (i) {
						case 0:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon1_orange);
							weatherPic = Constant.weatherStr[0];
							break;
						case 1:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon2_orange);
							weatherPic = Constant.weatherStr[1];
							break;
						case 2:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon3_orange);
							weatherPic = Constant.weatherStr[2];
							break;
						case 3:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon4_orange);
							weatherPic = Constant.weatherStr[3];
							break;
						case 4:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon5_orange);
							weatherPic = Constant.weatherStr[4];
							break;
						case 5:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon6_orange);
							weatherPic = Constant.weatherStr[5];
							break;
						case 6:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon7_orange);
							weatherPic = Constant.weatherStr[6];
							break;
						case 7:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon8_orange);
							weatherPic = Constant.weatherStr[7];
							break;
						case 8:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon9_orange);
							weatherPic = Constant.weatherStr[8];
							break;
						case 9:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon10_orange);
							weatherPic = Constant.weatherStr[9];
							break;
						case 10:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon11_orange);
							weatherPic = Constant.weatherStr[10];
							break;
						case 11:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon12_orange);
							weatherPic = Constant.weatherStr[11];
							break;
						case 12:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon13_orange);
							weatherPic = Constant.weatherStr[12];
							break;
						case 13:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon14_orange);
							weatherPic = Constant.weatherStr[13];
							break;
						case 14:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon15_orange);
							weatherPic = Constant.weatherStr[14];
							break;
						case 15:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon16_orange);
							weatherPic = Constant.weatherStr[15];
							break;
						default:
							weatherImageButton
									.setBackgroundResource(R.drawable.tianqi_icon1_orange);
							weatherPic = Constant.weatherStr[0];
							break;
					}
				}
			}
		}
	}

	/**
	 * 获取家的发布名称
	 */
	private void getPublishFamily() {
		// Reads the cached family list and keeps those whose id is in idMap, adding to publishId
		// and publishName in cache order, with the same suffix rule from the fifth name. A cache
		// error is only printed.
		try {
			FamilyListDataBaseBean familyTbl = new FamilyListDataBaseBean();
			List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil
					.getCache(FamilyListDataBaseBean.class, familyTbl);

			int nameNum = 0;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					String fid = list.get(i).getFid();
					if (idMap.containsKey(fid)) {
						String fname = list.get(i).getName();
						nameNum++;
						if (!TextUtils.isEmpty(publishId)) {
							publishId = publishId + "," + fid;
						} else {
							publishId = fid;
						}
						if (TextUtils.isEmpty(publishName)) {
							publishName = fname;
						} else {
							if (nameNum > 4) {
								publishName = publishName + "," + fname + "等";
							} else {
								publishName = publishName + "," + fname;
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取宝宝的发布名称
	 */
	private void getPublishBaby() {
		// Same as getPublishFamily, but over the cached baby list, keyed by baby id.
		try {
			BabyListDataBaseBean babyTab = new BabyListDataBaseBean();
			List<BabyListDataBaseBean> babyDbList = (List<BabyListDataBaseBean>) cacheUtil
					.getCache(BabyListDataBaseBean.class, babyTab);
			int nameNum = 0;
			if (babyDbList != null && babyDbList.size() > 0) {
				for (int i = 0; i < babyDbList.size(); i++) {
					String bid = babyDbList.get(i).getBid();
					if (idMap.containsKey(bid)) {
						String bname = babyDbList.get(i).getBname();
						nameNum++;
						if (!TextUtils.isEmpty(publishId)) {
							publishId = publishId + "," + bid;
						} else {
							publishId = bid;
						}
						if (TextUtils.isEmpty(publishName)) {
							publishName = bname;
						} else {
							if (nameNum > 4) {
								publishName = publishName + "," + bname + "等";
							} else {
								publishName = publishName + "," + bname;
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed. UID "1" leaves at once; any other user goes through the save-draft
		// check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("1".equals(Constant.UID)) {
				backToParent();
			} else {
				showSaveToDraft();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存草稿内容
	 */
	private void saveDiaryContent() {
		String picArrUrl = "";
		// With more than five entries the last one is removed before the paths are joined.
		if (allImageListViewItem != null && allImageListViewItem.size() > 5) {
			allImageListViewItem.remove(allImageListViewItem.size() - 1);
		}

		if (allImageListViewItem != null && allImageListViewItem.size() > 0) {
			// Joins the source paths with commas, e.g. a and b give "a,b"; after the first, empty
			// paths such as the placeholder's are skipped.
			for (int i = 0; i < allImageListViewItem.size(); i++) {
				String pic = (String) allImageListViewItem.get(i).get(imageInfoArray[2]);
				if (!TextUtils.isEmpty(picArrUrl)) {
					if (!TextUtils.isEmpty(pic)) {
						picArrUrl = picArrUrl + "," + pic;
					}
				} else {
					picArrUrl = pic;
				}
			}
		}
		String date = dateTextView.getText().toString();
		String content = editText.getText().toString();
		if (TextUtils.isEmpty(weatherPic)) {
			weatherPic = Constant.weatherStr[0];
		}
		// A reopened draft overwrites its row, matched by the draft id it was loaded with; a new
		// draft gets the current second as its id. Times are stored in seconds.
		if ("diaryDraft".equals(source)) {
			DiaryDraftTable diaryDraft = new DiaryDraftTable();
			diaryDraft.setPicarr(picArrUrl);
			diaryDraft.setDate(date);
			diaryDraft.setWeather(weatherPic);
			diaryDraft.setContent(content);
			diaryDraft.setSecond(mReocrdSecond);
			diaryDraft.setTime(System.currentTimeMillis() / 1000 + "");
			diaryDraft.setVoice(mFileName);
			diaryDraft.setPubid(publishId);
			diaryDraft.setPubname(publishName);
			diaryDraft.setModifyid(updateId);
			diaryDraft.setCateid(cateid);
			String where = "draftid = " + Utils.quote(draftTimeid);
			try {
				cacheUtil.updataCache(diaryDraft, where);
			} catch (Exception e) {
				e.printStackTrace();
			}

			xinerWindowManager.WindowBackResult(WriteDiaryActivity.this,
					XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		} else {
			DiaryDraftTable diaryTab = new DiaryDraftTable();
			diaryTab.setPicarr(picArrUrl);
			diaryTab.setDate(date);
			diaryTab.setWeather(weatherPic);
			diaryTab.setContent(content);
			diaryTab.setSecond(mReocrdSecond);
			diaryTab.setVoice(mFileName);
			diaryTab.setPubid(publishId);
			diaryTab.setTime(System.currentTimeMillis() / 1000 + "");
			diaryTab.setPubname(publishName);
			diaryTab.setModifyid(updateId);
			diaryTab.setCateid(cateid);
			diaryTab.setUid(Constant.UID);
			diaryTab.setDraftid(System.currentTimeMillis() / 1000 + "");

			try {
				cacheUtil.saveCache(diaryTab, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			backToParent();
		}
	}

	// 是否保存到草稿
	private void showSaveToDraft() {
		// Unchanged entries leave without asking. isSend is cleared so that the shared dialog's
		// buttons act as save and discard.
		if (isModifyed) {
			isSend = false;
			if (draftView == null) {
				draftView = mInflater.inflate(R.layout.dialog_save_to_draft, null);

				// 注入view和事件
				XinerActivity.initInjectedView(this, draftView);
			}
			saveToHintText.setText(R.string.save_to_diaftStr);
			saveToDraftYes.setText(R.string.saveStr);
			saveToDraftNot.setText(R.string.not_saveStr);
			Utils.getResolution(this);
			if (commonDialog == null) {
				commonDialog = new CommonDialog(this, draftView, Constant.WIDTH - 90);
			}
			commonDialog.show();
		} else {
			backToParent();
		}
	}

	/**
	 * 提示是否发送
	 */
	private void showSendHintDialog() {
		// Uses the same dialog view as the draft prompt with other labels; the send click has
		// already set isSend.
		if (draftView == null) {
			draftView = mInflater.inflate(R.layout.dialog_save_to_draft, null);
			// 注入view和事件
			XinerActivity.initInjectedView(this, draftView);
		}
		saveToHintText.setText(sendHintText);
		saveToDraftYes.setText(R.string.confirm_name);
		saveToDraftNot.setText(R.string.cancel_name);
		Utils.getResolution(this);
		if (commonDialog == null) {
			commonDialog = new CommonDialog(this, draftView, Constant.WIDTH - 90);
		}
		commonDialog.show();
	}

	// 返回界面
	private void backToParent() {
		xinerWindowManager.WindowBack(WriteDiaryActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false);
	}

	// 按下与抬起时的语音识别
	public boolean touchEventResponse(MotionEvent event) {
		// Returns true whenever the gesture began on the record button, so onTouchEvent skips its
		// default handling for it.
		boolean isTouch = false;
		if (Utils.DetectionSDCardExists(this)) {
			if (isRecordLeave) {
				int[] longClickLocation = new int[2];
				recordImageButton.getLocationInWindow(longClickLocation);
				int longClick_X = longClickLocation[0];
				int longClick_Y = longClickLocation[1];

				int[] cancleRecordLocation = new int[2];
				releaseUILayout.getLocationInWindow(cancleRecordLocation);

				volumeLayout.setBackgroundResource(R.drawable.amp1);
				volumeImageView.setVisibility(View.VISIBLE);
				cancleRecordText
						.setText(R.string.silp_cancle_record_warning);

				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
					if (Utils.DetectionSDCardExists(this)) {
						// A take starts only when the finger comes down at or right of and below
						// the button's corner in the window, and only while idle.
						if (event.getY() > longClick_Y
								&& event.getX() > longClick_X) {
							recordImageButton
									.setImageResource(R.drawable.write_diary_record_voice_pressed);
							UIView.setVisibility(View.VISIBLE);

							if (myProgressDialog == null) {
								myProgressDialog = new MyProgressDialog(
										WriteDiaryActivity.this, true);
							}
							myProgressDialog.show();
							// After 300 ms the progress dialog makes way for the volume overlay,
							// unless the take has already been judged too short.
							recordHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isShort) {
										if (myProgressDialog != null) {
											myProgressDialog.dismiss();
										}
										releaseUILayout.setVisibility(View.VISIBLE);
									}
								}
							}, POLL_INTERVAL);
							// The 600 ms offset means a take must be held about 1.6 s to count:
							// released after 1.5 s it gives (1500 - 600) / 1000 = 0 and is
							// rejected, and after 2.3 s it gives 1.
							startVoiceT = System.currentTimeMillis() + 600;
							startRecording();
							flag = 2;
						}
					} else {
						return isTouch;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
					recordImageButton
							.setImageResource(R.drawable.write_diary_record_voice_nomal);
					volumeImageView
							.setImageResource(R.drawable.amp2);
					// Lifting above the button's top cancels: the new file is deleted and the
					// recording from before this take comes back.
					if (event.getY() < longClick_Y) {
						isRecordModify = false;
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
						int time = (int) ((endVoiceT - startVoiceT) / 1000);
						mReocrdSecond = String.valueOf(time);

						// A take shorter than one counted second is deleted the same way and the
						// previous recording is kept.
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
							Toast.makeText(WriteDiaryActivity.this,
									R.string.record_time_isShort_textStr,
									Constant.TOAST_TIME).show();
							recordHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									UIView.setVisibility(View.GONE);
									isShort = false;
								}
							}, TOAST_SHOW_TIME);
							return isTouch;
						}
						isModifyed = true;
						isRecordModify = true;
						showOrHideRecord(showRecord);
						releaseUILayout.setVisibility(View.GONE);
						UIView.setVisibility(View.GONE);
					}
				} else if (event.getY() < longClick_Y) {
					cancleRecordText
							.setText(R.string.silp_cancle_record_warning_cancel);
					volumeLayout.setBackgroundResource(R.drawable.up_slip_delete);
					volumeImageView.setVisibility(View.GONE);
					isRecordModify = false;
				}
				isTouch = true;
			}
		}
		return isTouch;
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {
		// The file is named by the current time to the second with the .amr extension.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()).concat(".amr");
		String fileDir = Constant.STORAGE_RECORD_PATH_SRT;
		File dir = new File(fileDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The earlier recording is remembered, so a cancelled or too-short take can put it back.
		lastFileName = mFileName;
		mFileName = Constant.STORAGE_RECORD_PATH_SRT + fileName;
		recorderUtil.start(mFileName);
		// Starts the amplitude loop that keeps running until stopRecord removes it.
		handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		// Removes both runnables before stopping the recorder, so no amplitude poll runs after the
		// recorder stops; onDestroy calls this too.
		handler.removeCallbacks(mSleepTask);
		handler.removeCallbacks(mPollTask);
		recorderUtil.stop();

		volumeLayout.setBackgroundResource(R.drawable.amp1);
		volumeImageView.setVisibility(View.VISIBLE);
	}

	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = recorderUtil.getAmplitude();
			recorderUtil.updateDisplay(volumeImageView, amp);
			// Posts itself again, so it polls every 300 ms until stopRecord removes it.
			handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	/**
	 * 播放录音
	 */
	private void playVoice(String inVoiceAddress) {
		try {

			if ("DiaryModify".equals(source)) {
				// The local cache name is the part after the last slash. A server voice being
				// edited instead URL-encodes the part from the last slash, e.g. "/a b.amr" becomes
				// "%2Fa+b.amr".
				if (isRecordModify) {
					voiceFileName = inVoiceAddress.substring(inVoiceAddress
							.lastIndexOf("/") + 1);
				} else {
					voiceFileName = URLEncoder.encode(inVoiceAddress
							.substring(inVoiceAddress.lastIndexOf("/")));
				}
			} else {
				voiceFileName = inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/") + 1);
			}
			if (Utils.DetectionSDCardExists(this)) {
				String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
				voiceAbsolutePath = voicePath + voiceFileName;
				File file = new File(voiceAbsolutePath);
				// A cached file is played at once; otherwise it is downloaded to
				// voiceAbsolutePath, and OnSuccessResponse plays it from there.
				if (file.exists()) {
					Utils.playVoice(voicePath + voiceFileName);
					Utils.setPreparedListener(new Utils.PreparedListener() {
						@Override
						public void prepared() {
							handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
						}
					});
				} else {
					handler.sendEmptyMessage(WRITE_DIARY_ACTIVITY_START_PROGRESSDIALOG_MSG);
					intentMap.put("inVoiceAddress", inVoiceAddress);
					intentMap.put("voiceAbsolutePath", voiceAbsolutePath);
					downVoiceModel.StartRequest(intentMap);
					intentMap.clear();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.stop();
		// Stops any playback and recording and unregisters the receiver registered in initView.
		stopRecord();
		isRecordLeave = false;
		unregisterReceiver(writeReceiver);
	}

	/**
	 * 上传图片
	 */
	private void uploadPictures(String picUrl, String index) {
		// The callback is installed before the upload starts, so the result for this index cannot
		// arrive with no handler.
		uploadContent();
		uploadContentUtil.contentUpload(this, picUrl, 2, index);
	}

	/**
	 * 上传录音
	 */
	private void uploadVoice() {
		// Mode 3 uploads the voice file; its callback then sends the picture step.
		uploadVoiceContent();
		uploadContentUtil.contentUpload(this, mFileName, 3);
	}

	/**
	 * 回调接口（图片）
	 */
	private void uploadContent() {
		UploadContentUtil.setCallBackUploadMore(new UploadContentUtil.CallBackUploadMore() {
			@Override
			public void myCallBack(String backUrl, int backModeCode, String index) {
				// Server paths were put in the map directly, so they count toward the total: with
				// three pictures where #1 is remote, the second uploaded URL brings the size to 3
				// and the entry is posted.
				backPicMap.put(index, backUrl);
				int picArrLength = backPicMap.size();
				if (picArrLength == indexSize) {
					handler.sendEmptyMessage(WriteDiaryActivity.this.UPLOAD_CONTENT_MSG);
				}

			}
		});
	}

	/**
	 * 回调接口（录音）
	 */

	private void uploadVoiceContent() {
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				mReocrdPath = backUrl;
				// The failure text, or any reply shorter than seven characters, counts as a failed
				// upload, and the length sent becomes "0".
				if ("上传失败".equals(mReocrdPath) || mReocrdPath.length() < 7) {
					mReocrdSecond = "0";
				}
				uploadVoiceStr = mReocrdPath;
				uploadSecondStr = mReocrdSecond;
				handler.sendEmptyMessage(UPLOAD_PICTURE_CONTENT);
			}
		});
	}

	private void playStop() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		Utils.stop();
		playRecordImageView.setImageResource(R.drawable.play_left_white_02);
	}

	private BroadcastReceiver writeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}

			// Picks the picture-source popup or stops the voice animation, by the broadcast
			// action.
			if ("cn.com.whtxiner.write_diary_choose_pic".equals(intent
					.getAction())) {
				choiceAddPicture();
			} else if ("cn.com.whtxiner.stop_record_anima"
					.equals(intent.getAction())) {
				playStop();
			}
		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.write_diary_choose_pic");
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		registerReceiver(writeReceiver, intentFilter);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failed send resets the voice fields and isJustSend, so the user can confirm again. A
		// failed detail load shows the load control's error layer.
		if ("writeDiary".equals(code)) {
			Utils.requestFailedToast(this, strMsg);
			uploadVoiceStr = "";
			isJustSend = false;
			uploadSecondStr = "0";
		} else if ("voiceDownLoad".equals(code)) {
			Utils.requestFailedToast(this, strMsg);
		} else if ("diaryDetail".equals(code)) {
			loadControlUtil.loadLayer(4);
		}
		// The progress dialog is dismissed after any failure.
		handler.sendEmptyMessage(WRITE_DIARY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("writeDiary".equals(code)) {
			// An edited diary outside the family category clears the cached fusion and diary lists
			// and broadcasts an update; a new entry broadcasts an add.
			if ("DiaryModify".equals(source)) {
				if (!cateid.equals("2")) {
					CacheUtil cacheUtil = new CacheUtil(0, 1, this);
					cacheUtil.dalateCacheForlist(FusionListTable.class);
					cacheUtil.dalateCacheForlist(DiaryListTable.class);
					Intent intent = new Intent();
					intent.setAction("cn.com.whtxiner.updata_diary_code");
					sendBroadcast(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setAction("cn.com.whtxiner.add_diary_code");
				sendBroadcast(intent);
			}
			// Dismissal is queued before the success message, so the dialog is gone before
			// resetContent closes the screen.
			handler.sendEmptyMessage(WRITE_DIARY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
			handler.sendEmptyMessage(WRITE_DIARY_ACTIVITY_SUBMIT_SUCCESS_MSG);
			uploadVoiceStr = "";
			uploadSecondStr = "0";
			isJustSend = false;

		} else if ("voiceDownLoad".equals(code)) {
			handler.sendEmptyMessage(WRITE_DIARY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
			// The listener is set before playback starts, so the prepared event that starts the
			// animation is not missed.
			Utils.setPreparedListener(new Utils.PreparedListener() {
				@Override
				public void prepared() {
					handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
				}
			});
			Utils.playVoice(voiceAbsolutePath);
		} else if ("diaryDetail".equals(code)) {
			// The layout is revealed even when there is no detail; the form is filled only when a
			// bean came back.
			detailDataBean = detailModel.getDataBean();
			if (detailDataBean != null) {
				handler.sendEmptyMessage(ISOK_GET_DIARY_DETAIL_MSG);
			}
			loadControlUtil.loadLayer(1);
		}
	}

	/**
	 * 批量修改本地数据
	 */
	private void updataRefresh() {

		// Splits publishId into seleteIdMap by position, then compares each original id in myIdMap
		// with each selected id and files it into the delete or update map.
		Map<String, Object> seleteIdMap = new HashMap<String, Object>();// 指定宝宝Idmap
		Map<String, Object> deleteIdMap = new HashMap<String, Object>();
		Map<String, Object> updataIdMap = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(publishId)) {
			String[] idArr = publishId.split(",");

			for (int i = 0; i < idArr.length; i++) {
				seleteIdMap.put(i + "", idArr[i]);
			}
		}
		int idMapSize = myIdMap.size();// 之前宝宝Idmap
		int seleteIdMapSize = seleteIdMap.size();
		for (int i = 0; i < idMapSize; i++) {
			for (int j = 0; j < seleteIdMapSize; j++) {
				if (!myIdMap.get(i + "").equals(seleteIdMap.get(j + ""))) {
					deleteIdMap.put(i + "", myIdMap.get(i + ""));
				} else {
					updataIdMap.put(i + "", myIdMap.get(i + ""));
				}
			}
		}

		Long timeStr = Utils.dateToS(TimeStr);
		String picStr = (String) backPicMap.get("0");
		String myTimeStr = Utils.formatTime(timeStr.longValue(), "MM月dd日");

		// The voice and the first picture are turned into full URLs for the local rows, with the
		// picture sized square to the screen width.
		String uploadVoice = Utils.getWholeResourcePath(this, uploadVoiceStr, 0, 0);
		String picUrl = Utils.getWholeResourcePath(this, picStr, Constant.WIDTH, Constant.WIDTH);

		if (updataIdMap != null) {
			int updataIdMapSize = updataIdMap.size();
			for (int i = 0; i < updataIdMapSize; i++) {
				String updataId = (String) updataIdMap.get(i + "");
				FusionListTable fusionListTable = new FusionListTable();
				fusionListTable.setContent(contentStr);
				fusionListTable.setPic(picUrl);
				fusionListTable.setTime(timeStr + "");
				fusionListTable.setMyTime(myTimeStr);
				fusionListTable.setAudio(uploadVoice);
				fusionListTable.setSource(uploadSecondStr);
				String where = "code="
						+ Utils.quote(Constant.BID + Constant.UID) + " and pid="
						+ Utils.quote(updataId);
				CacheUtil cacheUtil = new CacheUtil(0, 1, this);
				cacheUtil.updataCache(fusionListTable, where);
			}
		}

		if (deleteIdMap != null) {
			int deleteSize = deleteIdMap.size();
			for (int i = 0; i < deleteSize; i++) {
				String updataId = (String) updataIdMap.get(i + "");
				String where = "code="
						+ Utils.quote(Constant.BID + Constant.UID) + " and pid="
						+ Utils.quote(updataId);
				CacheUtil cacheUtil = new CacheUtil(0, 1, this);
				cacheUtil.dalateCacheForWhere(FusionListTable.class, where);

			}
		}
		// Tells the diary lists to reload after the local rows change.
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.updata_diary_code");
		sendBroadcast(intent);
	}

	/**
	 * 图片转化
	 *
	 * @param listItem
	 */
	private void initUploadListItem(final List<Map<String, Object>> listItem) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int imageCount = 0;
				// Counts the real pictures the same way uploadPictureContent does, leaving out a
				// trailing placeholder.
				Object lastObject = listItem.get(listItem.size() - 1).get(imageInfoArray[0]);
				if (lastObject instanceof String) {
					imageCount = listItem.size();
				} else if (lastObject instanceof Integer) {
					imageCount = listItem.size() - 1;
				}
				for (int i = 0; i < imageCount; i++) {
					String picPath = (String) listItem.get(i).get(imageInfoArray[0]);
					if (!TextUtils.isEmpty(picPath)) {
						File file = new File(picPath);
						if (file.exists()) {
							// Runs off the main thread. Each local picture is compressed at the
							// chosen level, and the compressed path replaces prePath; URLs fail
							// the file check and keep their path.
							String backPath = Utils.compressImagePath(picPath, imageDefinition);
							allImageListViewItem.get(i).put(imageInfoArray[2], backPath);
						}
					}

				}
				// Compression done, the handler starts the uploads on the main thread.
				handler.sendEmptyMessage(WRITEDIARY_ACTIVITY_START_UPLOADPIC_MSG);
			}
		}).start();
	}
}
