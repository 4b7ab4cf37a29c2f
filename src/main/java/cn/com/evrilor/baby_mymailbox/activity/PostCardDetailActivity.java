/*
 * Shows one post's detail: author, text, an optional voice clip and a swipeable picture strip,
 * with its comment list below. It also lets the user play the voice, reply by text or voice, and
 * share the post. onCreate injects the views and runs initView, then initData requests the detail
 * through PostCardDetailModel. OnSuccessResponse with code "postCardDetal" fills the header
 * through initHeadData and then asks CommonGetCommentDataModel for comments; later pages load from
 * the footer pull using the startID/startTime cursor. Background callbacks, timers and helper
 * utilities reach the UI by posting what codes to the shared handler, which dispatches them on the
 * main thread.
 */
package cn.com.evrilor.baby_mymailbox.activity;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.CommentAdapter;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.baby_mymailbox.model.PostCardDetailModel;
import cn.com.evrilor.baby_mymailbox.protocol.PostCardDetailBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonGetCommentDataModel;
import cn.com.evrilor.model.CommonSendCommentsModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareFamilyUtils;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * @Description 信件详情
 */
public class PostCardDetailActivity extends AbsListViewBaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	/**
	 * Share service created under the key "my.share" and handed to ShareUtils, which performs the
	 * QQ and WeChat shares from the share popup.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("my.share");

	@ViewInject(click = "postCardDetailClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;

	@ViewInject(click = "postCardDetailClick", id = R.id.title_right_imageButton)
	private ImageButton shareButton;

	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title;

	/**
	 * Replaced in initView by a LoadControlUtil built over detailContent and detailLoading.
	 * loadLayer(0) is called before the detail request, 1 once comments are shown, 2 when the
	 * network is not connected and 4 on other failures.
	 */
	@ViewInject(id = R.id.details_loading_text)
	private LoadControlUtil loadControlUtil;

	@ViewInject(id = R.id.post_card_detail_content)
	private RelativeLayout detailContent;

	@ViewInject(id = R.id.post_card_detail_pullToRefreshView)
	private PullToRefreshView detail_pullToRefreshView;

	@ViewInject(id = R.id.post_card_detail_ListView)
	private ListView detail_ListView;

	/**
	 * Tapping this layer resets the comment cursor, clears the picture and comment lists and
	 * requests the detail again from scratch.
	 */
	@ViewInject(click = "postCardDetailClick", id = R.id.post_card_detail_loading)
	private RelativeLayout detailLoading;

	@ViewInject(id = R.id.post_card_detail_main_layout)
	private RelativeLayout postCardDetailsMainLayout;

	@ViewInject(id = R.id.post_card_detail_comment_mark_layout)
	private LinearLayout commentMarkLayout;

	/** The view indentifier linear layout. */
	@ViewInject(id = R.id.post_card_detail_viewIndentifier_linearLayout)
	private LinearLayout viewIndentifierLinearLayout;

	@ViewInject(id = R.id.post_card_detail_bottom_linearLayout)
	private LinearLayout bottomLinearLayout;

	/**
	 * Holds one inflated page per picture, or a single placeholder page; initScrollLayout rebuilds
	 * its children on every detail load.
	 */
	@ViewInject(id = R.id.post_card_detail_scrollLayout)
	private DetailsScrollLayout contentScrollLayout;

	/**
	 * Tapping the avatar opens a private chat with the post's author, built from the data field.
	 */
	@ViewInject(click = "postCardDetailClick", id = R.id.post_card_detail_teacherHeadBox)
	private ImageView issueHeadBox;

	@ViewInject(id = R.id.post_card_detail_teacherName_textView)
	private MyTextView issueNameTextView;

	@ViewInject(id = R.id.post_card_detail_teacherHead_imageView)
	private ImageView issueHeadImageView;

	@ViewInject(id = R.id.post_card_detail_dynamicContent)
	private MyTextView diaryContent;

	/**
	 * The record layout, its text and its icon all toggle playback of the post's voice clip
	 * through postCardDetailClick.
	 */
	@ViewInject(click = "postCardDetailClick", id = R.id.post_card_detail_playRecord_layout)
	private RelativeLayout playRecordLayout;

	@ViewInject(click = "postCardDetailClick", id = R.id.post_card_detail_playRecord_textView)
	private MyTextView playRecordTextView;

	@ViewInject(click = "postCardDetailClick", id = R.id.post_card_detail_playRecord_imageView)
	private ImageView playRecordImageView;

	@ViewInject(id = R.id.post_card_detail_dynamicTime)
	private MyTextView dynamicTime;

	private XinerHttp xinerHttp;

	private DisplayImageOptions options;

	/**
	 * Dim layer made visible while a share popup is open; each popup's dismiss listener hides it
	 * again.
	 */
	@ViewInject(id = R.id.post_card_detail_popup_background)
	private LinearLayout popupBackground;

	// //////////////////////// 分享评论

	private ShareUtils shareUtils;

	/**
	 * Exactly one of this layout and haveimg_layout is visible, depending on whether the detail
	 * has any pictures.
	 */
	@ViewInject(id = R.id.babydynamic_noimg_layout)
	private RelativeLayout moimg_layout;

	@ViewInject(id = R.id.haveimg_layout)
	RelativeLayout haveimg_layout;

	@SuppressLint("InflateParams")
	@ViewInject(click = "postCardDetailClick", id = R.id.babydynamic_noimg_block_issueHeadBox)
	private ImageView babydynamic_noimg_block_issueHeadBox;

	@ViewInject(id = R.id.babydynamic_noimg_head_img)
	private ImageView noimg_head_img;

	@ViewInject(id = R.id.babydynamic_noimg_issueName_textView)
	private MyTextView noimg_issueName_textView;

	@ViewInject(id = R.id.postcarddetail_noimg_dynamicContent)
	private MyTextView noimg_dynamicContent;

	@ViewInject(id = R.id.postcarddetail_noimg_dynamicTime)
	private MyTextView noimg_dynamicTime;

	@ViewInject(click = "postCardDetailClick", id = R.id.babydynamic_noimg_playRecord_layout)
	private RelativeLayout noimg_playRecord_layout;

	@ViewInject(id = R.id.babydynamic_noimg_playRecord_textView)
	private MyTextView noimg_playRecord_textView;

	@ViewInject(id = R.id.babydynamic_noimg_playRecord_imageView)
	private ImageView noimg_playRecord_imageView;

	// //////////////////////////////// 分享到家庭圈 { ///////////////////////////////////

	private CacheUtil cacheUtil;

	/**
	 * Needed before initView runs, because getIntentData reads the launch parameters through it.
	 */
	private XinerWindowManager xinerWindowManager;

	// ////////////////////////// 选择分享到家庭圈 ////////////////////////////
	/** share to family popupWindow */
	private PopupWindow shareFamilyPopupWindow;

	private ShareFamilyUtils shareFamilyUtils;

	// 所有、全选
	@ViewInject(click = "postCardDetailClick", id = R.id.share_send_window_select_all)
	private MyTextView select_all;

	/**
	 * Lives in shareToFamilyView and is injected there in initView; ShareFamilyUtils receives it
	 * to fill in the family selection gallery.
	 */
	@ViewInject(id = R.id.share_send_window_gallery_linearlayout)
	private LinearLayout gallery_linearlayout;

	// 取消按钮
	@ViewInject(click = "postCardDetailClick", id = R.id.share_cancel_click)
	private MyTextView share_cancel_click;

	// 发送按钮
	@ViewInject(click = "postCardDetailClick", id = R.id.share_send_click)
	private MyTextView share_send_click;

	// ////////////////////////// }选择分享到家庭圈结束 ////////////////////////////

	// ////////////////////////////////// }分享到家庭圈结束 ///////////////////////////////////////

	/** 弹出框 */
	private PopupWindow sharePopupWindow;

	/** 弹出框视图 */
	private View shareToFamilyView;

	private LayoutInflater mInflater;

	private ImageView imageView;

	/**
	 * Static and shared by every playback start and stop, so PlayStop and the play toggle always
	 * stop the animation that was started most recently.
	 */
	private static AnimationDrawable animationDrawable;

	// ///////////////////////话音部分//////////////////////
	private CommentAdapter commentAdapter;

	private CommentUtils commentUtils;

	private MyProgressDialog myProgressDialog;

	private CommonGetCommentDataModel getCommentDataModel;

	/** 评论话音部分 */
	private String mReocrdPath = "";

	/** 评论话音部分 */
	private String mReocrdSecond;

	/** 评论内文字部分  */
	private CommonSendCommentsModel commonSendCommentsModel;

	/**
	 * These what codes are dispatched by handler. CommentUtils posts SEND_MSG, LoadControlUtil
	 * posts LOAD_MSG, the upload callback posts UPLOAD_CONTENT_MSG, and the delete-failure timer
	 * posts DELETE_BACK_CODE.
	 */
	private final int POSTCARDDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;

	private final int POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;

	private final int POSTCARDDETAIL_ACTIVITY_JSON_FAILED_MSG = 3;

	private final int POSTCARDDETAIL_ACTIVITY_SEND_MSG = 4;

	private final int POSTCARDDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG = 5;

	private final int POSTCARDDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG = 6;

	private final int LOAD_MSG = 7;

	private final int DELETE_BACK_CODE = 8;

	// ///////////////////////////////////////

	private String id = "";

	/** 区分动态类，自己设置是否属于已读了的 */
	private String status = "";

	/**
	 * Created from a field initializer of the activity, so every message is handled on the main
	 * thread, including those posted from Timer and download callbacks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case POSTCARDDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG:
				detailLoading.setVisibility(View.VISIBLE);
				break;
			case POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				// Only ends the footer refresh animation when the last pull came from the footer;
				// it does not touch the loading layer.
				if (isUpRefresh) {
					detail_pullToRefreshView.onFooterRefreshComplete();
				}
				break;
			case POSTCARDDETAIL_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(PostCardDetailActivity.this,
						(String) msg.obj);
				break;
			case POSTCARDDETAIL_ACTIVITY_SEND_MSG:
				Utils.hideKeyboard(PostCardDetailActivity.this);
				// 发送文字
				sendButtonClicked();
				break;
			case POSTCARDDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG:
				// 上传话音、文字
				// 发送文字
				if (mReocrdPath.length() > 8) {
					publishCommemtThread();
				} else {
					Utils.showToast(PostCardDetailActivity.this,
							R.string.send_failedStr);
				}
				break;
			case POSTCARDDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG:
				// Runs only while Utils holds a media player, i.e. after the prepared callback for
				// the clip being played.
				if (!Utils.mediaHandleIsNull()) {
					final ImageView imageView = (ImageView) msg.obj;
					imageView.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					imageView.setImageResource(R.drawable.record_anim_left_white);

					// 得到播放的动画
					animationDrawable = (AnimationDrawable) (imageView
							.getDrawable());
					// Started through post so the drawable begins animating after the view's
					// pending layout, not during this message.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							animationDrawable.start();
						}
					});
					// 动画监听在播放完毕的时候调用
					Utils.setCompletionListener(new Utils.CompletionListener() {
						@Override
						public void completed() {
							Utils.destoryMedia();
							animationDrawable.stop();
							imageView.setImageResource(R.drawable.play_left_white_02);
						}
					});
					Utils.start();
				}
				break;
			// Posted by loadControlUtil, so a retry from the loading layer runs the detail request
			// again.
			case LOAD_MSG:
				// 加载网络数据
				getDynamicDetailThread();
				break;
			case DELETE_BACK_CODE:
				// 返回码（删除）---返回
				BackParentDir();
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_card_detail);
		// Must run before initView, which reads the injected fields; mainListView is the list the
		// base class works with.
		XinerActivity.initInjectedView(PostCardDetailActivity.this);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mainListView = detail_ListView;
		cacheUtil = new CacheUtil(0, 0, this);
		// Created here because getIntentData, called from initView, needs it before initView
		// creates it again.
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	private PostCardDetailModel postCardDetailModel;

	@Override
	public void initView() {
		// Runs first because commentUtils is passed to CommonSendCommentsModel below, and
		// getIntentData must fill id, bid and gardeurl before any request is built.
		initRecordFunc();
		getIntentData();
		postCardDetailModel = new PostCardDetailModel(this);
		postCardDetailModel.addResponseListener(this);
		getCommentDataModel = new CommonGetCommentDataModel(this);
		getCommentDataModel.addResponseListener(this);
		commonSendCommentsModel = new CommonSendCommentsModel(this, commentUtils);
		commonSendCommentsModel.addResponseListener(this);
		shareUtils = new ShareUtils(PostCardDetailActivity.this, mController);
		// Given handler and LOAD_MSG so its reload action comes back through handleMessage to
		// getDynamicDetailThread.
		loadControlUtil = new LoadControlUtil(PostCardDetailActivity.this,
				detailContent, detailLoading, handler,
				LOAD_MSG);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white_color));
		title.setText("宝宝动态");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setBackgroundResource(R.drawable.share_click_selector);
		xinerWindowManager = XinerWindowManager.create(PostCardDetailActivity.this);
		xinerHttp = new XinerHttp(PostCardDetailActivity.this);
		uploadContentUtil = new UploadContentUtil();
		detail_pullToRefreshView.setOnHeaderRefreshListener(this);
		detail_pullToRefreshView.setOnFooterRefreshListener(this);
		// 去掉头上拉刷新
		detail_pullToRefreshView.removeHeaderView();
		// Inflated once and injected so the select-all, send and cancel views in it route their
		// clicks to postCardDetailClick.
		shareToFamilyView = LayoutInflater.from(PostCardDetailActivity.this)
				.inflate(R.layout.share_to_family_poup_view, null);
		XinerActivity.initInjectedView(PostCardDetailActivity.this, shareToFamilyView);
		@SuppressLint("InflateParams")
		View contentView = mInflater.inflate(R.layout.baby_dynamic_dtails_head, null);
		// The detail layout becomes the list's header view, added here before adaoterChoose sets
		// any adapter. As a result list position 0 is always this header.
		XinerActivity.initInjectedView(this, contentView);
		((ListView) mainListView).addHeaderView(contentView);
		// Gallery pictures show a gray placeholder while loading, for an empty URI and on failure.
		// They are cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the
		// 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2) // resource
				// or
				// drawable
				.showImageForEmptyUri(R.color.gray_background_f2) // resource
				// or
				// drawable
				.showImageOnFail(R.color.gray_background_f2) // resource or
				// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				// 图片设置
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		// Avatar options used for the author's head image and passed to CommentAdapter for
		// commenters' heads.
		headOptions = circleImageViewOptions.getOptionsHead(true);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver();
		
	}

	

	/**
	 * Counts the cached family entries whose status is "1". The list is built only so its size can
	 * be returned; the share-to-family action is offered only when the count is above 0.
	 */
	private int getFamilyList() {
		List<FamilyListDataBaseBean> familyList = new ArrayList<FamilyListDataBaseBean>();
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil
				.getCache(FamilyListDataBaseBean.class,
						familyListDataBaseBean);
		for (int i = 0; i < list.size(); i++) {
			if ("1".equals(list.get(i).getStatus())) {
				FamilyListDataBaseBean family = new FamilyListDataBaseBean();
				familyList.add(family);
			}
		}
		return familyList.size();
	}

	/**
	 * The first load and the loading-layer retry both enter through here.
	 */
	@Override
	public void initData() {
		// 加载网络数据
		getDynamicDetailThread();
	}

	/**
	 * The dialog is created on first use and reused for every later comment send.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
		myProgressDialog.show();
	}

	/**
	 * Safe to call when no dialog was ever created or it is already closed.
	 */
	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Reads the launch parameters; gardeurl is derived from bid through Utils.getGardeurl.
	 */
	private void getIntentData() {
		Map<String, Object> map = xinerWindowManager
				.getIntentParam(PostCardDetailActivity.this);
		ActivityStr = (String) map.get("ActivityStr");
		bid = (String) map.get("bid");
		gardeurl = Utils.getGardeurl(bid, PostCardDetailActivity.this);
		// String.valueOf turns a missing key into the text "null", not null, for id, status and
		// position.
		id = String.valueOf(map.get("id"));
		status = String.valueOf(map.get("status"));
		pathPosition = String.valueOf(map.get("position"));
	}

	/***************************** 网络请求 *********************************/

	/** 获取动态详情数据 */
	private void getDynamicDetailThread() {
		// Shows the loading layer before the request. The response arrives in OnSuccessResponse or
		// OnFailedResponse under code "postCardDetal".
		loadControlUtil.loadLayer(0);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ActivityStr", ActivityStr);
		param.put("bid", bid);
		// The caller's status goes out as tosubmitread.
		param.put("tosubmitread", status);
		param.put("id", id);
		param.put("gardeurl", gardeurl);
		postCardDetailModel.StartRequest(param);
	}

	/** 获取评论信息 */
	private void getCommentContentThread() {
		// Comments are paged by startID and startTime, taken from the last comment of the previous
		// page. op is "" for the first page and "old" for footer pulls.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", id);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("module", "1");
		param.put("category", "class");
		// When launched with "allBaby", the request also carries bid and gardeurl and sends code
		// "2"; otherwise code "1".
		if ("allBaby".equals(ActivityStr)) {
			param.put("bid", bid);
			param.put("gardeurl", gardeurl);
			param.put("code", "2");
		} else {
			param.put("code", "1");
		}
		getCommentDataModel.StartRequest(param);
	}

	// ///////////////////// commentReceiver ///////////////////////

	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		// The filter registers only the stop-animation action, so any intent delivered here stops
		// the voice animation.
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& !TextUtils.isEmpty(intent.getAction())) {
				PlayStop();
			}
		}
	};

	private void initComment(List<Map<String, Object>> list) {
		// nextDataList "1" means more comments exist, so the footer stays and further pulls are
		// allowed. Any other value marks the list complete and removes the footer. The commentList
		// field is what gets rendered.
		if ("1".equals(nextDataList)) {
			isComplete = false;
			detail_pullToRefreshView.showFooterView();
		} else {
			isComplete = true;
			detail_pullToRefreshView.removeFooterView();
		}
		adaoterChoose(commentList);
	}

	/**
	 * Fills the header from the detail. Only the first voice attachment is used; its play URL,
	 * seconds and preview path also feed the share data. The picture count chooses which of the
	 * two header layouts is filled.
	 */
	private void initHeadData(PostCardDetailBean.PostCardDetailDataBean data) {
		String prevVoice = "";
		String second = "";
		String cuid = data.getCuid();
		String issueImgUrl = Utils.getAvatarUrl(
				PostCardDetailActivity.this, cuid, 120, 120);
		String Uname = data.getUname();
		List<AttachBean> voiceBean = data.getVoice();
		// With no voice, the share voice fields are cleared so an earlier post's clip is not
		// shared.
		if (voiceBean.size() > 0) {
			List<Map<String, Object>> voiceList = new ArrayList<Map<String, Object>>();
			voiceList = Utils.getAttachList(PostCardDetailActivity.this,
					voiceBean, 0, 0);
			// Keys follow attachKey: index 0 is the playable attachment, 1 the length in seconds,
			// 2 the preview path.
			voice = (String) voiceList.get(0).get(attachKey[0]);
			prevVoice = (String) voiceList.get(0).get(attachKey[2]);
			familyShareVoice = prevVoice;
			shareVoiceUrl = Utils.getShareWholeResourcePath(
					PostCardDetailActivity.this, prevVoice, 0, 0);
			second = (String) voiceList.get(0).get(attachKey[1]);
			familyShareVoiceSecond = second;
		} else {
			shareVoiceUrl = "";
			familyShareVoice = "";
			familyShareVoiceSecond = "";
		}
		String content = data.getContent();
		contentStr = content;
		String time = data.getTime();
		List<AttachBean> picList = data.getPic();
		// Any picture selects the image layout and builds the scroll strip; otherwise the no-image
		// layout shows the same fields without a gallery.
		if (picList.size() > 0) {
			imageLoader.displayImage(issueImgUrl, issueHeadImageView, headOptions,
					animateFirstListener);
			haveimg_layout.setVisibility(View.VISIBLE);
			moimg_layout.setVisibility(View.GONE);
			isHaveImg = true;
			initScrollLayout(data);
			// Name sizing by Utils.getByteLength: up to 6 shows as is, exactly 7 shows in size 12,
			// and 8 or more is cut by Utils.cutOutString(Uname, 7) in size 12. For a length of 10
			// the third branch runs.
			int strLength = Utils.getByteLength(Uname);
			if (strLength <= 6) {
				issueNameTextView.setText(Uname);
			} else if (strLength > 6 && strLength < 8) {
				issueNameTextView.setText(Uname);
				issueNameTextView.setTextSize(12);
			} else if (strLength > 7) {
				issueNameTextView.setTextSize(12);
				issueNameTextView.setText(Utils.cutOutString(Uname, 7));
			}
			if (!TextUtils.isEmpty(prevVoice)) {
				playRecordLayout.setVisibility(View.VISIBLE);
				playRecordTextView.setText(second + "''");
			} else {
				playRecordLayout.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(content)) {
				diaryContent.setText(Constant.formatSmiles(content,
						PostCardDetailActivity.this));
			} else {
				diaryContent.setVisibility(View.GONE);
			}
			dynamicTime.setText(Utils.formatTime(time, "yyyy-MM-dd HH:mm"));
		} else {
			haveimg_layout.setVisibility(View.GONE);
			moimg_layout.setVisibility(View.VISIBLE);
			isHaveImg = false;
			imageLoader.displayImage(issueImgUrl, noimg_head_img, headOptions,
					animateFirstListener);
			noimg_issueName_textView.setText(Uname);
			if (!TextUtils.isEmpty(prevVoice)) {
				noimg_playRecord_layout.setVisibility(View.VISIBLE);
				noimg_playRecord_textView.setText(second + "''");
			} else {
				noimg_playRecord_layout.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(content)) {
				noimg_dynamicContent.setText(Constant.formatSmiles(
						content, PostCardDetailActivity.this));
			} else {
				noimg_dynamicContent.setVisibility(View.GONE);
			}
			noimg_dynamicTime.setText(Utils.formatTime(time, "yyyy-MM-dd HH:mm"));
		}
	}

	/**
	 * Indexes 0 to 2 are the keys read from each map returned by Utils.getAttachList.
	 */
	String[] attachKey = { "attachment", "extend", "prevPath" };

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	
	private DisplayImageOptions headOptions;
	
	/**
	 * Handles the share popup. Each target has an icon and a layout that share one case, and every
	 * case first closes the popup. The second argument to initContent is 2 under QQ and 0 under
	 * WeChat.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				// 取消
				case R.id.share_to_three_cancel:
				case R.id.share_to_where:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					break;
				// QQ好友
				case R.id.share_to_three_qq:
				case R.id.share_to_three_qq_layout:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean, 2);
					break;
				// 微信好友
				case R.id.share_to_three_micro_letter:
				case R.id.share_to_three_micro_letter_layout:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean, 0);
					break;
				// 本校家庭圈
				case R.id.share_to_three_family:
				case R.id.share_to_three_family_layout:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					// Family sharing needs at least one cached family with status "1".
					// ShareFamilyUtils gets the current picture list, text and voice, then the
					// selection popup opens.
					int familyNum = getFamilyList();
					if (familyNum > 0) {
						shareFamilyUtils = new ShareFamilyUtils(
								PostCardDetailActivity.this, shareImgList,
								contentStr, familyShareVoice,
								familyShareVoiceSecond, gallery_linearlayout);
						showShareFamily();
					} else {
						Utils.showToast(PostCardDetailActivity.this, "您还没有家族");
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Filled in showSharePopupWindow just before the popup opens, so a share always uses the
	 * latest loaded detail.
	 */
	private ShareDataBean shareDataBean = new ShareDataBean();

	private String voice = "";

	private String contentStr = "";

	private String shareVoiceUrl = "";

	private String familyShareVoice = "";

	private String familyShareVoiceSecond = "";

	private String shareImgUrl = "";

	/**
	 * Current gallery page, updated by the page listener and passed to the large-image viewer as
	 * the starting position.
	 */
	private int mPosition = 0;

	private String ActivityStr = "";

	private String bid = "";

	private String gardeurl = "";
	
	/**
	 * Returned to the caller in BackParentDir unless a delete failure has set code.
	 */
	private String pathPosition;

	/*
	 * 动态详情
	 */
	@SuppressLint("InflateParams")
	private void initScrollLayout(PostCardDetailBean.PostCardDetailDataBean data) {
		// detailPiclist is only replaced when the detail has pictures; the loading-layer retry
		// clears it beforehand.
		List<AttachBean> picList = data.getPic();
		if (picList != null && picList.size() != 0) {
			detailPiclist = Utils.getAttachList(PostCardDetailActivity.this,
					picList, Constant.WIDTH, Constant.WIDTH);
		}
		contentScrollLayout.removeAllViewsInLayout();
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(Constant.WIDTH, Constant.WIDTH);
		contentScrollLayout.setLayoutParams(params);
		int scrollLayoutAcount;
		// More than one picture makes the strip loop. Three pictures give three pages and three
		// indicators; no pictures give a single placeholder page.
		if (detailPiclist.size() > 1) {
			contentScrollLayout.setIsLoop(true);
		}
		if (detailPiclist.size() > 0) {
			scrollLayoutAcount = picList.size();
		} else {
			scrollLayoutAcount = 1;
		}
		for (int index = 0; index < scrollLayoutAcount; index++) {
			View view = mInflater.inflate(R.layout.activity_details_content,
					null);
			imageView = (ImageView) view.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar = (ProgressBar) view
					.findViewById(R.id.details_bar);
			final RelativeLayout static_figure_layout = (RelativeLayout) view
					.findViewById(R.id.static_figure_layout);
			// Opens the large-image viewer over the whole picture list at the page last reported
			// by the page listener, not at this loop's index.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isFastDoubleClick()) {
						if (detailPiclist.size() > 0) {
							Map<String, Object> map = new HashMap<String, Object>();
							String[] items = { "attachment" };
							map.put("source", "ClassDiaryDetail");
							map.put("imageInfoArray", items);
							map.put("position", mPosition);
							map.put("picListItem",
									(Serializable) detailPiclist);
							xinerWindowManager
									.WindowIntentForWard(
											PostCardDetailActivity.this,
											MultipointMultiImageViewActivity.class,
											XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
						}
					}
				}
			});
			String Url;
			// Each page adds its preview path, or "" if missing, to shareImgList for family
			// sharing.
			if (detailPiclist.size() > 0) {
				Url = (String) detailPiclist.get(index).get("attachment");
				String imhUrl = (String) detailPiclist.get(index).get("prevPath");
				if (TextUtils.isEmpty(imhUrl)) {
					imhUrl = "";
				}
				Map<String, Object> imgMap = new HashMap<String, Object>();
				imgMap.put("image", imhUrl);
				shareImgList.add(imgMap);
			} else {
				Url = "";
			}
			if (!TextUtils.isEmpty(Url)) {
				// The share image is always taken from the first picture's preview path, sized
				// Constant.WIDTH by 400.
				String imhUrl = (String) detailPiclist.get(0).get("prevPath");
				shareImgUrl = Utils.getShareWholeResourcePath(
						PostCardDetailActivity.this, imhUrl,
						Constant.WIDTH, 400);
				imageLoader.displayImage(Url, imageView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								Details_bar.setProgress(0);
								Details_bar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout.setVisibility(View.GONE);
							}
						});
			} else {
				shareImgUrl = "";
				Details_bar.setVisibility(View.GONE);
				static_figure_layout.setVisibility(View.VISIBLE);
			}
			contentScrollLayout.addView(view);
		}
		initScrollLayoutIdentifierLayout(scrollLayoutAcount, contentScrollLayout);
	}

	/**
	 * Adds one indicator per page, the first one pressed. The row is shown only for more than one
	 * page. The right margin is 10 when there are more than 5 pictures, otherwise 20.
	 */
	private void initScrollLayoutIdentifierLayout(final int length,
			final DetailsScrollLayout contentScrollLayout) {
		// 初始化滚动图片页码
		if (length > 1) {
			viewIndentifierLinearLayout.setVisibility(View.VISIBLE);
			viewIndentifierLinearLayout.removeAllViewsInLayout();
		} else {
			viewIndentifierLinearLayout.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (detailPiclist.size() > 5) {
			params.rightMargin = 10;
		} else {
			params.rightMargin = 20;
		}
		final ImageView[] scrollLayoutPageIndex = new ImageView[length];
		for (int index = 0; index < length; index++) {
			scrollLayoutPageIndex[index] = new ImageView(this);
			scrollLayoutPageIndex[index].setLayoutParams(params);
			if (index == 0) {
				scrollLayoutPageIndex[index]
						.setBackgroundResource(R.drawable.indicator_pressed);
			} else {
				scrollLayoutPageIndex[index]
						.setBackgroundResource(R.drawable.indicator_normal);
			}
			viewIndentifierLinearLayout.addView(scrollLayoutPageIndex[index]);
		}
		// On each page change, records the page for the image viewer and marks only that indicator
		// as pressed.
		contentScrollLayout.setPageListener(new DetailsScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				mPosition = page;
				for (int index = 0; index < length; index++) {
					if (index == page) {
						scrollLayoutPageIndex[index]
								.setBackgroundResource(R.drawable.indicator_pressed);
					} else {
						scrollLayoutPageIndex[index]
								.setBackgroundResource(R.drawable.indicator_normal);
					}
				}
			}
		});
	}

	/**
	 * CommentUtils is given the title, input bar, content and root views plus handler and
	 * SEND_MSG. Its send action therefore reaches sendButtonClicked through handleMessage.
	 */
	private void initRecordFunc() {
		View titleView = findViewById(R.id.post_card_detail_common_title);
		View bottomView = findViewById(R.id.post_card_detail_bottom_linearLayout);
		View contentView = findViewById(R.id.post_card_detail_pullToRefreshView);
		View UIView = findViewById(R.id.post_card_detail_ui_linearLayout);
		commentUtils = new CommentUtils(this, titleView, bottomView, contentView,
				UIView, handler, POSTCARDDETAIL_ACTIVITY_SEND_MSG);
		commentUtils.init();
	}

	/**
	 * The fast double-click guard drops repeated taps on every view routed here.
	 */
	public void postCardDetailClick(View v) {
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			// Clears paging and lists so the retry starts from the first comment page.
			case R.id.post_card_detail_loading:
				startTime = "";
				startID = "";
				op = "";
				detailPiclist.clear();
				commentList.clear();
				initData();
				break;
			// Reads the data field, which is set only after a successful detail response.
			case R.id.babydynamic_noimg_block_issueHeadBox:
			case R.id.post_card_detail_teacherHeadBox:
				// 头像点击
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("rid", data.getUid());
				map.put("uname", data.getUname());
				map.put("uPosition", "老师");
				map.put("cuid", data.getCuid());
				map.put("groupid", data.getGroupid());
				Utils.justPage(PostCardDetailActivity.this,
						PrivateChatDialogActivity.class, map);
				break;
			case R.id.post_card_detail_playRecord_layout:
			case R.id.post_card_detail_playRecord_textView:
			case R.id.post_card_detail_playRecord_imageView:
			case R.id.babydynamic_noimg_playRecord_layout:
				// Toggle: while something plays, all animations and the adapter's playback stop
				// and this header's icon resets. Otherwise the post's voice plays into the icon of
				// whichever header layout is visible.
				if (Utils.isPlaying()) {
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					if (commentAdapter != null) {
						commentAdapter.stopPlay();
					}
					Utils.stop();
					if (isHaveImg) {
						playRecordImageView
								.setImageResource(R.drawable.play_left_white_02);
					} else {
						noimg_playRecord_imageView
								.setImageResource(R.drawable.play_left_white_02);
					}
				} else {
					if (isHaveImg) {
						playVoice(voice, playRecordImageView);
					} else {
						playVoice(voice, noimg_playRecord_imageView);
					}
				}
				break;
			case R.id.title_left_imageButton:
				// 返回
				BackParentDir();
				break;
			case R.id.title_right_imageButton:
				// 分享
				showSharePopupWindow();
				break;
			case R.id.share_send_window_select_all:
				// 全选
				shareFamilyUtils.selectAll();
				break;
			// The popup is closed first, then ShareFamilyUtils uploads the shared content.
			case R.id.share_send_click:
				// 发送到家庭圈
				if (shareFamilyPopupWindow.isShowing()) {
					shareFamilyPopupWindow.dismiss();
				}
				shareFamilyUtils.upLoadContent();
				break;
			case R.id.share_cancel_click:
				// 取消
				if (shareFamilyPopupWindow.isShowing()) {
					shareFamilyPopupWindow.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * The popup is screen width minus 20 wide and 240 high. Its dismiss listener hides the dim
	 * layer and nulls the field, so the next open builds a fresh window.
	 */
	protected void showShareFamily() {
		popupBackground.setVisibility(View.VISIBLE);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
				shareFamilyPopupWindow = null;
			}
		});
		shareFamilyPopupWindow = Utils.ShowBottomPopupWindow(
				PostCardDetailActivity.this, shareFamilyPopupWindow,
				shareToFamilyView, screenWidth - 20, 240, postCardDetailsMainLayout);
		shareFamilyPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 播放录音
	 */
	private void playVoice(String inVoiceAddress, final ImageView imageView) {
		// The cache name is the address from its last "/" onward, URL-encoded. For ".../a/b.amr"
		// the slash becomes %2F, giving "%2Fb.amr" under the record folder.
		final String voiceFileName = URLEncoder.encode(inVoiceAddress
				.substring(inVoiceAddress.lastIndexOf("/")));
		// Without external storage nothing is played or downloaded.
		if (Utils.DetectionSDCardExists(PostCardDetailActivity.this)) {
			final String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			final String voiceAbsolutePath = voicePath + voiceFileName;
			File file = new File(voicePath + voiceFileName);
			// A file cached from an earlier download is played directly. Otherwise the file is
			// first downloaded under a temporary name, renamed to this path once complete.
			if (file.exists()) {
				Utils.playVoice(voicePath + voiceFileName);
				// Playback feedback waits for the prepared callback, which posts the icon's
				// animation to the handler.
				Utils.setPreparedListener(new Utils.PreparedListener() {
					@Override
					public void prepared() {
						Message msg = new Message();
						msg.what = POSTCARDDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG;
						msg.obj = imageView;
						handler.sendMessage(msg);
					}
				});
			} else {
				// 本地没有时先下载
				xinerHttp.download(inVoiceAddress, voiceAbsolutePath + ".tmp", true,
						new AjaxCallBack<File>() {
							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								// The temporary download is renamed to the cache name, so a
								// partial file never matches the exists check.
								t.renameTo(new File(voiceAbsolutePath));
								handler.sendEmptyMessage(POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
								Utils.playVoice(voicePath + voiceFileName);
								playPreparedRecord(imageView, voiceAbsolutePath);
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// Ends any footer refresh and shows the server message when one is
								// given.
								handler.sendEmptyMessage(POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
								if (!TextUtils.isEmpty(strMsg)) {
									Utils.showToast(
											PostCardDetailActivity.this, strMsg);
								}
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}
		}
	}

	/**
	 * 播放准备好的录音
	 */
	private void playPreparedRecord(final ImageView imageView,
			String voiceAbsolutePath) {
		// The prepared listener is set before playVoice so the prepared event cannot be missed.
		Utils.setPreparedListener(new Utils.PreparedListener() {
			@Override
			public void prepared() {
				Message msg = new Message();
				msg.what = POSTCARDDETAIL_ADAPTER_UPDATE_PLAYTIME_MSG;
				msg.obj = imageView;
				handler.sendMessage(msg);
			}
		});
		Utils.playVoice(voiceAbsolutePath);
	}

	/*************** 分享 *****************/

	/** 显示popupWindow(分享) */
	private void showSharePopupWindow() {
		popupBackground.setVisibility(View.VISIBLE);
		// The title combines the baby's name and the mailbox number. The target URL is built from
		// the post id.
		shareDataBean.setTitle(Constant.BABYNAME + "  " + "邮局编号："
				+ Constant.BOXNUMBER);
		shareDataBean.setContent(contentStr);
		shareDataBean.setImage(shareImgUrl);
		shareDataBean.setVoice(shareVoiceUrl);
		/** 添加label值 */
		shareDataBean.setVoiceName("邮局编号：" + Constant.BOXNUMBER);
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("1", "1", id));
		@SuppressLint("InflateParams")
		View replyView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_share_to_three, null);
		XinerActivity.initInjectedView(PostCardDetailActivity.this, replyView);
		LinearLayout toWhere = (LinearLayout) replyView
				.findViewById(R.id.share_to_where);
		MyTextView toCancel = (MyTextView) replyView
				.findViewById(R.id.share_to_three_cancel);
		RelativeLayout toFamily = (RelativeLayout) replyView
				.findViewById(R.id.share_to_three_family_layout);
		ImageView iToFamily = (ImageView) replyView
				.findViewById(R.id.share_to_three_family);
		RelativeLayout toMicroLetter = (RelativeLayout) replyView
				.findViewById(R.id.share_to_three_micro_letter_layout);
		ImageView iToMicroLetter = (ImageView) replyView
				.findViewById(R.id.share_to_three_micro_letter);
		RelativeLayout toQq = (RelativeLayout) replyView
				.findViewById(R.id.share_to_three_qq_layout);
		ImageView iToQq = (ImageView) replyView
				.findViewById(R.id.share_to_three_qq);
		// All eight popup views share one listener, so an icon and its surrounding layout act the
		// same.
		toCancel.setOnClickListener(listener);
		toWhere.setOnClickListener(listener);
		toFamily.setOnClickListener(listener);
		iToFamily.setOnClickListener(listener);
		toMicroLetter.setOnClickListener(listener);
		iToMicroLetter.setOnClickListener(listener);
		toQq.setOnClickListener(listener);
		iToQq.setOnClickListener(listener);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(PostCardDetailActivity.this);
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		// Screen width minus 20 by 210. Dismissing it hides the keyboard and the dim layer and
		// clears the field.
		sharePopupWindow = Utils.ShowBottomPopupWindow(this, sharePopupWindow,
				replyView, screenWidth - 20, 210, postCardDetailsMainLayout);
		sharePopupWindow.setOutsideTouchable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the share popup first. If no comment panel is open it leaves through
		// BackParentDir; otherwise commentUtils collapses its panel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			} else if (!commentUtils.showMoreLeave()
					&& !commentUtils.showExpressionLeave()) {
				BackParentDir();
			} else {
				commentUtils.backButtonResponse();
			}
			// Back is never passed to super, so leaving always goes through BackParentDir with its
			// result map.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void BackParentDir() {
		Map<String, Object> map = new HashMap<String, Object>();
		// After a failed delete the caller receives a delete marker and the id. Otherwise it
		// receives the list position and the source "postCard".
		if ("delete".equals(code)) {
			map.put("delete", "delete");
			map.put("id", id);
		} else {
			map.put("position", pathPosition);
			map.put("isWho", "postCard");
		}
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	/*************** 回复 *************/

	/** 发送评论内容 */
	protected void sendButtonClicked() {
		// Typed text wins; a voice comment is sent only when the input is empty and a recording
		// path exists.
		if (TextUtils.isEmpty(commentUtils.getSendContent())) {
			if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
				String ReocrdPath = commentUtils.getReocrdPath();
				File file = new File(ReocrdPath);
				// The recording is played once only to read its length into mReocrdSecond in the
				// prepared callback; the player is then released.
				if (file.exists()) {
					Utils.playVoice(ReocrdPath);
					Utils.setPreparedListener(new Utils.PreparedListener() {
						@Override
						public void prepared() {
							String totalSeconds = String.valueOf(Utils.getTotalSeconds());
							mReocrdSecond = totalSeconds;
							Utils.destoryMedia();
						}
					});
				}
				// The upload result comes back through the uploadContent callback as
				// UPLOAD_CONTENT_MSG, which publishes it.
				uploadVoice(ReocrdPath);
			}
		} else {
			// Mode 1 marks a text comment.
			uploadMode = 1;
			publishCommemtThread();
		}
	}

	/** 提交回复内容 */
	private void publishCommemtThread() {
		showDialog();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		param.put("module", "1");
		param.put("uploadMode", uploadMode + "");
		// Uses the same "allBaby" split as the comment list request: code "2" with bid and
		// gardeurl, otherwise "1".
		if ("allBaby".equals(ActivityStr)) {
			param.put("code", "2");
			param.put("bid", bid);
			param.put("gardeurl", gardeurl);
		} else {
			param.put("code", "1");
		}
		commonSendCommentsModel.StartRequest(param);
	}

	/** 插入刚评论内容 */
	private void insertJustNowComment() {
		commentUtils.cleanEditText();
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		String headImgUrl = Utils.getAvatarUrl(PostCardDetailActivity.this,
				Constant.UID, 120, 120);
		Map<String, Object> map = new HashMap<String, Object>();
		// The new comment is inserted locally at the top, filled from Constant and marked "just
		// now", rather than reloading from the server. Selecting list position 1 shows it, because
		// position 0 is the header.
		map.put(commentKey[1], Constant.CONTENT);
		map.put(commentKey[2], Constant.CONTENT_TYPE);
		map.put(commentKey[3], mReocrdSecond);
		map.put(commentKey[4], headImgUrl);
		map.put(commentKey[5], Constant.RELATIONNAME);
		map.put(commentKey[6], Constant.ME);
		map.put(commentKey[7], getString(R.string.just_now));
		commentList.add(0, map);
		commentMarkLayout.setVisibility(View.VISIBLE);
		adaoterChoose(commentList);
		((ListView) mainListView).requestFocusFromTouch();
		((ListView) mainListView).setSelection(1);
		// Ends a pending footer refresh if the send happened during one.
		handler.sendEmptyMessage(POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	/**
	 * Index 0 (id) and index 8 (mtime) of the last comment become the paging cursor; the adapter
	 * reads the rest.
	 */
	private String[] commentKey = { "id", "content", "contenttype", "second",
			"avatarUrl", "uname", "sname", "time", "mtime", "uid", "gid",
			"cuid" };

	private void adaoterChoose(List<Map<String, Object>> commentList) {
		// Raised while comments are shown and reset in onDestroy.
		Constant.NEED_CHAT = true;
		// The adapter is created once and set on the list; later calls only pass it the new list.
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(PostCardDetailActivity.this,
					commentList, commentKey, headOptions, animateFirstListener,
					imageLoader, postCardDetailsMainLayout);
			((ListView) mainListView).setAdapter(commentAdapter);
		} else {
			commentAdapter.updateList(commentList);
		}
		if (commentList.size() > 0) {
			mainListView.setVisibility(View.VISIBLE);
			commentMarkLayout.setVisibility(View.VISIBLE);
		} else {
			commentMarkLayout.setVisibility(View.GONE);
		}
		// Switches from the loading layer to the content.
		loadControlUtil.loadLayer(1);
	}

	/** 上传录音 */
	protected void uploadVoice(String ReocrdPath) {
		// The callback is registered before the upload starts so its result cannot be missed.
		uploadContent();
		uploadContentUtil.contentUpload(this, ReocrdPath, 3);
	}

	private int uploadMode = 1;

	private UploadContentUtil uploadContentUtil;

	/**
	 * The callback is set statically on UploadContentUtil, so the most recently registered one
	 * receives the upload result.
	 */
	private void uploadContent() {
		UploadContentUtil
				.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
					@Override
					public void myCallBack(String backUrl, int backModeCode) {
						mReocrdPath = backUrl;
						uploadMode = backModeCode;
						handler.sendEmptyMessage(POSTCARDDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG);
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// CommentUtils decides first; when it returns false the touch is consumed here.
		if (!commentUtils.touchEventResponse(event)) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ignored once the list is complete. Otherwise it requests the page older than the current
		// cursor.
		if (!isComplete) {
			isDownRefresh = false;
			isUpRefresh = true;
			op = "old";
			getCommentContentThread();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header pull only clears its flags and completes at once.
		isDownRefresh = true;
		isUpRefresh = false;
		detail_pullToRefreshView.onHeaderRefreshComplete();
	}

	/** op=old，上拉刷新 */
	private String op = "";

	/** 加载状态 */
	private boolean isComplete = false;

	/**
	 * Reassigned to getCommentDataModel.commentList on every comment response. The loading-layer
	 * retry clears it.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();

	private List<Map<String, Object>> detailPiclist = new ArrayList<Map<String, Object>>();

	private String startTime = "";

	private String startID = "";

	/**
	 * Any value other than "1" counts as no further pages, so the default starts complete.
	 */
	private String nextDataList = "0";

	private boolean isDownRefresh = false;

	private boolean isUpRefresh = false;

	List<Map<String, Object>> shareImgList = new ArrayList<Map<String, Object>>();

	private static boolean isHaveImg;

	private PostCardDetailBean.PostCardDetailDataBean data;

	/**
	 * Set only when a delete request fails; BackParentDir then returns the delete marker.
	 */
	private String code;
	
	/****************************** 网络请求回调接口 *************************************/

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// "postCardDetal" is the detail request. A missing connection shows layer 2 and any other
		// failure layer 4; the share button is hidden because there is nothing to share.
		if ("postCardDetal".equals(code)) {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
			shareButton.setVisibility(View.GONE);
			handler.sendEmptyMessage(POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else if ("delete".equals(code)) {
			this.code = code;
			finishDialog();
			loadControlUtil.loadLayer(4);
			Utils.requestFailedToast(PostCardDetailActivity.this, strMsg);
			Timer timer = new Timer();
			doing = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(DELETE_BACK_CODE);
				}
			};
			timer.schedule(doing, 1000);
		} else {
			finishDialog();
			Utils.requestFailedToast(PostCardDetailActivity.this, strMsg);
		}
	}

	private TimerTask doing;

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Detail loaded: the header is filled before comments are requested, so the list appears
		// under a complete header.
		if ("postCardDetal".equals(code)) {
			data = postCardDetailModel.data;
			initHeadData(data);
			getCommentContentThread();
			shareButton.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(POSTCARDDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else if ("1".equals(code)) {
			finishDialog();
			Utils.hideKeyboard(PostCardDetailActivity.this);
			insertJustNowComment();
		} else {
			// Any other success is a comment page. A page of 10 takes item 9's id and mtime as the
			// next cursor. An empty page keeps the old cursor and nextDataList.
			commentList = getCommentDataModel.commentList;
			if (commentList != null && commentList.size() > 0) {
				startID = (String) commentList.get(commentList.size() - 1).get(
						commentKey[0]);
				startTime = (String) commentList.get(commentList.size() - 1).get(
						commentKey[8]);
				nextDataList = getCommentDataModel.nextDataList;
			}
			initComment(commentList);
		}
	}

	/**
	 * Registers the one action that commentReceiver reacts to.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		registerReceiver(commentReceiver, intentFilter); // 注册广播
	}

	/** 停止播放话音 */
	public void PlayStop() {
		// Stops the shared animation and resets the icon of whichever header layout is in use.
		if (isHaveImg) {
			if (animationDrawable != null && playRecordImageView != null) {
				animationDrawable.stop();
				playRecordImageView.setImageResource(R.drawable.play_left_white_02);
			}
		} else {
			if (animationDrawable != null && noimg_playRecord_imageView != null) {
				animationDrawable.stop();
				noimg_playRecord_imageView.setImageResource(R.drawable.play_left_white_02);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player, CommentUtils, the adapter's receiver and this screen's receiver.
		Constant.NEED_CHAT = false;
		Utils.destoryMedia();
		if (commentUtils != null) {
			commentUtils.destroy();
		}
		if (commentAdapter != null) {
			commentAdapter.unRegistReceiver();
		}
		unregisterReceiver(commentReceiver);
	}

}
