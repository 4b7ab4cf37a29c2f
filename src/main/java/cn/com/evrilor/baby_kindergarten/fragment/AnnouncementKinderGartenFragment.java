/*
 * Shows a kindergarten's announcements as a header carousel built from the first loaded item,
 * above a paged ListView of the remaining items; taps open an announcement detail or an open-day
 * screen. Loading is lazy: setUserVisibleHint schedules or calls initData. initData reads the
 * kindergarten id from the "kinder_data" preferences, then either redraws cached model data or
 * fills the shared param map and asks AnnouncementKinderGartenModel for a page. The model answers
 * through OnSuccessResponse or OnFailedResponse, which redraw through setData or switch the load
 * layer, then close any pull animation. Pull down restarts from an empty cursor; pull up sends the
 * last item's id and time as the cursor.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenAnnouncementDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.YellowPageOpenDayActivity;
import cn.com.evrilor.baby_kindergarten.activity.YellowPageOpenDayDetailActivity;
import cn.com.evrilor.baby_kindergarten.adapter.AnnouncementAdapter;
import cn.com.evrilor.baby_kindergarten.model.AnnouncementKinderGartenModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyScrollLayout;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 幼儿园公告
 */
@SuppressLint("ValidFragment")
public class AnnouncementKinderGartenFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	/**
	 * Set by the one-argument constructor or, failing that, by getActivity() in onCreateView; it
	 * is later cast to Activity whenever a screen is opened.
	 */
	private Context context;
	private View view;
	private PullToRefreshView announcementPullToRefreshView;
	private ListView announcementListView;
	private AnnouncementAdapter adapter;
	/**
	 * Key read from the first entry of an announcement's picture list to get the carousel image
	 * URL.
	 */
	private String[] picKey = { "attachment" };
	private XinerWindowManager xinerWindowManager;
	private DisplayImageOptions big_options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kindergarten id, read from preferences in initData and sent with every request and every
	 * screen opened from here.
	 */
	private String nid = "";
	private String logo = "";
	private String kindergarten_name = "";
	/**
	 * Holds the loaded announcementList, the Key column names and the nextDataList flag; this
	 * fragment registers itself as its response listener in initView.
	 */
	private AnnouncementKinderGartenModel announcementKinderGartenModel;
	// 通知滚动
	private MyScrollLayout announcemenIntroduceScroll;
	// 点标识
	private LinearLayout announcementIdentifier;
	/**
	 * Handler message ids. LOAD_MSG is handed to loadControlUtil and triggers a full reload;
	 * LAZY_LOADING_MSG is posted by the first-visibility timer.
	 */
	private final int LOAD_MSG = 1;
	private final int LAZY_LOADING_MSG = 2;
	/**
	 * Paging direction sent to the server: "new" after a pull down, "old" after a pull up, and
	 * empty before any pull.
	 */
	private String op = "";
	/**
	 * Paging cursor. Both it and startTime are empty for a fresh load; otherwise they hold the id
	 * (Key[0]) and time (Key[5]) of the last loaded item.
	 */
	private String startID = "";
	private String startTime = "";
	/**
	 * Becomes true once the model reports nextDataList "0"; while true, pull-up loads are ignored.
	 */
	private boolean isComplete = false;
	/**
	 * Record which pull started the request; finishRefresh uses them to close the matching
	 * animation, and addMap to skip layer 0. Only the pull callbacks change them, so they keep
	 * describing the last pull.
	 */
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false;
	/**
	 * Created on the first visible hint; its presence tells later hints that the delayed first
	 * load is already scheduled.
	 */
	private Timer timer;
	private TimerTask doing;
	/**
	 * Sent as isClear: Constant.isClear for fresh loads, Constant.unClear for pull-up pages.
	 */
	private String isClear = "0";
	private LoadControlUtil loadControlUtil;
	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;
	/**
	 * Request parameters, rebuilt in place by addMap before each StartRequest.
	 */
	private Map<String, Object> param = new HashMap<String, Object>();
	/**
	 * Carousel page index. It is set to each index while pages are built and later updated by the
	 * page listener; it is sent as "mPosition" when an open-day item is opened.
	 */
	private int mPosition = 0;

	/**
	 * No-argument form; context is then filled from getActivity() in onCreateView.
	 */
	public AnnouncementKinderGartenFragment() {
	}

	public AnnouncementKinderGartenFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run here before any data arrives, because it creates the model and
		// loadControlUtil that initData relies on.
		if (null == context) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_kinder_garten_announcement,
				null);
		initView();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only becoming visible matters. On the first time, a 300 ms TimerTask posts
		// LAZY_LOADING_MSG so initData runs on the handler's thread rather than the timer thread.
		// On later times initData runs directly and reuses cached data when it is present.
		if (isVisibleToUser) {
			if (timer != null) {
				initData();
			} else {
				timer = new Timer();
				doing = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(LAZY_LOADING_MSG);
					}
				};
				timer.schedule(doing, 300);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void initView() {
		announcementPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.announcement_trends_pulltorefreshview);
		announcementListView = (ListView) view
				.findViewById(R.id.kindergarten_detail_announcement_list);

		contentLayout = (RelativeLayout) view
				.findViewById(R.id.kindergarten_detail_announcement_content_layout);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.kindergarten_detail_announcement_loading_layout);
		// loadControlUtil switches between the content and loading layouts. It is given the
		// handler and LOAD_MSG, whose branch below restarts loading from scratch.
		loadControlUtil = new LoadControlUtil(context, contentLayout,
				loadingLayout, handler, LOAD_MSG);

		announcementPullToRefreshView.setOnHeaderRefreshListener(this);
		announcementPullToRefreshView.setOnFooterRefreshListener(this);
		xinerWindowManager = XinerWindowManager.create(context);
		// Carousel image options: a grey placeholder while loading, for an empty URL and on
		// failure; memory and disk caching; and RGB_565, which uses two bytes per pixel instead of
		// ARGB_8888's four.
		big_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		View headerView = LayoutInflater.from(context).inflate(
				R.layout.headerview_yellowpage_announcement, null);
		announcemenIntroduceScroll = (MyScrollLayout) headerView
				.findViewById(R.id.kindergarten_detail_announcement_scrollLayout);
		announcementIdentifier = (LinearLayout) headerView
				.findViewById(R.id.kindergarten_detail_announcement_identifier);

		announcemenIntroduceScroll.setTag(300);
		// The carousel header takes list position 0, which is why item clicks subtract one.
		announcementListView.addHeaderView(headerView);

		// The model is created here, so initData must only run after onCreateView.
		announcementKinderGartenModel = new AnnouncementKinderGartenModel(
				context);
		announcementKinderGartenModel.addResponseListener(this);
	}

	public void initData() {
		SharedPreferences userInfoShare = context.getSharedPreferences(
				"kinder_data", Context.MODE_PRIVATE);
		// "nname" holds the kindergarten name; logo and name are only passed on to the open-day
		// screens.
		nid = userInfoShare.getString("nid", "");
		logo = userInfoShare.getString("logo", "");
		kindergarten_name = userInfoShare.getString("nname", "");
		// Data already in the model, for example when the fragment becomes visible again, is
		// redrawn without a request; otherwise a request is sent using the current cursor fields.
		if (announcementKinderGartenModel.announcementList != null
				&& announcementKinderGartenModel.announcementList.size() > 0) {
			loadControlUtil.loadLayer(1);
			setData();
		} else {
			addMap();
			announcementKinderGartenModel.StartRequest(param);
		}

	}

	private void addMap() {
		// Cleared first so that no key from an earlier request lingers in the reused map.
		param.clear();
		param.put("nid", nid);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		// Loads started by a pull keep the list on screen with their own header or footer
		// animation instead of switching the load layer to state 0.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}

	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The model reports a missing connection with the message "NetworkNotConnect", which maps
		// to layer 2; any other failure maps to layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// On an empty result nextDataList is set to "0" and layer 5 shows the no-data message.
		// setData is not called, so the existing carousel and rows are left as they were.
		if (announcementKinderGartenModel.announcementList == null
				|| announcementKinderGartenModel.announcementList.size() == 0) {
			announcementKinderGartenModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		} else {
			setData();
		}
		finishRefresh();
	}

	/**
	 * Runs on the looper of the thread that created the fragment, so both the timer's message and
	 * loadControlUtil's message touch views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LAZY_LOADING_MSG:
				initData();
				break;
			// Full reload: drops the cached items and the cursor, then requests with isClear set.
			// This matches a pull down except that op keeps its last value.
			case LOAD_MSG:
				if (announcementKinderGartenModel.announcementList.size() > 0) {
					announcementKinderGartenModel.announcementList.clear();
				}
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				addMap();
				announcementKinderGartenModel.StartRequest(param);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 设置数据
	 */
	private void setData() {
		// Rebuilds both views from the model's whole list on every response. Item 0 goes to the
		// carousel and items 1 onward go to the list. Each copy holds Key[0..8] and Key[10..13];
		// Key[9] is not copied. Example: five items give one carousel page and four rows.
		List<Map<String, Object>> listTitle = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < announcementKinderGartenModel.announcementList
				.size(); i++) {
			if (i == 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(announcementKinderGartenModel.Key[0],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[0]));
				map.put(announcementKinderGartenModel.Key[1],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[1]));
				map.put(announcementKinderGartenModel.Key[2],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[2]));
				map.put(announcementKinderGartenModel.Key[3],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[3]));
				map.put(announcementKinderGartenModel.Key[4],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[4]));
				map.put(announcementKinderGartenModel.Key[5],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[5]));
				map.put(announcementKinderGartenModel.Key[6],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[6]));
				map.put(announcementKinderGartenModel.Key[7],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[7]));
				map.put(announcementKinderGartenModel.Key[8],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[8]));
				map.put(announcementKinderGartenModel.Key[10],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[10]));
				map.put(announcementKinderGartenModel.Key[11],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[11]));
				map.put(announcementKinderGartenModel.Key[12],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[12]));
				map.put(announcementKinderGartenModel.Key[13],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[13]));

				listTitle.add(map);
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(announcementKinderGartenModel.Key[0],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[0]));
				map.put(announcementKinderGartenModel.Key[1],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[1]));
				map.put(announcementKinderGartenModel.Key[2],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[2]));
				map.put(announcementKinderGartenModel.Key[3],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[3]));
				map.put(announcementKinderGartenModel.Key[4],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[4]));
				map.put(announcementKinderGartenModel.Key[5],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[5]));
				map.put(announcementKinderGartenModel.Key[6],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[6]));
				map.put(announcementKinderGartenModel.Key[7],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[7]));
				map.put(announcementKinderGartenModel.Key[8],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[8]));
				map.put(announcementKinderGartenModel.Key[10],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[10]));
				map.put(announcementKinderGartenModel.Key[11],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[11]));
				map.put(announcementKinderGartenModel.Key[12],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[12]));
				map.put(announcementKinderGartenModel.Key[13],
						announcementKinderGartenModel.announcementList.get(i)
								.get(announcementKinderGartenModel.Key[13]));
				listAll.add(map);
			}
		}
		// The content layer is shown before the views are rebuilt.
		loadControlUtil.loadLayer(1);
		initNewAnnouncement(listTitle);
		initAnnouncement(listAll);
	}

	private void initAnnouncement(final List<Map<String, Object>> list) {
		// nextDataList "1" shows the footer and allows pull-up loads; "0" removes it and blocks
		// them. Any other value leaves both unchanged.
		if ("0".equals(announcementKinderGartenModel.nextDataList)) {
			announcementPullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(announcementKinderGartenModel.nextDataList)) {
			announcementPullToRefreshView.showFooterView();
			isComplete = false;
		}

		// The adapter is created once and later given the new list. The click listener is replaced
		// on every call so that it reads the current list.
		if (adapter == null) {
			adapter = new AnnouncementAdapter(context, list,
					announcementKinderGartenModel.Key);
			announcementListView.setAdapter(adapter);
		} else {
			adapter.upDataList(list);
		}
		announcementListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the header view
						if (position < 1 || position > list.size()) {
							return;
						}
						// Rows are offset by the header: position 3 reads list index 2. Key[0]
						// gives the id, Key[2] the title, Key[12] the apply flag and Key[10] the
						// type.
						String oid = (String) list.get(position - 1).get(
								announcementKinderGartenModel.Key[0]);
						String title = (String) list.get(position - 1).get(
								announcementKinderGartenModel.Key[2]);
						String isapply = (String) list.get(position - 1).get(
								announcementKinderGartenModel.Key[12]);
						String type = (String) list.get(position - 1).get(
								announcementKinderGartenModel.Key[10]);
						// Type "3" items open the open-day detail screen with the logo,
						// kindergarten name and apply flag; all other items open the plain
						// announcement detail with id and title only.
						if ("3".equals(type)) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("sourse", "AnnouncementKinderGartenFragment");
							map.put("nid", nid);
							map.put("logo", logo);
							// This is the carousel's current page, not the clicked row's position.
							map.put("mPosition", mPosition + "");
							map.put("id", oid);
							map.put("title", title);
							map.put("isapply", isapply);
							map.put("kindergarten_name", kindergarten_name);
							xinerWindowManager.WindowIntentForWard(
									(Activity) context,
									YellowPageOpenDayDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
									XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
						} else {
							justAnnouncemenDetail(oid, title);
						}

					}
				});

	}

	/**
	 * Opens the announcement detail with nid, id and title, using the push-left animations.
	 */
	protected void justAnnouncemenDetail(String id, String title) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nid", nid);
		map.put("id", id);
		map.put("title", title);
		xinerWindowManager.WindowIntentForWard((Activity) context,KinderGartenAnnouncementDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * Builds one carousel page per list entry, then the page dots. With the list that setData
	 * builds there is at most one entry, so looping is never switched on and the dots stay hidden.
	 */
	@SuppressWarnings("unchecked")
	private void initNewAnnouncement(final List<Map<String, Object>> list) {
		if (announcemenIntroduceScroll != null) {
			announcemenIntroduceScroll.removeAllViews();
		}
		int length = list.size();
		announcemenIntroduceScroll.setParentUnableScroll(true);
		if (length > 1) {
			announcemenIntroduceScroll.setIsLoop(true);
		}
		for (int i = 0; i < length; i++) {
			// Set before the listener is created, because the listener's fields read
			// list.get(mPosition) at construction and so freeze this page's type, id, title and
			// apply flag.
			mPosition = i;

			View view = LayoutInflater.from(context).inflate(
					R.layout.yellowpages_notice_scroll_item, null);

			final ImageView introduceImageView = (ImageView) view
					.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar = (ProgressBar) view
					.findViewById(R.id.details_bar);
			final RelativeLayout static_figure_layout = (RelativeLayout) view
					.findViewById(R.id.static_figure_layout);
			introduceImageView.setOnClickListener(new View.OnClickListener() {
				// Evaluated once when this listener is built, so each page keeps its own values
				// even after mPosition changes.
				String type = (String) list.get(mPosition).get(
						announcementKinderGartenModel.Key[10]);
				String id = (String) list.get(mPosition).get(
						announcementKinderGartenModel.Key[0]);
				String title = (String) list.get(mPosition).get(
						announcementKinderGartenModel.Key[2]);
				String isapply = (String) list.get(mPosition).get(
						announcementKinderGartenModel.Key[12]);

				@Override
				public void onClick(View v) {
					if ("3".equals(type)) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("sourse", "AnnouncementKinderGartenFragment");
						map.put("nid", nid);
						map.put("logo", logo);
						// Read at click time, so it holds the page last reported by the page
						// listener.
						map.put("mPosition", mPosition + "");
						map.put("id", id);
						map.put("title", title);
						map.put("isapply", isapply);
						map.put("kindergarten_name", kindergarten_name);
						xinerWindowManager.WindowIntentForWard((Activity) context,
								YellowPageOpenDayDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
								true, map);
					} else {
						justAnnouncemenDetail(id, title);
					}
				}
			});
			// The image URL is the "attachment" of the first picture under Key[7]. With no
			// pictures it stays empty, and the loader shows the grey empty-URL placeholder.
			List<Map<String, Object>> mPicList = (List<Map<String, Object>>) list
					.get(mPosition).get(announcementKinderGartenModel.Key[7]);
			String imageUrl = "";
			if (mPicList != null && mPicList.size() > 0) {
				imageUrl = String.valueOf(mPicList.get(0).get(picKey[0]));
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = "";
				}
			}

			// A progress bar shows while the image loads. On failure the static figure layout is
			// revealed; on success both are hidden.
			imageLoader.displayImage(imageUrl, introduceImageView, big_options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							Details_bar.setProgress(0);
							Details_bar.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							Details_bar.setVisibility(View.GONE);
							static_figure_layout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Details_bar.setVisibility(View.GONE);
							static_figure_layout.setVisibility(View.GONE);
						}
					});

			TextView title = (TextView) view
					.findViewById(R.id.open_activity_title_text);
			// The title comes from Key[2]; the sign-up count text below comes from Key[11].
			title.setText((String) list.get(i)
					.get(announcementKinderGartenModel.Key[2]));
			RelativeLayout openday_signup_layout = (RelativeLayout) view
					.findViewById(R.id.open_activity_signup_layout);
			TextView sinup_num = (TextView) view
					.findViewById(R.id.open_activity_signup_num);
			sinup_num.setText((String) list.get(i)
					.get(announcementKinderGartenModel.Key[11]));
			ImageView open_activity_small_img = (ImageView) view
					.findViewById(R.id.open_activity_small_img);
			// The small image opens the open-day list rather than this item, so only nid, logo and
			// name are passed.
			open_activity_small_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("sourse", "AnnouncementKinderGartenFragment");
					map.put("nid", nid);
					map.put("logo", logo);
					map.put("kindergarten_name", kindergarten_name);
					xinerWindowManager
							.WindowIntentForWard((Activity) context,
									YellowPageOpenDayActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
									true, map);

				}
			});
			// The small image and sign-up row appear only for type "3" items.
			if ("3".equals(list.get(i).get(announcementKinderGartenModel.Key[10]))) {
				open_activity_small_img.setVisibility(View.VISIBLE);
				openday_signup_layout.setVisibility(View.VISIBLE);
			} else {
				open_activity_small_img.setVisibility(View.GONE);
				openday_signup_layout.setVisibility(View.GONE);
			}

			announcemenIntroduceScroll.addView(view);
		}
		announcementInitsSrollLayoutIdentifier(length,
				announcemenIntroduceScroll);
	}

	/**
	 * Builds one dot per page with the first one highlighted, and hides the row when there is one
	 * page or none. The page listener moves the highlight and records the page in mPosition; for
	 * example, paging to index 2 of 3 highlights the third dot.
	 */
	private void announcementInitsSrollLayoutIdentifier(final int length,
			MyScrollLayout introduceScroll) {
		if (announcementIdentifier != null) {
			announcementIdentifier.removeAllViews();
		}
		if (length > 1) {
			announcementIdentifier.setVisibility(View.VISIBLE);
		} else {
			announcementIdentifier.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are in pixels, so the dots are spaced 20 px apart whatever the
		// screen density.
		params.rightMargin = 20;
		final ImageView[] scrollLayoutPageIndex = new ImageView[length];
		for (int i = 0; i < length; i++) {
			scrollLayoutPageIndex[i] = new ImageView(context);
			scrollLayoutPageIndex[i].setLayoutParams(params);
			if (i == 0) {
				scrollLayoutPageIndex[i]
						.setBackgroundResource(R.drawable.indicator_pressed_orange);
			} else {
				scrollLayoutPageIndex[i]
						.setBackgroundResource(R.drawable.indicator_normal_orange);
			}
			announcementIdentifier.addView(scrollLayoutPageIndex[i]);
		}
		announcemenIntroduceScroll.setPageListener(new MyScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				for (int i = 0; i < length; i++) {
					if (i == page) {
						scrollLayoutPageIndex[i]
								.setBackgroundResource(R.drawable.indicator_pressed_orange);
						mPosition = page;
					} else {
						scrollLayoutPageIndex[i]
								.setBackgroundResource(R.drawable.indicator_normal_orange);
					}
				}
			}
		});
	}

	/**
	 * Closes only the animation of the last pull. When neither flag is set, as on the first lazy
	 * load, nothing happens.
	 */
	private void finishRefresh() {
		if (isUpRefresh) {// 上啦加载
			announcementPullToRefreshView.onFooterRefreshComplete();
		} else if (isDownRefresh) {
			announcementPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ignored once the last page has arrived. The cursor is the last loaded item's id (Key[0])
		// and time (Key[5]), sent with op "old" and isClear set to unClear.
		if (!isComplete) {
			op = "old";
			isDownRefresh = false;
			isUpRefresh = true;
			startID = (String) announcementKinderGartenModel.announcementList
					.get(announcementKinderGartenModel.announcementList.size() - 1)
					.get(announcementKinderGartenModel.Key[0]);
			startTime = (String) announcementKinderGartenModel.announcementList
					.get(announcementKinderGartenModel.announcementList.size() - 1)
					.get(announcementKinderGartenModel.Key[5]);
			isClear = Constant.unClear;
			addMap();
			announcementKinderGartenModel.StartRequest(param);
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull down restarts the list: empty cursor, op "new" and isClear set, the same request
		// the LOAD_MSG branch builds.
		op = "new";
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		addMap();
		announcementKinderGartenModel.StartRequest(param);

	}

}
