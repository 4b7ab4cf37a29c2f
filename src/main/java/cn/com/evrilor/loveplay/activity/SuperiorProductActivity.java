/*
 * Drives a featured-product screen inside a host view: the constructor binds annotated fields to
 * views in the passed layout, builds image options and listeners, then asks the product and
 * advertisement models for data. Both models answer through OnSuccessResponse or OnFailedResponse,
 * and the success code decides the route: product results fill the category labels, the two found
 * tiles and the list adapter, while advertisement results fill either a single banner image or a
 * gallery with indicator dots. Pull-down and pull-up gestures set op, startID and the
 * isDownRefresh or isMore flag before each request, and the handler later closes the matching
 * refresh header or footer. Taps read the same model lists and pass a parameter map to the window
 * manager to open another screen.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.SuperiorProductTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.SuperiorAdvertiseAdapter;
import cn.com.evrilor.loveplay.adapter.SuperiorProductAdaper;
import cn.com.evrilor.loveplay.model.SuperiorAdvertiseModel;
import cn.com.evrilor.loveplay.model.SuperiorProductModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyGallery;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *精品专场 
 */
public class SuperiorProductActivity implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	/**
	 * Every annotated field is filled by XinerActivity.initInjectedView in the constructor; fields
	 * with a click name send taps to superiorProductClick, which switches on the view id, so a new
	 * tappable tile also needs a case there.
	 */
	@ViewInject(click = "superiorProductClick", id = R.id.love_play_toy_layout)
	private RelativeLayout toyLayout;
	@ViewInject(click = "superiorProductClick", id = R.id.love_play_reading_matter_layout)
	private RelativeLayout readingLayout;
	@ViewInject(click = "superiorProductClick", id = R.id.love_play_gift_layout)
	private RelativeLayout giftLayout;
	@ViewInject(click = "superiorProductClick", id = R.id.love_play_living_goods_layout)
	private RelativeLayout goodsLayout;
	@ViewInject(click = "superiorProductClick", id = R.id.love_play_where_layout)
	private LinearLayout to_where_layout;
	@ViewInject(click = "superiorProductClick", id = R.id.love_play_educational_street_layout)
	private LinearLayout educational_street_layout;
	@ViewInject(id = R.id.toy_btn)
	private ImageView toyImageView;
	@ViewInject(id = R.id.reading_btn)
	private ImageView readingImageView;
	@ViewInject(id = R.id.gift_btn)
	private ImageView giftImageView;
	@ViewInject(id = R.id.goods_image)
	private ImageView goodsImageView;
	@ViewInject(click = "superiorProductClick", id = R.id.love_play_gift_exchange_layout)
	private LinearLayout gift_exchange_layout;
	@ViewInject(id = R.id.educational_street_imageView)
	private ImageView educationalStreetImage;
	@ViewInject(id = R.id.gift_favorable_imageView)
	private ImageView giftFavorableImage;
	@ViewInject(id = R.id.educational_street_textView)
	private MyTextView educationalStreetText;
	@ViewInject(id = R.id.gift_favorable_textView)
	private MyTextView giftFavorableText;
	/**
	 * Row taps go to superiorProductItemClick, which indexes the model's program list by the
	 * tapped position, so the adapter must be fed that same list, as adapterChoose does.
	 */
	@ViewInject(id = R.id.program_list_view, itemClick = "superiorProductItemClick")
	private MyListView program_list_view;
	@ViewInject(id = R.id.love_advertising_gallery)
	private MyGallery love_advertising_gallery;// 顶部banner图广告展示
	@ViewInject(id = R.id.love_advertising_viewIndentifier)
	private LinearLayout love_advertising_viewIndentifier;// 广告标识

	@ViewInject(id = R.id.lovePlay_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.lovePlay_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.lovePlay_toy_text)
	private MyTextView toyTextView;
	@ViewInject(id = R.id.lovePlay_reading_text)
	private MyTextView readingTextView;
	@ViewInject(id = R.id.lovePlay_gift_text)
	private MyTextView giftTextView;
	@ViewInject(id = R.id.lovePlay_goods_text)
	private MyTextView goodsTextView;
	@ViewInject(id = R.id.superiorProduct_scrollView)
	private ScrollView scrollView;
	/***
	 * 广告
	 */
	@ViewInject(id = R.id.love_advertision_layout)
	private RelativeLayout advertisionLayout;
	/**
	 * Index of the indicator dot drawn as selected; it is also that dot's view id, because
	 * initAdIdentifier gives each dot its list index as id, and the gallery click handler uses it
	 * to choose which advert to open.
	 */
	private int preSelImgIndex = 0;// 默认的初始对应的图片

	private SuperiorProductAdaper programAdapter;
	private Context context;
	@ViewInject(id = R.id.superiorProduct_pullToRefreshView)
	private PullToRefreshView pullToRefreshView;

	private SuperiorProductModel superiorProductModel;
	private SuperiorAdvertiseModel superiorAdvertiseModel;
	private LoadControlUtil loadControlUtil;

	/**
	 * Shared map used by the list row tap, the single advert image tap and the gallery tap;
	 * windowIntent clears whatever map it is given after navigating, so every use fills this one
	 * again from scratch.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();

	/**************** 广告 *************************/
	@ViewInject(id = R.id.babyDynamicDetails_main_linearLayout)
	private RelativeLayout adverMainLayout;
	@ViewInject(id = R.id.white_one_bigimg_static_figure_layout)
	private RelativeLayout advertiseLoadLayout;
	@ViewInject(click = "superiorProductClick", id = R.id.white_one_bigimg_details_scrollContent)
	private ImageView advertiseImageView;
	/**************** 广告 *************************/

	/**** imageLoader ********/
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected DisplayImageOptions smallOptions;
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/**
	 * One listener instance is handed to the list adapter, so fade-in bookkeeping for list images
	 * lives in the static set inside AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/**** imageLoader ********/

	private String op = "";
	/**
	 * With op, this forms the paging request: empty on a reload, the model's last cached id when
	 * loading older items, and the model's new-data id on a pull-down.
	 */
	private String startID = "";
	/**
	 * These two flags record which gesture started the pending request so a response closes the
	 * matching header or footer; onFooterRefresh sets isMore and clears isDownRefresh, but
	 * onHeaderRefresh only sets isDownRefresh, which the responses check first.
	 */
	private boolean isDownRefresh = false;
	/**
	 * Set by adapterChoose from the model's next-page flag; while true, onFooterRefresh sends no
	 * request.
	 */
	private boolean isComplete = false;
	private boolean isMore = false;
	/**
	 * Starts true; setOnDown clears it, and each failure, each product success and an offline
	 * pull-down set it back, so at most one programmatic pull-down runs per round trip.
	 */
	private boolean isReturnData = true;

	private XinerWindowManager xinerWindowManager;

	/**
	 * Message codes for the handler; the reload code is also given to LoadControlUtil in initView.
	 */
	private final int SUPERIORPRODUCT_ACTIVITY_RELOAD_DATA_MSG = 0x000001;
	private final int SUPERIORPRODUCT_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 0x000002;
	private final int SUPERIORPRODUCT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 0x000003;

	/**
	 * The order is required: views must be injected before initView touches them, and initView
	 * must create the models before initFirstData asks them for data.
	 */
	public SuperiorProductActivity(Context context, View jView) {

		this.context = context;
		XinerActivity.initInjectedView(this, jView);

		xinerWindowManager = XinerWindowManager.create(context);
		initView();
		initFirstData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SUPERIORPRODUCT_ACTIVITY_RELOAD_DATA_MSG:
				// A reload resets paging to the newest data with an empty anchor and sends isClean
				// true.
				op = Constant.OP_NEW;
				startID = "";
				initMainData(true);
				break;

			case SUPERIORPRODUCT_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;

			case SUPERIORPRODUCT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void initView() {

		// Receives the content and loading layouts together with this handler and the reload code,
		// which the handler's reload case answers.
		loadControlUtil = new LoadControlUtil(context, contentLayout,
				loadingLayout, handler,
				SUPERIORPRODUCT_ACTIVITY_RELOAD_DATA_MSG);

		// The two option sets differ only in their placeholder colour: options serves the banner
		// images, smallOptions the found tiles. RGB_565 uses two bytes per pixel instead of four
		// for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color)
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		smallOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Needs the injected list view and the image loader field, both ready at this point.
		applyScrollListener();

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		superiorProductModel = new SuperiorProductModel(context);
		// Only the product model is wired to this listener here; the advert model gets its
		// listener each time initAdvertiseData runs.
		superiorProductModel.addResponseListener(this);

		superiorAdvertiseModel = new SuperiorAdvertiseModel(context);

	}

	@Override
	public void initData() {
		// Unlike initFirstData, this goes through StartRequest and uses whatever op and startID
		// currently hold.
		initMainData(true);
		initAdvertiseData();

	}

	/**
	 * 初始化主界面数据
	 */
	public void initFirstData() {
		// Sets op but leaves startID as it is, which is empty on first entry, and asks the model
		// through getData with "up" instead of StartRequest.
		op = Constant.OP_NEW;
		initFirstMainData(true);
		initAdvertiseData();
	}

	/**
	 * 数据返回前，只允许触发一次下拉刷新
	 */
	public void setOnDown() {
		// The flag makes a second call a no-op until a response or an offline pull-down sets it
		// back.
		if (isReturnData) {
			isReturnData = false;
			pullToRefreshView.setDown();
		}
	}

	/**
	 * 初始化广告
	 */
	private void initAdvertiseData() {

		// Registers this listener before starting the request so the "superiorAdvertise" success
		// code reaches OnSuccessResponse.
		superiorAdvertiseModel.addResponseListener(this);
		superiorAdvertiseModel.StartRequest(null);

	}

	/**
	 * 初始化数据
	 */
	private void initMainData(boolean isClean) {
		// The model receives the request as a map with the keys op, startID and isClean.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		superiorProductModel.StartRequest(map);
	}

	/**
	 * 首次进入时加载数据
	 */
	private void initFirstMainData(boolean isClean) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		superiorProductModel.getData(map, "up");
	}

	/**
	 * 精品专场更新
	 */
	public void refreshSuprior(boolean isClean) {
		// Sends the literal "new" whatever the op field holds, and keeps the current startID.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "new");
		map.put("startID", startID);
		map.put("isClean", isClean);
		superiorProductModel.getData(map, "up");
	}

	/**
	 * 初始化发现（自然课堂/送礼特权）数据
	 */
	protected void initFoundContent() {

		// The title sits under foundItems[1] and the picture under foundItems[2]; the first entry
		// feeds the educational street tile and the second the gift tile.
		List<Map<String, Object>> foundListItem = superiorProductModel
				.getFoundListItem();
		if (foundListItem == null || foundListItem.size() == 0) {// 无发现数据
			return;
		}

		/*** 自然课堂 ****/
		String streetTitle = (String) foundListItem.get(0).get(
				superiorProductModel.foundItems[1]);
		String streetTitlePic = (String) foundListItem.get(0).get(
				superiorProductModel.foundItems[2]);

		imageLoader.displayImage(streetTitlePic, educationalStreetImage,
				smallOptions);
		educationalStreetText.setText(streetTitle);

		/*** 送礼特权 ****/
		if (foundListItem.size() >= 2) {// 当返回字段不止一个时，表示数据中有送礼特权数据
			String giftTitle = (String) foundListItem.get(1).get(
					superiorProductModel.foundItems[1]);
			String giftTitlePic = (String) foundListItem.get(1).get(
					superiorProductModel.foundItems[2]);

			imageLoader.displayImage(giftTitlePic, giftFavorableImage,
					smallOptions);
			giftFavorableText.setText(giftTitle);
		}
	}

	/**
	 * 初始化分类信息
	 */
	protected void initCatesContent() {

		List<Map<String, Object>> catesListItem = superiorProductModel
				.getCatesListItem();
		if (catesListItem == null || catesListItem.size() == 0) {// 无分类数据
			return;
		}

		// Categories map to labels by position, indexes 0 to 3; further entries are skipped, and a
		// null or empty name becomes empty text, so that label is cleared.
		for (int index = 0; index < catesListItem.size(); index++) {

			String cateName = (String) catesListItem.get(index).get(
					superiorProductModel.catesItems[1]);
			if (TextUtils.isEmpty(cateName)) {
				cateName = "";
			}

			switch (index) {

			case 0:// 玩具
				toyTextView.setText(cateName);
				break;
			case 1:// 读物
				readingTextView.setText(cateName);
				break;
			case 2:// 礼品
				giftTextView.setText(cateName);
				break;
			case 3:// 生活
				goodsTextView.setText(cateName);
				break;

			default:
				break;
			}

		}
	}

	/****
	 * 更新列表数据
	 */
	private void adapterChoose() {
		// A next-page flag of "1" shows the footer and allows paging; "0" or any other value, null
		// included, hides it and marks the list complete.
		if ("0".equals(superiorProductModel
				.getSuperiorProductNextDataList())) {
			// 已经没有下一页
			pullToRefreshView.removeFooterView();
			isComplete = true;

		} else if ("1".equals(superiorProductModel
				.getSuperiorProductNextDataList())) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;

		}

		List<SuperiorProductTable> programList = superiorProductModel
				.getProgramList();
		// The adapter is created once and later given each new list, so the list view keeps one
		// adapter across refreshes.
		if (programAdapter == null) {
			programAdapter = new SuperiorProductAdaper(context, programList,
					superiorProductModel.programKey, imageLoader,
					animateFirstListener);
			program_list_view.setAdapter(programAdapter);

		} else {
			programAdapter.updateList(programList);
		}
	}

	/**
	 * 精品专场列表项点击事件
	 */
	public void superiorProductItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		/** 跳转并传值 **/
		List<SuperiorProductTable> programList = superiorProductModel
				.getProgramList();
		// The row's topic id, title and image go to the same detail screen the advert taps open,
		// told apart by source "SpecialSale" versus "ProgramActivity".
		String sessionId = programList.get(position).getTopic_id();
		String sessionTitle = programList.get(position).getTitle();
		String sessionTitlePic = programList.get(position).getTopic_img();

		intentMap.put("source", "SpecialSale");
		intentMap.put("sessionId", sessionId);
		intentMap.put("sessionTitle", sessionTitle);
		intentMap.put("sessionTitlePic", sessionTitlePic);
		windowIntent(BrandShopDetailActivity.class, intentMap);
	}

	/**
	 * 点击事件
	 */
	public void superiorProductClick(View v) {
		// A tap that Utils.isFastDoubleClick flags is ignored before any model list is read.
		if (Utils.isFastDoubleClick()) {
			return;
		}

		List<Map<String, Object>> catesListItem = superiorProductModel
				.getCatesListItem();
		List<Map<String, Object>> foundListItem = superiorProductModel
				.getFoundListItem();

		// This local map hides the field: most cases build a fresh map, while the advert image
		// case writes into this.intentMap, which windowIntent then clears.
		Map<String, Object> intentMap;

		switch (v.getId()) {

		// 发现（自然课堂/礼品）
		case R.id.love_play_educational_street_layout:
			intentMap = new HashMap<String, Object>();

			// Both found tiles open the same screen with the whole found list and key array; only
			// itemName tells which tile was tapped.
			intentMap.put("itemName", "ecucationalStreet");
			intentMap.put("foundListItem", foundListItem);
			intentMap.put("foundItems", superiorProductModel.foundItems);
			windowIntent(GiftPrivilegeActivity.class, intentMap);

			break;
		// 送礼特权
		case R.id.love_play_gift_exchange_layout:
			intentMap = new HashMap<String, Object>();

			intentMap.put("itemName", "giftPrivilege");
			intentMap.put("foundListItem", foundListItem);
			intentMap.put("foundItems", superiorProductModel.foundItems);
			windowIntent(GiftPrivilegeActivity.class, intentMap);

			break;

		// 精品专场详细界面
		case R.id.white_one_bigimg_details_scrollContent:

			// Reads advert entry 0 with titleAdvertKey[0] as id, [2] as name and [1] as picture;
			// this image is shown only when fillTitleAdvertisingLayout found exactly one advert.
			this.intentMap.put("source", "ProgramActivity");

			List<Map<String, Object>> titleAdvertList = superiorAdvertiseModel
					.getTitleAdvertList();
			String adId = (String) titleAdvertList.get(0).get(
					superiorAdvertiseModel.titleAdvertKey[0]);
			String adName = (String) titleAdvertList.get(0).get(
					superiorAdvertiseModel.titleAdvertKey[2]);
			String adPic = (String) titleAdvertList.get(0).get(
					superiorAdvertiseModel.titleAdvertKey[1]);

			this.intentMap.put("sessionId", adId);
			this.intentMap.put("sessionTitle", adName);
			this.intentMap.put("sessionTitlePic", adPic);
			windowIntent(BrandShopDetailActivity.class, this.intentMap);

			break;

		// 去哪让孩子玩
		case R.id.love_play_where_layout:
			intentMap = new HashMap<String, Object>();
			intentMap.put("resource", "toWhere");
			windowIntent(WhereToPlayActivity.class, intentMap);

			break;

		// 玩具
		case R.id.love_play_toy_layout:
			intentMap = new HashMap<String, Object>();

			String toyName = toyTextView.getText().toString();
			// Categories are read by position, so the four category tiles rely on the category
			// list holding entries up to index 3, matching initCatesContent; a tile with no
			// category behind it does nothing.
			if (catesListItem == null || catesListItem.size() < 1) {
				break;
			}
			String toyId = (String) catesListItem.get(0).get(
					superiorProductModel.catesItems[0]);

			intentMap.put("title", toyName);
			intentMap.put("categoryId", toyId);
			windowIntent(ProgramActivity.class, intentMap);

			break;

		// 读物
		case R.id.love_play_reading_matter_layout:

			intentMap = new HashMap<String, Object>();

			String readingName = readingTextView.getText().toString();
			if (catesListItem == null || catesListItem.size() < 2) {
				break;
			}
			String readingId = (String) catesListItem.get(1).get(
					superiorProductModel.catesItems[0]);

			intentMap.put("title", readingName);
			intentMap.put("categoryId", readingId);
			windowIntent(ProgramActivity.class, intentMap);

			break;

		// 礼品
		case R.id.love_play_gift_layout:
			intentMap = new HashMap<String, Object>();

			String giftName = giftTextView.getText().toString();
			if (catesListItem == null || catesListItem.size() < 3) {
				break;
			}
			String giftId = (String) catesListItem.get(2).get(
					superiorProductModel.catesItems[0]);

			intentMap.put("title", giftName);
			intentMap.put("categoryId", giftId);
			windowIntent(ProgramActivity.class, intentMap);

			break;

		// 生活
		case R.id.love_play_living_goods_layout:

			intentMap = new HashMap<String, Object>();

			String goodsName = goodsTextView.getText().toString();
			if (catesListItem == null || catesListItem.size() < 4) {
				break;
			}
			String goodsId = (String) catesListItem.get(3).get(
					superiorProductModel.catesItems[0]);

			intentMap.put("title", goodsName);
			intentMap.put("categoryId", goodsId);
			windowIntent(ProgramActivity.class, intentMap);

			break;

		default:
			break;
		}

	}

	/**
	 * 数据填充
	 */
	private void fillTitleAdvertisingLayout() {

		final List<Map<String, Object>> titleAdvertList = superiorAdvertiseModel
				.getTitleAdvertList();

		if (titleAdvertList == null || titleAdvertList.size() == 0) {
			return;
		}

		// Exactly one advert uses the single image layout; two or more switch to the gallery and
		// hide the single layout.
		if (titleAdvertList.size() < 2) {// 广播只有一张图时，用原来的布局，否则使用轮播图

			adverMainLayout.setVisibility(View.VISIBLE);
			love_advertising_gallery.setVisibility(View.GONE);
			love_advertising_viewIndentifier.setVisibility(View.GONE);

			String imageUrl = (String) titleAdvertList.get(0).get(
					superiorAdvertiseModel.titleAdvertKey[1]);
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl = "";
			}

			// The size waits for the first layout pass, when getWidth returns the real width, and
			// the listener removes itself so it runs once. Height keeps a 640 to 230 ratio: a 1080
			// px wide view gets 1080 * 230 / 640 = 388 px, since integer division drops the .125.
			ViewTreeObserver vto = advertiseImageView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					advertiseImageView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					int width = advertiseImageView.getWidth();
					int height;
					ViewGroup.LayoutParams params = advertiseImageView.getLayoutParams();
					height = ((width * 230) / 640);
					params.height = height;
					advertiseImageView.setLayoutParams(params);
				}

			});

			// The loading layout appears when the load starts, stays on failure and is hidden only
			// after a completed load.
			imageLoader.displayImage(imageUrl, advertiseImageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							advertiseLoadLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							advertiseLoadLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							advertiseLoadLayout.setVisibility(View.GONE);
						}
					});

		} else {// 广播图大于一张图

			adverMainLayout.setVisibility(View.GONE);
			love_advertising_gallery.setVisibility(View.VISIBLE);
			love_advertising_viewIndentifier.setVisibility(View.VISIBLE);

			/********* 广播图尺寸 ************/
			ViewTreeObserver vto = love_advertising_gallery
					.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					love_advertising_gallery.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					int width = love_advertising_gallery.getWidth();
					int height;
					ViewGroup.LayoutParams params = love_advertising_gallery
							.getLayoutParams();
					// Same ratio as the single image: a 720 px gallery gets 720 * 230 / 640 = 258
					// px.
					height = ((width * 230) / 640);
					params.height = height;
					love_advertising_gallery.setLayoutParams(params);
				}
			});

			// Dots are rebuilt before the adapter is set, because onItemSelected looks them up by
			// id.
			initAdIdentifier();

			love_advertising_gallery.setAdapter(new SuperiorAdvertiseAdapter(
					context, titleAdvertList,
					superiorAdvertiseModel.titleAdvertKey, imageLoader,
					options));

			love_advertising_gallery.setFocusable(true);
			love_advertising_gallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int selIndex, long arg3) {
							// The modulo keeps the dot index inside the advert count if the
							// adapter reports more positions than adverts: with 3 adverts,
							// position 7 selects dot 1.
							int i = selIndex % titleAdvertList.size();
							// Dots are found by the ids set in initAdIdentifier, which equal list
							// indexes; the old dot is reset before the new one is marked and its
							// index stored.
							ImageView preSelImg = (ImageView) love_advertising_viewIndentifier
									.findViewById(preSelImgIndex);
							preSelImg.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.indicator_normal));
							ImageView curSelImg = (ImageView) love_advertising_viewIndentifier
									.findViewById(i);
							curSelImg.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.indicator_pressed));
							preSelImgIndex = i;
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			love_advertising_gallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {
							// The tap opens a screen only when Utils.experienceAccountcommon
							// returns true, and the advert opened is the one at preSelImgIndex,
							// the dot last selected.
							if (Utils.experienceAccountcommon(context)) {
								intentMap.put("source", "ProgramActivity");

								/** 跳转并传值 **/
								String adId = (String) titleAdvertList.get(
										preSelImgIndex).get(
										superiorAdvertiseModel.titleAdvertKey[0]);
								String adName = (String) titleAdvertList.get(
										preSelImgIndex).get(
										superiorAdvertiseModel.titleAdvertKey[2]);
								String adPic = (String) titleAdvertList.get(
										preSelImgIndex).get(
										superiorAdvertiseModel.titleAdvertKey[1]);

								intentMap.put("sessionId", adId);
								intentMap.put("sessionTitle", adName);
								intentMap.put("sessionTitlePic", adPic);
								windowIntent(BrandShopDetailActivity.class,
										intentMap);
							}

						}
					});
		}

	}

	/**** 跳转 ****/
	private void windowIntent(Class<?> goalClass,
			Map<String, Object> intentMap) {

		// Casting context to Activity means this object must be built with an Activity; the map is
		// cleared right after the call, so any map passed in, the shared field included, is empty
		// afterwards.
		xinerWindowManager.WindowIntentForWard((Activity) context, goalClass,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		intentMap.clear();
	}

	/****
	 * 广告标识
	 */
	private void initAdIdentifier() {

		/***** 广告标识 ******/
		if (love_advertising_viewIndentifier != null) {
			love_advertising_viewIndentifier.removeAllViews();
		}
		// The new dots start at 0, so the next selection never looks up a dot that is gone.
		preSelImgIndex = 0;

		List<Map<String, Object>> titleAdvertList = superiorAdvertiseModel
				.getTitleAdvertList();
		for (int i = 0; i < titleAdvertList.size(); i++) {
			ImageView localImageView = new ImageView(context);
			// Each dot's id is its list index so onItemSelected can find it; LayoutParams take
			// pixels, so each dot is 15 px square and uses 25 px of width with its margins.
			localImageView.setId(i);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(15, 15);
			localLayoutParams.setMargins(5, 0, 5, 0);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setImageResource(R.drawable.indicator_normal);
			love_advertising_viewIndentifier.addView(localImageView);
		}
		/***** 广告标识 ******/
	}

	/****
	 * imageLoader
	 */
	private void applyScrollListener() {
		// The two flags are read once here, so changing the fields later does not affect the
		// listener already attached.
		program_list_view.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of already shown URIs is shared by every instance
		 * and image thread, and it only grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A URI fades in for 500 ms only on its first completed load; later loads of the same
			// URI show without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/****
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// When the list is complete this returns without a request and without closing the footer.
		// Otherwise the next page is anchored at the model's last cached id with op "old" and
		// isClean false.
		if (!isComplete) {
			op = "old";
			startID = superiorProductModel.getSuperiorProductCacheIdLast();

			isMore = true;
			isDownRefresh = false;
			initMainData(false);
		}
	}

	/****
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Connectivity is checked before any request: offline, the header is closed here and
		// isReturnData reset, since no response will arrive to do it.
		XinerHttp xinerHttp = new XinerHttp(context);
		boolean isOnLine = xinerHttp.isOnline(context);

		if (!isOnLine) {
			// Layer 2 is the same one a NetworkNotConnect failure selects in OnFailedResponse.
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
			isReturnData = true;
		} else {
			startID = superiorProductModel.getSuperiorProductgetNewDataID();
			op = "new";

			isDownRefresh = true;
			initMainData(true);

			// An online pull-down reloads the adverts as well as the product list.
			initAdvertiseData();
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failure from either model comes here. The header or footer is closed through the
		// handler, and isDownRefresh and isMore keep their values until the next gesture sets
		// them.
		if (isDownRefresh) {
			handler.sendEmptyMessage(SUPERIORPRODUCT_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(SUPERIORPRODUCT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}

		// The message "NetworkNotConnect" selects layer 2; any other message selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}

		isReturnData = true;
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {

		// The code tells which model answered: "superiorProduct" for the list data,
		// "superiorAdvertise" for the banner data.
		if ("superiorProduct".equals(code)) {

			if (isDownRefresh) {
				handler.sendEmptyMessage(SUPERIORPRODUCT_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
			} else if (isMore) {
				handler.sendEmptyMessage(SUPERIORPRODUCT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
			}

			// The three lists are read here for the empty check below, while the init methods
			// fetch them again from the model themselves.
			List<Map<String, Object>> catesListItem = superiorProductModel
					.getCatesListItem();
			List<Map<String, Object>> foundListItem = superiorProductModel
					.getFoundListItem();
			List<SuperiorProductTable> programList = superiorProductModel
					.getProgramList();

			// Categories, found tiles and list are filled before the load layer is chosen, so the
			// content is ready when it is shown.
			initCatesContent();
			initFoundContent();
			adapterChoose();

			// 没数据时显示没数据布局
			if ((catesListItem == null || catesListItem.size() == 0)
					&& (programList == null || programList.size() == 0)
					&& (foundListItem == null || foundListItem.size() == 0)) {
				// 没数据
				loadControlUtil
						.loadLayer(5,
								0, "\u6682\u65e0\u6570\u636e", "");
			} else {
				loadControlUtil.loadLayer(1);
			}

			scrollView.smoothScrollBy(0, 0);
			// Only a product response reopens setOnDown; an advert response leaves the flag
			// untouched.
			isReturnData = true;

		} else if ("superiorAdvertise".equals(code)) {
			fillTitleAdvertisingLayout();
		}

	}

}
