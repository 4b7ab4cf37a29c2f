/*
 * Shows one kindergarten dynamic post: its text, time, an optional voice clip and a paged strip of
 * pictures. onCreate injects views and builds the model, then initData reads "nid" and "id" from
 * the window manager's intent parameters and starts the request. The model answers through
 * OnSuccessResponse or OnFailedResponse, which either fill the page via setDetailData and
 * initScrool or switch LoadControlUtil to an error layer. A single Handler receives the retry,
 * progress-dialog and playback-start messages from the load control, the download callbacks and
 * the player. The share button fills a ShareDataBean and opens a bottom popup that hands it to
 * ShareUtils with a target index, or opens a second popup for sharing to families.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.DynamicKinderGartenDetailedModel;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareFamilyUtils;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>
 * 功能说明：宝宝幼儿园动态详细内容
 */
public class DynamicKinderGartenDetailedActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {
	/**
	 * Shown in setDetailData when the post has no voice clip, and hidden when the voice bar is
	 * shown.
	 */
	@ViewInject(id = R.id.kongxi_yellow)
	private View kong;
	/**
	 * Read by getFamilyList to count cached family records.
	 */
	private CacheUtil cacheUtil;
	/**
	 * Supplies the intent parameters in initData and performs the animated back navigation in
	 * BackParentDir.
	 */
	private XinerWindowManager xinerWindowManager;
	/**
	 * Handed with loadingLayout to LoadControlUtil, which swaps between the two according to the
	 * layer number it is given.
	 */
	@ViewInject(id = R.id.content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.yellowpage_DynamicDetails_loading_layout)
	private RelativeLayout loadingLayout;
	/**
	 * Layer codes used in this class: 0 when a request starts, 1 once data is shown, 2 for no
	 * network, 4 for other failures and 5 for an empty result; its retry posts
	 * DYNAMICKINDERGARTENDETAILED_ACTIVITY_LOAD_MSG to handler.
	 */
	private LoadControlUtil loadControlUtil;
	// 标题：部分
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * The click attribute routes taps to dynamicKinderGartenDetailedClick, which calls
	 * BackParentDir.
	 */
	@ViewInject(click = "dynamicKinderGartenDetailedClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	/**
	 * Despite its name, this title button opens the share popup through showSharePopupWindow.
	 */
	@ViewInject(click = "dynamicKinderGartenDetailedClick", id = R.id.title_right_imageButton)
	private ImageButton searchButton;

	@ViewInject(id = R.id.yellowpage_dynamic_detail_content)
	private MyTextView dynamicDetailContent;// 动态内容
	// 录音播放
	@ViewInject(id = R.id.yellowpage_DynamicDetails_playRecord_textView, click = "dynamicKinderGartenDetailedClick")
	private MyTextView playRecordButton;
	/**
	 * Holds the animated drawable while a clip plays and is reset to the static play icon whenever
	 * playback stops.
	 */
	@ViewInject(id = R.id.yellowpage_DynamicDetails_playRecord_imageView, click = "dynamicKinderGartenDetailedClick")
	private ImageView playRecordImageView;
	@ViewInject(id = R.id.yellowpage_DynamicDetails_playRecord_layout, click = "dynamicKinderGartenDetailedClick")
	private RelativeLayout playRecordLayout;

	/**
	 * Wraps the picture pager; setDetailData hides it when the post has no pictures.
	 */
	@ViewInject(id = R.id.yellowpage_DynamicDetails_iamgelayout)
	private RelativeLayout yellowpage_DynamicDetails_iamgelayout;
	/**
	 * initScrool adds one child view per page, and the page listener set in
	 * initScrollLayoutIdentifierLayout reports the current page.
	 */
	@ViewInject(id = R.id.yellowpage_DynamicDetails_content_scrollLayout)
	private DetailsScrollLayout babyDynamicLayout;// 图片
	/**
	 * Receives one dot per page; hidden when there is at most one page.
	 */
	@ViewInject(id = R.id.yellowpage_DynamicDetails_viewIndentifier_linearLayout)
	private LinearLayout scrollIdentifying;// 页面点点点

	/**
	 * Keys into the maps built by Utils.getAttachList: index 0 is the attachment path, 1 the
	 * extend value shown as the clip length in seconds, 2 the prevPath used for sharing and for
	 * deciding whether the voice bar appears.
	 */
	private String[] attachKey = { "attachment", "extend", "prevPath" };
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Both ids come from the intent in initData and are sent with every request by addMap; id also
	 * builds the share target URL.
	 */
	private String id = "";
	private String nid = "";

	@ViewInject(id = R.id.yellowpage_dynamic_detail_time)
	private MyTextView dynamicDetailTime;// 时间

	// 成员数据
	private LayoutInflater mInflater;
	/**
	 * Attachment path of the first voice clip, passed to playVoice when the voice bar is tapped.
	 */
	private String voice = "";
	private String imageUrlStr;

	/**
	 * The message codes handled by handler; this one is handed to LoadControlUtil so that its
	 * retry comes back through the handler.
	 */
	private final int DYNAMICKINDERGARTENDETAILED_ACTIVITY_LOAD_MSG = 1;// 重新加载数据
	private static final int DYNAMICKINDERGARTENDETAILED_ACTIVITY_START_PROGRESSDIALOG_MSG = 2;// 开始加载
	private static final int DYNAMICKINDERGARTENDETAILED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 3;// 移除
																								// progressDialog
	private static final int DYNAMICKINDERGARTENDETAILED_ACTIVITY_UPDATE_PLAYTIME_MSG = 4;// 更新播放时间
	private static final int DYNAMICKINDERGARTENDETAILED_ACTIVITY_FAILED_WARNING_MSG = 5;// 失败提示
	/**
	 * Shown while a voice clip downloads and dismissed on success or failure.
	 */
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Downloads voice clips that are not yet stored locally.
	 */
	private XinerHttp xinerHttp = new XinerHttp(this);
	private DynamicKinderGartenDetailedModel dynamicKinderGartenDetailedModel;
	/**
	 * Set by handler when playback starts; stopped by the toggle, image tap, back navigation,
	 * completion listener and stop broadcast.
	 */
	private AnimationDrawable animationDrawable;

	/**
	 * Built once in initView and shared by every page image load.
	 */
	private DisplayImageOptions options;

	/**
	 * Views must be injected before initView touches them, and initView must run before initData
	 * because addMap calls the loadControlUtil that initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_kinder_garten_detailed);
		XinerActivity.initInjectedView(this);// 初始化
		cacheUtil = new CacheUtil(0, 0, this);
		xinerWindowManager = XinerWindowManager.create(this);// 初始化
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}

	/**
	 * 播放录音
	 * 
	 * @param inVoiceAddress
	 *            --录音文件服务器地址
	 */
	private void playVoice(String inVoiceAddress) {
		// Takes the last path segment including its leading slash and URL-encodes it, so
		// ".../a/b.amr" becomes "%2Fb.amr"; the address must contain a slash, otherwise
		// substring(-1) throws.
		String voiceFileName = URLEncoder.encode(inVoiceAddress
				.substring(inVoiceAddress.lastIndexOf("/")));
		// Without external storage there is nowhere to keep the clip, so the tap does nothing.
		if (!Utils.DetectionSDCardExists(this)) {
			return;
		}
		final String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
		File file = new File(voicePath + voiceFileName);
		final String voiceAbsolutePath = voicePath + voiceFileName;
		// A clip downloaded earlier is played straight from local storage.
		if (file.exists()) {
			// Playback is prepared here; the prepared callback posts UPDATE_PLAYTIME so the
			// animation and Utils.start run through the handler.
			Utils.playVoice(voicePath + voiceFileName);
			Utils.setPreparedListener(new Utils.PreparedListener() {

				@Override
				public void prepared() {
					handler.sendEmptyMessage(DYNAMICKINDERGARTENDETAILED_ACTIVITY_UPDATE_PLAYTIME_MSG);// 更新播放时间
				}
			});
		} else {
			// 通知正在加载
			handler.sendEmptyMessage(DYNAMICKINDERGARTENDETAILED_ACTIVITY_START_PROGRESSDIALOG_MSG);
			// Downloads under a temporary name, renamed to the path the cache check looks at when
			// complete, so the next tap plays the local copy.
			xinerHttp.download(inVoiceAddress, voiceAbsolutePath + ".tmp", true,
					new AjaxCallBack<File>() {

						// Progress is only passed to the superclass; the progress dialog is not
						// updated.
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(File t) {
							// Moving the file onto the checked path makes the next tap take the
							// local branch; playback then uses that same path.
							t.renameTo(new File(voiceAbsolutePath));
							// 通知移除
							handler.sendEmptyMessage(DYNAMICKINDERGARTENDETAILED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
							Utils.playVoice(voiceAbsolutePath);
							Utils.setPreparedListener(new Utils.PreparedListener() {

								@Override
								public void prepared() {
									handler.sendEmptyMessage(DYNAMICKINDERGARTENDETAILED_ACTIVITY_UPDATE_PLAYTIME_MSG);// 更新播放时间
								}
							});
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// 通知移除
							handler.sendEmptyMessage(DYNAMICKINDERGARTENDETAILED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
							if (!TextUtils.isEmpty(strMsg)) {
								Utils.showToast(DynamicKinderGartenDetailedActivity.this, strMsg);
							}
							super.onFailure(t, errorNo, strMsg);
						}
					});
		}
	}

	@Override
	public void initView() {
		dynamicKinderGartenDetailedModel = new DynamicKinderGartenDetailedModel(
				this);
		dynamicKinderGartenDetailedModel.addResponseListener(this);// 添加返回
		title.setVisibility(View.VISIBLE);
		title.setText("动态详情");
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.share_click_selector);
		// The dialog is created only once even if initView runs again.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);// 初始化进度条
		}
		// mController is a field initializer, so it already holds the share service when this
		// runs.
		shareUtils = new ShareUtils(this, mController);// 分享文件初始化
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler,
				DYNAMICKINDERGARTENDETAILED_ACTIVITY_LOAD_MSG);// 初始化数据加载控制
		// The family-share view is inflated once and injected, so its select-all, send and cancel
		// taps reach dynamicKinderGartenDetailedClick.
		shareToFamilyView = LayoutInflater.from(this).inflate(
				R.layout.share_to_family_poup_view, null);
		XinerActivity.initInjectedView(this, shareToFamilyView);// 初始化视图绑定
		/* 设置显示图片时的配置 */
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.color.gray_background_f2)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.color.gray_background_f2)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build();
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver();// 注册侦听
	}
	
	/**
	 * @return 已开启的家族数量
	 * @description 获取家族列表
	 */
	private int getFamilyList(){
		List<FamilyListDataBaseBean> familyList =new ArrayList<FamilyListDataBaseBean>();
		FamilyListDataBaseBean familyListDataBaseBean=new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> list=(List<FamilyListDataBaseBean>)cacheUtil.getCache(FamilyListDataBaseBean.class,familyListDataBaseBean);
		for (int i = 0; i < list.size(); i++) {
			if("1".equals(list.get(i).getStatus())){
				FamilyListDataBaseBean family=new FamilyListDataBaseBean();
				familyList.add(family);
			}
		}
		return familyList.size();
	}

	@Override
	public void initData() {
		// A missing key becomes the string "null" through String.valueOf, and that string is what
		// gets sent.
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		String.valueOf(intentMap.get("nid"));
		nid = String.valueOf(intentMap.get("nid"));
		id = String.valueOf(intentMap.get("id"));
		Map<String, Object> param = addMap();
		dynamicKinderGartenDetailedModel.StartRequest(param);// 启动进程--获取数据
	}

	/**
	 * 封装map
	 * 
	 * @return
	 */
	private Map<String, Object> addMap() {
		// Besides building the request map, this switches the load control to layer 0, so every
		// caller shows the loading state as the request starts.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nid", nid);
		param.put("id", id);
		loadControlUtil.loadLayer(0);// 开始加载数据
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Only the exact message "NetworkNotConnect" selects the no-network layer; any other
		// failure shows layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);// 加载失败
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null dataBean means the request succeeded but returned no post.
		if (dynamicKinderGartenDetailedModel.dataBean != null) {
			setDetailData();
		} else {
			// 无数据
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
	}

	/**
	 * Index of the page currently shown, updated by the page listener and read by the image click
	 * to choose which picture opens full size; starts at 0.
	 */
	private int position = 0;
	/**
	 * 初始化图片
	 */
	private void initScrool() {
		List<AttachBean> pic = dynamicKinderGartenDetailedModel.dataBean
				.getPic();
		if (pic != null && pic.size() > 0) {
			// Attachment maps are sized to the screen width and a height of 200.
			picList = Utils.getAttachList(this, pic, Constant.WIDTH, 200);
		} else {
			// Fallback page chosen by trendstype: "0" or "3" gives an empty attachment, "1" or "2"
			// the baby avatar at 120 by 120, and other values an empty map.
			String trendstype = dynamicKinderGartenDetailedModel.dataBean
					.getTrendstype();
			Map<String, Object> picMap2 = new HashMap<String, Object>();
			if ("0".equals(trendstype) || "3".equals(trendstype)) {
				picMap2.put(attachKey[0], "");
			} else if ("1".equals(trendstype) || "2".equals(trendstype)) {
				String babyImgUrl = Utils.getAvatarUrl(DynamicKinderGartenDetailedActivity.this,
						Constant.BID, 120, 120);
				picMap2.put(attachKey[0], babyImgUrl);
			}
			picList.add(picMap2);
		}
		// Looping is only enabled when there is more than one page to move between.
		if (picList.size() > 1) {
			babyDynamicLayout.setIsLoop(true);
		} else {
			babyDynamicLayout.setIsLoop(false);
		}
		// At least one page is always built, even when picList is empty.
		int scrollLayoutAcount = 1;
		if (picList.size() > 0) {
			scrollLayoutAcount = picList.size();
		} else {
			scrollLayoutAcount = 1;
		}
		if (scrollLayoutAcount <= 1) {
			scrollIdentifying.setVisibility(View.GONE);
		} else {
			scrollIdentifying.setVisibility(View.VISIBLE);
		}
		for (int index = 0; index < scrollLayoutAcount; index++) {
			View view = mInflater.inflate(R.layout.activity_details_content,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar = (ProgressBar) view
					.findViewById(R.id.details_bar);
			final RelativeLayout  static_figure_layout=(RelativeLayout)view.findViewById(R.id.static_figure_layout);
			// The URL for page index is read from the bean's picture list at the same index rather
			// than from picList.
			imageUrlStr = dynamicKinderGartenDetailedModel.dataBean.getPic()
					.get(index).getAttachment();
			String imageViewUrl = Utils.getWholeResourcePath(DynamicKinderGartenDetailedActivity.this,
					imageUrlStr, 0, 0);
			// With no URL, nothing is loaded and both the progress bar and the placeholder layout
			// stay hidden.
			if (TextUtils.isEmpty(imageViewUrl)) {
				shareImgUrl = "";
				Details_bar.setVisibility(View.GONE);
				static_figure_layout.setVisibility(View.GONE);
			}else {
				// shareImgUrl is overwritten on each pass, so the share image ends up as the last
				// page's share path, or empty if that page has no URL.
				String shareimageViewUrl = Utils.getShareWholeResourcePath(DynamicKinderGartenDetailedActivity.this,
						imageUrlStr, 0, 0);
				shareImgUrl = shareimageViewUrl;
				// The listener shows the progress bar from zero when loading starts, swaps it for
				// the placeholder on failure, and hides both on success.
				imageLoader.displayImage(imageViewUrl, imageView, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Details_bar.setProgress(0);
						Details_bar.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						//显示缺省图
						Details_bar.setVisibility(View.GONE);
						static_figure_layout.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Details_bar.setVisibility(View.GONE);
						static_figure_layout.setVisibility(View.GONE);
					}
				});
			}
			babyDynamicLayout.addView(view);
			// A tap first stops any playing clip, the same way the voice toggle does, before
			// leaving for the viewer.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.isPlaying()) {
						if (animationDrawable != null) {
							animationDrawable.stop();
						}
						Utils.stop();
						playRecordImageView
								.setImageResource(R.drawable.play_left_white_02);
					}
					 // Uses the page recorded in position rather than the loop index, so the
					 // picture opened is the one currently on screen, requested at screen width.
					 String imgUrl =
					 Utils.getWholeResourcePath(DynamicKinderGartenDetailedActivity.this,
					 dynamicKinderGartenDetailedModel.dataBean.getPic()
					 .get(position).getAttachment(),
					 Constant.WIDTH, 0);
					 Intent intent = new Intent(DynamicKinderGartenDetailedActivity.this,
					 MultipointImageViewActivity.class);
					 intent.putExtra("source", "DynamicKinderGartenDetailed");
					 intent.putExtra("imageFlag", "imageurl");
					 intent.putExtra("imageURL", imgUrl);
					 startActivity(intent);
					 overridePendingTransition(R.anim.push_left_in,
					 R.anim.push_left_out);

				}
			});
		}
		initScrollLayoutIdentifierLayout(scrollLayoutAcount, babyDynamicLayout);
	}

	/**
	 * 设置图片手势
	 * 
	 * @param length
	 *            --手势个数
	 */
	private void initScrollLayoutIdentifierLayout(final int length,
			DetailsScrollLayout babyDynamicLayout) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);// 布局待用
		params.rightMargin = 10;// 右边距
		// 控制显示手势间 ，判断是否显示手势布局
		if (length > 1) {
			scrollIdentifying.setVisibility(View.VISIBLE);
		} else {
			scrollIdentifying.setVisibility(View.GONE);
		}
		// 新建手势
		final ImageView[] scrollLayoutPageIndex = new ImageView[length];
		for (int index = 0; index < length; index++) {
			scrollLayoutPageIndex[index] = new ImageView(this);
			scrollLayoutPageIndex[index].setLayoutParams(params);
			if (index == 0) {
				scrollLayoutPageIndex[index]
						.setBackgroundResource(R.drawable.indicator_pressed_orange);
			} else {
				scrollLayoutPageIndex[index]
						.setBackgroundResource(R.drawable.indicator_normal_orange);
			}
			scrollIdentifying.addView(scrollLayoutPageIndex[index]);
		}

		// 监听
		babyDynamicLayout.setPageListener(new DetailsScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				for (int index = 0; index < length; index++) {
					if (index == page) {
						// 设置被选中图片
						position = index;
						scrollLayoutPageIndex[index]
								.setBackgroundResource(R.drawable.indicator_pressed_orange);
					} else {
						scrollLayoutPageIndex[index]
								.setBackgroundResource(R.drawable.indicator_normal_orange);
					}
				}
			}
		});
	}

	/**
	 * Fills the page after a successful response. Only the first voice attachment is used, and
	 * getVoice() must return a list, possibly empty, since its size is read directly.
	 */
	private void setDetailData() {
		loadControlUtil.loadLayer(1);
		String content = dynamicKinderGartenDetailedModel.dataBean.getContent();
		List<AttachBean> voiceBean = dynamicKinderGartenDetailedModel.dataBean
				.getVoice();
		String time = Utils.formatTime(dynamicKinderGartenDetailedModel.dataBean
				.getTime());
		if (voiceBean.size() > 0) {
			List<Map<String, Object>> voiceList = new ArrayList<Map<String, Object>>();
			voiceList = Utils.getAttachList(this, voiceBean, 0, 0);
			voice = (String) voiceList.get(0).get(attachKey[0]);
			// The share voice URL is built from prevPath, and only when the attachment path is
			// non-empty; otherwise it is cleared.
			if (!TextUtils.isEmpty(voice)) {
				String prevoice = (String) voiceList.get(0).get(attachKey[2]);
				shareVoiceUrl = Utils.getShareWholeResourcePath(this, prevoice,
						0, 0);
			} else {
				shareVoiceUrl = "";
			}
			prevVoice = (String) voiceList.get(0).get(attachKey[2]);
			second = (String) voiceList.get(0).get(attachKey[1]);
		}

		contentStr = content;
		dynamicDetailContent
				.setText(Constant.formatSmiles(contentStr, this));// 设置内容
		dynamicDetailTime.setText(time);
		// The voice bar depends on prevPath, not on the attachment path; with an extend value of
		// 12 the label reads 12''.
		if (!TextUtils.isEmpty(prevVoice)) {
			familyShareVoice = prevVoice;
			familyShareVoiceSecond = second;
			playRecordLayout.setVisibility(View.VISIBLE);
			kong.setVisibility(View.GONE);
			playRecordButton.setText(second + "''");// 设置声音时间
		} else {
			familyShareVoice = "";
			familyShareVoiceSecond = "";
			playRecordLayout.setVisibility(View.GONE);
			kong.setVisibility(View.VISIBLE);
		}
		// The null check is part of the loop condition, so a post without pictures adds nothing to
		// shareImgList.
		for (int i = 0; dynamicKinderGartenDetailedModel.dataBean.getPic() != null
				&& i < dynamicKinderGartenDetailedModel.dataBean.getPic()
				.size(); i++) {
			// Each entry keeps the raw attachment path under the "image" key for family sharing.
			Map<String, Object> imgMap = new HashMap<String, Object>();
			imgMap.put(shareImgKey[0], dynamicKinderGartenDetailedModel.dataBean
					.getPic().get(i).getAttachment());
			shareImgList.add(imgMap);
		}
		
		List<AttachBean> picList = dynamicKinderGartenDetailedModel.dataBean
				.getPic();
		if (picList != null && picList.size() > 0) {
			yellowpage_DynamicDetails_iamgelayout.setVisibility(View.VISIBLE);
			initScrool();
		} else {
			yellowpage_DynamicDetails_iamgelayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Cleared by the reload message before a new request so pages are rebuilt from fresh data.
	 */
	private List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();// 图片集合

	// 监听
	public void dynamicKinderGartenDetailedClick(View view) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.yellowpage_DynamicDetails_playRecord_layout:
		case R.id.yellowpage_DynamicDetails_playRecord_imageView:
		case R.id.yellowpage_DynamicDetails_playRecord_textView:
			// Toggles playback: a playing clip is stopped and its icon reset, otherwise the
			// current voice is played or downloaded.
			if (Utils.isPlaying()) {
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				Utils.stop();
				playRecordImageView.setImageResource(R.drawable.play_left_white_02);
			} else {
				playVoice(voice);
			}
			break;
		case R.id.title_left_imageButton:
			BackParentDir();
			break;
		case R.id.title_right_imageButton:
			showSharePopupWindow();
			break;
		case R.id.share_send_window_select_all:
			shareFamilyUtils.selectAll();
			break;
		case R.id.share_send_click:
			// The family popup is dismissed before the upload starts.
			if (shareFamilyPopupWindow.isShowing()) {
				shareFamilyPopupWindow.dismiss();
			}
			shareFamilyUtils.upLoadContent();
			break;
		case R.id.share_cancel_click:
			if (shareFamilyPopupWindow.isShowing()) {
				shareFamilyPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set to null by the dismiss listeners, so each show passes null and receives a fresh window.
	 */
	private PopupWindow sharePopupWindow;
	private PopupWindow shareFamilyPopupWindow;
	private View shareToFamilyView;
	private ShareFamilyUtils shareFamilyUtils;
	@ViewInject(id = R.id.yellowpage_DynamicDetails_mainlayout)
	private RelativeLayout dynamicDetailsMainLayout;
	@ViewInject(id = R.id.yellowpage_DynamicDetails_popup_background)
	private LinearLayout popupBackground;

	@ViewInject(id = R.id.share_send_window_gallery_linearlayout)
	private LinearLayout gallery_linearlayout;
	@ViewInject(click = "dynamicKinderGartenDetailedClick", id = R.id.share_send_window_select_all)
	private MyTextView select_all;

	@ViewInject(click = "dynamicKinderGartenDetailedClick", id = R.id.share_send_click)
	private MyTextView share_send_click;
	@ViewInject(click = "dynamicKinderGartenDetailedClick", id = R.id.share_cancel_click)
	private MyTextView share_cancel_click;

	/**
	 * Dims the page and shows the family-share view in a bottom popup 20 pixels narrower than the
	 * screen and 240 high; on dismissal the keyboard is hidden, the dimming removed and the field
	 * cleared.
	 */
	protected void showShareFamily() {
		popupBackground.setVisibility(View.VISIBLE);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(DynamicKinderGartenDetailedActivity.this);
				popupBackground.setVisibility(View.GONE);
				shareFamilyPopupWindow = null;
			}
		});

		shareFamilyPopupWindow = Utils.ShowBottomPopupWindow(
				this, shareFamilyPopupWindow, shareToFamilyView,
				screenWidth - 20, 240, dynamicDetailsMainLayout);
		shareFamilyPopupWindow
				.setOutsideTouchable(true);
	}

	/**
	 * Handles taps in the share popup, where each target's layout and icon share a case. Every
	 * case dismisses the popup first, and the five external targets map to fixed ShareUtils
	 * indexes 0 to 4.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.share_to_where:
			case R.id.share_to_cancel:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				break;
			case R.id.share_to_family_layout:
			case R.id.share_to_family:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				// Family sharing needs at least one family with status "1"; a new ShareFamilyUtils
				// is built each time with the current content, images and voice.
				int familyNum=getFamilyList();
				if(familyNum>0){
					shareFamilyUtils = new ShareFamilyUtils(
							DynamicKinderGartenDetailedActivity.this, shareImgList,
							contentStr, familyShareVoice,
							familyShareVoiceSecond, gallery_linearlayout);
					showShareFamily();
				}else{
					Utils.showToast(DynamicKinderGartenDetailedActivity.this, "您还没有家族");
				}
				break;
			case R.id.share_to_micro_letter_layout:
			case R.id.share_to_micro_letter:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 0);
				break;
			case R.id.share_to_friends_circle_layout:
			case R.id.share_to_friends_circle:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 1);
				break;
			case R.id.share_to_qq_layout:
			case R.id.share_to_qq:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 2);
				break;
			case R.id.share_to_qq_space_layout:
			case R.id.share_to_qq_space:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 3);
				break;
			case R.id.share_to_sina_weibo_layout:
			case R.id.share_to_sina_weibo:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 4);
				break;
			}
		}
	};
	private List<Map<String, Object>> shareImgList = new ArrayList<Map<String, Object>>();
	private ShareUtils shareUtils;
	/**
	 * The share service obtained with key "my.share" and handed to ShareUtils in initView.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("my.share");
	/**
	 * One bean reused for every share, refilled each time showSharePopupWindow runs.
	 */
	private ShareDataBean shareDataBean = new ShareDataBean();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DYNAMICKINDERGARTENDETAILED_ACTIVITY_LOAD_MSG:
				// Drops the old pages before repeating the request; addMap also shows the loading
				// layer again.
				if (picList.size() > 0) {
					picList.clear();
				}
				Map<String, Object> param = addMap();
				dynamicKinderGartenDetailedModel.StartRequest(param);
				break;
			case DYNAMICKINDERGARTENDETAILED_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case DYNAMICKINDERGARTENDETAILED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case DYNAMICKINDERGARTENDETAILED_ACTIVITY_UPDATE_PLAYTIME_MSG:
				// 更新在播放的时间
				if (!Utils.mediaHandleIsNull()) {
					playRecordImageView.setBackgroundColor(getResources()
							.getColor(R.color.transparent));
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
			case DYNAMICKINDERGARTENDETAILED_ACTIVITY_FAILED_WARNING_MSG:
				// The sender must put a String in msg.obj, which is shown as the toast text.
				Toast.makeText(DynamicKinderGartenDetailedActivity.this,
						(String) msg.obj, Constant.TOAST_TIME).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The share fields are filled in setDetailData and initScrool and read when the share popups
	 * are built.
	 */
	private String contentStr = "";
	private String shareImgUrl = "";
	private String shareVoiceUrl = "";
	private String[] shareImgKey = { "image" };
	private String prevVoice = "";
	private String second = "";
	private String familyShareVoice = "";
	private String familyShareVoiceSecond = "";

	// 分享--sina，wecheat,qq,封面图等
	private void showSharePopupWindow() {
		popupBackground.setVisibility(View.VISIBLE);
		shareDataBean.setTitle(Constant.BABYNAME + "  "
				+ "邮局编号：" + Constant.BOXNUMBER);
		shareDataBean.setContent(contentStr);
		shareDataBean.setImage(shareImgUrl);
		shareDataBean.setVoice(shareVoiceUrl);
		shareDataBean.setVoiceName("邮局编号：" + Constant.BOXNUMBER);
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("1", "1", id));
		View replyView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_share_to, null);// 用来替代的视图
		XinerActivity.initInjectedView(this, replyView);// 初始化注解
		LinearLayout toWhere = (LinearLayout) replyView
				.findViewById(R.id.share_to_where);
		MyTextView toCancel = (MyTextView) replyView
				.findViewById(R.id.share_to_cancel);
		RelativeLayout toFamily = (RelativeLayout) replyView
				.findViewById(R.id.share_to_family_layout);
		ImageView iToFamily = (ImageView) replyView
				.findViewById(R.id.share_to_family);
		RelativeLayout toMicroLetter = (RelativeLayout) replyView
				.findViewById(R.id.share_to_micro_letter_layout);
		ImageView iToMicroLetter = (ImageView) replyView
				.findViewById(R.id.share_to_micro_letter);
		RelativeLayout toFriendsCircle = (RelativeLayout) replyView
				.findViewById(R.id.share_to_friends_circle_layout);
		ImageView iToFriendsCircle = (ImageView) replyView
				.findViewById(R.id.share_to_friends_circle);
		RelativeLayout toQq = (RelativeLayout) replyView
				.findViewById(R.id.share_to_qq_layout);
		ImageView iToQq = (ImageView) replyView
				.findViewById(R.id.share_to_qq);
		RelativeLayout toQqSpace = (RelativeLayout) replyView
				.findViewById(R.id.share_to_qq_space_layout);
		ImageView iToQqSpace = (ImageView) replyView
				.findViewById(R.id.share_to_qq_space);
		RelativeLayout toSinaWeibo = (RelativeLayout) replyView
				.findViewById(R.id.share_to_sina_weibo_layout);
		ImageView iToSinaWeibo = (ImageView) replyView
				.findViewById(R.id.share_to_sina_weibo);
		toCancel.setOnClickListener(listener);
		toWhere.setOnClickListener(listener);
		toFamily.setOnClickListener(listener);
		iToFamily.setOnClickListener(listener);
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
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(DynamicKinderGartenDetailedActivity.this);
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		sharePopupWindow = Utils.ShowBottomPopupWindow(this,
				sharePopupWindow, replyView, screenWidth - 20, 285,
				dynamicDetailsMainLayout);
		sharePopupWindow
				.setOutsideTouchable(true);// 设置外面可点击
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnType;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			} else {
				BackParentDir();
			}
			returnType = false;
		} else {
			returnType = super.onKeyDown(keyCode, event);
		}
		return returnType;// 返回返回值
	}

	/**
	 * 返回上一级
	 */
	private void BackParentDir() {
		// Stops any playing clip and resets its icon before leaving, so playback does not outlive
		// the page.
		if (Utils.isPlaying()) {
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			Utils.stop();
			playRecordImageView
					.setImageResource(R.drawable.play_left_white_02);
		}
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Listens for the stop-animation action; the receiver is removed in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		registerReceiver(commentReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(commentReceiver);
	}

	/**
	 * Only resets the animation and the play icon; it does not stop the player itself.
	 */
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this one action is accepted; a null intent or an empty action is ignored.
			if (intent != null
					&& !TextUtils.isEmpty(intent.getAction())
					&& "cn.com.whtxiner.stop_record_anima".equals(intent
							.getAction())) {
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				if (playRecordImageView != null) {
					playRecordImageView
							.setImageResource(R.drawable.play_left_white_02);
				}
			}

		}
	};


}
