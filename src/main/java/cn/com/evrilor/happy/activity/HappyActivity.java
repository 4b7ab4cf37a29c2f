/*
 * Drives a home page with a bedtime-reading block, a parent-child teaching block, a subscription
 * list and several navigation entries, all inside a root view handed to the constructor. On start
 * it renders cached JSON if any exists; otherwise it asks HappyModel for data. A pull-down refresh
 * always asks HappyModel, and the model answers through OnSuccessResponse or OnFailedResponse.
 * Replies are flattened by setData into three lists of maps keyed by itemKey, which fill the fixed
 * reading and teaching views and the subscription adapter. Those same lists back every click, so
 * taps resolve an index into them and open a target window through XinerWindowManager.
 */
package cn.com.evrilor.happy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.BrandKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseSignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerActivity;
import cn.com.evrilor.baby_kindergarten.activity.MyAttentionActivity;
import cn.com.evrilor.happy.adapter.SubsListAdapter;
import cn.com.evrilor.happy.model.HappyModel;
import cn.com.evrilor.happy.protocol.HappyHomePageBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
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
 * Not launched by the system: it is built with a host context and an already inflated root view,
 * and the context is cast to Activity wherever a toast or window switch needs one.
 */
public class HappyActivity extends AbsListViewBaseActivity implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	private XinerWindowManager xinerWindowManager;
	/**
	 * Shared extras for windowIntent; it is emptied after each navigation so no entry carries over
	 * to the next target.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	/**
	 * Key table also handed to SubsListAdapter; by use, index 0 is id, 1 title, 2 attachment, 3
	 * time, 4 uid, 5 uname, 6 comments and 7 times. Subscription rows keep a formatted time under
	 * "time" and the raw value under "times", while reading and teaching rows keep the raw time
	 * under "time".
	 */
	private String[] itemKey = { "id", "title", "attachment", "time", "uid", "uname", "comments", "times" };
	private List<HappyHomePageBean.ListDataBean.DataBean> readingDataBean;
	private List<HappyHomePageBean.ListDataBean.DataBean> teachingDataBean;
	private List<HappyHomePageBean.ListDataBean.DataBean> subscribeDataBean;
	/**
	 * Last parsed data block, set by analysisJsonData for cached JSON and by OnSuccessResponse for
	 * network replies, then read by setData.
	 */
	private HappyHomePageBean.ListDataBean listData;
	/**
	 * Flattened rows per section; setData only appends to them, and the click handlers index into
	 * them directly.
	 */
	private List<Map<String, Object>> readingListData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> theachingListData = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> subscribeListData = new ArrayList<Map<String, Object>>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;
	/**
	 * Set once a pull-down refresh starts; it decides whether finishRefresh closes the header and
	 * whether OnSuccessResponse clears the lists and the cache first.
	 */
	private boolean isDownRefresh = false;// 是否刷新
	private SubsListAdapter subsListAdapter;
	private HappyModel happyModel;
	private View view;
	private Context context;
	private NewMsgUtil newMsgUtil;
	private String HAPPYACTIVITY_CACHE_CODE = "HappyActivity";
	/**
	 * True only when initData rendered from cache; while it stays true, OnSuccessResponse does not
	 * store the reply JSON.
	 */
	private boolean isHaveCache = false;// 判断是否有缓存

	private LoadControlUtil loadControlUtil;

	// 缓存类
	private CacheUtil cacheUtil;
	/**
	 * Gate for clickRefresh: false while a refresh it triggered is pending, and set back in both
	 * response callbacks.
	 */
	private boolean isReturnData = true;// 是否返回数据

	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 1;
	private final int LOAD_MSG = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast((Activity) context, (String) msg.obj);
				break;
			case LOAD_MSG:
				// 重新加载
				getDataThread();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Placeholder layouts shown over the three big images while loading or after a failure, and
	 * hidden once a bitmap arrives; which placeholder pairs with which image is set by the
	 * listeners in initTeachingData and initReadingData, not by the names.
	 */
	@ViewInject(id = R.id.two_bigimg_static_figure_layout)
	private RelativeLayout one_bigimg_layout;
	@ViewInject(id = R.id.three_bigimg_static_figure_layout)
	private RelativeLayout two_bigimg_layout;
	@ViewInject(id = R.id.one_bigimg_static_figure_layout)
	private RelativeLayout static_figure_layout;
	@ViewInject(id = R.id.one_bigimg_details_scrollContent)
	private ImageView reading_image;
	@ViewInject(id = R.id.two_bigimg_details_scrollContent)
	private ImageView parents_children_img1;
	@ViewInject(id = R.id.three_bigimg_details_scrollContent)
	private ImageView parents_children_img2;

	@ViewInject(id = R.id.happy_pulltorefreshview)
	private PullToRefreshView pullToRefreshView;
	/**
	 * Row taps are routed to happyActivityItemClick by the injection attribute, and the position
	 * indexes subscribeListData.
	 */
	@ViewInject(id = R.id.light_subscription_list, itemClick = "happyActivityItemClick")
	private MyListView lightSubsListView;
	/** 内容布局 */
	@ViewInject(id = R.id.happy_content_layout)
	private LinearLayout content_layout;
	/** loading */
	@ViewInject(id = R.id.happy_loading_layout)
	private RelativeLayout loading_layout;

	@ViewInject(id = R.id.happy_scrollView)
	private ScrollView happy_scrollView;
	// 睡前故事
	@ViewInject(click = "happyActivityClick", id = R.id.bedtime_reading_layout)
	private RelativeLayout bedtime_reading_layout;
	@ViewInject(id = R.id.bedtime_reading_title)
	private MyTextView bedtime_reading_title;
	@ViewInject(click = "happyActivityClick", id = R.id.reading_title_two)
	private MyTextView reading_title_two;
	@ViewInject(click = "happyActivityClick", id = R.id.reading_title_three)
	private MyTextView reading_title_three;
	@ViewInject(click = "happyActivityClick", id = R.id.bedtime_reading_str)
	private MyTextView bedtime_reading_str;
	// 亲子教学
	@ViewInject(click = "happyActivityClick", id = R.id.parents_child_class_layout)
	private RelativeLayout parentChildClassLayout;
	@ViewInject(click = "happyActivityClick", id = R.id.parents_children_Layout1)
	private RelativeLayout parents_children_Layout1;
	@ViewInject(click = "happyActivityClick", id = R.id.parents_children_Layout2)
	private RelativeLayout parents_children_Layout2;
	@ViewInject(click = "happyActivityClick", id = R.id.parent_child_class_Layout1)
	private RelativeLayout parent_child_class_Layout1;
	@ViewInject(click = "happyActivityClick", id = R.id.parent_child_class_Layout2)
	private RelativeLayout parent_child_class_Layout2;
	@ViewInject(click = "happyActivityClick", id = R.id.parent_child_class_Layout3)
	private RelativeLayout parent_child_class_Layout3;
	@ViewInject(click = "happyActivityClick", id = R.id.parent_child_class_Layout4)
	private RelativeLayout parent_child_class_Layout4;
	@ViewInject(click = "happyActivityClick", id = R.id.parent_child_class_Layout5)
	private RelativeLayout parent_child_class_Layout5;
	@ViewInject(id = R.id.parents_children_title1)
	private MyTextView parents_children_title1;
	@ViewInject(id = R.id.parents_children_title2)
	private MyTextView parents_children_title2;
	@ViewInject(id = R.id.parent_child_class_item1)
	private MyTextView parent_child_class_item1;
	@ViewInject(id = R.id.parent_child_class_item2)
	private MyTextView parent_child_class_item2;
	@ViewInject(id = R.id.parent_child_class_item3)
	private MyTextView parent_child_class_item3;
	@ViewInject(id = R.id.parent_child_class_item4)
	private MyTextView parent_child_class_item4;
	@ViewInject(id = R.id.parent_child_class_item5)
	private MyTextView parent_child_class_item5;
	@ViewInject(id = R.id.parent_child_class_item_time1)
	private MyTextView parent_child_class_item_time1;
	@ViewInject(id = R.id.parent_child_class_item_time2)
	private MyTextView parent_child_class_item_time2;
	@ViewInject(id = R.id.parent_child_class_item_time3)
	private MyTextView parent_child_class_item_time3;
	@ViewInject(id = R.id.parent_child_class_item_time4)
	private MyTextView parent_child_class_item_time4;
	@ViewInject(id = R.id.parent_child_class_item_time5)
	private MyTextView parent_child_class_item_time5;
	// 幼儿园
	@ViewInject(click = "happyActivityClick", id = R.id.brand_square_layout)
	private RelativeLayout brand_square_layout;
	@ViewInject(click = "happyActivityClick", id = R.id.zepark_registration_layout)
	private RelativeLayout zepark_registration_layout;
	// 我的关注
	@ViewInject(click = "happyActivityClick", id = R.id.my_attention_layout)
	private RelativeLayout my_attention_layout;
	@ViewInject(click = "happyActivityClick", id = R.id.garden_allmessage_layout)
	private RelativeLayout garden_allmessage_layout;
	@ViewInject(id = R.id.have_xiner_num)
	private MyTextView haveXinerNum;
	@ViewInject(id = R.id.happy_light_glance_num)
	private MyTextView happyLightGlanceNum;
	@ViewInject(click = "happyActivityClick", id = R.id.happy_light_glance_layout)
	private RelativeLayout lightGlanceLayout;

	/**
	 * Order matters: views must be injected before mainListView is taken from lightSubsListView
	 * and before initView touches the widgets, and initView must create happyModel and cacheUtil
	 * before initData reads the cache or starts a request.
	 */
	public HappyActivity(Context mContext, View mView) {
		this.context = mContext;
		this.view = mView;
		XinerActivity.initInjectedView(this, view);
		mainListView = lightSubsListView;
		Utils.initStart(context);
		initView();
		initData();

	}

	@Override
	public void initView() {
		xinerWindowManager = XinerWindowManager.create(context);
		// Shared by all three big images: a gray color shows while loading, for an empty URI and
		// on failure, so an item whose attachment is passed in as "" still gets a gray block.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.gray_background_f2) //
				.showImageForEmptyUri(R.color.gray_background_f2) //
				.showImageOnFail(R.color.gray_background_f2) //
				.cacheInMemory(true) //
				.cacheOnDisk(true)//
				.considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build();
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// The footer is removed and onFooterRefresh only closes it, so the page has no load-more
		// step.
		pullToRefreshView.removeFooterView();
		newMsgUtil = new NewMsgUtil(context);
		happyModel = new HappyModel(context);
		// This registration is what routes request results back to OnSuccessResponse and
		// OnFailedResponse.
		happyModel.addResponseListener(this);
		cacheUtil = new CacheUtil(0x001, -0x001, context);
		// The handler and LOAD_MSG are handed over together; a LOAD_MSG that reaches the handler
		// calls getDataThread again.
		loadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
		// Badge counts are read once here, after newMsgUtil exists.
		getSubXinerNum();
	}

	@Override
	public void initData() {
		// When cached JSON exists it is rendered and no request is sent, so fresh data then comes
		// only from a pull-down refresh or a LOAD_MSG reload.
		String cacheJson = cacheUtil.getCacheForString(HAPPYACTIVITY_CACHE_CODE);
		if (cacheJson != null && !TextUtils.isEmpty(cacheJson)) {
			isHaveCache = true;
			if (happyModel == null) {
				happyModel = new HappyModel(context);
			}
			analysisJsonData(cacheJson);
			// isDownRefresh is still false on this startup path, so this call does not close the
			// header.
			finishRefresh();
		} else {
			isHaveCache = false;
			isDownRefresh = false;
			getDataThread();
		}
	}

	/**
	 * The first call clears isReturnData and calls setDown on the pull view. Later calls are
	 * ignored until a response callback sets the flag back to true.
	 */
	public void clickRefresh() {
		if (isReturnData) {
			isReturnData = false;
			pullToRefreshView.setDown();
		}
	}

	/**
	 * 获取数据的方法
	 */
	private void getDataThread() {
		// The request carries no parameters; the reply arrives later through the listener
		// registered in initView.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		happyModel.StartRequest(paramsMap);
	}

	private void finishRefresh() {
		// Only a pull-down refresh opened the header, so only then is it closed.
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Used only for cached JSON. Status "1" renders the data, and "101" posts a login-warning
	 * toast and calls Utils.userLogined. "0", any other status, a null status and any exception
	 * all show load layer 4. The catch also wraps setData, so a failure while rendering ends at
	 * layer 4 too.
	 */
	protected void analysisJsonData(String json) {
		try {
			Gson gson = new Gson();
			HappyHomePageBean happyHomePageBean = gson.fromJson(json, HappyHomePageBean.class);
			if ("0".equals(happyHomePageBean.getStatus())) {
				// 操作失败，
				loadControlUtil.loadLayer(4);
			} else if ("101".equals(happyHomePageBean.getStatus())) {
				Message msg = new Message();
				msg.what = FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG;
				msg.obj = context.getString(R.string.logined_warning);
				handler.sendMessage(msg);
				// 未登录
				Utils.userLogined(context);
			} else if ("1".equals(happyHomePageBean.getStatus())) {
				listData = happyHomePageBean.getData();
				setData();
			} else {
				loadControlUtil.loadLayer(4);
			}
		} catch (Exception e) {
			// 解析失败
			loadControlUtil.loadLayer(4);
		}
	}

	/**
	 * Needs listData set. Each non-empty section is flattened into maps and its views are filled,
	 * while a null or empty section leaves its views as they were. Rows are appended, not
	 * replaced, which is why OnSuccessResponse empties the lists before a pull-refresh render.
	 * Layer 1 is shown even when all three sections were empty.
	 */
	private void setData() {
		readingDataBean = listData.getReading();
		teachingDataBean = listData.getTeaching();
		subscribeDataBean = listData.getSubscribe();
		if (readingDataBean != null && readingDataBean.size() > 0) {
			for (int i = 0; i < readingDataBean.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(itemKey[0], readingDataBean.get(i).getId());
				map.put(itemKey[1], readingDataBean.get(i).getTitle());
				map.put(itemKey[3], readingDataBean.get(i).getTime());
				map.put(itemKey[2], readingDataBean.get(i).getAttachment());
				map.put(itemKey[6], readingDataBean.get(i).getComments());
				readingListData.add(map);
			}
			initReadingData();
		}

		if (teachingDataBean != null && teachingDataBean.size() > 0) {
			for (int i = 0; i < teachingDataBean.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(itemKey[0], teachingDataBean.get(i).getId());
				map.put(itemKey[1], teachingDataBean.get(i).getTitle());
				map.put(itemKey[2], teachingDataBean.get(i).getAttachment());
				map.put(itemKey[3], teachingDataBean.get(i).getTime());
				map.put(itemKey[6], teachingDataBean.get(i).getComments());
				theachingListData.add(map);
			}
			initTeachingData();
		}

		if (subscribeDataBean != null && subscribeDataBean.size() > 0) {
			for (int i = 0; i < subscribeDataBean.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(itemKey[0], subscribeDataBean.get(i).getId());
				map.put(itemKey[1], subscribeDataBean.get(i).getTitle());
				map.put(itemKey[3], Utils.formatTime(subscribeDataBean.get(i).getTime(), "MM-dd HH:mm"));
				map.put(itemKey[7], subscribeDataBean.get(i).getTime());
				map.put(itemKey[4], subscribeDataBean.get(i).getUid());
				map.put(itemKey[5], subscribeDataBean.get(i).getUname());
				subscribeListData.add(map);
			}
			setSubsListData();
		}
		loadControlUtil.loadLayer(1);
		happy_scrollView.smoothScrollBy(0, 0);
	}

	/**
	 * The adapter is created once over the subscribeListData instance and set on mainListView,
	 * which is the injected lightSubsListView; later renders pass that same list to updateList.
	 */
	private void setSubsListData() {
		if (subsListAdapter == null) {
			subsListAdapter = new SubsListAdapter(context, subscribeListData, itemKey, imageLoader);
			((MyListView) mainListView).setAdapter(subsListAdapter);
		} else {
			subsListAdapter.updateList(subscribeListData);
		}
	}

	/**
	 * Only called from setData after at least one teaching row was added, so index 0 exists. Rows
	 * 0 and 1 fill the two picture slots, and rows 2 to 6 fill the five text rows, each with its
	 * time formatted as "MM-dd".
	 */
	private void initTeachingData() {
		if (theachingListData != null && theachingListData.size() >= 0) {
			String title1 = String.valueOf(theachingListData.get(0).get(itemKey[1]));
			String imageUrl1 = String.valueOf(theachingListData.get(0).get(itemKey[2]));
			parents_children_title1.setText(title1);
			// An empty URL goes to the loader as "", which the options show as the gray empty-URI
			// image; otherwise the stored path is expanded by Utils.getWholeResourcePath.
			if (TextUtils.isEmpty(imageUrl1) || imageUrl1 == null) {
				imageUrl1 = "";
			} else {
				imageUrl1 = Utils.getWholeResourcePath(context, imageUrl1, 0, 0);
			}
			// one_bigimg_layout is visible from load start and after a failure, and is hidden only
			// when the bitmap is delivered.
			imageLoader.displayImage(imageUrl1, parents_children_img1, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					one_bigimg_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					one_bigimg_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					one_bigimg_layout.setVisibility(View.GONE);
				}
			});
			if (theachingListData.size() >= 2) {
				String title2 = String.valueOf(theachingListData.get(1).get(itemKey[1]));
				parents_children_title2.setText(title2);
				String imageUrl2 = String.valueOf(theachingListData.get(1).get(itemKey[2]));
				if (TextUtils.isEmpty(imageUrl2) || imageUrl2 == null) {
					imageUrl2 = "";
				} else {
					imageUrl2 = Utils.getWholeResourcePath(context, imageUrl2, 0, 0);
				}
				imageLoader.displayImage(imageUrl2, parents_children_img2, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						two_bigimg_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						two_bigimg_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						two_bigimg_layout.setVisibility(View.GONE);
					}
				});

			}
			// Each extra class row is hidden first and made visible only when its item exists, so
			// a shorter reload leaves no stale rows.
			parent_child_class_Layout1.setVisibility(View.GONE);
			parent_child_class_Layout2.setVisibility(View.GONE);
			parent_child_class_Layout3.setVisibility(View.GONE);
			parent_child_class_Layout4.setVisibility(View.GONE);
			parent_child_class_Layout5.setVisibility(View.GONE);
			// For example, with 4 teaching rows, indices 2 and 3 fill class rows 1 and 2 while
			// rows 3 to 5 stay hidden. With 7 or more rows all five show, and items past index 6
			// are not displayed here.
			if (theachingListData.size() >= 3) {
				String title3 = String.valueOf(theachingListData.get(2).get(itemKey[1]));
				String time3 = String.valueOf(theachingListData.get(2).get(itemKey[3]));
				String titleTime3 = Utils.formatTime(time3, "MM-dd");
				parent_child_class_item1.setText(title3);
				parent_child_class_item_time1.setText(titleTime3);
				parent_child_class_Layout1.setVisibility(View.VISIBLE);
			}
			if (theachingListData.size() >= 4) {
				String title4 = String.valueOf(theachingListData.get(3).get(itemKey[1]));
				String time4 = String.valueOf(theachingListData.get(3).get(itemKey[3]));
				String titleTime4 = Utils.formatTime(time4, "MM-dd");
				parent_child_class_item2.setText(title4);
				parent_child_class_item_time2.setText(titleTime4);
				parent_child_class_Layout2.setVisibility(View.VISIBLE);
			}
			if (theachingListData.size() >= 5) {
				String title5 = String.valueOf(theachingListData.get(4).get(itemKey[1]));
				String time5 = String.valueOf(theachingListData.get(4).get(itemKey[3]));
				String titleTime5 = Utils.formatTime(time5, "MM-dd");
				parent_child_class_item3.setText(title5);
				parent_child_class_item_time3.setText(titleTime5);
				parent_child_class_Layout3.setVisibility(View.VISIBLE);
			}
			if (theachingListData.size() >= 6) {
				String title6 = String.valueOf(theachingListData.get(5).get(itemKey[1]));
				String time6 = String.valueOf(theachingListData.get(5).get(itemKey[3]));
				String titleTime6 = Utils.formatTime(time6, "MM-dd");
				parent_child_class_item4.setText(title6);
				parent_child_class_item_time4.setText(titleTime6);
				parent_child_class_Layout4.setVisibility(View.VISIBLE);
			}
			if (theachingListData.size() >= 7) {
				String title7 = String.valueOf(theachingListData.get(6).get(itemKey[1]));
				String time7 = String.valueOf(theachingListData.get(6).get(itemKey[3]));
				String titleTime7 = Utils.formatTime(time7, "MM-dd");
				parent_child_class_item5.setText(title7);
				parent_child_class_item_time5.setText(titleTime7);
				parent_child_class_Layout5.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same precondition as initTeachingData: only called after at least one reading row was added.
	 * Row 0 gets the big picture and title, and rows 1 and 2 become the two extra titles.
	 */
	private void initReadingData() {
		if (readingListData != null && readingListData.size() >= 0) {
			String title1 = String.valueOf(readingListData.get(0).get(itemKey[1]));
			String imageUrl = String.valueOf(readingListData.get(0).get(itemKey[2]));
			bedtime_reading_title.setText(title1);
			String imageUrl1;
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl1 = "";
			} else {
				imageUrl1 = Utils.getWholeResourcePath(context, imageUrl, 0, 0);
			}
			imageLoader.displayImage(imageUrl1, reading_image, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					static_figure_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					static_figure_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					static_figure_layout.setVisibility(View.GONE);
				}
			});
			// Both extra titles are hidden first; each is shown again only when its row exists and
			// its title text is non-empty.
			reading_title_two.setVisibility(View.GONE);
			reading_title_three.setVisibility(View.GONE);
			if (readingListData.size() >= 2) {
				String title2 = String.valueOf(readingListData.get(1).get(itemKey[1]));
				if (!TextUtils.isEmpty(title2)) {
					reading_title_two.setText(title2);
					reading_title_two.setVisibility(View.VISIBLE);
				}
			}
			if (readingListData.size() >= 3) {
				String title3 = String.valueOf(readingListData.get(2).get(itemKey[1]));
				if (!TextUtils.isEmpty(title3)) {
					reading_title_three.setText(title3);
					reading_title_three.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Ignored entirely when Utils.isFastDoubleClick reports a rapid repeat. Reading and teaching
	 * views map to fixed list indices; for example, parent_child_class_Layout3 opens teaching
	 * index 4, the fifth item. Section entries open their pages through windowIntent.
	 */
	public void happyActivityClick(View view) {
		if (!Utils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.bedtime_reading_layout:
				intoReadDetail(0);
				break;
			case R.id.bedtime_reading_str:
				windowIntent(ReadBeforeBedActivity.class);
				break;
			case R.id.reading_title_two:
				intoReadDetail(1);
				break;
			case R.id.reading_title_three:
				intoReadDetail(2);
				break;
			case R.id.parents_child_class_layout:
				windowIntent(ParentsChildClassActivity.class);
				break;
			case R.id.parents_children_Layout1:
				theachingReadDetail(0);
				break;
			case R.id.parents_children_Layout2:
				theachingReadDetail(1);
				break;
			case R.id.parent_child_class_Layout1:
				theachingReadDetail(2);
				break;
			case R.id.parent_child_class_Layout2:
				theachingReadDetail(3);
				break;
			case R.id.parent_child_class_Layout3:
				theachingReadDetail(4);
				break;
			case R.id.parent_child_class_Layout4:
				theachingReadDetail(5);
				break;
			case R.id.parent_child_class_Layout5:

				theachingReadDetail(6);
				break;
			case R.id.happy_light_glance_layout:
				windowIntent(LightGlanceActivity.class);
				// Opening the glance page also clears its stored new-message count through
				// NewMsgUtil.
				newMsgUtil.ClearMessage(23, Constant.UID, "4");
				break;
			case R.id.brand_square_layout:
				windowIntent(BrandKinderGartenActivity.class);
				break;
			case R.id.zepark_registration_layout:
				windowIntent(ChooseSignUpActivity.class);
				break;
			case R.id.my_attention_layout:
				windowIntent(MyAttentionActivity.class);
				break;
			case R.id.garden_allmessage_layout:
				windowIntent(KinderGartenHaveXinerActivity.class);
				break;
			default:
				break;
			}
		}
	}

	public void happyActivityItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is used directly as an index into subscribeListData, and each value is cast
		// to String.
		String readId = (String) subscribeListData.get(position).get(itemKey[0]);
		// The raw time kept under "times" is what gets sent as "time", not the formatted display
		// text.
		String time = (String) subscribeListData.get(position).get(itemKey[7]);
		String uname = (String) subscribeListData.get(position).get(itemKey[5]);
		String title = (String) subscribeListData.get(position).get(itemKey[1]);
		String uid = (String) subscribeListData.get(position).get(itemKey[4]);

		// The attachment sent on is an avatar URL built from the row's uid at 70 by 70, not a
		// picture stored in the row.
		String attachment = Utils.getAvatarDataUrl(context, uid, 70, 70);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("id", readId);
		map.put("attachment", attachment);
		map.put("time", time);
		map.put("uname", uname);
		map.put("title", title);
		// cateid "2" marks the subscription source; the reading and teaching paths send "4" and
		// "3".
		map.put("cateid", "2");
		map.put("sourcePage", "happyActivity");
		xinerWindowManager.WindowIntentForWard((Activity) context, ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	private void intoReadDetail(int listId) {
		// Returns without navigating when the index has no row, so tapping a slot whose item is
		// missing does nothing.
		if (listId >= readingListData.size()) {
			return;
		}
		String readId = (String) readingListData.get(listId).get(itemKey[0]);
		String time = (String) readingListData.get(listId).get(itemKey[3]);
		String comments = (String) readingListData.get(listId).get(itemKey[6]);
		String title = (String) readingListData.get(listId).get(itemKey[1]);
		// The attachment is the stored value as received, not the path expanded for display.
		String attachment = (String) readingListData.get(listId).get(itemKey[2]);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", readId);
		map.put("time", time);
		map.put("comments", comments);
		map.put("title", title);
		map.put("cateid", "4");
		map.put("attachment", attachment);
		map.put("sourcePage", "happyActivity");
		xinerWindowManager.WindowIntentForWard((Activity) context, ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * Same guard and fields as intoReadDetail, applied to the teaching list; indices 0 and 1 are
	 * the picture slots and 2 to 6 the class rows.
	 */
	private void theachingReadDetail(int listId) {
		if (listId >= theachingListData.size()) {
			return;
		}
		String id = (String) theachingListData.get(listId).get(itemKey[0]);
		String time = (String) theachingListData.get(listId).get(itemKey[3]);
		String comments = (String) theachingListData.get(listId).get(itemKey[6]);
		String title = (String) theachingListData.get(listId).get(itemKey[1]);
		String attachment = (String) theachingListData.get(listId).get(itemKey[2]);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("cateid", "3");
		map.put("attachment", attachment);
		map.put("time", time);
		map.put("comments", comments);
		map.put("title", title);
		map.put("sourcePage", "happyActivity");
		xinerWindowManager.WindowIntentForWard((Activity) context, ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * 跳转的方法
	 * 
	 * @param goalClass
	 *            目标窗口
	 */
	private void windowIntent(Class<?> goalClass) {
		xinerWindowManager.WindowIntentForWard((Activity) context, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		// Cleared right after the call, so nothing put into the shared map for one navigation is
		// sent with the next.
		intentMap.clear();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With the footer removed, any footer refresh is closed at once.
		pullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Clearing isHaveCache makes OnSuccessResponse store the new JSON, and isDownRefresh makes
		// it drop the old rows and the cached entry first.
		isDownRefresh = true;
		isHaveCache = false;
		getDataThread();
	}

	/**
	 * 获取消息条数
	 */
	public void getSubXinerNum() {

		// Each badge is shown with its count only when the value is non-empty and not "0". For
		// example, "3" shows 3, while "" or "0" hides the badge.
		String xinerNum = newMsgUtil.getHaveXinerNum();
		String subscribNum = newMsgUtil.getNewMsg(22, Constant.UID, "4");
		if (!TextUtils.isEmpty(xinerNum) && !"0".equals(xinerNum)) {
			haveXinerNum.setVisibility(View.VISIBLE);
			haveXinerNum.setText(xinerNum);
		} else {
			haveXinerNum.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(subscribNum) && !"0".equals(subscribNum)) {
			happyLightGlanceNum.setVisibility(View.VISIBLE);
			happyLightGlanceNum.setText(subscribNum);
		} else {
			happyLightGlanceNum.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A network-not-connected failure maps to load layer 2 and any other failure to layer 4.
		// In both cases the header is closed if a pull refresh opened it, and clickRefresh is
		// re-enabled.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
		isReturnData = true;
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// On a pull refresh the three lists are emptied so setData's appends do not duplicate
		// rows, and the cached entry is deleted before the new JSON is saved below.
		if (isDownRefresh) {
			// 如果是刷新状态
			if (readingListData != null && readingListData.size() > 0) {
				readingListData.clear();
			}
			if (theachingListData != null && theachingListData.size() > 0) {
				theachingListData.clear();
			}
			if (subscribeListData != null && subscribeListData.size() > 0) {
				subscribeListData.clear();
			}
			if (cacheUtil != null) {
				cacheUtil.dalateCacheForlist(HAPPYACTIVITY_CACHE_CODE);
			}
		}
		// The network reply is taken from the model's parsed data rather than passed through
		// analysisJsonData, so the status branches there do not run on this path.
		listData = happyModel.getData();

		// Skipped only while isHaveCache is still true from a cache start; a first load without
		// cache and every pull refresh save the model's JSON.
		if (!isHaveCache) {
			cacheUtil.saveCache(happyModel.getJsons(), HAPPYACTIVITY_CACHE_CODE);
		}
		setData();
		// Closing the header and restoring isReturnData come last, after rendering has finished.
		finishRefresh();
		isReturnData = true;
	}
}
