/*
 * Shows a paged list of registered letters fetched through RegisteredLetterModel, with pull-down
 * to reload the newest page and pull-up to fetch older ones. Loading starts when the fragment
 * becomes visible: the first time through a 300 ms Timer that posts to the main-thread handler,
 * and later by calling initData directly. Each request carries the shared op, startID, startTime
 * and isClear fields. The model answers through OnSuccessResponse or OnFailedResponse, which
 * update the list, paging cursor and load layer, then post a message that ends the refresh
 * animation. Opening a row and returning from the detail screen marks it read in memory and in the
 * local cache.
 */
package cn.com.evrilor.baby_mymailbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementDetailsActivity;
import cn.com.evrilor.baby_mymailbox.adapter.RegisteredLetterAdapter;
import cn.com.evrilor.baby_mymailbox.model.RegisteredLetterModel;
import cn.com.evrilor.data_base.RegisteredMailTable;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Implements ServerResponse so that the model built in initView can report each request's outcome
 * back to this fragment.
 */
@SuppressLint("ValidFragment")
public class RegisteredLetterFragment extends Fragment implements ServerResponse{
	/**
	 * Comes from the Context constructor, or from onAttach when that left it null; it is also cast
	 * to Activity when a row is opened.
	 */
	private Context context;
	private View view;
	/**
	 * Replaced by the model's list on every successful response, so footer paging and row clicks
	 * always index the latest response, whose order matches the adapter rows.
	 */
	private List<RegisteredMailTable> registeredList = new ArrayList<RegisteredMailTable>();
	private RegisteredLetterModel registeredLetterModel;
	protected ImageLoader imageLoader= ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions headOptions;
	/**
	 * Paging cursor sent with every request: op is "" for the first load, "new" for pull-down and
	 * "old" for pull-up.
	 */
	private String op = "";
	private String startID = "";
	private String startTime = "";
	/**
	 * Request code used when opening the detail screen and matched in onActivityResult.
	 */
	private static final int BACK_POSTCARD_CODE = 0;
	
	private PullToRefreshView contentPullToRefreshView;//整体刷新View
	private ListView contentListView;//数据列表
	private RelativeLayout contentLayout;//数据内容布局
	private RelativeLayout loadingLayout;//加载布局
	/**
	 * Static so that the static showLoadView can reach it; each initView replaces it, so it points
	 * at the most recently built view.
	 */
	private static LoadControlUtil loadControlUtil;//控制层级加载
	/**
	 * Stays null until the first visible moment, so a non-null timer means the delayed first load
	 * has already been scheduled.
	 */
	private Timer timer;//计时器，模拟线程定时请求数据
    private TimerTask doing;
    /**
     * "1" means more pages exist and "0" means none; refreshAdapter ignores any other value.
     */
    private String nextDataList = "0";
    /**
     * Set once the last page has arrived; the footer listener does nothing while it is true.
     */
    private boolean isComplete = false;
    private RegisteredLetterAdapter adapter;
    /**
     * Together with isUpRefresh, tells the handler which refresh animation to finish.
     */
    private boolean isDownRefresh = false;
    private boolean isUpRefresh = false;
    private XinerWindowManager xinerWindowManager;
    private String isClear = Constant.unClear;
    protected CircleImageViewOptions circleImageViewOptions =CircleImageViewOptions.getInstance();
    private CacheUtil cacheUtil;
	@SuppressLint("ValidFragment")
	public RegisteredLetterFragment(Context context) {
		super();
		this.context = context;
	}

	public RegisteredLetterFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A Context given to the constructor is kept; the attaching activity is used only as a
		// fallback.
		if (context == null) {
			context = activity;
		}
	}
	//创建页面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_registered_mail, null);
			initView(view);
			// The receiver registered here is removed in onDestroy.
			registReceiver();
			return view;
	}
	//第一次加载数据
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the change to visible triggers loading; becoming hidden just passes the flag to
		// super.
		if (isVisibleToUser) {
			if (timer != null) {//若不是第一次加载直接加载数据
				initData();
			}else {//若是第一次加载，过300毫秒，发送消息，加载数据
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
	/**
	 * Message codes handled by the handler at the end of the class.
	 */
	private final int PARENTSACCOMPANY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 0;
	private final int LAZY_LOADING_MSG = 1;
	private final int LOAD_MSG = 2;
	/**
	 * The model must be created, with this fragment registered as its listener, before initData
	 * issues any request. LoadControlUtil is given the handler and LOAD_MSG, which the handler
	 * answers by calling initData.
	 */
	private void initView(View view) {

		registeredLetterModel = new RegisteredLetterModel(context);
		registeredLetterModel.addResponseListener(this);
		cacheUtil = new CacheUtil(0,1, context);
		xinerWindowManager = XinerWindowManager.create(context);
		contentPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.registered_letter_pulltorefreshview);
		contentListView = (ListView)view.findViewById(R.id.registered_letter_listView);
		contentLayout = (RelativeLayout)view.findViewById(R.id.registered_letter_content_layout);
		loadingLayout = (RelativeLayout)view.findViewById(R.id.registered_letter_loading_layout);
		//加载控制
		loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);
		//图片的加载处理器
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_default_diagram2)
								.showImageForEmptyUri(R.drawable.list_default_diagram2)
								.showImageOnFail(R.drawable.list_default_diagram2)
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
								.build();
		// Avatar options used by the inner adapter's getView.
		headOptions = circleImageViewOptions.getOptionsClickHead(true);
	}

	//加载数据
	private void initData() {
		// The first load goes through loadData, while pull refreshes, the reload button and
		// broadcasts go through StartRequest. Each call also sets the two pull listeners again,
		// replacing the earlier ones.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("startTime", startTime);
		param.put("startID", startID);
		param.put("op", op);
		param.put("isClear", isClear);
		registeredLetterModel.loadData(param);
		
		contentPullToRefreshView
		.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down empties the cursor so the server returns the newest page, and sends
				// Constant.isClear instead of unClear.
				op = "new";
	        	isDownRefresh=true;
	        	isClear = Constant.isClear;
	        	isUpRefresh=false;
	        	startID="";
	        	startTime="";
				getRegisteredLetterInterfaceData(startID,startTime);
			}
		});
		//上啦刷新
		contentPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Skips the request once the last page has been reached.
						if (isComplete == false) {
							op = "old";
				        	isDownRefresh=false;
				        	isClear = Constant.unClear;
				        	isUpRefresh=true;
				        	// Uses the last row's rid and time as the cursor for older data, so
				        	// the list must be non-empty here.
				        	startID=registeredList.get(registeredList.size()-1).getRid();
				        	startTime=registeredList.get(registeredList.size()-1).getTime();
				        	getRegisteredLetterInterfaceData(startID,startTime);
						}
					}
				});
	}

	//加载网络
	private void getRegisteredLetterInterfaceData(String startID,String startTime){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("startTime", startTime);
		param.put("startID", startID);
		param.put("op", op);
		param.put("isClear", isClear);
		registeredLetterModel.StartRequest(param);
	}
	//加载进度
	public static void showLoadView(boolean visible) {
		if (visible == true) {
			loadControlUtil.loadLayer(1);
		} else {
			loadControlUtil.loadLayer(0);
		}
	}
	/**
	 * Sets the footer from nextDataList first, then shows the list; the click listener is set
	 * again on every call.
	 */
	private void refreshAdapter(List<RegisteredMailTable> list) {
		if ("0".equals(nextDataList)) {
			contentPullToRefreshView.removeFooterView();
			isComplete = true;
		}else if ("1".equals(nextDataList)) {
			contentPullToRefreshView.showFooterView();
			isComplete = false;
		}
		// The adapter is built once; later responses only swap its list.
		if (adapter==null) {
			adapter = new RegisteredLetterAdapter(context, list, imageLoader, options);
			contentListView.setAdapter(adapter);
		}else {
			adapter.updataList(list);
		}
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The clicked position indexes registeredList, the same list the adapter shows.
				String module = registeredList.get(position).getModule();
				
				String pid = registeredList.get(position).getPid();
				
				String read = registeredList.get(position).getReadstatus();
				
				Map<String, Object> map = new HashMap<String, Object>();
				// Sent as a string so onActivityResult can parse it back; row 3 is sent as "3".
				map.put("position", position+"");
				map.put("id", pid);
				map.put("status", read);
				
				// Module "11" sends source "class" and "10" sends "garden"; any other module sends
				// no source.
				if ("11".equals(module)) {
					//班级
					map.put("source", "class");
				} else if("10".equals(module)) {
					//园所
					map.put("source", "garden");
				}
				xinerWindowManager.setRequestCode(BACK_POSTCARD_CODE);
				xinerWindowManager.WindowIntentForWard((Activity)context, AnnouncementDetailsActivity.class, 
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
	}
	
	/**
	 * For BACK_POSTCARD_CODE with result data, marks that row read and breaks to reach super. With
	 * null data it returns before calling super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		//公告详情
		case BACK_POSTCARD_CODE:
			// 返回
			if (data!=null) {
				RegisteredMailTable registeredMailTable = new RegisteredMailTable();
				// Integer.parseInt throws NumberFormatException if the "position" extra is missing
				// or not numeric.
				int position = Integer.parseInt(data.getStringExtra("position"));
				registeredList.get(position).setReadstatus("1");
				registeredMailTable.setReadstatus("1");
				// Matches the cache row by the letter's rid and by a code made of Constant.BID
				// followed by Constant.UID, each passed through Utils.quote.
				String where = "rid="+Utils.quote(registeredList.get(position).getRid())+" and code="+Utils.quote(Constant.BID+Constant.UID);
				cacheUtil.updataCache(registeredMailTable, where);
				adapter.updataList(registeredList);
				break;
			}
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * A view-holder list adapter over RegisteredMailTable rows that draws a date header above the
	 * first row of each titletime group.
	 */
	private class AdapterRegisteredLetter extends BaseAdapter{
		private List<RegisteredMailTable> list ;
		private Context context;
		private LayoutInflater inflater;
		private String[] key;

		public AdapterRegisteredLetter(Context context,List<RegisteredMailTable> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			list.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Swaps the backing list and redraws; the list is used as given.
		 */
		public void updataList(List<RegisteredMailTable> list){
			this.list = list;
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// A new row is inflated and its views cached in a HolderView tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_registered_letter, null);
				holder = new HolderView();
				holder.titleLayout = (MyTextView) convertView.findViewById(R.id.registered_letter_week);
				holder.title_imageView = (ImageView) convertView.findViewById(R.id.registered_letter_title_imageView);
				holder.title_img1 = (ImageView) convertView.findViewById(R.id.registered_letter_title_postage);
				holder.title_img2 = (ImageView) convertView.findViewById(R.id.registered_letter_signFor_status);
				holder.title_title1 = (MyTextView) convertView.findViewById(R.id.registered_letter_title_textView);
				holder.title_time = (MyTextView) convertView.findViewById(R.id.registered_letter_title_date);
				holder.title_title2 = (MyTextView) convertView.findViewById(R.id.registered_letter_notice_theme);
				convertView.setTag(holder);
			}else {
				holder = (HolderView) convertView.getTag();
			}
			
			// Readstatus "1" shows the read image and "0" makes the status image visible.
			if ("1".equals(list.get(position).getReadstatus())) {
				holder.title_img2.setImageResource(R.drawable.have_already_read);
			}else if ("0".equals(list.get(position).getReadstatus())) {
					holder.title_img2.setVisibility(View.VISIBLE);
			}
			
			// String.valueOf turns a null field into the text "null", which is then shown or
			// passed on as is.
			String headUrl = String.valueOf(list.get(position).getPic());
			String title = String.valueOf(list.get(position).getTitletime());
			String headTime = String.valueOf(list.get(position).getTime());
			String noticTheme = String.valueOf(list.get(position).getContent());

			imageLoader.displayImage(headUrl, holder.title_imageView, headOptions);
			// Shows the time in the "yyyy-MM-dd HH:mm" pattern.
			holder.title_time.setText(Utils.formatTime(headTime,"yyyy-MM-dd HH:mm"));
			holder.title_title2.setText(noticTheme);
			
			String type = list.get(position).getModule();
			if(type!=null){
				// A non-numeric module throws NumberFormatException; codes 1 to 12 pick a label
				// and other numbers leave the text unchanged.
				int noticeType = Integer.parseInt(type);
				switch (noticeType) {
				case 1:
					holder.title_title1.setText("宝宝动态");
					break;
				case 2:
					holder.title_title1.setText("请假");
					break;
				case 3:
					holder.title_title1.setText("活动相册");
					break;
				case 4:
					holder.title_title1.setText("相册图片");
					break;
				case 5:
					holder.title_title1.setText("红花榜");
					break;
				case 6:
					holder.title_title1.setText("课程表");
					break;
				case 7:
					holder.title_title1.setText("视频");
					break;
				case 8:
					holder.title_title1.setText("作品展");
					break;
				case 9:
					holder.title_title1.setText("家长协同");
					break;
				case 10:
					holder.title_title1.setText("园所公告");
					break;
				case 11:
					holder.title_title1.setText("班级公告");
					break;
				case 12:
					holder.title_title1.setText("班级日记");
					break;

				default:
					break;
				}
			}
			/************************************处理布局****************************************************/
			//判断是否需要绘制头布局
			if (needTitle(position)) {
				//绘制内容
				holder.titleLayout.setText(title);
				//显示布局
				holder.titleLayout.setPadding(10, 10, 10, 10);
			}else {
				//不绘制内容
				holder.titleLayout.setText("");
				//收起布局
				holder.titleLayout.setPadding(0, 1, 0,0);
			}
			
			// The header rule from needTitle shows titletime with padding 10 on each side, or
			// collapses it to empty text with padding 0, 1, 0, 0.
			return convertView;
		}
		/**
		 * Position 0 always gets a header. Later rows get one only when both titletimes are
		 * non-empty and differ; if either is empty there is no header. For example, titletimes
		 * "A", "A", "B" give true, false, true.
		 */
		private boolean needTitle(int position) {
			boolean result = true;
			if (position== 0) {
				result = true;
			}else if(position < 0){
				result = false;
			} else {
				String currentDateStr = list.get(position).getTitletime();
				String previousDateStr = list.get(position - 1).getTitletime();
				if (!TextUtils.isEmpty(currentDateStr)
						&& !TextUtils.isEmpty(previousDateStr)) {
					if (!TextUtils.isEmpty(currentDateStr)
							&& !TextUtils.isEmpty(previousDateStr)) {
							return !currentDateStr.equals(previousDateStr);
					}
				} else {
					return false;
				}
			}
			return result;
		}
		
		/**
		 * Holds the row's views so getView does not look them up again.
		 */
		public class HolderView {
			MyTextView titleLayout;
			ImageView title_imageView;
			ImageView title_img1;
			ImageView title_img2;
			MyTextView title_title1;
			MyTextView title_time;
			MyTextView title_title2;
		}
	}
	
	/**
	 * Same read-marking as onActivityResult, driven by a position supplied by the caller; the
	 * adapter must already exist.
	 */
	public void upData(int position){
		RegisteredMailTable registeredMailTable = new RegisteredMailTable();
		registeredList.get(position).setReadstatus("1");
		registeredMailTable.setReadstatus("1");
		String where = "rid="+Utils.quote(registeredList.get(position).getRid())+" and code="+Utils.quote(Constant.BID+Constant.UID);
		cacheUtil.updataCache(registeredMailTable, where);
		adapter.updataList(registeredList);
	}
	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Listens for one fixed action string.
		intentFilter.addAction("cn.com.whtxiner.prompt");
		context.registerReceiver(receiver, intentFilter);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with a non-empty action triggers getPrompt.
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				getPrompt();
			}
		}
	};
	/**
	 * Reloads from the newest page, like a pull-down, only when NewMsgUtil reports a count that is
	 * neither empty nor "0". The stored count is cleared either way.
	 */
	protected void getPrompt() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		String num =  newMsgUtil.getNewMsg(5, Constant.BID, "1");
		if (!TextUtils.isEmpty(num)&&!"0".equals(num)) {
			isDownRefresh = true;
			isClear = Constant.isClear;
			startID = "";
			startTime= "";
			op = Constant.OP_NEW;
			getRegisteredLetterInterfaceData(startID, startTime);
		}
		newMsgUtil.ClearMessage(5, Constant.BID, "1");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same context that registerReceiver used.
		context.unregisterReceiver(receiver);
	}
	/**
	 * "NetworkNotConnect" shows layer 2. Otherwise, code "0" shows layer 5 with the server message
	 * and any other code shows layer 4. A null code throws NullPointerException at equals.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
				if(code.equals("0")){
					loadControlUtil.loadLayer(5, 0, strMsg, "");
				}else{
					loadControlUtil.loadLayer(4);
				}
		}
		// Posted in both cases so that a running pull refresh animation is stopped.
		handler.sendEmptyMessage(PARENTSACCOMPANY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The model's fields hold the parsed response once this callback is reached.
		registeredList = registeredLetterModel.registeredList;
		if (registeredList!=null && registeredList.size()>0) {
			nextDataList = registeredLetterModel.nextDataList;
			startID = registeredLetterModel.startID;
			startTime = registeredLetterModel.startTime;
			refreshAdapter(registeredList);
			contentPullToRefreshView.setVisibility(View.VISIBLE);
			loadControlUtil.loadLayer(1);
		}else {
			// An empty or null result resets the cursor, hides the list and shows layer 5 with the
			// text "暂无数据".
			nextDataList = "0";
			startID ="";
			startTime = "";
			contentPullToRefreshView.setVisibility(View.GONE);
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
		handler.sendEmptyMessage(PARENTSACCOMPANY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}
	//加载按钮监听事件
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores rapid repeat taps.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.details_loading_img:
					if (registeredList != null) {
						// The reload button clears the rows and resets op and the cursor, as for a
						// first load; isClear keeps its last value.
						registeredList.clear();
					}
					op = "";
					startID = "";
					startTime = "";
					getRegisteredLetterInterfaceData(startID, startTime);
					break;
				default:
					break;
				}
			}
		}
	};
	
	//主线程处理数据，加载数据过程转菊花处理
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			// Runs on the main thread, so callbacks and timer tasks post here before touching
			// views.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PARENTSACCOMPANY_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
					// A pull-down takes priority; the flags stay as the last refresh set them
					// until the next one changes them.
					if (isDownRefresh) {
						contentPullToRefreshView.onHeaderRefreshComplete();
					} else if (isUpRefresh) {
						contentPullToRefreshView.onFooterRefreshComplete();
					}
					break;
				// The delayed first load and LoadControlUtil's LOAD_MSG both call initData.
				case LAZY_LOADING_MSG:
					initData();
					break;
				case LOAD_MSG:
					initData();
					break;
				default:
					break;
				}
			}
		};
}
