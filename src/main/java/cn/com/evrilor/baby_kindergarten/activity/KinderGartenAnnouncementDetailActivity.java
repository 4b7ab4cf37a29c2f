/*
 * Shows one kindergarten announcement fetched from the server and lets the user open its picture
 * full-screen or share it through a bottom popup. onCreate injects the views, initView builds the
 * load-state helper, the share helper and the image options, and initData then reads nid, id and
 * title from the intent parameters and starts the first request. Each request goes through addMap,
 * which also puts the loading layer into state 0. The model then calls OnSuccessResponse or
 * OnFailedResponse, and a successful load renders through initDteailData. The text, share image
 * and preview path saved during rendering are read later by the share popup and the image click
 * handler.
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
import cn.com.evrilor.baby_kindergarten.model.KinderGartenAnnouncementDetailModel;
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
 * 幼儿园公告详情
 */
public class KinderGartenAnnouncementDetailActivity extends BaseActivity 
  implements ActivityInterface, ServerResponse {

	/**
	 * Root layout that showSharePopupWindow anchors the share popup to.
	 */
	@ViewInject(id = R.id.yellowpages_notice_detail_main_layout)
	private RelativeLayout yellowpagesNoticeDetailMainLayout;

	/**
	 * Created in onCreate before initData runs, because initData reads the intent parameters
	 * through it.
	 */
	private XinerWindowManager xinerWindowManager;
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	
	@ViewInject(id = R.id.kindergarten_announcement_detail_loading_layout)
	private RelativeLayout loadingLayout;
	
	@ViewInject(id = R.id.yellowpages_notice_detail_content_layout)
	private RelativeLayout contentLayout;
	
	/**
	 * The click attribute names kinderGartenAnnouncementDetailClick, so renaming that method cuts
	 * both title buttons off from their handler.
	 */
	@ViewInject(click = "kinderGartenAnnouncementDetailClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	
	@ViewInject(click = "kinderGartenAnnouncementDetailClick", id = R.id.title_right_imageButton)
	private ImageButton shareButton;
	
	/**
	 * Share service passed to ShareUtils in initView; its key string is used as given.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("my.share");
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@ViewInject(id = R.id.kindergarten_announcement_detail_content)
	private MyTextView detailContent;
	@ViewInject(id = R.id.kindergarten_announcement_detail_image)
	private ImageView detailImage;
	@ViewInject(id = R.id.kindergarten_announcement_detail_time)
	private MyTextView detailTime;
	/**
	 * Visible only while the announcement picture is loading.
	 */
	@ViewInject(id = R.id.kindergarten_announcement_detail_bar)
	private ProgressBar detail_bar;
	@ViewInject(id = R.id.kindergarten_announcement_detail_image_layout)
	private RelativeLayout kindergarten_announcement_detail_image_layout;
	/**
	 * Fallback figure, shown when the picture fails to load and hidden when it loads.
	 */
	@ViewInject(id = R.id.kindergarten_announcement_figure_layout)
	private RelativeLayout static_figure_layout;
	private KinderGartenAnnouncementDetailModel kinderGartenAnnouncementDetailModel;
	/**
	 * Last successfully loaded announcement; the handler clears it before a reload and
	 * OnSuccessResponse replaces it.
	 */
	private YellowPagesAnnouncementDetailsBean.YellowPagesAnnouncementDetailsDataBean data;
	/**
	 * Non-null only while the share popup exists; the dismiss callback sets it back to null, and
	 * onKeyDown checks for that.
	 */
	private PopupWindow sharePopupWindow; // 分享
	/**
	 * Dimming background, shown when the share popup opens and hidden by the popup's dismiss
	 * callback.
	 */
	@ViewInject(id = R.id.kindergarten_announcement_detail_popup_background)
	private LinearLayout popupBackground;
	
	private ShareUtils shareUtils;
	/**
	 * One bean is reused for every share; showSharePopupWindow refills its title, content, image
	 * and target URL each time the popup opens.
	 */
	private ShareDataBean shareDataBean = new ShareDataBean();
	//业务用参数
	private String nid = "";
	private String id = "";
	/**
	 * contentStr and shareImgUrl stay empty until initDteailData fills them, so sharing before a
	 * successful load sends empty content and no image.
	 */
	private String contentStr = "";
	private String shareImgUrl = "";
	private String preUrl = "";
	private LoadControlUtil loadControlUtil;
	
	/**
	 * Message code that the handler treats as a reload; the same value is given to LoadControlUtil
	 * in initView.
	 */
	private final int LOAD_MSG = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// On LOAD_MSG the old data is dropped and the request is rebuilt from nid and id, with
			// addMap resetting the loading layer to state 0.
			switch (msg.what) {
			case LOAD_MSG:
				if(data != null) {
					data = null;
				}
				Map<String,Object> param = addMap();
				kinderGartenAnnouncementDetailModel.StartRequest(param);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_announcement_detail);

		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);

		initView();
		
		initData();
	}

	@Override
	public void initView() {

		title.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setBackgroundResource(R.drawable.share_click_selector);
		
		// LoadControlUtil switches the content and loading layouts by the numeric state passed to
		// loadLayer, and it receives the handler together with LOAD_MSG, the only message the
		// handler acts on.
		loadControlUtil = new LoadControlUtil(this,
				contentLayout, loadingLayout,
				handler, LOAD_MSG);
		
		shareUtils = new ShareUtils(this, mController);
		
		// Images show a plain gray color while loading, for an empty URL and on failure. They are
		// cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.gray_background_f2)
		.showImageForEmptyUri(R.color.gray_background_f2)
		.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void initData() {
		
		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing key into the text "null", which is then sent to the
		// server or shown as the title.
		nid = String.valueOf(intentMap.get("nid"));
		id = String.valueOf(intentMap.get("id"));
		String titleName = String.valueOf(intentMap.get("title"));
		title.setText(titleName);
		
		// The listener is registered before StartRequest so that the response reaches this
		// activity.
		kinderGartenAnnouncementDetailModel = new KinderGartenAnnouncementDetailModel(this);
		kinderGartenAnnouncementDetailModel.addResponseListener(this);
		
		Map<String,Object> param = addMap();
		kinderGartenAnnouncementDetailModel.StartRequest(param);
	}
	
	/**
	 * Builds the request parameters and also puts the loading layer into state 0, so every caller
	 * shows that state as it starts a request.
	 */
	private Map<String, Object> addMap() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nid", nid);
		param.put("id", id);
		
		loadControlUtil.loadLayer(0);
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg,
			String code) throws JSONException {
		
		// Only the exact message "NetworkNotConnect" selects state 2; every other failure,
		// including a null message, selects state 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		
		// The model exposes its parsed result in its data field; a null field selects state 5 with
		// the "暂无数据" text, and the activity's own data field is left unchanged.
		if (kinderGartenAnnouncementDetailModel.data != null) {
			data = kinderGartenAnnouncementDetailModel.data;
			initDteailData(data);
		} else {
			loadControlUtil.loadLayer(5,0,"暂无数据","");
		}
		
	}
	
	private void initDteailData(YellowPagesAnnouncementDetailsBean.YellowPagesAnnouncementDetailsDataBean data) {
		String pic_url;
		detailTime.setText(Utils.formatTime(data.getTime(),"yyyy-MM-dd HH:mm"));
		List<AttachBean> pic = data.getPic();
		List<Map<String,Object>> picList1 = new ArrayList<Map<String,Object>>();

		// Only the first attachment is used. Its "attachment" value is the picture shown here, and
		// its "prevPath" is kept for the full-screen view and for the share image, which is built
		// at Constant.WIDTH by 400.
		if (pic != null && pic.size() > 0) {
			picList1 = Utils.getAttachList(KinderGartenAnnouncementDetailActivity.this,
					pic, Constant.WIDTH, 0);
			pic_url = (String) picList1.get(0).get("attachment");
			preUrl = (String) picList1.get(0).get("prevPath");
			shareImgUrl = Utils
					.getShareWholeResourcePath(
							KinderGartenAnnouncementDetailActivity.this,
							preUrl,Constant.WIDTH, 400);
		} else {
			// With no pictures both URLs are emptied, so the image area is hidden below and the
			// share carries no image.
			pic_url = "";
			shareImgUrl = "";

		}
		
		if (TextUtils.isEmpty(pic_url)) {
			kindergarten_announcement_detail_image_layout.setVisibility(View.GONE);
		} else {
			// The progress bar stays visible from the start of loading until either outcome; only
			// a failure brings up the static figure.
			imageLoader.displayImage(pic_url, detailImage, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							detail_bar.setProgress(0);
							detail_bar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							detail_bar.setVisibility(View.GONE);
							static_figure_layout.setVisibility(View.VISIBLE);//显示静态图
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							detail_bar.setVisibility(View.GONE);
							static_figure_layout.setVisibility(View.GONE);
						}
					});
		}
		
		// The listener is set even when the image area is hidden. It opens the viewer with the
		// full path built from preUrl at size 0 by 0, tagged with "AnnouncementDetail" as the
		// source.
		detailImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						KinderGartenAnnouncementDetailActivity.this,
						MultipointImageViewActivity.class);
				String picStr = Utils.getWholeResourcePath(KinderGartenAnnouncementDetailActivity.this, preUrl, 0, 0);

				intent.putExtra("source", "AnnouncementDetail");
				intent.putExtra("imageFlag", "imageurl");
				intent.putExtra("imageURL",picStr);

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		String content = data.getContent();
		// The raw content is kept as the share text, while the on-screen text goes through
		// formatSmiles.
		contentStr = content;
		detailContent.setText(Constant.formatSmiles(content, this));
		
		// State 1 is set only after every view has been filled.
		loadControlUtil.loadLayer(1);
	}
	
	public void kinderGartenAnnouncementDetailClick(View view) {
		
		if(!Utils.isFastDoubleClick()) {
			
			switch (view.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.title_right_imageButton:
				showSharePopupWindow();
				break;
			}
		
		}
		
	}

	// 分享弹窗
	private void showSharePopupWindow() {
		popupBackground.setVisibility(View.VISIBLE);
		// The share title is built from the baby name and box number in Constant, not from the
		// announcement title.
		shareDataBean.setTitle(Constant.BABYNAME + " " + "邮局编号："
				+ Constant.BOXNUMBER);// 分享链接标题
		shareDataBean.setContent(contentStr);// 分享内容
		shareDataBean.setImage(shareImgUrl);// 分享图片地址
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("1","10",id));//分享目标URL
		final View replyView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_share_to_five, null);
		XinerActivity.initInjectedView(this, replyView);

		MyTextView toCancel;
		LinearLayout toWhere;
		RelativeLayout toFriendsCircle; // 朋友圈
		ImageView iToFriendsCircle;
		RelativeLayout toMicroLetter; // 微信
		ImageView iToMicroLetter;
		RelativeLayout toQq; // qq
		ImageView iToQq;
		RelativeLayout toQqSpace; // QQ空间
		ImageView iToQqSpace;
		RelativeLayout toSinaWeibo; // 新浪微博
		ImageView iToSinaWeibo;

		toWhere = (LinearLayout) replyView.findViewById(R.id.share_to_where);
		toCancel = (MyTextView) replyView.findViewById(R.id.share_to_cancel);
		toMicroLetter = (RelativeLayout) replyView
				.findViewById(R.id.share_to_micro_letter_layout);
		iToMicroLetter = (ImageView) replyView
				.findViewById(R.id.share_to_micro_letter);
		toFriendsCircle = (RelativeLayout) replyView
				.findViewById(R.id.share_to_friends_circle_layout);
		iToFriendsCircle = (ImageView) replyView
				.findViewById(R.id.share_to_friends_circle);
		toQq = (RelativeLayout) replyView.findViewById(R.id.share_to_qq_layout);
		iToQq = (ImageView) replyView.findViewById(R.id.share_to_qq);
		toQqSpace = (RelativeLayout) replyView
				.findViewById(R.id.share_to_qq_space_layout);
		iToQqSpace = (ImageView) replyView.findViewById(R.id.share_to_qq_space);
		toSinaWeibo = (RelativeLayout) replyView
				.findViewById(R.id.share_to_sina_weibo_layout);
		iToSinaWeibo = (ImageView) replyView
				.findViewById(R.id.share_to_sina_weibo);

		// Each channel's layout and its icon share one listener, so tapping either does the same
		// thing; the outer share_to_where area and the cancel text only close the popup.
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

		int with = this.getWindowManager().getDefaultDisplay().getWidth();//屏幕宽

		// The dismiss callback is installed before the popup is built. It hides the keyboard and
		// the dim background and nulls sharePopupWindow, so the next open builds a new popup.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(KinderGartenAnnouncementDetailActivity.this);
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		// The width is the screen width minus 20 pixels and the height is 285, anchored to the
		// main layout; for example, a screen 1080 pixels wide gives a width of 1060.
		sharePopupWindow = Utils.ShowBottomPopupWindow(this,
				sharePopupWindow, replyView, (with - 20),
				285,
				yellowpagesNoticeDetailMainLayout);

		sharePopupWindow.setOutsideTouchable(true);

	}

	/**
	 * Every popup button uses this listener. It closes the popup first, then passes
	 * ShareUtils.initContent a channel index that matches the case labels: 0 WeChat friend, 1
	 * WeChat moments, 2 QQ, 3 QQ space, 4 Sina Weibo.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {

			if (!Utils.isFastDoubleClick()) {

				switch (v.getId()) {
				case R.id.share_to_micro_letter_layout: // 微信好友
				case R.id.share_to_micro_letter:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}

					shareUtils.initContent(shareDataBean,
							0);
					break;
				case R.id.share_to_friends_circle_layout: // 微信朋友圈
				case R.id.share_to_friends_circle:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}

					shareUtils.initContent(shareDataBean,
							1);
					break;
				case R.id.share_to_qq_layout:
				case R.id.share_to_qq:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}

					shareUtils.initContent(shareDataBean,
							2);
					break;
				case R.id.share_to_qq_space_layout:
				case R.id.share_to_qq_space:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					shareUtils.initContent(shareDataBean,
							3);
					break;
				case R.id.share_to_sina_weibo_layout:
				case R.id.share_to_sina_weibo:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}

					shareUtils.initContent(shareDataBean,
							4);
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

		};
	};
	
	/**
	 * Leaves this screen through the window manager with right-push animations.
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open share popup and leaves the screen only when no popup is
		// showing. The super call is skipped for back, while every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			
			if(sharePopupWindow != null && sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			} else {
				BackParentDir();
			}
			
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
