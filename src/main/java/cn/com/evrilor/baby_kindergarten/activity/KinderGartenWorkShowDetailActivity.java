/*
 * Shows one kindergarten work item from a list of items in a horizontally paged, looping image
 * layout, with its title, author name and text, and lets the user share it. initData reads the
 * item ids and starting page from the intent parameters and asks KinderGartenWorkShowDetailModel
 * for the current item; the model reports back through OnSuccessResponse or OnFailedResponse. A
 * successful response rebuilds every page through setData. Swiping to another page changes id and
 * requests that item again, this time without the progress dialog. The share popup and the
 * family-share popup read the content, image URLs and id fields left behind by the latest
 * response.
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
import cn.com.evrilor.baby_kindergarten.model.KinderGartenWorkShowDetailModel;
import cn.com.evrilor.baby_kindergarten.protocol.WorkShowDetailBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyScrollLayout;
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
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements ServerResponse so the detail model registered in initView can deliver its results to
 * OnSuccessResponse and OnFailedResponse.
 */
public class KinderGartenWorkShowDetailActivity extends BaseActivity implements ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * The click attribute routes taps on both title buttons to kindergartenWorkShowDetailClick,
	 * where the right-hand button opens the share popup.
	 */
	@ViewInject(id = R.id.title_left_imageButton, click = "kindergartenWorkShowDetailClick")
	private ImageView backButton;
	@ViewInject(id = R.id.title_right_imageButton, click = "kindergartenWorkShowDetailClick")
	private ImageButton searchButton;

	@ViewInject(id = R.id.kindergarten_workshow_detail_main_layout)
	private RelativeLayout detailMainLayout;// 整布局
	@ViewInject(id = R.id.kindergarten_workshow_detail_name)
	private MyTextView workshow_name;// 标题
	@ViewInject(id = R.id.kindergarten_workshow_detail_workname)
	private MyTextView workshow_workname;// 作者
	@ViewInject(id = R.id.kindergarten_workshow_detail_content)
	private MyTextView workshow_content;// 内容

	/**
	 * Holds one inflated page per idList entry and reports page changes to the listener set in
	 * setData.
	 */
	@ViewInject(id = R.id.yellowpages_work_show_image_scrollLayout)
	private MyScrollLayout workShowDetailLayout;// 滚动图片
	@ViewInject(id = R.id.brandsquare_title_layout)
	private RelativeLayout titleLayout;
	
	private MyProgressDialog myProgressDialog;
	/**
	 * Created in initView and reused for every request, including the requests made on page
	 * changes.
	 */
	private KinderGartenWorkShowDetailModel kinderGartenWorkShowDetailModel;
	
	/**
	 * 友盟分享引入
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private XinerWindowManager xinerWindowManager;
	private DisplayImageOptions options;

	private String id;
	private String nid;
	private PopupWindow sharePopupWindow;
	private ShareUtils shareUtils;
	
	// 弹出框背景
	@ViewInject(id = R.id.kindergarten_workshow_detail_popup_background)
	private LinearLayout popupBackGround;
	/**
	 * True only for the request made in initData, so addMap shows the progress dialog for the
	 * first load alone.
	 */
	private boolean isFirst = true;
	// 分享到家族
	@ViewInject(id = R.id.share_send_window_select_all, click = "kindergartenWorkShowDetailClick")
	private MyTextView select_all;// 全选按钮
	/**
	 * These family-share controls live in shareToFamilyView and are bound by the second
	 * initInjectedView call in initView, not by the one in onCreate.
	 */
	@ViewInject(id = R.id.share_send_click, click = "kindergartenWorkShowDetailClick")
	private MyTextView share_send_click;// 发送按钮
	@ViewInject(id = R.id.share_cancel_click, click = "kindergartenWorkShowDetailClick")
	private MyTextView share_cancel_click;// 取消按钮
	@ViewInject(id = R.id.share_send_window_gallery_linearlayout)
	private LinearLayout gallery_linearlayout;// android:gallery的兼容横列表的线性布局
	private PopupWindow shareFamilyPopupWindow;
	private View shareToFamilyView;
	private ShareFamilyUtils shareFamilyUtils;
	private CacheUtil cacheUtil;

	/**
	 * Filled again on every showSharePopupWindow call and passed to shareUtils when a platform
	 * button is tapped.
	 */
	private ShareDataBean shareDataBean = new ShareDataBean();
	// 作品ID列表，每项对应一页
	private List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced by each setData call with the attachment list of the detail just loaded; cleared
	 * when the page changes.
	 */
	private List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();// 大图URL
	/**
	 * Key under which each picList entry keeps the URL that is loaded into the page image.
	 */
	private String[] picKey = { "attachment" };
	/**
	 * Starts at the mPosition intent parameter and then follows the shown page, so a rebuilt
	 * layout returns to the same page.
	 */
	private int currentPos = 0;
	private String imageUrlStr = "";
	private String shareImgUrl = "";// 分享的图片URL
	private String contentStr = "";// 内容
	private String titleStr = "";
	/**
	 * The prevPath of the first attachment; it feeds the share image URL, the family-share image
	 * map and the full-size viewer URL.
	 */
	private String shareImageUrlStr = "";
	private List<Map<String, Object>> shareImgList = new ArrayList<Map<String, Object>>();// 分享到家族用的

	/**
	 * Shared by every view in the share popup; each branch first dismisses the popup and then
	 * either opens the family window or hands shareDataBean to shareUtils.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that Utils treats as a fast double click are dropped, so one tap cannot start
			// two shares.
			if(!Utils.isFastDoubleClick()){
						switch (v.getId()) {
						case R.id.share_to_where:
							if (sharePopupWindow.isShowing()) {
								sharePopupWindow.dismiss();
							}
							break;
						case R.id.share_to_family_layout:
						case R.id.share_to_family:
							if (sharePopupWindow.isShowing()) {
								sharePopupWindow.dismiss();
							}
							// Counts cached families whose status is "1"; the family window opens
							// only when there is at least one such family, otherwise a toast is
							// shown.
							int familyNum = getFamilyList();
							if (familyNum > 0)// 有家族
							{
								shareFamilyUtils = new ShareFamilyUtils(
										KinderGartenWorkShowDetailActivity.this,
										shareImgList, contentStr, "", "",
										gallery_linearlayout);
								showShareFamily();
							} else// 无家族
							{
								Utils.showToast(
										KinderGartenWorkShowDetailActivity.this,
										"您还没有家族");
							}

							break;
						case R.id.share_to_cancel:
							if (sharePopupWindow.isShowing()) {
								sharePopupWindow.dismiss();
							}
							break;
						case R.id.share_to_micro_letter_layout:
						case R.id.share_to_micro_letter:
							if (sharePopupWindow.isShowing()) {
								sharePopupWindow.dismiss();
							}
							// The second argument picks the platform: 0 for this button, 1 for the
							// friends-circle button, 2 for QQ, 3 for QQ space and 4 for Sina
							// Weibo.
							shareUtils.initContent(shareDataBean, 
									0);
							break;
						case R.id.share_to_friends_circle_layout:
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
						default:
							break;
						}
					}
		}
	};
	/**
	 * Message codes for the handler below: 1 shows the progress dialog, 2 hides it, 3 hides it and
	 * shows the string in msg.obj as a toast.
	 */
	private final int KINDERGARTENWORKSHOWDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int KINDERGARTENWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int KINDERGARTENWORKSHOWDETAIL_ACTIVITY_JSON_FAILED_MSG = 3;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the handler's thread, so the network callbacks post here instead of touching
			// the dialog directly.
			switch (msg.what) {
			case KINDERGARTENWORKSHOWDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case KINDERGARTENWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case KINDERGARTENWORKSHOWDETAIL_ACTIVITY_JSON_FAILED_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// For code 3 the message object must be a String; OnFailedResponse always sets one
				// of the two load-failure strings.
				String JSON_failed = (String) msg.obj;
				Utils.showToast(KinderGartenWorkShowDetailActivity.this,
						JSON_failed);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_workshow_detail);
		// Injection must run before initView, which reads the injected title views; cacheUtil and
		// xinerWindowManager must exist before initData and any share tap use them.
		XinerActivity.initInjectedView(this);
		cacheUtil = new CacheUtil(0, 0, this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// Registering the activity as listener is what routes the model's results to
		// OnSuccessResponse and OnFailedResponse.
		kinderGartenWorkShowDetailModel = new KinderGartenWorkShowDetailModel(
				this);
		kinderGartenWorkShowDetailModel.addResponseListener(this);
		title.setVisibility(View.VISIBLE);
		titleLayout.setBackgroundResource(R.color.black_color);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.share_click_selector);
		// Creates the dialog only once, so repeated initView calls keep the same instance the
		// handler shows and dismisses.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(
					KinderGartenWorkShowDetailActivity.this, true);
		}
		shareUtils = new ShareUtils(KinderGartenWorkShowDetailActivity.this, mController);
		shareToFamilyView = LayoutInflater.from(this).inflate(
				R.layout.share_to_family_poup_view, null);// 发送家族弹出框
		// Binds the annotated family-share fields (select all, send, cancel, gallery layout) to
		// views inside the inflated popup layout.
		XinerActivity.initInjectedView(this, shareToFamilyView);
		// The same black color is shown while loading, for an empty URL and on failure, so a
		// missing image leaves a black page.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.black_color)// 加载时显示的Loading
				.showImageForEmptyUri(R.color.black_color)// URL为空或者异常时显示的Loading
				.showImageOnFail(R.color.black_color)// 显示图片查看失败时的图片
				.cacheInMemory(true)// 是否缓存在内存(MEMORY)中
				.cacheOnDisk(true)// 是否缓存到本地(SD卡)中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 图片的解码类型
				.build();
	}

	/**
	 * Returns only a count: for each cached family with status "1" a blank bean is added, so the
	 * result equals the number of such families.
	 */
	private int getFamilyList() {
		List<FamilyListDataBaseBean> familyList = new ArrayList<FamilyListDataBaseBean>();
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil
				.getCache(FamilyListDataBaseBean.class,
						familyListDataBaseBean);
		for (int i = 0; i < list.size(); i++) {
			// Comparing with the literal first avoids a NullPointerException when a cached bean
			// has no status.
			if ("1".equals(list.get(i).getStatus())) {
				FamilyListDataBaseBean family = new FamilyListDataBaseBean();
				familyList.add(family);
			}
		}
		return familyList.size();
	}

	@Override
	public void initData() {
		// Expects the keys id, nid, mPosition and idList in the intent parameters.
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(KinderGartenWorkShowDetailActivity.this);
		id = String.valueOf(intentMap.get("id"));
		nid = String.valueOf(intentMap.get("nid"));
		// mPosition must be present and numeric; for a missing key String.valueOf gives "null",
		// which parseInt rejects with NumberFormatException.
		currentPos = Integer.parseInt(String.valueOf(intentMap
				.get("mPosition")));
		idList = (List<Map<String, Object>>) intentMap.get("idList");

		// Marks this as the first load so addMap posts the show-dialog message before the request
		// starts.
		isFirst = true;
		Map<String, Object> param = addMap();
		kinderGartenWorkShowDetailModel.StartRequest(param);
	}

	/**
	 * Builds the request parameters from the current id and nid fields; nid keeps its intent value
	 * while id changes with the page.
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("nid", nid);
		if (isFirst) {
			handler.sendEmptyMessage(KINDERGARTENWORKSHOWDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG);
		}
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The model signals a missing connection with the message "NetworkNotConnect"; that case
		// gets the connection warning and every other failure the general load-failure warning.
		if ("NetworkNotConnect".equals(strMsg)) {
			handler.sendEmptyMessage(KINDERGARTENWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
			Message msg = new Message();
			msg.what = KINDERGARTENWORKSHOWDETAIL_ACTIVITY_JSON_FAILED_MSG;
			msg.obj = getString(R.string.data_load_netconntect_failed_warning);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(KINDERGARTENWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
			Message msg = new Message();
			msg.what = KINDERGARTENWORKSHOWDETAIL_ACTIVITY_JSON_FAILED_MSG;
			msg.obj = getString(R.string.data_load_failed_warning);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null detailDataBean means the response carried no item; a toast is shown and the
		// previous page content stays.
		if (kinderGartenWorkShowDetailModel.detailDataBean != null) {
			titleStr = String
					.valueOf(kinderGartenWorkShowDetailModel.detailDataBean
							.getTitle());
			String sname = String
					.valueOf(kinderGartenWorkShowDetailModel.detailDataBean
							.getSname());
			contentStr = String
					.valueOf(kinderGartenWorkShowDetailModel.detailDataBean
							.getContent());
			workshow_name.setText(titleStr);
			workshow_workname.setText(sname);
			workshow_content.setText(contentStr);
			// setData runs after the text views are filled and rebuilds every page from this same
			// bean.
			setData(kinderGartenWorkShowDetailModel.detailDataBean);
		} else {
			Utils.showToast(KinderGartenWorkShowDetailActivity.this,
					R.string.null_data_str);
		}
		// Sent in both branches, so the dialog shown for the first load is always hidden once a
		// response arrives.
		handler.sendEmptyMessage(KINDERGARTENWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	/**
	 * Rebuilds the scroll layout with one page per idList entry; each page loads the first
	 * attachment of detailDataBean.
	 */
	private void setData(
			final WorkShowDetailBean.WorkShowDetailDataBean detailDataBean) {
		// Clearing first keeps the page count equal to idList.size() across repeated responses.
		if (workShowDetailLayout != null) {
			workShowDetailLayout.removeAllViews();
		}
		workShowDetailLayout.setParentUnableScroll(true);// 禁止父布局滚动
		// With looping on, swiping past the last page wraps to the first.
		workShowDetailLayout.setIsLoop(true);
		for (int i = 0; i < idList.size(); i++) {
			View view = LayoutInflater.from(KinderGartenWorkShowDetailActivity.this).inflate(
					R.layout.activity_photo_details_content, null);
			final ImageView inflater_image_view_img = (ImageView) view
					.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar = (ProgressBar) view
					.findViewById(R.id.details_bar);
			final RelativeLayout static_figure_layout = (RelativeLayout) view
					.findViewById(R.id.static_figure_layout);
			static_figure_layout
					.setBackgroundColor(getResources().getColor(
							R.color.black_color));
			// The attachment list is read and converted on every pass, so picList and the three
			// URL strings end up describing the first attachment of this bean.
			List<AttachBean> pic = detailDataBean.getPic();
			picList = Utils
					.getAttachList(
							KinderGartenWorkShowDetailActivity.this,
							pic,
							Constant.WIDTH, 0);
			// With no attachments all three URLs become empty strings, which leads to the
			// placeholder branch below and an empty share image.
			if (picList.size() > 0) {
				shareImageUrlStr = (String) picList.get(0).get("prevPath");// 供分享的图片URL
				imageUrlStr = (String) picList.get(0).get(picKey[0]);
				shareImgUrl = Utils
						.getShareWholeResourcePath(
								KinderGartenWorkShowDetailActivity.this,
								shareImageUrlStr,
								Constant.WIDTH, 0);
			} else {
				shareImageUrlStr = "";
				imageUrlStr = "";
				shareImgUrl = "";
			}

			// An empty URL skips loading: the progress bar is hidden and the black placeholder
			// layout shown.
			if (TextUtils.isEmpty(imageUrlStr)) {
				Details_bar.setVisibility(View.GONE);
				static_figure_layout.setVisibility(View.VISIBLE);
			} else {
				// The listener shows the progress bar when loading starts and hides it on
				// completion or failure; on failure the placeholder stays visible.
				imageLoader.displayImage(imageUrlStr, inflater_image_view_img,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(
									String imageUri, View view) {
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
							public void onLoadingComplete(
									String imageUri, View view,
									Bitmap loadedImage) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout
										.setVisibility(View.GONE);
							}
						});
			}
			// Tapping a page image opens MultipointImageViewActivity with the slide-in animation.
			inflater_image_view_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									KinderGartenWorkShowDetailActivity.this,
									MultipointImageViewActivity.class);
							// shareImageUrlStr is read when the tap happens, so the viewer gets
							// the path of the detail loaded last, whichever page was built first.
							String bigUrl = Utils
									.getWholeResourcePath(
											KinderGartenWorkShowDetailActivity.this,
											shareImageUrlStr, 0,
											0);
							intent.putExtra("source", "KindergartenWorkShowDetail");
							intent.putExtra("imageFlag", "imageurl");
							intent.putExtra("imageURL", bigUrl);
							startActivity(intent);
							overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
						}

						
					});
			workShowDetailLayout.addView(view);
		}
		// Restores the page the user was on; for example with three ids and mPosition 1 the layout
		// opens on the middle page.
		workShowDetailLayout.setToScreen(currentPos);
		// A page change loads that item: with three ids, showing page 2 sets id to
		// idList.get(2).get("id") and requests it again; the response then rebuilds all pages and
		// returns to page 2 through currentPos.
		workShowDetailLayout
				.setPageListener(new MyScrollLayout.PageListener() {

					@Override
					public void page(int page)// 第几页被显示
					{
						currentPos = page;
						// Only the entry whose index equals page is used; a page index outside
						// idList starts no request.
						for (int i = 0; i < idList.size(); i++) {
							if (i == page) {
								if (picList != null && picList.size() > 0) {
									// Emptying picList before the request means the old attachment
									// list is gone until the next response refills it.
									picList.clear();
								}
								id = (String) idList.get(i).get("id");
								// Page-change requests run without the progress dialog because
								// addMap checks this flag.
								isFirst = false;
								Map<String, Object> param = addMap();
								kinderGartenWorkShowDetailModel
										.StartRequest(param);
							}
						}
					}

				});
		// The list is cleared and refilled on every response, so the family-share list holds
		// only the share image of the detail loaded last.
		shareImgList.clear();
		Map<String, Object> imgMap = new HashMap<String, Object>();
		imgMap.put("image", shareImageUrlStr);
		shareImgList.add(imgMap);
	}
	
	/**
	 * Receives clicks wired by the click attribute on injected fields, both from the main layout
	 * and from shareToFamilyView.
	 */
	public void kindergartenWorkShowDetailClick(View view) {
		if (!Utils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.title_left_imageButton:
				// 返回上一页
				BackParentDir();
				break;
			case R.id.title_right_imageButton:
				showSharePopupWindow();
				break;
			case R.id.share_send_window_select_all:// 全选
				// shareFamilyUtils is set only when the family window is opened from the share
				// popup, which is where these three buttons are shown.
				shareFamilyUtils.selectAll();
				break;
			case R.id.share_send_click:// 发送
				if (shareFamilyPopupWindow.isShowing()) {
					shareFamilyPopupWindow.dismiss();
				}
				// The family window is dismissed before the content is handed to shareFamilyUtils
				// for upload.
				shareFamilyUtils.upLoadContent();
				break;
			case R.id.share_cancel_click:// 取消
				if (shareFamilyPopupWindow.isShowing()) {
					shareFamilyPopupWindow.dismiss();
				}
				break;
			}
		}
	}

	/********************************************** 选择分享到家族 **********************************************/
	protected void showShareFamily() {
		// 打开家族分享窗口
		popupBackGround.setVisibility(View.VISIBLE);
		// The family window is sized to the screen width minus 20 and a height of 240 and anchored
		// to detailMainLayout.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popupBackGround.setVisibility(View.GONE);
				// The dismiss callback hides the dim background and drops the window reference, so
				// the send and cancel branches act on a window that is still open.
				shareFamilyPopupWindow = null;
			}
		});
		// 家族窗口
		shareFamilyPopupWindow = Utils.ShowBottomPopupWindow(
				KinderGartenWorkShowDetailActivity.this,
				shareFamilyPopupWindow, shareToFamilyView, screenWidth - 20,
				240, detailMainLayout);
		// Outside touches are allowed, which gives the user a way to close the window without the
		// cancel button.
		shareFamilyPopupWindow.setOutsideTouchable(true);
	}
	/************************************************* 分享到其他平台 *************************************************************/
	private void showSharePopupWindow() {
		popupBackGround.setVisibility(View.VISIBLE);
		// Rebuilt on every open, so the title, content, image and target URL match the item loaded
		// last.
		shareDataBean.setTitle(Constant.BABYNAME+" "+"邮局编号："+Constant.BOXNUMBER);
		shareDataBean.setContent(contentStr);
		shareDataBean.setImage(shareImgUrl);
		// The target URL is built from the current id, which changes as the user swipes.
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("1","8",id));//targetUrl
		View replyView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_to, null);
		XinerActivity.initInjectedView(this, replyView);
		// 哪里分享
		LinearLayout toWhere = (LinearLayout) replyView.findViewById(R.id.share_to_where);
		//取消按钮
		MyTextView toCancel = (MyTextView) replyView.findViewById(R.id.share_to_cancel);
		// 分享到家族
		RelativeLayout toFamily = (RelativeLayout) replyView.findViewById(R.id.share_to_family_layout);
		ImageView iToFamily = (ImageView) replyView.findViewById(R.id.share_to_family);
		// 分享到微信
		RelativeLayout toMicroLetter = (RelativeLayout) replyView.findViewById(R.id.share_to_micro_letter_layout);
		ImageView iToMicroLetter = (ImageView) replyView.findViewById(R.id.share_to_micro_letter);
		// 分享到朋友圈
		RelativeLayout toFriendsCircle = (RelativeLayout) replyView.findViewById(R.id.share_to_friends_circle_layout);
		ImageView iToFriendsCircle = (ImageView) replyView.findViewById(R.id.share_to_friends_circle);
		// 分享到QQ
		RelativeLayout toQq = (RelativeLayout) replyView.findViewById(R.id.share_to_qq_layout);
		ImageView iToQq = (ImageView) replyView.findViewById(R.id.share_to_qq);
		// 分享到QQ空间
		RelativeLayout toQqSpace = (RelativeLayout) replyView.findViewById(R.id.share_to_qq_space_layout);
		ImageView iToQqSpace = (ImageView) replyView.findViewById(R.id.share_to_qq_space);
		// 分享到新浪微博
		RelativeLayout toSinaWeibo = (RelativeLayout) replyView.findViewById(R.id.share_to_sina_weibo_layout);
		ImageView iToSinaWeibo = (ImageView) replyView.findViewById(R.id.share_to_sina_weibo);
		// Each area and its icon get the same listener, so a tap on either one starts the same
		// share.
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
				popupBackGround.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		// The share popup is sized to the screen width minus 20 and a height of 285 and anchored
		// to detailMainLayout.
		sharePopupWindow = Utils.ShowBottomPopupWindow(
				KinderGartenWorkShowDetailActivity.this,
				sharePopupWindow, replyView, screenWidth - 20, 285,
				detailMainLayout);
		sharePopupWindow.setOutsideTouchable(true);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open share popup; only when none is showing does it leave the
		// screen through BackParentDir.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			} else {
				BackParentDir();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns to the previous screen through xinerWindowManager with the push-right animation
	 * pair.
	 */
	private void BackParentDir()// 回到父页面
	{
		xinerWindowManager.WindowBack(KinderGartenWorkShowDetailActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
}
