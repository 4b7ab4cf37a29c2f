/*
 * Shows the detail of one open-day announcement. It reads nid and id from the launching intent
 * parameters, sends them through YellowPageOpenDayDetailModel, and on success fills in the time,
 * first picture, content text and applicant count. The registration button is enabled only when
 * the returned category is "0". LoadControlUtil switches between the loading and content layouts
 * and gets the handler plus LOAD_MSG, so a retry posts back into the handler and reissues the same
 * request. Fields filled on success (data, contentStr, shareImgUrl, prePicUrl, num) are later read
 * by the share popup, the sign-up forward and the full-size image viewer.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.YellowPageOpenDayDetailModel;
import cn.com.evrilor.baby_kindergarten.protocol.YellowPagesAnnouncementDetailsBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements ServerResponse so the model can report back through OnSuccessResponse and
 * OnFailedResponse once it is registered in initData.
 */
public class YellowPageOpenDayDetailActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {
	@ViewInject(id = R.id.openday_detail_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.openday_detail_content_layout)
	private RelativeLayout contentLayout;
	/**
	 * The click attribute names yellowPageOpenDayDetailClick by string, so renaming that method
	 * silently unbinds this button, the back button and the registration layout.
	 */
	@ViewInject(id = R.id.title_right_imageButton, click = "yellowPageOpenDayDetailClick")
	private ImageButton shareButton;
	@ViewInject(id = R.id.title_left_imageButton, click = "yellowPageOpenDayDetailClick")
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.details_scrollContent)
	private ImageView openday_detail_image;
	@ViewInject(id = R.id.details_bar)
	private ProgressBar detail_bar;
	@ViewInject(id = R.id.openday_detail_time)
	private MyTextView openday_detail_time;
	@ViewInject(id = R.id.openday_detail_content)
	private MyTextView openday_detail_content;
	@ViewInject(id = R.id.openday_registration_num)
	private MyTextView openday_registration_num;
	@ViewInject(id = R.id.openday_registration_btn)
	private MyTextView openday_registration_btn;
	@ViewInject(id = R.id.openday_registration_btn_layout, click = "yellowPageOpenDayDetailClick")
	private RelativeLayout openday_registration_btn_layout;
	@ViewInject(id = R.id.static_figure_layout)
	private RelativeLayout static_figure_layout;
	@ViewInject(id = R.id.openday_registration_btn_bg)
	private View openday_registration_btn_bg;
	@ViewInject(id = R.id.openday_detail_popup_background)
	private LinearLayout popupBackground;
	@ViewInject(id = R.id.openday_detail_main_layout)
	private RelativeLayout opendayDetailMainLayout;
	@ViewInject(id = R.id.openday_detail_image_layout)
	private RelativeLayout openday_detail_image_layout;

	private YellowPageOpenDayDetailModel yellowPageOpenDayDetailModel;
	private ShareUtils shareUtils;
	private XinerWindowManager xinerWindowManager;
	/**
	 * One Umeng social service per activity, handed to ShareUtils in initView to perform the
	 * actual platform shares.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("my.share");
	private LoadControlUtil loadControlUtil;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Holds the last successful detail; the sign-up forward reads its id and title, and the retry
	 * path resets it to null before asking again.
	 */
	private YellowPagesAnnouncementDetailsBean.YellowPagesAnnouncementDetailsDataBean data;
	private ShareDataBean shareDataBean = new ShareDataBean();
	/**
	 * nid and id are the only request keys, and are also reused for the share target URL and the
	 * navigation maps.
	 */
	private String nid = "";
	private String id = "";
	/**
	 * Decides the back path in BackParentDir; it is compared against "YellowPageOpenDay".
	 */
	private String sourse = "";
	private String logo = "";
	private String num = "";
	/**
	 * Overwritten in initData; like the other intent values it becomes the text "null" rather than
	 * empty if the key is absent, because String.valueOf(Object) renders null that way.
	 */
	private String mPosition = "0";
	private String isapply = "";
	private String kindergarten_name = "";
	private String contentStr = "";
	/**
	 * Built from prePicUrl at width Constant.WIDTH and 400; stays empty when the detail has no
	 * picture, and the share popup sends whatever it holds at the time.
	 */
	private String shareImgUrl = "";
	/**
	 * Kept so the image click listener can build the full-size URL when tapped, rather than when
	 * the listener is created.
	 */
	private String prePicUrl = "";

	private int OPENDAY_BACK_CODE = 0;

	/**
	 * Passed to LoadControlUtil, which uses it to ask this handler for a reload.
	 */
	private final int LOAD_MSG = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MSG:
				// Clearing data first means a stale detail is not kept while the repeated request
				// is in flight.
				data = null;
				// addMap also puts the loading layer up, so the request and the loading view
				// always start together.
				Map<String, Object> param = addMap();
				yellowPageOpenDayDetailModel.StartRequest(param);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yellowpage_openday_detail);
		// Injection must run before initView, since every annotated field is null until it does.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// initView must precede initData: addMap, called from initData, uses loadControlUtil,
		// which only initView creates.
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);

		backButton.setVisibility(View.VISIBLE);
		backButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);

		shareButton.setVisibility(View.VISIBLE);
		shareButton.setBackgroundResource(R.drawable.share_click_selector);

		shareUtils = new ShareUtils(this, mController);

		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);

		// Every placeholder (loading, empty URI, failure) is the same gray color, and images are
		// cached in memory and on disk as RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void initData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		sourse = String.valueOf(intentMap.get("sourse"));
		nid = String.valueOf(intentMap.get("nid"));
		id = String.valueOf(intentMap.get("id"));
		logo = String.valueOf(intentMap.get("logo"));
		isapply = String.valueOf(intentMap.get("isapply"));
		mPosition = String.valueOf(intentMap.get("mPosition"));
		kindergarten_name = String.valueOf(intentMap.get("kindergarten_name"));
		String titleName = String.valueOf(intentMap.get("title"));
		title.setText(titleName);

		// The listener is added before the first request so no response can be missed.
		yellowPageOpenDayDetailModel = new YellowPageOpenDayDetailModel(this);
		yellowPageOpenDayDetailModel.addResponseListener(this);
		Map<String, Object> param = addMap();
		yellowPageOpenDayDetailModel.StartRequest(param);
	}

	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nid", nid);
		param.put("id", id);
		loadControlUtil.loadLayer(0);
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Only the exact message "NetworkNotConnect" selects layer 2; every other failure text or
		// code falls to layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (yellowPageOpenDayDetailModel.data != null) {
			// Any category other than "0", including null, marks registration as closed; for
			// example "0" gives a clickable button, while "1" makes the layout unclickable and
			// swaps to the sign_up_over drawable.
			isapply = yellowPageOpenDayDetailModel.data.getCategory();
			if (!"0".equals(isapply)) {
				openday_registration_btn_layout.setClickable(false);
				openday_registration_btn_bg
						.setBackgroundResource(R.drawable.sign_up_over);
				openday_registration_btn.setText("已结束");
			} else {
				openday_registration_btn_layout.setClickable(true);
				openday_registration_btn_bg
						.setBackgroundResource(R.drawable.sign_up_click_select);
				openday_registration_btn.setText("我要报名");
			}
			data = yellowPageOpenDayDetailModel.data;
			initDteailData(data);
		} else {
			// A success with no data shows layer 5 with an empty-data message instead of the
			// content.
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
	}

	private void initDteailData(
			final YellowPagesAnnouncementDetailsBean.YellowPagesAnnouncementDetailsDataBean data) {
		// Layer 1 is selected before the views are filled, so the content layout is set even if
		// the picture later fails to load.
		loadControlUtil.loadLayer(1);
		openday_detail_time.setText(Utils.formatTime(data.getTime(),
				"yyyy-MM-dd HH:mm"));
		List<AttachBean> pic = data.getPic();
		String picUrl = "";
		List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
		// Only the first attachment is used. Each entry from getAttachList carries an "attachment"
		// display URL and a "prevPath" relative path, and prevPath feeds both the share image and
		// the full-size viewer.
		if (pic != null && pic.size() > 0) {
			picList = Utils.getAttachList(this, pic, Constant.WIDTH, 0);
			picUrl = (String) picList.get(0).get("attachment");
			prePicUrl = (String) picList.get(0).get("prevPath");
			shareImgUrl = Utils.getShareWholeResourcePath(this, prePicUrl,
					Constant.WIDTH, 400);
		} else {
			picUrl = "";
			shareImgUrl = "";
		}
		// With no picture the whole image block is hidden rather than showing a gray placeholder.
		if (TextUtils.isEmpty(picUrl)) {
			openday_detail_image_layout.setVisibility(View.GONE);
		} else {
			imageLoader
					.displayImage(
							picUrl,
							openday_detail_image,
							options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									// The progress bar is reset and shown at start; both failure
									// and completion hide it, and only failure reveals the static
									// fallback figure.
									detail_bar.setProgress(0);
									detail_bar.setVisibility(View.VISIBLE);

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									detail_bar.setVisibility(View.GONE);
									static_figure_layout
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									detail_bar.setVisibility(View.GONE);
									static_figure_layout.setVisibility(View.GONE);
								}
							});
		}

		String content = data.getContent();
		contentStr = content;
		// formatSmiles turns the raw content into displayable text with emoticons, while
		// contentStr keeps the raw string for sharing.
		openday_detail_content.setText(Constant.formatSmiles(contentStr, this));
		openday_registration_num.setText(String.valueOf(data.getApplynum()));
		// Kept as a string and forwarded unchanged to the registration screen.
		num = data.getApplynum();
		// This listener is attached even when the image block is hidden, and it reads prePicUrl at
		// tap time.
		openday_detail_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						YellowPageOpenDayDetailActivity.this,
						MultipointImageViewActivity.class);
				// Width and height 0 ask for the whole resource path without the sizing used for
				// the share image.
				String bigImgUrl = Utils.getWholeResourcePath(
						YellowPageOpenDayDetailActivity.this, prePicUrl,
						0, 0);
				intent.putExtra("source", "OpenDayDetail");
				intent.putExtra("imageFlag", "imageurl");
				intent.putExtra("imageURL", bigImgUrl);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	public void yellowPageOpenDayDetailClick(View view) {
		// Rapid repeated taps are dropped, so a double tap cannot open two popups or start the
		// sign-up screen twice.
		if (!Utils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.openday_registration_btn_layout:
				justOpenDaySignUp();
				break;
			case R.id.title_right_imageButton:
				showSharePopupWindow();
				break;
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			}
		}
	}

	private void justOpenDaySignUp() {
		// The request code is set on the window manager before the forward so it can be tied to
		// the registration screen's result.
		xinerWindowManager.setRequestCode(OPENDAY_BACK_CODE);
		// Relies on data set by a successful response; the button is only made clickable in that
		// path.
		String oid = data.getId();
		String title = data.getTitle();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oid", oid);
		map.put("nid", nid);
		map.put("logo", logo);
		map.put("title", title);
		map.put("mPosition", mPosition);
		map.put("kindergarten_name", kindergarten_name);
		map.put("num", num);
		// The trailing true flag and the map go to the window manager, which passes the map as
		// intent parameters to the registration activity.
		xinerWindowManager.WindowIntentForWard(this,
				KinderGartenEventRegistrationActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * Set when the popup is shown and reset to null by the dismiss listener, which is what
	 * onKeyDown checks before dismissing.
	 */
	private PopupWindow sharePopupWindow;

	private void showSharePopupWindow() {
		// The dim background is shown here and hidden only by the dismiss listener registered
		// below.
		popupBackground.setVisibility(View.VISIBLE);
		shareDataBean.setTitle(Constant.BABYNAME + "  " + "邮局编号："
				+ Constant.BOXNUMBER);
		shareDataBean.setContent(contentStr);
		shareDataBean.setImage(shareImgUrl);
		// The share target URL combines two fixed arguments with this announcement's id.
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("1", "10", id));
		View replyView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_share_to_five, null);
		// The popup view is inflated fresh on every call, so listeners are attached anew each
		// time.
		XinerActivity.initInjectedView(this, replyView);

		LinearLayout toWhere = (LinearLayout) replyView
				.findViewById(R.id.share_to_where);
		MyTextView toCancel = (MyTextView) replyView
				.findViewById(R.id.share_to_cancel);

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
		ImageView iToQq = (ImageView) replyView.findViewById(R.id.share_to_qq);

		RelativeLayout toQqSpace = (RelativeLayout) replyView
				.findViewById(R.id.share_to_qq_space_layout);
		ImageView iToQqSpace = (ImageView) replyView
				.findViewById(R.id.share_to_qq_space);

		RelativeLayout toSinaWeibo = (RelativeLayout) replyView
				.findViewById(R.id.share_to_sina_weibo_layout);
		ImageView iToSinaWeibo = (ImageView) replyView
				.findViewById(R.id.share_to_sina_weibo);

		// Both the outer container and the cancel text dismiss without sharing; each platform has
		// its layout and its icon wired to the same listener so either tap works.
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

		// Used to size the popup: for a 1080-pixel-wide screen it is 1060 wide and 285 tall,
		// anchored to the main layout.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Registered before showing so that every dismissal, including outside touches, hides the
		// keyboard, removes the dim background and clears the field.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(YellowPageOpenDayDetailActivity.this);
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		sharePopupWindow = Utils.ShowBottomPopupWindow(this, sharePopupWindow,
				replyView, screenWidth - 20, 285, opendayDetailMainLayout);
		sharePopupWindow.setOutsideTouchable(true);

	}

	/**
	 * Shared by all popup children; each platform case closes the popup first and then passes the
	 * prepared shareDataBean with a platform index from 0 to 4 to ShareUtils.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The same fast-click guard as the title buttons applies inside the popup.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.share_to_micro_letter_layout:
				case R.id.share_to_micro_letter:// 微信
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean, 0);
					break;
				case R.id.share_to_friends_circle_layout:
				case R.id.share_to_friends_circle:// 微信朋友圈
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean, 1);
					break;
				case R.id.share_to_qq_layout:
				case R.id.share_to_qq:// 腾讯QQ
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean, 2);
					break;
				case R.id.share_to_qq_space_layout:
				case R.id.share_to_qq_space:// 空间
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean, 3);
					break;
				case R.id.share_to_sina_weibo_layout:
				case R.id.share_to_sina_weibo: // 新浪微博
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean, 4);
					break;
				case R.id.share_to_where:
				case R.id.share_to_cancel:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open share popup; only when none is showing does it leave
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != sharePopupWindow && sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			} else {
				BackParentDir();
			}
			return false;
		} else {
			// Keys other than back keep the default behavior.
			return super.onKeyDown(keyCode, event);
		}
	}

	private void BackParentDir() {
		// When the screen was opened from YellowPageOpenDay, it returns explicitly to that
		// activity and passes nid; any other source uses a plain window back with the same
		// right-push animations.
		if (sourse.equals("YellowPageOpenDay")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nid", nid);
			xinerWindowManager
					.WindowIntentBack(this,
							YellowPageOpenDayActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true,
							map);
		} else {
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		}
	}

}
