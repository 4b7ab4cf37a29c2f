/*
 * Shows two switchable product lists, a street list on the left tab and a gift list on the right,
 * each inside its own pull-to-refresh view, with one ad banner header added to both lists.
 * onCreate injects the views, initView builds the models and the load-state helper, and initData
 * reads the intent parameters to pick the starting tab and issue its first request. Each request
 * goes through one of two models; results come back to OnSuccessResponse or OnFailedResponse,
 * where the response code picks which list to redraw. Both tabs share one set of paging fields
 * (op, startID, isMore, isDownRefresh, isComplete), and itemName decides which tab every refresh
 * targets.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.EducationalStreetAdapter;
import cn.com.evrilor.loveplay.adapter.GiftPrivilegeAdapter;
import cn.com.evrilor.loveplay.model.EducationalStreetModel;
import cn.com.evrilor.loveplay.model.GiftPrivilegeModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.DisplayUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** 礼品惠 益智街
 *
 */
public class GiftPrivilegeActivity extends AbsListViewBaseActivity implements ActivityInterface, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	
	@ViewInject(id = R.id.main_layout)
	private RelativeLayout mainLayout;
	@ViewInject(id = R.id.title_left_imageButton, click = "giftPrivilegeClick")
	private ImageButton backBtn;
	@ViewInject(id = R.id.title_select_left_layout, click = "giftPrivilegeClick")
	private RelativeLayout educationalStreetBtn;
	@ViewInject(id = R.id.title_select_left)
	private MyTextView educationalStreetText;
	@ViewInject(id = R.id.title_select_right_layout, click = "giftPrivilegeClick")
	private RelativeLayout giftPrivilegeBtn;
	@ViewInject(id = R.id.title_select_right)
	private MyTextView giftPrivilegeText;
	@ViewInject(id = R.id.educational_pullToRefreshView)
	private PullToRefreshView streetPullToRefreshView;
	@ViewInject(id = R.id.gift_pullToRefreshView)
	private PullToRefreshView giftPullToRefreshView;
	@ViewInject(id = R.id.title_select_short_line_left)
	private View titleSelectShortLineLeft;
	@ViewInject(id = R.id.title_select_short_line_right)
	private View titleSelectShortLineRight;
	@ViewInject(id = R.id.gift_list, itemClick = "giftItemClick")
	private ListView giftListVIew;
	@ViewInject(id = R.id.educational_street_list, itemClick = "streetItemClick")
	private ListView streetListView;						// street list
	@ViewInject(id = R.id.brandshop_details_adImage)
	private ImageView advertiseImage;						// brandShopadvertise image
	@ViewInject(id = R.id.brandshop_details_adNoImageLayout)
	private RelativeLayout advertiseLayout;					// advertise no image Layout
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(id = R.id.giftStreet_loading_layout)
	private RelativeLayout loadingLayout;					//loading layout
	@ViewInject(id = R.id.content_layout)
	private RelativeLayout contentLayout;					//content layout
	@ViewInject(id = R.id.popup_background)
	private LinearLayout popupBackground;
	@ViewInject(id=R.id.title_select_layout)
	private RelativeLayout titleSelectLayout;				// 标题切换
	private GiftPrivilegeModel giftPrivilegeModel;			// gift
	private EducationalStreetModel educationalStreetModel;	// educationalStreet
	private GiftPrivilegeAdapter giftPrivilegeAdapter;
	private EducationalStreetAdapter educationalStreetAdapter;
	/**
	 * Switches between layers: 0 loading, 1 content, 2 no network, 4 for other failures, and 5 for
	 * the no-data text; built in initView with the handler and the reload message.
	 */
	private LoadControlUtil loadControlUtil;
	private XinerWindowManager xinerWindowManager;
	private DisplayImageOptions options;					// ImagerLoad Options
	/**
	 * Only the exact value "giftPrivilege" selects the gift tab; any other value, including the
	 * empty start value, sends refreshes and loads to the street list.
	 */
	private String itemName = "";           				//item
	/**
	 * Ad entries taken from the intent: entry 0 feeds the street banner and entry 1 the gift
	 * banner; foundItems supplies the keys read from them, [0] as id, [1] as title and [3] as
	 * image address.
	 */
	private List<Map<String, Object>> foundListItem=new ArrayList<Map<String, Object>>(); // 广告位数据
	private String[] foundItems={};           	// FoundItems
	/**
	 * Sent with every request: op "" and startID "" for a first or reloaded page, op "new" with ""
	 * on pull down, and op "old" with the last cached id on pull up.
	 */
	private String op="";
	private String startID="";
	/**
	 * 上拉加载更多标示
	 */
	private boolean isMore = false;
	/**
	 * 下拉刷新标示
	 */
	private boolean isDownRefresh = false;
	/**
	 * 判断是否加载了所有的数据
	 */
	private boolean isComplete = false;  
	/**
	 * True while the street (left) tab is selected; a tab click animates the underline only when
	 * this changes.
	 */
	private boolean isLeft;		// 左侧标签是否选中
	/**
	 * Set when the intent itemName is "birthday"; banners then come from bundled drawables, and
	 * foundListItem is not read from the intent.
	 */
	private boolean isBrithday=false;
	/**
	 * LoadControlUtil is given this message id, so its reload posts it here.
	 */
	private static final int GIFTPRIVILEGE_ACTIVITY_RELOAD_DATA_MSG      = 0x0001;
	/**
	 *  延时移除ListView的Header
	 */
	private static final int GIFTPRIVILEGE_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 0x0002;
	/**
	 *  延时移除ListView的Footer
	 */
	private static final int GIFTPRIVILEGE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 0x0003;
/** 
 *  Handler处理类
 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Resets paging so the request is a fresh first page; with isMore and isDownRefresh
			// false, the loading layer is shown again.
			case GIFTPRIVILEGE_ACTIVITY_RELOAD_DATA_MSG:
				//		重新加载信息
				startID="";
				op="";
				isMore=false;
				isDownRefresh=false;
				if("giftPrivilege".equals(itemName)){
					
					initGift(true);
				}else {
					initStreet(true);

				}
				break;
			// Completes both pull views, not only the visible one, so one message serves whichever
			// tab issued the request.
			case GIFTPRIVILEGE_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				streetPullToRefreshView.onHeaderRefreshComplete();
				giftPullToRefreshView.onHeaderRefreshComplete();
				break;
			case GIFTPRIVILEGE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				streetPullToRefreshView.onFooterRefreshComplete();
				giftPullToRefreshView.onFooterRefreshComplete();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views must be injected before initView touches them, and initView must
		// create the models and loadControlUtil before initData sends the first request.
		setContentView(R.layout.activity_gift_privilege_educational_street);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	

	@Override
	public void initView() {
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		// One header is inflated and added to both lists, so position 0 in each list is the banner
		// and data rows start at position 1.
		View headerview = LayoutInflater.from(this).inflate(R.layout.activity_brandshopdetails_ad, null);
		XinerActivity.initInjectedView(this,headerview);//bindview
		float density=getResources().getDisplayMetrics().density;
		// Default banner height of 140dp converted with the screen density; the birthday path and
		// birthday tab clicks replace it with a width-based size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(140,density));
		advertiseImage.setLayoutParams(lp);
		streetListView.addHeaderView(headerview);
		giftListVIew.addHeaderView(headerview);
		// Shows plain white while loading, for an empty address and on failure. Caches in memory
		// and on disk. RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color)
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		loadControlUtil=new LoadControlUtil(this, contentLayout, loadingLayout, handler,GIFTPRIVILEGE_ACTIVITY_RELOAD_DATA_MSG);
		// Inherited field that points at the visible list; initGetIntentData and tab clicks
		// repoint it.
		mainListView=streetListView;				// mainlistView
		streetPullToRefreshView.setOnHeaderRefreshListener(this);
		streetPullToRefreshView.setOnFooterRefreshListener(this);
		giftPullToRefreshView.setOnHeaderRefreshListener(this);
		giftPullToRefreshView.setOnFooterRefreshListener(this);
		// Both models keep this activity; each request registers it as the response listener
		// before starting.
		giftPrivilegeModel = new GiftPrivilegeModel(this);			// GiftPrivilegeModel
		educationalStreetModel = new EducationalStreetModel(this);	// initializitansModel 
	}

	@Override
	public void initData() {
		initGetIntentData();	// 获取传入参数
		initContentData();		// 加载内容
	}

	/**
	 * Loads the first page, with cached rows cleared, for the tab picked by itemName.
	 */
	private void initContentData(){
		if ("giftPrivilege".equals(itemName)) {		// 礼品惠
			initGift(true);
		}else {
			initStreet(true);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initGetIntentData(){
		// String.valueOf turns a missing itemName into the text "null", which matches neither
		// check, so the street tab is used.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		itemName = String.valueOf(map.get("itemName"));
		giftPrivilegeText.setText("礼品惠");
		educationalStreetText.setText("益智街");
		titleSelectLayout.setVisibility(View.VISIBLE);
		// A birthday entry opens on the gift tab with a bundled banner image and no ad data.
		if ("birthday".equals(itemName)) {
			isBrithday=true;
			itemName = "giftPrivilege";
			mainListView=giftListVIew;
			isLeft=false;
			giftPullToRefreshView.setVisibility(View.VISIBLE);
			streetPullToRefreshView.setVisibility(View.GONE);
			giftPrivilegeText.setTextColor(getResources().getColor(R.color.gray_background_36));
			educationalStreetText.setTextColor(getResources().getColor(R.color.gray_background_93));
			titleSelectShortLineLeft.setVisibility(View.GONE);
			titleSelectShortLineRight.setVisibility(View.VISIBLE);
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			// The banner keeps a 640:230 shape; for example, a width of 1080 gives 1080*230/640 =
			// 388 after integer division.
			int imageHeight = screenWidth * 230 / 640;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, imageHeight);
			advertiseImage.setLayoutParams(lp);
			// The fallback layout is hidden because the drawable is local and needs no loading.
			advertiseLayout.setVisibility(View.GONE);
			advertiseImage.setVisibility(View.VISIBLE);
			advertiseImage.setBackgroundResource(R.drawable.gift_privilege_picture);
		} else {
			// Unchecked casts of the intent values; both may be null when no ad data was passed.
			foundListItem= (List<Map<String, Object>>) map.get("foundListItem");
			foundItems= (String[]) map.get("foundItems");
			if ("giftPrivilege".equals(itemName)) {
				mainListView=giftListVIew;
				isLeft=false;
				giftPullToRefreshView.setVisibility(View.VISIBLE);
				streetPullToRefreshView.setVisibility(View.GONE);
				giftPrivilegeText.setTextColor(getResources().getColor(R.color.gray_background_36));
				educationalStreetText.setTextColor(getResources().getColor(R.color.gray_background_93));
				titleSelectShortLineLeft.setVisibility(View.GONE);
				titleSelectShortLineRight.setVisibility(View.VISIBLE);
				// The gift tab reads ad entry 1, so this branch relies on the list holding at
				// least two entries.
				if (foundListItem != null && foundListItem.size() != 0) {
					String topicImg = (String) foundListItem.get(1).get(foundItems[3]);// 图片地址
					advertiseImage.setVisibility(View.VISIBLE);
					// The fallback layout covers the banner while the image loads and after a
					// failure, and is hidden once a bitmap arrives.
					imageLoader.displayImage(topicImg, advertiseImage, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							advertiseLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							advertiseLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							advertiseLayout.setVisibility(View.GONE);
						}
					});
				}else {
					// Without ad data the image is hidden, but the header row stays in the list,
					// so position 0 is still the header.
					advertiseImage.setVisibility(View.GONE);
				}
			}else {
				mainListView=streetListView;
				isLeft=true;
				giftPullToRefreshView.setVisibility(View.GONE);
				streetPullToRefreshView.setVisibility(View.VISIBLE);
				giftPrivilegeText.setTextColor(getResources().getColor(R.color.gray_background_93));
				educationalStreetText.setTextColor(getResources().getColor(R.color.gray_background_36));
				titleSelectShortLineLeft.setVisibility(View.VISIBLE);
				titleSelectShortLineRight.setVisibility(View.GONE);
				if (foundListItem != null && foundListItem.size() != 0) {
					// The street tab reads ad entry 0.
					String topicImg = (String) foundListItem.get(0).get(foundItems[3]);// 图片地址
					advertiseImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage(topicImg, advertiseImage, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							advertiseLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							advertiseLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							advertiseLayout.setVisibility(View.GONE);
						}
					});
				}else {
					advertiseImage.setVisibility(View.GONE);
				}
			}

		}
	}

/** gift	 */
	

	/**
	 * 初始化礼品惠数据
	 * @param isClean 是否清空数据
	 */
	private void initGift(boolean isClean){
		// The full loading layer is shown only for first loads, reloads and tab switches; during
		// pull refreshes the pull view's own header or footer shows progress.
		if (!isMore&&!isDownRefresh) {
			loadControlUtil.loadLayer(0);				// 显示加载页面
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		// isClean tells the model whether to clear the rows it already holds: true for first pages
		// and pull down, false when a pull up appends.
		map.put("isClean", isClean);
		// Registers this activity so the model's result returns through OnSuccessResponse or
		// OnFailedResponse.
		giftPrivilegeModel.addResponseListener(this);
		giftPrivilegeModel.StartRequest(map);
	}
	
	/**	显示礼品惠列表	 */
	private void initGiftList(){
		// "1" means more pages exist, so the footer is shown and isComplete cleared. "0", null or
		// any other value removes the footer and sets isComplete, which makes onFooterRefresh
		// ignore further pull ups.
		if ("0".equals(giftPrivilegeModel.getGiftNextDataList())) {
			giftPullToRefreshView.removeFooterView();
			isComplete=true;
		}else if ("1".equals(giftPrivilegeModel.getGiftNextDataList())) {
			giftPullToRefreshView.showFooterView();
			isComplete=false;
		}else {
			giftPullToRefreshView.removeFooterView();
			isComplete=true;
		}
		List<Map<String, Object>> giftList = giftPrivilegeModel.getGiftList();
		if (giftList != null && giftList.size()!=0) {
			// The adapter is created on the first non-empty result; later results hand the model's
			// current list to updateList.
			if (giftPrivilegeAdapter==null) {
				giftPrivilegeAdapter = new GiftPrivilegeAdapter(this, giftList, giftPrivilegeModel.giftItemArr, imageLoader, options);
				giftListVIew.setAdapter(giftPrivilegeAdapter);
			}else {
				giftPrivilegeAdapter.updateList(giftList);
			}
			loadControlUtil.loadLayer(1);// 显示数据页面
		}else {
			// An empty or null list shows the no-data layer instead of the list.
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");// 暂无数据页面
		}
	}
	
	public void giftItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the banner header. It opens the ad detail page with the id and title from
		// ad entry 1, or a fixed id and the tab title when there is no ad data, which is always
		// the case after a birthday entry.
		if (position==0) {
			String topicId;
			String title;
			if (foundListItem != null && foundListItem.size() != 0) {
				topicId = (String) foundListItem.get(1).get(foundItems[0]);
				title = (String) foundListItem.get(1).get(foundItems[1]);
			} else {
				topicId = "23";
				title = "礼品惠";
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("adId", topicId);
			map.put("adName", title);
			map.put("sourcePage", "BrandShopDetail");
			xinerWindowManager.WindowIntentForWard(this,WhereToDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}else {
			List<Map<String, Object>> giftList = giftPrivilegeModel.getGiftList();
			// Rows are offset by the header; for example, tapping position 3 reads giftList row 2,
			// and giftItemArr[0] is the key that holds the goods id.
			String goodsId = (String) giftList.get(position - 1).get(giftPrivilegeModel.giftItemArr[0]);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("goodsId", goodsId);
			xinerWindowManager.WindowIntentForWard(this, GoodsDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}
	}
	
/** Street	 */
	
	/** 初始化益智街数据	 */
	private void initStreet(boolean isClean){
		// Same flow as initGift, against the street model.
		if (!isMore&&!isDownRefresh) {
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		educationalStreetModel.addResponseListener(this);
		educationalStreetModel.StartRequest(map);
	}
	/** 显示益智街列表	 */
	private void initStreetList(){
		// Same next-page rule as initGiftList: only "1" keeps the footer and allows further pull
		// ups.
		if ("0".equals(educationalStreetModel.getStreetNextDataList())) {
			streetPullToRefreshView.removeFooterView();
			isComplete=true;
		}else if ("1".equals(educationalStreetModel.getStreetNextDataList())) {
			streetPullToRefreshView.showFooterView();
			isComplete=false;
		}else {
			streetPullToRefreshView.removeFooterView();
			isComplete=true;
		}
		List<Map<String, Object>> streetList = educationalStreetModel.getStreetList();
		if (streetList != null&&streetList.size() != 0) {
			if (educationalStreetAdapter==null) {
				// Built once and then refreshed through updateList, as with the gift adapter.
				educationalStreetAdapter = new EducationalStreetAdapter(this, streetList, educationalStreetModel.streetItemArr, imageLoader, options);
				streetListView.setAdapter(educationalStreetAdapter);
			}else {
				educationalStreetAdapter.updateList(streetList);
			}
			loadControlUtil.loadLayer(1);
		}else {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
	}
	
	public void streetItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The banner opens the ad detail page from ad entry 0, or with a fixed id and the street
		// title when there is no ad data.
		if (position==0) {
			String topicId;
			String title;
			if (foundListItem != null && foundListItem.size() != 0) {
				topicId = (String) foundListItem.get(0).get(foundItems[0]);
				title = (String) foundListItem.get(0).get(foundItems[1]);
			} else {
				topicId = "24";
				title = "益智街";
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("adId", topicId);
			map.put("adName", title);
			map.put("sourcePage", "BrandShopDetail");
			xinerWindowManager.WindowIntentForWard(this,WhereToDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}else {
			List<Map<String, Object>> streetList = educationalStreetModel.getStreetList();
			// The header offset applies here as well: position n reads streetList row n-1.
			String goodsId = (String) streetList.get(position - 1).get(educationalStreetModel.streetItemArr[0]);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("goodsId", goodsId);
			xinerWindowManager.WindowIntentForWard(this, GoodsDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}
	}
	
	
/** OnclickListener	 */
	public void giftPrivilegeClick(View v){
		// Clicks for which Utils.isFastDoubleClick returns true are dropped.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			// backOnclick
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.title_select_left_layout:
				// The underline animates only when the tab actually changes; tapping the current
				// tab still resets and reloads it.
				if (!isLeft) {
					bottomLineAnimation(titleSelectShortLineRight,1);
				}
				// Any value other than "giftPrivilege" routes later refreshes to the street list,
				// so this value works as written.
				itemName="ecucationalStreet";
				mainListView=streetListView;
				isLeft=true;
				giftPullToRefreshView.setVisibility(View.GONE);
				streetPullToRefreshView.setVisibility(View.VISIBLE);
				// After a birthday entry the bundled banner is used, since no ad data was read.
				if (isBrithday) {
					int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
					int imageHeight = screenWidth * 230 / 640;
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, imageHeight);
					advertiseImage.setLayoutParams(lp);
					advertiseLayout.setVisibility(View.GONE);
					advertiseImage.setVisibility(View.VISIBLE);
					advertiseImage.setBackgroundResource(R.drawable.educational_street_picture);
				}else {
					if (foundListItem != null && foundListItem.size() != 0) {
						String topicImg = (String) foundListItem.get(0).get(foundItems[3]);// 图片地址
						advertiseImage.setVisibility(View.VISIBLE);
						imageLoader.displayImage(topicImg, advertiseImage, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								super.onLoadingStarted(imageUri, view);
								advertiseLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								advertiseLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								advertiseLayout.setVisibility(View.GONE);
							}
						});
					}else {
						advertiseImage.setVisibility(View.GONE);
					}
				}
				// Switching tabs starts from a fresh first page with the full loading layer,
				// dropping any paging from the other tab.
				startID="";
				op="";
				isComplete=false;
				isMore=false;
				isDownRefresh=false;
				initStreet(true);
				break;
			case R.id.title_select_right_layout:
				if (isLeft) {
					// Animates the left underline to the right before the gift tab takes over.
					bottomLineAnimation(titleSelectShortLineLeft,2);
				}
				itemName="giftPrivilege";
				mainListView=giftListVIew;
				isLeft=false;
				giftPullToRefreshView.setVisibility(View.VISIBLE);
				streetPullToRefreshView.setVisibility(View.GONE);
				if (isBrithday) {
					int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
					int imageHeight = screenWidth * 230 / 640;
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, imageHeight);
					advertiseImage.setLayoutParams(lp);
					advertiseLayout.setVisibility(View.GONE);
					advertiseImage.setVisibility(View.VISIBLE);
					advertiseImage.setBackgroundResource(R.drawable.gift_privilege_picture);
				}else {
					if (foundListItem != null && foundListItem.size() != 0) {
						String topicImg = (String) foundListItem.get(1).get(foundItems[3]);// 图片地址
						advertiseImage.setVisibility(View.VISIBLE);
						imageLoader.displayImage(topicImg, advertiseImage, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								super.onLoadingStarted(imageUri, view);
								advertiseLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								advertiseLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								advertiseLayout.setVisibility(View.GONE);
							}
						});
					}else {
						advertiseImage.setVisibility(View.GONE);
					}
				}
				// Same reset as the street branch, before loading the gift list.
				startID="";
				op="";
				isComplete=false;
				isMore=false;
				isDownRefresh=false;
				initGift(true);
			default:
				break;
			}
		}
	}
	/**
	 * 底部线条动画效果
	 * @param view 要移动的线条
	 * @param i 1 向左移动，2 向右移动
	 */
	private void bottomLineAnimation(View view,final int i){
		// Case 1 slides the line left by its own width, toward the street tab. Case 2 and any
		// other value slide it right.
		AnimationSet animationSet=new AnimationSet(true);
		TranslateAnimation translateAnimation;
		switch (i) {
		case 1:
			translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,-1.0f,
					Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
			);
			break;
		case 2:
			translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,1.0f,
					Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
			);
			break;
		default:
			translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,1.0f,
					Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
			);
			break;
		}
		translateAnimation.setDuration(200);
		// fillAfter keeps the line at its end position until onAnimationEnd swaps which line is
		// visible.
		translateAnimation.setFillAfter(true);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		animationSet.addAnimation(translateAnimation);
		view.startAnimation(animationSet);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The selected title gets gray_background_36 and the other gray_background_93,
				// matching the colors set in initGetIntentData.
				switch (i) {
				case 1:
					giftPrivilegeText.setTextColor(getResources().getColor(R.color.gray_background_93));
					educationalStreetText.setTextColor(getResources().getColor(R.color.gray_background_36));
					titleSelectShortLineLeft.setVisibility(View.VISIBLE);
					titleSelectShortLineRight.setVisibility(View.GONE);
					break;
				case 2:
					giftPrivilegeText.setTextColor(getResources().getColor(R.color.gray_background_36));
					educationalStreetText.setTextColor(getResources().getColor(R.color.gray_background_93));
					titleSelectShortLineLeft.setVisibility(View.GONE);
					titleSelectShortLineRight.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) and leaves through backToParent; other keys get
		// default handling.
		boolean superDown = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent(); 
		} else {
			superDown = super.onKeyDown(keyCode, event);
		} 
		return superDown;
	}
	
	private void backToParent(){
		// Closes with push-right animations, the reverse of the push-left used when opening detail
		// pages.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull up does nothing once isComplete is set. Otherwise it asks the active tab's model
		// for rows after its last cached id, without clearing the ones already shown.
		if (!isComplete) {
			op="old";
			isMore=true;
			isDownRefresh = false;
			if ("giftPrivilege".equals(itemName)) {
				startID=giftPrivilegeModel.getGiftCacheIdLast();
				initGift(false);	// giftPrivilege
			}else {
				startID=educationalStreetModel.getStreetCacheIdLast();
				initStreet(false);	// educationalStreet
			}
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// When offline, the no-network layer is shown and the header completes at once, since no
		// request will answer.
		XinerHttp xinerHttp = new XinerHttp(this);
		boolean isOnLine=xinerHttp.isOnline(this);// 判断网络是否联通
		if (!isOnLine) {
			loadControlUtil.loadLayer(2);			// 无网络
			view.onHeaderRefreshComplete();
		}else {
			// Pull down fetches a fresh first page with op "new" and clears cached rows;
			// isComplete is reset so pull up works again.
			startID="";
			op="new";
			isComplete=false;
			isMore=false;	
			isDownRefresh = true;
			if ("giftPrivilege".equals(itemName)) {				// gift 
				initGift(true);
			}else {
				initStreet(true);										// street
			}
		} 
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Whichever refresh was running is completed through a posted message. Then the no-network
		// layer is shown for "NetworkNotConnect", and the general failure layer for any other
		// message.
		if (isDownRefresh) {
			handler.sendEmptyMessage(GIFTPRIVILEGE_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if (isMore) {
			handler.sendEmptyMessage(GIFTPRIVILEGE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		}else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The running refresh is completed first. The code names the model that answered; any
		// other code only completes the refresh and leaves the lists unchanged.
		if (isDownRefresh) {
			handler.sendEmptyMessage(GIFTPRIVILEGE_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if (isMore) {
			handler.sendEmptyMessage(GIFTPRIVILEGE_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		if ("giftPrivilege".equals(code)) {
			initGiftList();
		}else if ("educationalStreet".equals(code)) {
			initStreetList();
		}
	}
}
