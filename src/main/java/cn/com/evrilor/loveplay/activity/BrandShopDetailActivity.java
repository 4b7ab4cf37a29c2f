/*
 * Shows one brand-sale session as a paged list under an advertising header image. The session id,
 * title, header picture and source come from the launching intent. initDetailsContent sends a
 * request through BrandShopDetailModel, using the paging state held in op, startID, isMore and
 * isDownRefresh, and the model answers through OnSuccessResponse or OnFailedResponse. On success,
 * adapterChoose reads the model's next-data flag to show or drop the footer, then binds the
 * model's list to BrandShopAdapter. Pull-down restarts from the newest items, pull-up continues
 * from the last cache id, and LoadControlUtil's retry posts a message that resets the paging state
 * and reloads from scratch.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.BrandShopAdapter;
import cn.com.evrilor.loveplay.model.BrandShopDetailModel;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 品牌特卖详情
 */
public class BrandShopDetailActivity extends BaseActivity implements
		ActivityInterface , PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		ServerResponse {
    
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;// 标题
	
	@ViewInject(id = R.id.brand_show_detail_listView)
	private ListView detailListView;// 内容
    
    private BrandShopAdapter brandShopAdapter;// 适配器

	@ViewInject(id = R.id.brand_shop_detail_main_layout)
	private RelativeLayout detailMainLayout;

	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;// 标题下的高亮线

	@ViewInject(click = "brandShopDetailClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;// 返回按钮
	
	private XinerWindowManager xinerWindowManager;

	@ViewInject(id = R.id.brandShop_detail_loading_layout)
	private RelativeLayout loadingLayout;// 加载布局
    
    private LoadControlUtil loadControlUtil;

	private DisplayImageOptions options;// 图片样式
	
	@ViewInject(id = R.id.brand_shop_pullToRefreshView)
	private PullToRefreshView pullToRefreshView;// 自定义上拉下拉控件
	
	private String source = "";// 源

	private String sessionId = "";// ID

	private String sessionTitle = "";// 标题

	private String sessionTitlePic = "";// 标题图片

	/**
	 * Empty for the first load or a retry, "new" for a pull-down and "old" for a pull-up; it is
	 * sent to the model unchanged.
	 */
	private String op = "";// 加载数据是否有上拉下拉

	private String startID = "";// 当前加载数据最旧一条数据的CacheId,用于上拉加载更多
	
	private BrandShopDetailModel brandShopDetailModel;// 请求Model
	
	/**
	 * isMore and isDownRefresh are never both true: the first load and a retry clear both, and
	 * each pull sets one and clears the other. Together they decide which pull indicator to close
	 * when the response arrives.
	 */
	private boolean isMore = false;// 是否上拉

	private boolean isDownRefresh = false;// 是否下拉
    
    /**
     * Set from the model's next-data flag after each success and cleared by a pull-down; while it
     * is true, onFooterRefresh sends nothing.
     */
    private boolean isComplete = false;// 是否已加载全部数据
	
	private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载

	private final int BRANDSHOPDETAIL_ACTIVITY_RELOAD_DATA_MSG = 1;
	private final int BRANDSHOPDETAIL_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;
	private final int BRANDSHOPDETAIL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;
	
	/**
	 * Runs on the main thread. Message 1 is LoadControlUtil's retry request and reloads the first
	 * page with a cleared list. Messages 2 and 3 close the pull-down and pull-up indicators after a
	 * response.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BRANDSHOPDETAIL_ACTIVITY_RELOAD_DATA_MSG:
				startID = "";
				op = "";
				isMore = false;
				isDownRefresh = false;
				initDetailsContent(true);
				break;
			case BRANDSHOPDETAIL_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case BRANDSHOPDETAIL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_shop_detail);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.com.evrilor.in.ActivityInterface#initView()
	 */
	@Override
	public void initView() {
		// 设置标题属性
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(
				R.color.gray_background_e1));
		backBtn
				.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
        
        // Gets the handler and message 1, so its retry action lands in the handler's reload
        // branch.
        loadControlUtil = new LoadControlUtil(this, pullToRefreshView, loadingLayout, handler,
				BRANDSHOPDETAIL_ACTIVITY_RELOAD_DATA_MSG);
				
		// Shared by the header image and by every row passed to BrandShopAdapter; a white
		// placeholder covers the empty, loading and failed cases, and RGB_565 drops the alpha
		// channel to halve bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color)
				.showImageOnLoading(R.color.white_color).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		brandShopDetailModel = new BrandShopDetailModel(this);
		
	}
	
	private void getIntentData(){
		
		Map<String, Object> intentMap = new HashMap<String, Object>();
		intentMap = xinerWindowManager.getIntentParam(this);
		
		// Read before the header is built, because adavertiseView picks the image height from it.
		source = (String) intentMap.get("source");
		
		//设置背景色为灰色
		detailMainLayout.setBackgroundColor(getResources().getColor(
				R.color.gray_background_f7));
		
		sessionId = (String) intentMap.get("sessionId");
		sessionTitle = (String) intentMap.get("sessionTitle");
		title.setText(sessionTitle);
		sessionTitlePic = (String) intentMap.get("sessionTitlePic");
		// A null picture becomes an empty string, so the header image request always gets a string
		// rather than null.
		if (TextUtils.isEmpty(sessionTitlePic)) {
			sessionTitlePic = "";
		}
		
		// Added here, before adapterChoose first calls setAdapter, because older ListView versions
		// reject header views added after an adapter is set.
		View headerView = adavertiseView();
		detailListView.addHeaderView(headerView);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.com.evrilor.in.ActivityInterface#initData()
	 */
	@Override
	public void initData() {
		// The intent data has to be read first, because the request built by initDetailsContent
		// sends sessionId.
		getIntentData();
		initDetailsContent(true);
	}
	
	private void initDetailsContent(boolean isClean){
		// The full-screen loading layer is shown only for the first load or a retry; during a
		// pull, the pull indicator already shows progress.
		if(!isMore && !isDownRefresh){
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", sessionId);
		map.put("op", op);
		map.put("startID", startID);
		// True for the first load, a retry and a pull-down, false for a pull-up; the model
		// receives it together with op and startID.
		map.put("isClean", isClean);
		brandShopDetailModel.addResponseListener(this);
		brandShopDetailModel.StartRequest(map);
	}

	private void adapterChoose() {
		// Example: "1" shows the footer and allows pull-up; "0", null or any other value removes
		// the footer and marks the list complete.
		if ("0".equals(brandShopDetailModel.getBrandShopNextDataList())) {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(brandShopDetailModel
				.getBrandShopNextDataList())) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		}else{
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
        List<Map<String, Object>> detailList = brandShopDetailModel.getDetailList();
        // An empty result shows the no-data layer even after a pull, and the adapter is left
        // untouched.
        if(detailList == null || detailList.size() == 0){
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        }else{
            // The adapter is created once with the model's list and key; later responses only call
            // notifyDataSetChanged and never hand it a new list object.
            if (brandShopAdapter == null) {
                brandShopAdapter = new BrandShopAdapter(this,
                        brandShopDetailModel.getDetailList(),
                        brandShopDetailModel.detailKey, imageLoader, options);
                detailListView.setAdapter(brandShopAdapter);
            } else {
                brandShopAdapter.notifyDataSetChanged();
            }
            loadControlUtil.loadLayer(1);
        }
		
	}
	
	public View adavertiseView() {
		View view = null;
		if (view == null) {
			view = LayoutInflater.from(this).inflate(
					R.layout.activity_brandshopdetails_ad, null);
		}
		ImageView advertiseImage = (ImageView) view
				.findViewById(R.id.brandshop_details_adImage);
		// The height follows a fixed ratio to screen width. On a 720-wide screen, ProgramActivity
		// gives 720*230/640 = 258 and SpecialSale gives 720*325/640 = 365 after integer division.
		// Any other source leaves the height at 0.
		int imageHeight = 0;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if ("ProgramActivity".equals(source)) {
			imageHeight = screenWidth * 230 / 640;
		} else if("SpecialSale".equals(source)){
			imageHeight = screenWidth * 325  / 640;
		}
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				imageHeight);
		advertiseImage.setLayoutParams(lp);
		// Opens WhereToDetailActivity for this session, passing sessionId as the ad id and this
		// page as the source page.
		advertiseImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("adId", sessionId);
				map.put("adName", sessionTitle);
				map.put("sourcePage", "BrandShopDetail");
				xinerWindowManager.WindowIntentForWard(BrandShopDetailActivity.this,
						WhereToDetailActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
		final RelativeLayout advertise_loadingLayout = (RelativeLayout) view
				.findViewById(R.id.brandshop_details_adNoImageLayout);
		// The no-image layout stays visible while loading and after a failure, and is hidden only
		// once a bitmap arrives.
		imageLoader.displayImage(sessionTitlePic, advertiseImage, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						advertise_loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						advertise_loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						advertise_loadingLayout.setVisibility(View.GONE);
					}
				});
		
		return view;
	}

	/**
	 * 点击处理
	 * 
	 * @param v
	 */
	public void brandShopDetailClick(View v) {
		// 判断按钮是否在时间类再次点击
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:// 点击返回按钮
				backToParent();
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 返回上一级
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	/*
	 * 监听手机回退键 (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and takes the same animated exit as the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ignored once isComplete is set, so no request is sent past the last page.
		if (!isComplete) {
			op = "old";
			// The next page continues from the last cache id the model kept from the previous
			// response.
			startID = brandShopDetailModel.getBrandShopCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initDetailsContent(false);
		}
	}
    
    @Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// When offline, no request is sent, so the header indicator is closed here rather than in
		// a response callback.
		XinerHttp xinerHttp = new XinerHttp(this);
		boolean isOnLine = xinerHttp.isOnline(this);
		if (!isOnLine) {
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		} else {
			startID = "";
			op = "new";
            // Cleared so that pull-up can load again after a refresh, until the next response sets
            // it from the model.
            isComplete = false;
			isMore = false;
			isDownRefresh = true;
			initDetailsContent(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * cn.com.evrilor.in.ServerResponse#OnFailedResponse(int,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The flags stay as the last pull set them; a retry clears them and starts from the first
		// page.
		if(isDownRefresh){
			handler.sendEmptyMessage(BRANDSHOPDETAIL_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(BRANDSHOPDETAIL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// "NetworkNotConnect" selects layer 2, the same one an offline pull-down shows; any other
		// failure uses layer 4.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else{
			loadControlUtil.loadLayer(4);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.com.evrilor.in.ServerResponse#OnSuccessResponse(java.lang.String)
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The indicator is closed through the handler, which was created on the main thread. The
		// first load and a retry set neither flag, so in those cases no message is sent.
		if(isDownRefresh){
			handler.sendEmptyMessage(BRANDSHOPDETAIL_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(BRANDSHOPDETAIL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		adapterChoose();
	}

}
