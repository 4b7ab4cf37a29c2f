/*
 * Shows one product's detail screen. It takes a goods id from the incoming window params and fires
 * two requests through model objects: one for the goods details and one for the first three user
 * reviews. Each answer comes back through OnSuccessResponse, keyed by a code string, which fills
 * the adverts, prices, expert, experience, description and rating sections. Adding or cancelling a
 * favourite and adding to the cart go through models that report to the same callbacks, with a
 * progress dialog shown around each request. The cart badge count lives in SharedPreferences and
 * is re-read on start, after an add, and on return from the cart or comment screens. initView must
 * run before initData because it creates the models and the LoadControlUtil those requests rely
 * on.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.AffirmAddShopCartListener;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.GoodsGraphicTextMixedAdapter;
import cn.com.evrilor.loveplay.adapter.MotherExperienceAdapter;
import cn.com.evrilor.loveplay.adapter.UserEvaluationAdapter;
import cn.com.evrilor.loveplay.model.AddCollectionModel;
import cn.com.evrilor.loveplay.model.AddShoppingCartModel;
import cn.com.evrilor.loveplay.model.CancelCollectionModel;
import cn.com.evrilor.loveplay.model.GoodsDetailsModel;
import cn.com.evrilor.loveplay.model.UserEvaluationModel;
import cn.com.evrilor.loveplay.protocol.AddCollectionBean;
import cn.com.evrilor.loveplay.protocol.GoodsCommentBean;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.loveplay.protocol.ShopDetailsBean;
import cn.com.evrilor.myorder.activity.AllGoodsCommentActivity;
import cn.com.evrilor.myorder.activity.ShoppingCartActivity;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 * 类描述：商品详情界面
 */

public class GoodsDetailsActivity extends AbsListViewBaseActivity implements
		ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * Both this title button and the hardware back key end in backToParent, so exit behaviour is
	 * decided in one place.
	 */
	@ViewInject(click = "goodsDetailsClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;

	/**
	 * The right title button toggles the favourite state. Its background is switched only in
	 * initGoodsContent and in the success callbacks, never on the click itself.
	 */
	@ViewInject(click = "goodsDetailsClick", id = R.id.title_right_imageButton)
	private ImageButton storeImageButton;

	/**
	 * LoadControlUtil swaps between this loading layer and contentLayout, and it also shows its
	 * error layers here.
	 */
	@ViewInject(id = R.id.goodsDetails_loading_layout)
	private RelativeLayout loadingLayout;

	@ViewInject(id = R.id.main_layout)
	private RelativeLayout mainLayout;

	/**
	 * Opens the cart with a request code, so the badge count is refreshed when the cart screen
	 * returns.
	 */
	@ViewInject(click = "goodsDetailsClick", id = R.id.goodsDetails_shoppingCart_layout)
	private RelativeLayout shoppingCartLayout;

	/**
	 * Badge for the stored cart count. It is hidden whenever the stored value is empty or "0".
	 */
	@ViewInject(id = R.id.goodsDetails_shoppingCart_num)
	private MyTextView shoppingCartCount;

	/**
	 * The main scrolling list of the page. The inflated goods_details_header is added as its
	 * header view, and the graphic-text description adapter is attached to it once the details
	 * arrive.
	 */
	@ViewInject(id = R.id.image_text_detail_list)
	private ListView textDetailsListView;

	/**
	 * 轮播图片的界面
	 * */
	@ViewInject(id = R.id.goods_details_adverLayout)
	private RelativeLayout advertiseLayout;

	/**
	 * 轮播图片的布局
	 * */
	@ViewInject(id = R.id.goods_details_scrollLayout)
	private DetailsScrollLayout myScrollLayout;

	/**
	 * 轮播图片标识的布局
	 * */
	@ViewInject(id = R.id.goods_details_viewIndentifier)
	private LinearLayout indentifierLayout;

	/**
	 * 单图片的广告布局
	 * */
	@ViewInject(id = R.id.goods_details_singleImageLayout)
	private RelativeLayout adverSingleImageLayout;

	/**
	 * 加载中的单图片的广告布局
	 * */
	@ViewInject(id = R.id.goods_details_singleNoImageLayout)
	private RelativeLayout adverSingleNoImageLayout;

	/**
	 * 单图片的广告
	 * */
	@ViewInject(click = "goodsDetailsClick", id = R.id.goods_details_singleImageView)
	private ImageView adverSingleImage;

	/**
	 * 多图片的广告布局
	 * */
	@ViewInject(id = R.id.goods_details_multiImageLayout)
	private RelativeLayout adverMultiImageLayout;

	/**
	 * Dimming layer made visible just before the add-to-cart popup opens. It is handed to the
	 * popup, which receives it together with mainLayout.
	 */
	@ViewInject(id = R.id.popup_background)
	private LinearLayout popupBackground;

	@ViewInject(id = R.id.goods_details_contentLayout)
	private RelativeLayout contentLayout;

	/**
	 * 专家说视频布局
	 * */
	@ViewInject(id = R.id.experts_say_videoLayout)
	private RelativeLayout expertsVideoLayout;

	/**
	 * This play button and expertsImageView share one click case, which starts the
	 * local-or-download video flow.
	 */
	@ViewInject(click = "goodsDetailsClick", id = R.id.experts_voideo_palyButton)
	private ImageButton expertsPlayButton;

	/**
	 * 专家说布局
	 * */
	@ViewInject(click = "goodsDetailsClick", id = R.id.experts_say_layout)
	private RelativeLayout experts_say_layout;

	/**
	 * Filled with the value stored under expertKey[2] in the expert map.
	 */
	@ViewInject(id = R.id.context_experts_say)
	private MyTextView experienceContent;

	@ViewInject(click = "goodsDetailsClick", id = R.id.experts_say_icon)
	private ImageView expertsImageView;

	// 用户评价界面
	/**
	 * 顾客评价
	 * */
	@ViewInject(id = R.id.user_evaluation_reputation1)
	private ImageView commentStarOne;

	/**
	 * The second to fifth hearts. Together with the first, initCommentHeader fills them from the
	 * rounded average score.
	 */
	@ViewInject(id = R.id.user_evaluation_reputation2)
	private ImageView commentStarTwo;

	@ViewInject(id = R.id.user_evaluation_reputation3)
	private ImageView commentStarThree;

	@ViewInject(id = R.id.user_evaluation_reputation4)
	private ImageView commentStarFour;

	@ViewInject(id = R.id.user_evaluation_reputation5)
	private ImageView commentStarFive;

	/**
	 * 评论的具体分数
	 * */
	@ViewInject(id = R.id.user_evaluation_commentScore)
	private MyTextView commentScore;

	/**
	 * Tapping the rating header opens the full comment screen with the cached goods data and a
	 * request code.
	 */
	@ViewInject(click = "goodsDetailsClick", id = R.id.user_evaluation_layout)
	private RelativeLayout commentHeader;

	/**
	 * Shows the reviews from the first page request, which asks for three per page.
	 */
	@ViewInject(id = R.id.user_evaluation_list)
	private MyListView user_evaluation_list;

	// 商品描述界面
	@ViewInject(id = R.id.goods_description_text)
	private MyTextView goodsIntrocuction;

	// 市场价
	@ViewInject(id = R.id.market_price_text)
	private MyTextView marketPrice;

	// 商品价格
	@ViewInject(id = R.id.goods_price_text)
	private MyTextView shopPrice;

	// 包邮 
	@ViewInject(id = R.id.free_shipping_text)
	private MyTextView freePost;

	// 准妈妈经验
	@ViewInject(id = R.id.mother_experience_text)
	private MyTextView mother_experience_text;

	/**
	 * Item clicks are bound by name to MotherExperienceItemClick through the itemClick attribute.
	 */
	@ViewInject(id = R.id.mother_experience_list, itemClick = "MotherExperienceItemClick")
	private MyListView mother_experience_list;

	/**
	 * Divider hidden and shown together with the experience title and list.
	 */
	@ViewInject(id = R.id.mother_experience_boundary)
	private View mother_experience_boundary;

	/**品质保障*/
	@ViewInject(click = "goodsDetailsClick", id = R.id.quality_report_text)
	private MyTextView quality_report_text;

	// 服务商信息
	@ViewInject(id = R.id.goodsDetails_provider_text)
	private MyTextView providerText;

	// 底部加入购物车
	@ViewInject(click = "goodsDetailsClick", id = R.id.add_to_shopping_cart)
	private MyTextView add_to_shopping_cart;

	/**
	 * Holds the parsed detail response, its lists and the key arrays used to read them. It is also
	 * handed to the add-to-cart popup.
	 */
	private GoodsDetailsModel goodsDetailsModel;

	/**
	 * This adapter and the two below are created on the first response that needs them. Later
	 * responses only pass new data through updateList.
	 */
	private MotherExperienceAdapter motherExperienAdapter;

	private UserEvaluationAdapter userEvaluationAdapter;

	private GoodsGraphicTextMixedAdapter detailsAdapter;

	/**
	 * Used both to read the incoming intent params and for every forward and back transition with
	 * animations.
	 */
	private XinerWindowManager xinerWindowManager;

	/**
	 * Created in initView with the reload message id, so it can post
	 * GOODSDETAILS_ACTIVITY_RELOAD_DATA_MSG back to the handler.
	 */
	private LoadControlUtil loadControlUtil;

	private PopupWindow sharePopupWindow;

	/**
	 * Passed as "imageInfoArray" with the advert list when a carousel image opens the multi-image
	 * viewer.
	 */
	private String imageArr[] = { "adimg" };

	/**
	 * Read from the intent params in initGetIntentData. It is sent with the details, review,
	 * add-favourite and add-to-cart requests.
	 */
	private String goodsId = "";

	private String goodsName = "";

	/**
	 * This field and the next few cache values from the details response. They feed the comment
	 * screen and the add-to-cart popup, and stay empty until the first success.
	 */
	private String shopPriceStr = "";

	private String marketPriceStr = "";

	private String commentScoreStr = "";

	/**
	 * Set to "0" when the response carries no stock value, so consumers always get a number
	 * string.
	 */
	private String inventoryNumberStr = "";

	/**
	 * Favourite state. It picks the title button image and chooses which back call backToParent
	 * makes.
	 */
	private boolean isCollection = false;

	/**
	 * Starts as the rec_id from the details response and is replaced by the id returned from a
	 * successful add. It is sent as collectionId when cancelling.
	 */
	private String collectId = "";

	/**
	 * Options for description images, stretched exactly to the target view. White placeholders are
	 * used while loading, for empty URLs and on failure.
	 */
	private DisplayImageOptions options;

	/**
	 * Advert image options. They match the description options except that no scale type is
	 * forced.
	 */
	private DisplayImageOptions adverOptions;

	/**
	 * Round head-image options used by the experience list adapter.
	 */
	private DisplayImageOptions expericeOptions;

	/**
	 * Popup image options with a grey placeholder instead of white.
	 */
	private DisplayImageOptions addGoodsOptions;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 是否存在品质保障的图片
	 * 
	 */
	private boolean isExistQualityReport=false;

	/**
	 * 品质保障的图片
	 * */
	private String QualityReportImgUrl="";
	
	/**
	 * 专家说的视频链接
	 * */
	private String expertVideoUrl="";
	
	/**
	 * Created lazily on the first startProgressDialog and reused afterwards.
	 */
	private MyProgressDialog myProgressDialog = null;

	private LayoutInflater mInflater;

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	/**
	 * 进入购物车或评价页面的请求码，返回时刷新购物车的数量
	 * */
	private final int GOODSDETAILS_ACTIVITY_UPDATE_NUMBER_CODE = 1;

	/**
	 * Handles only the reload request from LoadControlUtil. GOODSDETAILS_ACTIVITY_RELOAD_DATA_MSG
	 * is declared below but is a final field with a constant initializer, so it is a compile-time
	 * constant and legal as a case label.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// GOODSDETAILS_ACTIVITY_RELOAD_DATA_MSG is the message LoadControlUtil sends to ask for
			// a reload. The cached lists are cleared in place before both requests are sent again,
			// so adapters still holding the same list objects see empty data until the new
			// responses arrive.
			case GOODSDETAILS_ACTIVITY_RELOAD_DATA_MSG:
				List<Map<String, Object>> titleAdvertList = goodsDetailsModel
						.getTitleAdvertList();
				if (null != titleAdvertList) {
					titleAdvertList.clear();
				}
				// The setter receives the same object, so a list that was null stays null here.
				// The same holds for each setter call that follows.
				goodsDetailsModel.setTitleAdvertList(titleAdvertList);
				List<Map<String, Object>> motherExperienceList = goodsDetailsModel
						.getMotherExperienceList();
				if (null != motherExperienceList) {
					motherExperienceList.clear();
				}
				goodsDetailsModel.setMotherExperienceList(motherExperienceList);
				List<Map<String, Object>> userEvaluationList = userEvaluationModel
						.getUserEvaluationList();
				if (null != userEvaluationList) {
					userEvaluationList.clear();
				}
				userEvaluationModel.setUserEvaluationList(userEvaluationList);
				Map<String, Object> expertList = goodsDetailsModel
						.getExpertList();
				if (null != expertList) {
					expertList.clear();
				}
				goodsDetailsModel.setExpertList(expertList);
				List<Map<String, Object>> goodsAttributeList = goodsDetailsModel
						.getGoodsAttributeList();
				if (null != goodsAttributeList) {
					goodsAttributeList.clear();
				}
				goodsDetailsModel.setGoodsAttributeList(goodsAttributeList);
				List<GraphicTextMixedBean> list = goodsDetailsModel.getList();
				if (null != list) {
					list.clear();
				}
				goodsDetailsModel.setList(list);

				// Restarts both requests. initDetailsContent puts LoadControlUtil back on layer 0,
				// and the review request is sent with isClean true.
				initDetailsContent();
				initUserEvaluationList(true);
				break;
			}
		}
	};

	/**
	 * Same value as the cart request code, but used only as a Message.what for this handler, so
	 * the two never collide.
	 */
	private final int GOODSDETAILS_ACTIVITY_RELOAD_DATA_MSG = 1;

	/**
	 * This model and the three below are all created in initView. Each request registers this
	 * activity as the listener right before starting.
	 */
	private UserEvaluationModel userEvaluationModel;

	private AddCollectionModel addCollectionModel;

	private AddShoppingCartModel addShoppingCartModel;

	private CancelCollectionModel cancelCollectionModel;

	/**
	 * The order matters: layout, then field injection, window manager and inflater, then initView,
	 * which builds the models, and only then initData, which sends requests.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		// Binds the @ViewInject fields and their click handlers from the content view set just
		// above, so it must stay after setContentView.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// 设置标题
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.goodsDetails_title_textStr);
		title.setTextColor(getResources().getColor(R.color.gray_background_36));
		titleLine.setBackgroundColor(getResources().getColor(
				R.color.gray_background_e1));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		storeImageButton.setVisibility(View.VISIBLE);
		storeImageButton.setBackgroundResource(R.color.transparent);
		// Builds the four image option sets used by the adapters, the adverts and the popup.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color)
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		adverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color)
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color)
				.cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		expericeOptions = circleImageViewOptions.getOptionsHead(true);

		addGoodsOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 初始化loadControlUtil
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, GOODSDETAILS_ACTIVITY_RELOAD_DATA_MSG);

		// The header is inflated without a parent. The second injection call binds the annotated
		// fields whose views live in this header rather than in the activity layout.
		View headView = mInflater.inflate(R.layout.goods_details_header, null);
		XinerActivity.initInjectedView(this, headView);

		// Added before any adapter is set; the adapter is attached only later in
		// initGoodsDescription. Android versions before KitKat require header views to be added
		// before setAdapter.
		textDetailsListView.addHeaderView(headView);

		// 初始化广告位的长宽
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Makes the advert area square at full screen width, so a 1080 px wide screen gives 1080 x
		// 1080.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth, screenWidth);
		advertiseLayout.setLayoutParams(layoutParams);
		// mainListView is the base class field. initGoodsDescription casts it back to ListView
		// when attaching the adapter.
		mainListView = textDetailsListView;

		goodsDetailsModel = new GoodsDetailsModel(this);
		userEvaluationModel = new UserEvaluationModel(this);
		cancelCollectionModel = new CancelCollectionModel(this);
		addCollectionModel = new AddCollectionModel(this);
		addShoppingCartModel = new AddShoppingCartModel(this);

	}

	@Override
	public void initData() {
		initGetIntentData();
		initDetailsContent();
		initUserEvaluationList(true);
	}

	/**
	 * Casts the "goodsId" entry from the intent param map, then shows the cart badge from the
	 * stored count.
	 */
	private void initGetIntentData() {
		goodsId = (String) xinerWindowManager.getIntentParam(this).get(
				"goodsId");
		String acount = getAcount();
		// The badge is shown only for a non-empty value other than "0". This same rule is repeated
		// in onActivityResult.
		if (!TextUtils.isEmpty(acount) && !"0".equals(acount)) {
			shoppingCartCount.setVisibility(View.VISIBLE);
			shoppingCartCount.setText(acount);
		} else {
			shoppingCartCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows loading layer 0 first. OnSuccessResponse later switches to layer 1, and
	 * OnFailedResponse to layer 2 or 4.
	 */
	private void initDetailsContent() {
		loadControlUtil.loadLayer(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		goodsDetailsModel.addResponseListener(this);
		goodsDetailsModel.StartRequest(map);
	}

	/**
	 * The first call creates the adapter and attaches it to the main list. Later calls, such as
	 * after a reload, hand the current list to updateList.
	 */
	protected void initGoodsDescription() {
		List<GraphicTextMixedBean> list = goodsDetailsModel.getList();
		if (null == detailsAdapter) {

			detailsAdapter = new GoodsGraphicTextMixedAdapter(this, list,
					imageLoader, options);
			((ListView) mainListView).setAdapter(detailsAdapter);
		} else {
			detailsAdapter.updateList(list);
		}
	}

	/**
	 * An expert map that is null or empty hides both the text block and the video block. Otherwise
	 * it fills the text from expertKey[2] and keeps the video URL from expertKey[1]. The click
	 * case reads the category from expertKey[0].
	 */
	protected void initExpertContent() {
		Map<String, Object> map = goodsDetailsModel.getExpertList();
		if( null==map || map.isEmpty()){
			experts_say_layout.setVisibility(View.GONE);
			expertsVideoLayout.setVisibility(View.GONE);
			return;
		}
		experts_say_layout.setVisibility(View.VISIBLE);
		expertsVideoLayout.setVisibility(View.VISIBLE);
		String content = (String) map.get(goodsDetailsModel.expertKey[2]);
		experienceContent.setText(content);
		
		
		//设置视频图片的宽高，按600*400的比例
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		 
		// Height is derived at a 600:400 ratio, multiplying before dividing to keep integer
		// precision. A 1080 px width gives 1080*400/600 = 720, and 1000 gives 666.
		int imageHeight= screenWidth*400/600;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, imageHeight);
		expertsImageView.setLayoutParams(layoutParams);
		 
		
		//获取到视频的链接
		expertVideoUrl = (String) map.get(goodsDetailsModel.expertKey[1]);
	}

	/**
	 * Copies the details bean into the screen and the cached fields. A favourite is marked only
	 * when isfav is exactly "1".
	 */
	protected void initGoodsContent(ShopDetailsBean.ShopDetailsDataBean shopDetailsDataBean) {
		// 判断是否收藏
		String isCollected = shopDetailsDataBean.getIsfav();
		if ("1".equals(isCollected)) {
			isCollection = true;
			storeImageButton.setBackgroundResource(R.drawable.collect_success_normal);
		} else {
			isCollection = false;
			storeImageButton
					.setBackgroundResource(R.drawable.collect_click_select);
		}
		collectId = shopDetailsDataBean.getRec_id();
		goodsName = shopDetailsDataBean.getGoods_name();
		goodsIntrocuction.setText(goodsName);

		inventoryNumberStr = shopDetailsDataBean.getGoods_number();
		if (TextUtils.isEmpty(inventoryNumberStr)) {
			inventoryNumberStr = "0";
		}
		shopPriceStr = shopDetailsDataBean.getShop_price();
		shopPrice.setText(shopPriceStr);

		marketPriceStr = shopDetailsDataBean.getMarket_price();
		// Draws a strikethrough across the whole market price, from index 0 to its full length.
		SpannableString sp = new SpannableString(marketPriceStr);
		sp.setSpan(new StrikethroughSpan(), 0, sp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		marketPrice.setText(sp);

		String freePostStr = shopDetailsDataBean.getIs_shipping();

		// The free-shipping label is visible only when is_shipping is "1".
		if ("1".equals(freePostStr)) {
			freePost.setVisibility(View.VISIBLE);
		} else {
			freePost.setVisibility(View.GONE);
		} 

		// A non-empty genuine-goods URL enables the quality report click. An empty one makes that
		// click do nothing.
		QualityReportImgUrl = shopDetailsDataBean.getGoods_genuine();

		if (TextUtils.isEmpty(QualityReportImgUrl)) {
			isExistQualityReport = false;
		} else {
			isExistQualityReport = true;
		}

		String providerName = shopDetailsDataBean.getProvider_name();
		providerText.setText(providerName);
	}

	/**
	 * Asks for the first page of reviews: three per page, with empty op and startID. isClean is
	 * passed through to the model unchanged.
	 */
	private void initUserEvaluationList(boolean isClean) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		map.put("perpage", "3");
		map.put("op", "");
		map.put("startID", "");
		map.put("isClean", isClean);
		userEvaluationModel.addResponseListener(this);
		userEvaluationModel.StartRequest(map);
	}

	/**
	 * An empty average becomes "0". The score text gets " 分" appended.
	 */
	protected void initCommentHeader(String average) {

		if (TextUtils.isEmpty(average)) {
			average = "0";
		}
		commentScoreStr = average;
		commentScore.setText(new StringBuilder().append(average).append(" 分")
				.toString());
		// Rounds half up by adding 0.5 and truncating. 3.4 becomes 3.9, giving 3 hearts; 3.5
		// becomes 4.0, giving 4. Values that round outside 0 to 5 hit the default case and leave
		// the hearts as they were.
		int starNum = (int) (Float.parseFloat(average) + 0.5);
		switch (starNum) {
		case 0:
			commentStarOne.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarTwo.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarThree.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarFour.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 1:
			commentStarOne.setBackgroundResource(R.drawable.red_heart);
			commentStarTwo.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarThree.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarFour.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 2:
			commentStarOne.setBackgroundResource(R.drawable.red_heart);
			commentStarTwo.setBackgroundResource(R.drawable.red_heart);
			commentStarThree.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarFour.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 3:
			commentStarOne.setBackgroundResource(R.drawable.red_heart);
			commentStarTwo.setBackgroundResource(R.drawable.red_heart);
			commentStarThree.setBackgroundResource(R.drawable.red_heart);
			commentStarFour.setBackgroundResource(R.drawable.red_heart_empty);
			commentStarFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 4:
			commentStarOne.setBackgroundResource(R.drawable.red_heart);
			commentStarTwo.setBackgroundResource(R.drawable.red_heart);
			commentStarThree.setBackgroundResource(R.drawable.red_heart);
			commentStarFour.setBackgroundResource(R.drawable.red_heart);
			commentStarFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 5:
			commentStarOne.setBackgroundResource(R.drawable.red_heart);
			commentStarTwo.setBackgroundResource(R.drawable.red_heart);
			commentStarThree.setBackgroundResource(R.drawable.red_heart);
			commentStarFour.setBackgroundResource(R.drawable.red_heart);
			commentStarFive.setBackgroundResource(R.drawable.red_heart);
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the review adapter with userEvaluationKey on the first response, and only updates
	 * its list afterwards.
	 */
	private void initEvaluationList() {
		List<Map<String, Object>> userEvaluationList = userEvaluationModel
				.getUserEvaluationList();
		if (null == userEvaluationAdapter) {
			userEvaluationAdapter = new UserEvaluationAdapter(this,
					userEvaluationList, userEvaluationModel.userEvaluationKey);
			user_evaluation_list.setAdapter(userEvaluationAdapter);
		} else {
			userEvaluationAdapter.updateList(userEvaluationList);
		}
	}

	/**
	 * With no experiences, the title, list and divider are all hidden. Otherwise they are shown
	 * and the adapter is created or updated.
	 */
	private void initExperienceList() {
		List<Map<String, Object>> motherExperienceList = goodsDetailsModel
				.getMotherExperienceList();
		if (null == motherExperienceList || motherExperienceList.size() == 0) {
			mother_experience_text.setVisibility(View.GONE);
			mother_experience_list.setVisibility(View.GONE);
			mother_experience_boundary.setVisibility(View.GONE);
			return;
		}
		mother_experience_text.setVisibility(View.VISIBLE);
		mother_experience_list.setVisibility(View.VISIBLE);
		mother_experience_boundary.setVisibility(View.VISIBLE);
		if (null == motherExperienAdapter) {
			motherExperienAdapter = new MotherExperienceAdapter(this,
					motherExperienceList,
					goodsDetailsModel.motherExperienceKey, imageLoader,
					expericeOptions);
			mother_experience_list.setAdapter(motherExperienAdapter);
		} else {
			motherExperienAdapter.updateList(motherExperienceList);
		}
	}

	/**
	 * Reads the category id under motherExperienceKey[3] from the clicked row and opens
	 * ExpertsSaidActivity with it as "catId".
	 */
	public void MotherExperienceItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		List<Map<String, Object>> motherExperienceList = goodsDetailsModel
				.getMotherExperienceList();
		String catId = (String) motherExperienceList.get(position).get(
				goodsDetailsModel.motherExperienceKey[3]);
		Map<String, Object> expriceMap = new HashMap<String, Object>();
		expriceMap.put("catId", catId);
		xinerWindowManager.WindowIntentForWard(this, ExpertsSaidActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, expriceMap);
	}

	/**
	 * One handler for every view bound with click = "goodsDetailsClick". A fast double tap is
	 * ignored before any case runs.
	 */
	public void goodsDetailsClick(View v) {

		// 防止点击过快
		if (Utils.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {

		case R.id.add_to_shopping_cart:
			// When Utils.experienceAccountcommon returns false, the tap does nothing. The cart and
			// favourite cases use the same check.
			if (!Utils.experienceAccountcommon(this)) {
				return;
			}
			popupBackground.setVisibility(View.VISIBLE);
			showAddGoodsPopupwindow();
			break;

		case R.id.goodsDetails_shoppingCart_layout:// 购物车
			if (!Utils.experienceAccountcommon(this)) {
				return;
			}

			// The request code must be set before the forward, so onActivityResult can match it
			// and refresh the badge.
			xinerWindowManager.setRequestCode(GOODSDETAILS_ACTIVITY_UPDATE_NUMBER_CODE);

			xinerWindowManager
					.WindowIntentForWard(this, ShoppingCartActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;

		case R.id.title_left_imageButton:// 后退键
			backToParent();
			break;

		case R.id.title_right_imageButton:

			if (!Utils.experienceAccountcommon(this)) {
				return;
			}

			// Chooses cancel or add from the current state. isCollection and the button image
			// change only when the matching success response arrives.
			if (isCollection) {
				// 取消收藏
				deleteComment(collectId);

			} else {
				// 添加收藏
				addCollectionContent();
			}

			break;
		case R.id.goods_details_singleImageView:
			Intent intent = new Intent(this,
					MultipointImageViewActivity.class);

			List<Map<String, Object>> titleAdvertiseList = goodsDetailsModel
					.getTitleAdvertList();
			String bigImageUrl = "";
			// Uses the first advert's URL, or an empty string when there are no adverts, and opens
			// the large-image viewer with it.
			if (null != titleAdvertiseList && titleAdvertiseList.size() != 0) {
				bigImageUrl = (String) titleAdvertiseList.get(0).get(
						goodsDetailsModel.titleAdvertKey[1]);
			}
			if (TextUtils.isEmpty(bigImageUrl)) {
				bigImageUrl = "";
			}
			intent.putExtra("imageFlag", "imageurl");
			intent.putExtra("imageURL", bigImageUrl);
			intent.putExtra("isShare", "false");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			break;

		case R.id.quality_report_text:
			/**
			 *  有品质保障的图片时才进入品质保障页面
			 * */
			if (isExistQualityReport) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("QualityReportImgUrl", QualityReportImgUrl);
				xinerWindowManager.WindowIntentForWard(this,
						QualityReportActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}

			break;

		case R.id.experts_say_layout:// 专家说
			// This layout is visible only when initExpertContent found a non-empty expert map, so
			// the map is read here without a null check.
			Map<String, Object> map = goodsDetailsModel.getExpertList();
			String catId = (String) map.get(goodsDetailsModel.expertKey[0]);
			Map<String, Object> expriceMap = new HashMap<String, Object>();
			expriceMap.put("catId", catId);
			xinerWindowManager.WindowIntentForWard(this,
					ExpertsSaidActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, expriceMap);
			
			break;
		// Both the thumbnail and the play button fall through to the same video handling, which is
		// skipped when no URL was received.
		case R.id.experts_say_icon:
		case R.id.experts_voideo_palyButton:
			/**
			 * 视频文件在本地存在就直接播放，
			 * 否则先下载再播放
			 * */
			
			if(!TextUtils.isEmpty(expertVideoUrl)){
				videoDownLoad(expertVideoUrl);
			}
			
			break;
		// Packs the cached goods fields, the attribute list with its key arrays and the first
		// advert URL for the full comment screen.
		case R.id.user_evaluation_layout:// 用户评价
			List<Map<String, Object>> titleAdvertList = goodsDetailsModel
					.getTitleAdvertList();
			List<Map<String, Object>> goodsAttributeList = goodsDetailsModel
					.getGoodsAttributeList();
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("goodsName", goodsName);
			map2.put("shopPriceStr", shopPriceStr);
			map2.put("marketPriceStr", marketPriceStr);
			map2.put("goodsId", goodsId);
			map2.put("commentScoreStr", commentScoreStr);
			map2.put("goodsAttributeList", goodsAttributeList);
			map2.put("groupAttributeKey", goodsDetailsModel.groupAttributeKey);
			map2.put("goodsAttributeKey", goodsDetailsModel.goodsAttributeKey);
			String imageUrl = "";
			if (null != titleAdvertList && titleAdvertList.size() != 0) {
				imageUrl = (String) titleAdvertList.get(0).get(
						goodsDetailsModel.titleAdvertKey[1]);
			}
			map2.put("imageUrl", imageUrl);
			map2.put("inventoryNumberStr", inventoryNumberStr);

			xinerWindowManager.setRequestCode(GOODSDETAILS_ACTIVITY_UPDATE_NUMBER_CODE);

			xinerWindowManager.WindowIntentForWard(this,
					AllGoodsCommentActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map2);
			break;

		}

	}

	/**
	 * 本地有视频文件则播放，否则下载后播放
	 */
	private void videoDownLoad(final String url) {

		int lastPos = url.lastIndexOf("/");
		String fileName;
		if(-1!=lastPos){
			fileName = URLEncoder.encode(url.substring(lastPos+1));
		}else{
			fileName = URLEncoder.encode(url);
		}
		
		final String donwloadPath = Constant.STORAGE_VIDEO_PATH_STR + fileName;
		
		boolean isLocalExist=false;
		
		// Any exception while checking the file is treated as "not present", which leads to a
		// download.
		try {
			File file = new File(donwloadPath);
			if (file.exists()) {
				isLocalExist=true;
			} else {
				isLocalExist=false;
			}
			
		} catch (Exception e) {
			isLocalExist=false;
		}
		
		// The file gets this name only after its download has completed; a partial download is
		// kept under a temporary name and resumed on a later tap.
		if(isLocalExist){
			videoPlay(donwloadPath);
		}else{
			startProgressDialog();
			XinerHttp xinerHttp = new XinerHttp(this);
			// Downloads to the ".tmp" path next to the final file, with the dialog showing until
			// success or failure.
			final String tempPath = donwloadPath + ".tmp";
			xinerHttp.download(url, tempPath, true, new AjaxCallBack<File>() {

				@Override
				public void onLoading(long count, long current) {
				}

				@Override
				public void onSuccess(File t) {
					File target = new File(donwloadPath);
					// After a successful rename, the final path is played. If the rename fails,
					// the downloaded temp file is played where it is.
					String filePath = t.renameTo(target) ? target.getAbsolutePath()
							: t.getAbsoluteFile().toString();
					videoPlay(filePath);
					stopProgressDialog();

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On failure, the dialog is dismissed and a toast is shown. No playback
					// happens.
					stopProgressDialog();
					Utils.showToast(GoodsDetailsActivity.this, "视频下载失败");
					super.onFailure(t, errorNo, strMsg);
				}
			});

		}
	}

	/**
	 * Shows the dialog and requests adding this goods id as a favourite. The reply arrives as
	 * "addCollection" in OnSuccessResponse.
	 */
	private void addCollectionContent() {
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		addCollectionModel.addResponseListener(this);
		addCollectionModel.StartRequest(map);
	}

	/**
	 * Sends a cancel-favourite request for the given collectionId. The reply arrives as
	 * "cancelCollection".
	 */
	protected void deleteComment(String collectionId) {
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("collectionId", collectionId);
		cancelCollectionModel.addResponseListener(this);
		cancelCollectionModel.StartRequest(map);
	}

	/**
	 * Opens the add-to-cart popup with the cached name, price, stock and id. On confirm, its
	 * listener passes the chosen "buy_number" string to addShoppingCart.
	 */
	private void showAddGoodsPopupwindow() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsName", goodsName);
		map.put("shopPriceStr", shopPriceStr);
		map.put("inventoryNumberStr", inventoryNumberStr);
		map.put("goodsId", goodsId);
		ShowAddGoodsPopupwindow showAddGoodsPopupwindow = new ShowAddGoodsPopupwindow(
				this, goodsDetailsModel, imageLoader, addGoodsOptions,
				popupBackground, mainLayout, map);

		showAddGoodsPopupwindow.setAffirmAddShopCartListener(new AffirmAddShopCartListener() {

					@Override
					public void affirmAdd(Map<String, Object> param) {
						String buy_number = (String) param.get("buy_number");
						addShoppingCart(buy_number);
					}
				});
		showAddGoodsPopupwindow.init();

	}

	/**
	 * Builds the attribute id list from the groups under groupAttributeKey[1]. Each group
	 * contributes only its first item flagged true under goodsAttributeKey[4]; empty groups are
	 * skipped.
	 */
	@SuppressWarnings("unchecked")
	private void addShoppingCart(String buy_number) {
		startProgressDialog();
		// 获取到产品的属性信息，每组取第一个选中的属性
		List<Map<String, Object>> goodsAttributeList = goodsDetailsModel
				.getGoodsAttributeList();
		String attrId = "";
		for (int index = 0; index < goodsAttributeList.size(); index++) {
			List<Map<String, Object>> listItem = (List<Map<String, Object>>) goodsAttributeList.get(index)
					.get(goodsDetailsModel.groupAttributeKey[1]);
			if (null == listItem || listItem.size() == 0) {
				continue;
			}
			for (int j = 0; j < listItem.size(); j++) {

				boolean isSelected = (Boolean) listItem.get(j).get(
						goodsDetailsModel.goodsAttributeKey[4]);
				if (isSelected) {
					String goodsAttrId = (String) listItem.get(j).get(
							goodsDetailsModel.goodsAttributeKey[0]);
					attrId = attrId + goodsAttrId + ",";
					break;
				}

			}

		}

		// Drops the trailing comma. For example, selected ids 12 and 30 build "12,30," and become
		// "12,30". When nothing is selected, attrId stays empty.
		if (!TextUtils.isEmpty(attrId)) {
			attrId = attrId.substring(0, attrId.length() - 1);
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		map.put("buy_number", buy_number);
		map.put("attrId", attrId);

		addShoppingCartModel.addResponseListener(this);
		addShoppingCartModel.StartRequest(map);
	}

	/**
	 * No adverts shows the single-image layout without loading anything. Exactly one advert loads
	 * it into the single image. Two or more switch to the carousel.
	 */
	private void initAdIdentifier() {
		List<Map<String, Object>> titleAdvertList = goodsDetailsModel
				.getTitleAdvertList();
		if (null == titleAdvertList || titleAdvertList.size() == 0) {
			adverSingleImageLayout.setVisibility(View.VISIBLE);
			adverMultiImageLayout.setVisibility(View.GONE);
			return;
		}
		// 根据图片数量选择单图或轮播
		if (titleAdvertList.size() < 2) {
			// 填充单张图片的内容
			adverSingleImageLayout.setVisibility(View.VISIBLE);
			adverMultiImageLayout.setVisibility(View.GONE);
			String imageUrl = (String) titleAdvertList.get(0).get(
					goodsDetailsModel.titleAdvertKey[1]);
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl = "";
			}

			// The no-image placeholder is shown when loading starts or fails, and hidden only when
			// loading completes.
			imageLoader.displayImage(imageUrl, adverSingleImage, adverOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							adverSingleNoImageLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							adverSingleNoImageLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							adverSingleNoImageLayout.setVisibility(View.GONE);
						}
					});
		} else {
			adverSingleImageLayout.setVisibility(View.GONE);
			adverMultiImageLayout.setVisibility(View.VISIBLE);
			initScrollLayout();
		}

	}

	/**
	 * Adds one inflated page per advert, each with a square image at screen width. An empty URL
	 * only shows the page's placeholder and gets no click handler.
	 */
	private void initScrollLayout() {

		myScrollLayout.setIsLoop(true);
		final List<Map<String, Object>> titleAdvertList = goodsDetailsModel
				.getTitleAdvertList();
		final int scrollLayoutAcount = titleAdvertList.size();
		for (int index = 0; index < scrollLayoutAcount; index++) {

			View view = mInflater.inflate(
					R.layout.bigimg_load_layout_reserve_white, null);

			final ImageView imageView = (ImageView) view
					.findViewById(R.id.white_one_bigimg_details_scrollContent);
			// 初始化图片高宽
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					screenWidth, screenWidth);
			imageView.setLayoutParams(layoutParams);
			// 当前图片没有加载出来的布局引用
			final RelativeLayout noImageLayout = (RelativeLayout) view
					.findViewById(R.id.white_one_bigimg_static_figure_layout);

			String picUrl = (String) titleAdvertList.get(index).get(
					goodsDetailsModel.titleAdvertKey[1]);
			if (TextUtils.isEmpty(picUrl)) {
				noImageLayout.setVisibility(View.VISIBLE);
			} else {
				// A final copy of the loop index, so the click listener opens the viewer at this
				// page's position.
				final int tempIndex = index;
				imageLoader.displayImage(picUrl, imageView, adverOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								noImageLayout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								noImageLayout.setVisibility(View.VISIBLE);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								noImageLayout.setVisibility(View.GONE);

							}
						});

				// 点击图片查看大图
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Utils.isFastDoubleClick()) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("picListItem", titleAdvertList);
							map.put("imageInfoArray", imageArr);
							map.put("source", "GoodsDetails");
							map.put("position", tempIndex);
							xinerWindowManager.WindowIntentForWard(
									GoodsDetailsActivity.this,
									MultipointMultiImageViewActivity.class,
									XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
									true, map);
						}
					}
				});
			}
			myScrollLayout.addView(view);
		}
		// Builds the page dots for the same count after all pages are added.
		initScrollLayoutIdentifierLayout(scrollLayoutAcount, myScrollLayout);
	}

	/**
	 * Clears any old dots, then adds one dot per page with a 10 px right margin and the first dot
	 * highlighted. The page listener highlights only the dot whose index equals the reported page.
	 */
	private void initScrollLayoutIdentifierLayout(final int length,
			DetailsScrollLayout babyDynamicLayout) {
		if (null != indentifierLayout) {
			indentifierLayout.removeAllViews();
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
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
			indentifierLayout.addView(scrollLayoutPageIndex[index]);
		}

		babyDynamicLayout.setPageListener(new DetailsScrollLayout.PageListener() {

					@Override
					public void page(int page) {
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
	 * Consumes the back key and sends it through backToParent, like the title back button. Other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToParent();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * A favourited item leaves with WindowBack. Otherwise it leaves with WindowBackResult and
	 * true.
	 */
	private void backToParent() {
		if (isCollection) {
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
		} else {
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		}
	}

	private void startProgressDialog() {
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(this, true);
		myProgressDialog.show();
	}

	private void stopProgressDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}

	/**
	 * setType on its own would clear the data URI, so the later setDataAndType call is what sets
	 * both the URI and the video MIME type.
	 */
	public void videoPlay(String url) {
		Uri uri = Uri.parse(url);

		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		it.setType("video/*");

		it.setDataAndType(uri, "video/*");

		startActivity(it);
	}

	/**
	 * Adds value to the stored count string and writes it back synchronously. For example, a
	 * stored "2" plus 1 is written as "3".
	 */
	private void setAcount(int value) {
		SharedPreferences goodsCartNum = getSharedPreferences("goodsCartNum",
				Context.MODE_PRIVATE);
		String existNum = goodsCartNum.getString("acount", "0");
		int actualValue = value + Integer.parseInt(existNum);
		SharedPreferences.Editor editor = goodsCartNum.edit();
		editor.putString("acount", new StringBuilder().append(actualValue)
				.toString());
		editor.commit();
	}

	/**
	 * Returns "0" when nothing has been stored yet.
	 */
	private String getAcount() {
		SharedPreferences goodsCartNum = getSharedPreferences("goodsCartNum",
				Context.MODE_PRIVATE);
		String existNum = goodsCartNum.getString("acount", "0");
		return existNum;
	}

	/**
	 * Only the shared cart and comment request code refreshes the badge from storage. resultCode
	 * is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GOODSDETAILS_ACTIVITY_UPDATE_NUMBER_CODE:
			String acount = getAcount();
			if (!TextUtils.isEmpty(acount) && !"0".equals(acount)) {
				shoppingCartCount.setVisibility(View.VISIBLE);
				shoppingCartCount.setText(acount);
			} else {
				shoppingCartCount.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * "userEvaluation" failures are ignored, so the page stays as it is. "submitStyle" closes the
	 * dialog and shows the message. Any other code switches LoadControlUtil to layer 2 for
	 * "NetworkNotConnect" and to layer 4 otherwise.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {

		if ("userEvaluation".equals(code)) {

		} else if ("submitStyle".equals(code)) {
			stopProgressDialog();
			Utils.requestFailedToast(this, strMsg);
		} else {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {

		// The details response fills adverts, goods fields, expert block, experiences and
		// description in that order, then reveals content layer 1.
		if ("goodsDetails".equals(code)) {
			initAdIdentifier();

			ShopDetailsBean.ShopDetailsDataBean shopDetailsDataBean = goodsDetailsModel
					.getDataBean();
			initGoodsContent(shopDetailsDataBean);
			initExpertContent();
			initExperienceList();
			initGoodsDescription();
			loadControlUtil.loadLayer(1);
		} else if ("userEvaluation".equals(code)) {

			// Refreshes the review list, then the rating header from the average in the same
			// response.
			initEvaluationList();
			GoodsCommentBean.GoodsCommentDataBean dataBean = userEvaluationModel.getDataBean();
			initCommentHeader(dataBean.getAverage());
		} else if ("cancelCollection".equals(code)) {
			stopProgressDialog();
			// 取消收藏成功
			Utils.showToast(this,
					getString(R.string.goodsDetails_coolection_cancel_warning));
			storeImageButton
					.setBackgroundResource(R.drawable.collect_click_select);
			isCollection = false;

		} else if ("addCollection".equals(code)) {
			stopProgressDialog();
			// 添加收藏成功
			Utils.showToast(this,
					getString(R.string.goodsDetails_collection_success_warning));
			storeImageButton
					.setBackgroundResource(R.drawable.collect_success_normal);
			isCollection = true;
			AddCollectionBean addCollectionBean = addCollectionModel
					.getAddCollectionBean();
			// Keeps the id returned by the add, so a later cancel sends it.
			collectId = addCollectionBean.getData();
		} else if ("addShoppingCart".equals(code)) {
			stopProgressDialog();
			Utils.showToast(this,
					getString(R.string.goodsDetails_add_success_textStr));
			// Adds one to the stored count, whatever buy_number was, then shows the new total on
			// the badge.
			setAcount(1);
			String existNum = getAcount();
			shoppingCartCount.setVisibility(View.VISIBLE);
			shoppingCartCount.setText(existNum);
		}
	}
}
