/*
 * Shows one parent-accompaniment entry: an image carousel, its text, a like counter and an
 * optional voice recording with a seek bar and fast-forward and rewind buttons. onCreate binds the
 * views, then initView builds the image options, models and dialog, and initData reads the intent
 * and sends the detail request. The detail model answers through OnSuccessResponse or
 * OnFailedResponse, and a successful answer fills the screen in initSynergyDetail. The like
 * request reports through the same two callbacks, and response code "1" marks its answer. Playback
 * goes through static Utils media calls, and one Handler runs the dialog, reload and playback
 * messages, with a tick once a second while audio plays.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.model.ParentsAccompanyDetailModel;
import cn.com.evrilor.baby_classpackage.model.ParentsAccompanyDetaillikeModel;
import cn.com.evrilor.baby_classpackage.protocol.ParentSynergyDetailBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ParentsAccompanyDetailActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	/**
	 * Taken from the detail data. The comment screen receives it, and when it is not null the
	 * title bar shows it shortened by Utils.getCutString.
	 */
	private String titleName = "";

	private String likenum = "";
	/**
	 * "1" means the entry is already liked. In OnSuccessResponse, only "0" lets a like response
	 * raise the shown count.
	 */
	private String likestatus = "";
	private String content = "";
	/**
	 * Entry id sent with the detail and like requests and passed on to the comment and setting
	 * screens. It stays empty if the intent's source matches none of the branches in
	 * getIntentData.
	 */
	private String id = "";
	/**
	 * One map per picture from Utils.getAttachList. The carousel reads each URL under
	 * attachKey[0], and the whole list goes to the large-image viewer.
	 */
	private List<Map<String, Object>> synergyPiclist = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys for attachment entries. For the voice entry, index 0 gives the playable URL, 1 the
	 * length in seconds and 2 the value that decides whether the player is shown.
	 */
	String attachKey[] = { "attachment", "extend", "prevPath" };
	private LoadControlUtil loadControlUtil;

	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.title_right_imageButton)
	private ImageButton synergy_settting_btn;

	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.commment_btn)
	private ImageView commmentBtn;

	@ViewInject(id = R.id.like_text_number)
	private MyTextView like_text_number;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.like_btn)
	private ImageView like_btn;

	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.comment_text)
	private MyTextView commentText;

	@ViewInject(id = R.id.parent_accompany_detials_loading)
	private RelativeLayout loadingLayout;

	@ViewInject(id = R.id.parent_synergy_detials_content)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.parent_synergy_img_scrollLayout)
	private DetailsScrollLayout synergy_Layout;
	@ViewInject(id = R.id.parent_synergy_img_viewIndentifier_linearLayout)
	private LinearLayout scrollIdentifying;

	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.synergy_backward_btn)
	private ImageView synergy_backward_btn;
	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.synergy_play_btn)
	private ImageView synergy_play_btn;
	@ViewInject(click = "parentsAccompanyDetailClick", id = R.id.synergy_forward_btn)
	private ImageView synergy_forward_btn;

	@ViewInject(id = R.id.synergy_pass_time)
	private MyTextView synergy_pass_time;
	@ViewInject(id = R.id.synergy_total_time)
	private MyTextView synergy_total_time;
	@ViewInject(id = R.id.synergy_seekBar)
	private SeekBar synergy_seekBar;
	@ViewInject(id = R.id.synergy_player_layout)
	private RelativeLayout synergy_player_layout;

	@ViewInject(id = R.id.activity_parent_accompany_content_text)
	private MyTextView activity_parent_synergy_content_text;

	@ViewInject(id = R.id.scrollLayout_layout)
	private RelativeLayout parent_synergy_imgLayout;

	/**
	 * Taken from "backPosition" for the parentSynergy source and handed back unchanged by
	 * BackParentDir.
	 */
	private int pathPosition;
	private MyProgressDialog myProgressDialog;

	private String source;

	private String readstatus = "";

	/**
	 * Playback position in seconds, refreshed on each playback tick.
	 */
	private int currentSec;

	private String voiceUrl;
	/**
	 * Countdown in seconds for the playback timer. It starts at play_time minutes × 60 and goes
	 * down by one per tick in playTimeSet. Zero means no timer is running.
	 */
	private int playTime;
	/**
	 * Only set by the synergySetting source. On completion, 0 stops and releases the player and 1
	 * plays again.
	 */
	private int play_mode;
	/**
	 * Minutes as received in the intent. When it is non-empty, the voice starts playing as soon as
	 * the details arrive.
	 */
	private String play_time;
	/**
	 * An empty value hides the player controls and the setting button, and makes playButton do
	 * nothing.
	 */
	private String prevVoiceUrl;

	/**
	 * Set as soon as a like request is sent, so a second tap before the response shows the
	 * already-liked toast instead of sending another request.
	 */
	private boolean isLiked = false;
	/**
	 * Set when the timer stops playback. The next press of play then starts over through
	 * playThread instead of resuming.
	 */
	private boolean timeSet = false;
	private XinerHttp xinerHttp;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Index of the carousel page last reported by the page listener. It tells the image viewer
	 * which picture to open first.
	 */
	private int mPosition = 0;
	private String time = "";
	/**
	 * Step in seconds for fast-forward and rewind.
	 */
	private int seekTime = 5;
	/**
	 * Voice length in seconds as a string, "0" when there is no voice entry.
	 */
	private String secondStr;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions noimgoptions_one;
	private DisplayImageOptions noimgoptions_two;
	private LayoutInflater mInflater;
	private ImageView imageView;

	private ParentsAccompanyDetailModel parentsAccompanyDetailModel;
	private ParentsAccompanyDetaillikeModel parentsAccompanyDetaillikeModel;

	/**
	 * Message codes the handler at the bottom handles. LOAD_MSG is also given to LoadControlUtil,
	 * and on it the handler sends the detail request again.
	 */
	private final int PARENTSACCOMPANYDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;

	private final int PARENTSACCOMPANYDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private static final int SYNERGYDETAILS_UPDATE_PLAYTIME_MSG = 6;
	private static final int SYNERGYDETAILS_FAILED_WARNING_MSG = 7;
	private static final int SYNERGYDETAILS_PLAYING_PLAYTIME_MSG = 8;
	private final int LOAD_MSG = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parents_accompany_detail);
		// Must run after setContentView so the @ViewInject fields and their click methods can be
		// bound to views that exist.
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// Called before the carousel uses Constant.WIDTH for its size, because initScrollLayout
		// sizes each page from it.
		Utils.getResolution(this);

		title.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		synergy_settting_btn.setBackgroundResource(R.drawable.set_up_btn);
		xinerHttp = new XinerHttp(this);
		xinerWindowManager = XinerWindowManager.create(this);

		// Pictures that have a URL use these options, with a gray color while loading, when empty
		// and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				// 加载图片时的图片
				.showImageForEmptyUri(R.color.gray_background_f2)
				// 没有图片资源时的默认图片
				.showImageOnFail(R.color.gray_background_f2)
				// 加载失败时的图片
				.cacheInMemory(true)
				// 缓存至内存
				.cacheOnDisk(true)
				// 缓存至外存
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型//
				.build();

		// For pages without a URL, initScrollLayout picks this set or noimgoptions_two at random.
		noimgoptions_one = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				// 加载图片时的图片
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				// 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.list_default_diagram1)
				// 加载失败时的图片
				.cacheInMemory(true)
				// 缓存至内存
				.cacheOnDisk(true)
				// 缓存至外存
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型//
				.build();

		noimgoptions_two = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				// 加载图片时的图片
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				// 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.list_default_diagram1)
				// 加载失败时的图片
				.cacheInMemory(true)
				// 缓存至内存
				.cacheOnDisk(true)
				// 缓存至外存
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型//
				.build();

		mInflater = (LayoutInflater) ParentsAccompanyDetailActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Switches between the content layout and the loading layout. On LOAD_MSG the handler
		// calls initSynergyDetailThread, so this helper can start a reload.
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler,
				LOAD_MSG);
		parentsAccompanyDetailModel = new ParentsAccompanyDetailModel(this);
		parentsAccompanyDetailModel.addResponseListener(this);
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
		// The seek bar works in milliseconds, because its max is seconds × 1000. A seek is sent
		// only when the user lets go and Utils reports play state 0.
		synergy_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				if (Utils.getPlayState() == 0) {
					Utils.setSeekTo(synergy_seekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1,
					boolean arg2) {

			}
		});

	}

	@Override
	public void initData() {
		// The intent has to be read first, because the request sends the id and readstatus it
		// sets.
		getIntentData();
		initSynergyDetailThread();
	}

	/**
	 * 获取Intent传递的参数
	 */
	private void getIntentData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		source = String.valueOf(intentMap.get("source"));

		if ("parentSynergy".equals(source)) {
			id = String.valueOf(intentMap.get("id"));
			readstatus = String.valueOf(intentMap.get("readstatus"));
			// A backPosition that is missing or not a number makes parseInt throw here.
			pathPosition = Integer.parseInt(String.valueOf(intentMap
					.get("backPosition")));
		} else if ("expressMailSynergy".equals(source)) {
			if (!TextUtils.isEmpty(String.valueOf(intentMap.get("id")))) {
				id = String.valueOf(intentMap.get("id"));
			}

		} else if ("synergySetting".equals(source)) {
			id = String.valueOf(intentMap.get("id"));
			play_mode = Integer.parseInt(String.valueOf(intentMap
					.get("play_mode")));
			play_time = String.valueOf((intentMap.get("play_time")));
			if (!TextUtils.isEmpty(play_time)) {
				// Converts minutes to the seconds counted by playTimeSet. For example, "3" gives
				// 180 ticks, so about three minutes.
				playTime = Integer.parseInt(play_time) * 60;
			}
		}
	}

	/**
	 * 网络请求
	 */
	private void initSynergyDetailThread() {
		// Layer 0 is shown while the request runs. initSynergyDetail switches to layer 1 once the
		// data is in place.
		loadControlUtil.loadLayer(0);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("readstatus", readstatus);
		parentsAccompanyDetailModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" belongs to a failed like request: it shows the message and closes the progress
		// dialog. Other failures go to layer 2 when there is no network and to layer 4 otherwise.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(
					ParentsAccompanyDetailActivity.this.PARENTSACCOMPANYDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Code "1" is the like response. Any other code is treated as the detail response and uses
		// the bean held by the detail model.
		if (code.equals("1")) {
			if (likestatus.equals("0")) {
				// Takes the number after the label. For a text of the label followed by 4,
				// splitting on the label and trimming the second part gives "4", and the new text
				// ends in 5.
				String numStr = String.valueOf(like_text_number.getText())
						.split(ParentsAccompanyDetailActivity.this.getString(R.string.like_Str))[1]
						.trim();
				int likenumber = Integer.parseInt(numStr);
				likenumber = likenumber + 1;
				like_text_number
						.setText(ParentsAccompanyDetailActivity.this.getString(R.string.like_Str)
								+ String.valueOf(likenumber));
				like_btn.setBackgroundResource(R.drawable.parents_have_like_sucess);
				handler.sendEmptyMessage(
						ParentsAccompanyDetailActivity.this.PARENTSACCOMPANYDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
			}
		} else {
			if (parentsAccompanyDetailModel.parentSynergyDataBean != null) {
				initSynergyDetail(parentsAccompanyDetailModel.parentSynergyDataBean);
			} else {
				// Shows layer 5 with an empty-data message when the detail model holds no bean.
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
			}
		}

	}

	/**
	 * 设置滑动图片
	 */
	private void initScrollLayout() {
		// Each page is a square as wide as the screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Constant.WIDTH, Constant.WIDTH);
		synergy_Layout.setLayoutParams(params);
		if (synergyPiclist.size() > 1) {
			// Looping is only turned on when there is more than one picture to swipe between.
			synergy_Layout.setIsLoop(true);
		}
		// An empty list still gets one page, so the carousel shows a default picture instead of
		// nothing.
		final int scrollLayoutAcount = synergyPiclist.size() > 0 ? synergyPiclist
				.size() : 1;
		for (int i = 0; i < scrollLayoutAcount; i++) {
			View view = mInflater.inflate(
					R.layout.activity_details_content, null);
			imageView = (ImageView) view
					.findViewById(R.id.details_scrollContent);
			final ProgressBar detailsBar = (ProgressBar) view
					.findViewById(R.id.details_bar);

			final RelativeLayout static_figure_layout = (RelativeLayout) view
					.findViewById(R.id.static_figure_layout);
			String url = "";
			if (synergyPiclist.size() > 0) {
				url = String.valueOf(synergyPiclist.get(i).get(attachKey[0]))
						.trim();
			}
			imageView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.isFastDoubleClick()) {
						return;
					}
					// Taps on the placeholder page open nothing. Otherwise the viewer gets the
					// full list and mPosition, so it starts on the page being viewed.
					if (synergyPiclist.size() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						String accessoryArray[] = { "attachment" };
						map.put("source", "ClassDiaryDetail");
						map.put("imageInfoArray", accessoryArray);
						map.put("position", mPosition);
						map.put("picListItem",
								(Serializable) synergyPiclist);
						xinerWindowManager
								.WindowIntentForWard(
										ParentsAccompanyDetailActivity.this,
										MultipointMultiImageViewActivity.class,
										XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
					}

				}

			});
			if (!TextUtils.isEmpty(url)) {
				imageLoader.displayImage(url, imageView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								detailsBar.setProgress(0);
								detailsBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								detailsBar.setVisibility(View.GONE);
								static_figure_layout
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								detailsBar.setVisibility(View.GONE);
								static_figure_layout
										.setVisibility(View.GONE);
							}
						});
			} else {
				// A page with no URL gets no spinner or failure overlay. Showing an empty URL lets
				// the chosen options put in their default drawable.
				detailsBar.setVisibility(View.GONE);
				static_figure_layout
						.setVisibility(View.GONE);
				// Math.random() * 2 cast to int is 0 or 1, which picks one of the two default
				// option sets.
				int randomNum = (int) (Math.random() * 2);
				switch (randomNum) {
				case 0:
					imageLoader.displayImage(url, imageView, noimgoptions_one);
					break;
				case 1:
					imageLoader.displayImage(url, imageView, noimgoptions_two);
					break;
				}
			}

			synergy_Layout.addView(view);
		}
		// Passes the page count, which is at least 1, so there are as many dots as pages.
		initScrollLayoutIdentifierLayout(scrollLayoutAcount, synergy_Layout);
	}

	/**
	 * 设置滑动图片的滑标layout
	 * 
	 * @param length
	 */
	private void initScrollLayoutIdentifierLayout(final int length,
			DetailsScrollLayout scrollLayout) {
		// A single page gets no dot row.
		if (length > 1) {
			scrollIdentifying.setVisibility(View.VISIBLE);
		} else {
			scrollIdentifying.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These params are shared by every dot and give 12 pixels on each side.
		params.rightMargin = 12;
		params.leftMargin = 12;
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
			scrollIdentifying.addView(scrollLayoutPageIndex[i]);
		}
		scrollLayout.setPageListener(new DetailsScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				// Keeps mPosition in step with the carousel so the image viewer opens on the right
				// picture, and highlights only the dot for that page.
				mPosition = page;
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
	 * 喜欢请求
	 */
	private void likeThisThread() {
		// Shows the progress dialog. It is closed in OnSuccessResponse when likestatus is "0", or
		// in OnFailedResponse when the failure code is "1".
		handler.sendEmptyMessage(
				PARENTSACCOMPANYDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		// A new like model is made for each request and reports to this activity's callbacks,
		// where code "1" sets it apart from the detail response.
		parentsAccompanyDetaillikeModel = new ParentsAccompanyDetaillikeModel(
				this);
		parentsAccompanyDetaillikeModel.addResponseListener(this);
		parentsAccompanyDetaillikeModel.StartRequest(param);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed here and leaves through BackParentDir, so the previous screen gets
		// pathPosition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void playRecorde() {
		// Does nothing when no media handle exists or audio is already playing. Starting again
		// needs playThread to load a file first.
		if (!Utils.mediaHandleIsNull()) {
			if (!Utils.isPlaying()) {
				synergy_play_btn.setBackgroundResource(R.drawable.play_pause_select);
				Utils.setCompletionListener(new Utils.CompletionListener() {
					@Override
					public void completed() {
						// What happens on completion depends on the source. With synergySetting,
						// mode 0 resets and releases the player and mode 1 calls this method
						// again, so it loops. Every other source resets and releases.
						if (source.equals("synergySetting")) {
							switch (play_mode) {
							case 0:
								if (!Utils.mediaHandleIsNull()) {
									resetPlayer();
									Utils.stop();
									Utils.destoryMedia();
								}
								break;
							case 1:
								playRecorde();
								break;

							default:
								break;
							}
						} else {
							if (!Utils.mediaHandleIsNull()) {
								resetPlayer();
								Utils.stop();
								Utils.destoryMedia();
							}
						}
					}
				});
			// Any pending tick is removed first, so repeated starts never run two one-second tick
			// chains at once.
			handler.removeMessages(SYNERGYDETAILS_PLAYING_PLAYTIME_MSG);
			handler.sendEmptyMessage(SYNERGYDETAILS_PLAYING_PLAYTIME_MSG);
			Utils.start();
			}
		}
	}

	/**
	 * 初始化协作详情
	 * 
	 * @param synergyDetail
	 */
	protected void initSynergyDetail(
			ParentSynergyDetailBean.ParentSynergyDetailDataBean synergyDetail) {
		// Fills every view from the detail bean and decides whether the voice player appears. It
		// ends by showing the content layer.
		List<Map<String, Object>> voiceList = new ArrayList<Map<String, Object>>();

		likenum = synergyDetail.getLikenum();
		likestatus = synergyDetail.getLikestatus();

		content = synergyDetail.getContent();
		titleName = synergyDetail.getTitle();
		time = synergyDetail.getTime();
		List<AttachBean> pic = synergyDetail.getPic();
		List<AttachBean> voice = synergyDetail.getVoice();
		// Pictures and voice both go through Utils.getAttachList. The carousel is built from the
		// picture list before the player is set up.
		synergyPiclist = Utils.getAttachList(this, pic,
				Constant.WIDTH, 200);
		voiceList = Utils.getAttachList(this, voice,
				0, 0);
		initScrollLayout();
		// Only the first voice entry is used. With no voice entry, everything is empty and
		// secondStr is "0", so the first branch below hides the player.
		if (voiceList != null && voiceList.size() > 0) {
			voiceUrl = (String) voiceList.get(0).get(attachKey[0]);
			secondStr = (String) voiceList.get(0).get(attachKey[1]);
			prevVoiceUrl = (String) voiceList.get(0).get(attachKey[2]);
		} else {
			voiceUrl = "";
			prevVoiceUrl = "";
			secondStr = "0";
		}
		if (TextUtils.isEmpty(prevVoiceUrl)) {
			synergy_total_time.setVisibility(View.GONE);
			synergy_pass_time.setVisibility(View.GONE);
			synergy_seekBar.setVisibility(View.GONE);
			synergy_player_layout.setVisibility(View.GONE);
			synergy_settting_btn.setVisibility(View.GONE);
		} else if (secondStr.equals("0") || TextUtils.isEmpty(secondStr)) {

			synergy_seekBar.setVisibility(View.VISIBLE);
			synergy_total_time.setText("未知");
			synergy_player_layout.setVisibility(View.VISIBLE);
			synergy_settting_btn.setVisibility(View.VISIBLE);
		} else {
			synergy_seekBar.setVisibility(View.VISIBLE);
			synergy_total_time.setText(Utils.formatSecond(secondStr));
			synergy_seekBar.setMax(Integer.parseInt(secondStr) * 1000);
			synergy_player_layout.setVisibility(View.VISIBLE);
			synergy_settting_btn.setVisibility(View.VISIBLE);
		}
		// play_time is only set by the synergySetting source, so playback starts by itself only in
		// that case.
		if (!TextUtils.isEmpty(play_time)) {
			playThread(voiceUrl);
		}

		if (likestatus.equals("1")) {
			like_btn.setBackgroundResource(R.drawable.parents_have_like_sucess);
		} else {
			like_btn.setBackgroundResource(R.drawable.like_select);
		}
		activity_parent_synergy_content_text.setText(content);
		like_text_number
				.setText(ParentsAccompanyDetailActivity.this.getString(R.string.like_Str)
						+ likenum);
		synergy_pass_time.setText("00:00");
		if (titleName != null) {
			title.setText(Utils.getCutString(titleName, 10));
		} else {
			title.setText(R.string.parents_accompany_Str);
		}
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 */
	public void parentsAccompanyDetailClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				if (Utils.isPlaying()) {
					Utils.stop();
				}
				BackParentDir();
				break;
			case R.id.like_btn:
				// Checks both the server's status and the local flag, so a like can be sent at
				// most once while this screen lives.
				if (likestatus.equals("1") || isLiked) {
					Toast.makeText(
							ParentsAccompanyDetailActivity.this,
							R.string.you_have_like_me_not_submit_str,
							Constant.TOAST_TIME).show();
				} else {
					likeThisThread();
					isLiked = true;
				}
				break;
			case R.id.commment_btn:
			case R.id.comment_text:
				// Playback is stopped and released before leaving for the comment screen, so no
				// audio keeps playing behind it.
				if (Utils.isPlaying()) {
					resetPlayer();
					Utils.stop();
					Utils.destoryMedia();
				}
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("id", id);
				map.put("source", "ParentsAccompany");
				map.put("titleName", titleName);
				map.put("time", time);
				xinerWindowManager
						.WindowIntentForWard(
								ParentsAccompanyDetailActivity.this,
								ParentsAccompanyCommentActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;
			case R.id.title_right_imageButton:
				Map<String, Object> settingMap = new HashMap<String, Object>();
				// Hands on the current mode and minutes so the setting screen can show them.
				settingMap.put("playMode", play_mode);
				settingMap.put("playTime", play_time);
				settingMap.put("id", id);
				xinerWindowManager
						.WindowIntentForWard(
								ParentsAccompanyDetailActivity.this,
								ParentsAccompanyDetailSettingActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, settingMap);
				break;
			case R.id.synergy_backward_btn:
				faseBackword();
				break;
			case R.id.synergy_play_btn:
				playButton();
				break;
			case R.id.synergy_forward_btn:
				fastForward();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns to the previous screen with pathPosition as the result.
	 */
	private void BackParentDir() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pathPosition", pathPosition);

		xinerWindowManager.WindowBackResult(ParentsAccompanyDetailActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true,
				map);
	}

	private void playButton() {

		// Without prevVoiceUrl the play button does nothing. Otherwise it pauses, resumes through
		// the handler, or restarts through playThread after the timer has stopped playback or when
		// no player exists.
		if (!TextUtils.isEmpty(prevVoiceUrl)) {
			if (Utils.isPlaying()) {
				Utils.pause();
				synergy_play_btn.setBackgroundResource(R.drawable.play_btn_select);
			} else {
				if (!Utils.mediaHandleIsNull()) {
					if (!timeSet) {
						handler.sendEmptyMessage(SYNERGYDETAILS_UPDATE_PLAYTIME_MSG);
					} else {
						playThread(voiceUrl);
					}
					// The flag only affects the next press after the timer stops playback, so it
					// is cleared here.
					timeSet = false;
				} else {
					playThread(voiceUrl);
				}
			}
		}
	}

	private void fastForward() {
		// Seeks only in play state 0. The target is clamped to the length and sent in
		// milliseconds. For example, at 58 s of 60, 58 + 5 = 63 is not below 60, so the seek goes
		// to 60000.
		if (Utils.getPlayState() == 0) {
			int forwardTime = Utils.getCurrentSeconds();
			int getDuration = Utils.getTotalSeconds();
			forwardTime += seekTime;
			if (forwardTime < getDuration) {
				Utils.setSeekTo(forwardTime * 1000);
			} else {
				Utils.setSeekTo(getDuration * 1000);
			}
		}
	}

	private void faseBackword() {
		// Rewinds by seekTime and stops at zero. For example, at 3 s, 3 − 5 = −2, so the seek goes
		// to 0.
		if (Utils.getPlayState() == 0) {
			int backwardTime = Utils.getCurrentSeconds();
			backwardTime -= seekTime;
			if (backwardTime > 0) {
				Utils.setSeekTo(backwardTime * 1000);
			} else {
				Utils.setSeekTo(0);
			}
		}
	}

	/**
	 * 播放语音
	 * 
	 * @param inVoice
	 *            播放地址
	 */
	private void playThread(final String inVoice) {
		// The local file name is the part of the URL from the last "/" on, slash included,
		// URL-encoded. For example, ".../v.amr" becomes "%2Fv.amr", which is added to the storage
		// path.
		String voiceFileName = URLEncoder.encode(inVoice.substring(inVoice
				.lastIndexOf("/")));

		// Without an SD card, this method does nothing.
		if (Utils.DetectionSDCardExists(this)) {
			String voicePath = Constant.STORAGE_AUDIO_PATH_SRT;
			final String voiceAbsolutePath = voicePath + voiceFileName;
			File file = new File(voicePath + voiceFileName);
			// A file cached by an earlier download is played straight away. Otherwise it is
			// downloaded under a temporary name, renamed to this path once complete and played.
			if (file.exists()) {
				Utils.playVoice(voicePath + voiceFileName);
				Utils.setPreparedListener(new Utils.PreparedListener() {
					@Override
					public void prepared() {
						handler.sendEmptyMessage(SYNERGYDETAILS_UPDATE_PLAYTIME_MSG);
					}
				});
			} else {
				xinerHttp.download(inVoice, voiceAbsolutePath + ".tmp", true,
						new AjaxCallBack<File>() {
							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								// The download goes to a ".tmp" file and is renamed to the final
								// name only here. This way file.exists() above only finds files
								// that finished downloading.
								t.renameTo(new File(voiceAbsolutePath));
								handler.sendEmptyMessage(
										ParentsAccompanyDetailActivity.this.PARENTSACCOMPANYDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);

								Utils.playVoice(voiceAbsolutePath);
								Utils.setPreparedListener(new Utils.PreparedListener() {
									@Override
									public void prepared() {
										// Playback starts only once the player reports it is
										// prepared. Posting to the handler runs playRecorde on the
										// main thread.
										handler.sendEmptyMessage(SYNERGYDETAILS_UPDATE_PLAYTIME_MSG);
									}
								});
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								handler.sendEmptyMessage(
										ParentsAccompanyDetailActivity.this.PARENTSACCOMPANYDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);

								if (!TextUtils.isEmpty(strMsg)) {
									Utils.showToast(ParentsAccompanyDetailActivity.this, strMsg);
								}
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player so audio does not go on after the screen is destroyed.
		if (!Utils.mediaHandleIsNull()) {
			Utils.stop();
			Utils.destoryMedia();
		}
		super.onDestroy();
	}

	/**
	 * Puts the bar and elapsed time back to zero, shows the total length again and shows the play
	 * icon.
	 */
	protected void resetPlayer() {

		synergy_seekBar.setProgress(0);
		synergy_pass_time.setText("00:00");
		synergy_total_time.setText(Utils.formatSecond(Integer
				.toString(Utils.getTotalSeconds())));
		synergy_play_btn.setBackgroundResource(R.drawable.play_btn_select);

	}

	protected void playTimeSet() {
		// Runs once per playback tick. Zero means no timer. For example, a play_time of "1" gives
		// 60 ticks. When the count reaches 0 during playback, the player is stopped and released,
		// and timeSet makes the next press start over.
		if (playTime != 0) {
			--playTime;
			if (playTime == 0 && Utils.isPlaying()) {
				resetPlayer();
				Utils.stop();
				Utils.destoryMedia();
				timeSet = true;
			}
		}
	}

	// 方便更新的handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARENTSACCOMPANYDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case PARENTSACCOMPANYDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case LOAD_MSG:
				initSynergyDetailThread();
				break;
			case SYNERGYDETAILS_UPDATE_PLAYTIME_MSG:
				playRecorde();
				break;
			case SYNERGYDETAILS_PLAYING_PLAYTIME_MSG:
				// One tick of the playback clock, sent again every 1000 ms. It updates the seek
				// bar max, the elapsed time and the remaining time, and advances the timer.
				if (!Utils.mediaHandleIsNull()) {
					int totalSec = Utils.getTotalSeconds();
					synergy_seekBar.setMax(totalSec * 1000);
					if (TextUtils.isEmpty(prevVoiceUrl)) {
						synergy_total_time.setText("00:00");
					} else {
						currentSec = Utils.getCurrentSeconds();

						playTimeSet();
						if (totalSec > 0) {

							String currentTime = String.valueOf(currentSec);
							synergy_pass_time.setText(Utils
									.formatSecond(currentTime));

							// The right label shows the time left, not the length. For example,
							// total 90 and current 30 show 30 elapsed, 60 left and a progress of
							// 30000.
							int residueSec = totalSec - currentSec;
							String residueTime = String.valueOf(residueSec);
							synergy_total_time.setText(Utils
									.formatSecond(residueTime));

							synergy_seekBar.setProgress(currentSec * 1000);

						}
						// The tick is scheduled again until the position reaches the length. Then
						// the chain stops until playRecorde starts a new one.
						if (totalSec - currentSec != 0) {
							handler.sendEmptyMessageDelayed(
									SYNERGYDETAILS_PLAYING_PLAYTIME_MSG, 1000);
						}
					}
				}
				break;
			case SYNERGYDETAILS_FAILED_WARNING_MSG:
				// Shows the String carried in msg.obj as a toast.
				Toast.makeText(ParentsAccompanyDetailActivity.this, (String)msg.obj,
						Constant.TOAST_TIME).show();
				break;
			default:
				break;
			}
		}

	};
}
