/*
 * Drives a feed screen that shows a baby's name, age and avatar above a list of timeline rows, and
 * pages that list through a FusionFragmentModel. Each load path (view creation, pull-down,
 * pull-up, the broadcast receiver and the public refresh methods) first sets the shared cursor
 * fields op, startID, startTime and isClear, then calls loadData or StartRequest on the model. The
 * model answers through OnSuccessResponse or OnFailedResponse, which copy its list into this
 * fragment, move the cursors, rebuild the adapter and close whichever pull gesture was active.
 * Tapping a row opens a detail screen chosen by the row's module code, with arguments passed
 * through the shared commonMap. A static LoadControlUtil switches the loading, error and empty
 * layers, and a receiver registered in initView and removed in onDestroy reloads when a
 * new-message count arrives while the list is empty.
 */
package cn.com.evrilor.baby.fragment;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.GrowDiaryDetailActivity;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.baby.adapter.DusionApater;
import cn.com.evrilor.baby.model.FusionFragmentModel;
import cn.com.evrilor.baby_classpackage.activity.ClassWorkShowDetailActivity;
import cn.com.evrilor.baby_mymailbox.activity.MyMailBoxActivity;
import cn.com.evrilor.baby_mymailbox.activity.PostCardDetailActivity;
import cn.com.evrilor.data_base.FusionListTable;
import cn.com.evrilor.in.ActivityInterface;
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
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 聚合页fragment
 */
@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class FusionFragment extends FragmentDatapost implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,ServerResponse{
	// Handed to LoadControlUtil together with handler; handleMessage answers this code by
	// reissuing loadData with the current cursor fields.
	private final int LOAD_MSG = 0; //发界面刷新消息 
	// Set as the request code on xinerWindowManager before opening a detail screen, and matched
	// again in onActivityResult.
	private static final int DELETE_BACK_CODE = 11;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	// Static, so showLoadView can reach it without an instance; it holds the one built by the
	// latest initView, so showLoadView needs initView to have run first.
	private static LoadControlUtil loadControlUtil;
	// Set to true when the avatar finishes loading and to false when loading fails; taps on either
	// avatar open the large image only while it is true.
	private boolean isFailed;
	private FusionFragmentModel fusionFragmentModel;
	private List<FusionListTable> list = new ArrayList<FusionListTable>();
	private PullToRefreshView fusion_pulltorefreshview;
	// startID and startTime form the cursor sent with the next request; after a successful load
	// they hold the fid and time of the list's last row.
	private String startID = "";
	private String startTime = ""; 
	// lastID and lastTime hold the fid and time of the list's first row, and pull-down copies them
	// into startID and startTime.
	private String lastID ="";
	private String lastTime = "";
	private String op = "";
	// Either Constant.isClear or Constant.unClear, passed to the model as the "isClear" parameter.
	private String isClear = Constant.unClear;
	// True once FillData decides no further page exists; while true, onFooterRefresh sends
	// nothing.
	private boolean isComplete = false;
	// isUpRefresh and isDownRefresh record which pull gesture is running, so finishRefresh closes
	// the footer or the header; both false means neither is closed.
	private boolean isUpRefresh = false;
	private boolean isDownRefresh = false;
	// Gate for refreshData: cleared when a programmatic pull starts and set again by either
	// response, so a second pull cannot start while one is pending.
	private boolean isReturnData = true;
	private LayoutInflater mInflater;
	private XinerHttp xinerHttp;
	private RelativeLayout baby_info;
	private RelativeLayout nolist_baby_info;
	private RelativeLayout loading_layout;
	private MyTextView nolist_baby_name_text;
	private MyTextView nolist_baby_birthday;
	private ImageView nolist_baby_head;
	private DusionApater apaterDusion;
	private ImageView baby_head;
	private MyTextView baby_name_text;
	private MyTextView baby_birthday;
	private ListView fusion_list;
	// Copied from the model on success; FillData treats "1" as more pages available and overwrites
	// it with "0" when fewer than 10 rows came back.
	private String nextDataList;
	// Both option sets are static and rebuilt on every initView, so all instances share the latest
	// ones.
	private static DisplayImageOptions options;
	private static DisplayImageOptions headOptions;
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
    // Static, so the set of already-faded URIs is shared by every instance of this fragment.
    protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private View view;
	private String imgUrl = "";
	private Context context;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private String fid;
	// Argument bag for windowIntent; the row click handler fills it and windowIntent empties it
	// after each navigation.
	private Map<String, Object> commonMap = new HashMap<String, Object>();
	private XinerWindowManager xinerWindowManager;
	// Passed to PauseOnScrollListener; restored in onActivityCreated and written back in
	// onSaveInstanceState.
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	int mDownPos =-1;
	int mDeltaY;
	boolean isHide = true;
	boolean isShow = true;
	
	// The no-argument constructor leaves context null, and onCreateView then falls back to
	// getActivity().
	public FusionFragment(Context context) {
		super();
		this.context = context;
	}

	public FusionFragment() {
		super();
	}
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		// The root view must be inflated before initView, which looks up every child through view.
		view = inflater.inflate(R.layout.fragment_fusion, null);
		// initView must run before initData, because it creates the model and the views that
		// initData uses.
		initView();
		initData();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A pause skips writeData only when Constant.ISCLICKED was set; resetting the flag
		// afterwards limits the skip to that one pause.
		if (!Constant.ISCLICKED) {
			fusionUpData();
		}
		Constant.ISCLICKED = false;
	}
	
	public void fusionUpData(){
		// Writes only while the globally recorded visible fragment id is "Fusion"; upData writes
		// without that check.
		if("Fusion".equals(Constant.FRAGMENT_VIEWID)){
		writeData();
		}
	}
	
	public void upData(){
		writeData();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void initView() {
		fusionFragmentModel = new FusionFragmentModel(context);
		// The fragment registers as the model's listener before initData issues the first
		// loadData, so the first response is not missed.
		fusionFragmentModel.addResponseListener(this);
		
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

		xinerWindowManager = XinerWindowManager.create(context);
		xinerHttp = new XinerHttp(context);
		fusion_list = (ListView) view.findViewById(R.id.fusion_list);
		View mView = mInflater.inflate(R.layout.fusion_title_layout, null);
		// The title header takes list position 0, which is why the item click handler subtracts
		// one from every position.
		fusion_list.addHeaderView(mView);
		fusion_pulltorefreshview = (PullToRefreshView) view.findViewById(R.id.fusion_pulltorefreshview);
		fusion_pulltorefreshview.setOnHeaderRefreshListener(this);
		fusion_pulltorefreshview.setOnFooterRefreshListener(this);
		loading_layout = (RelativeLayout) view.findViewById(R.id.fusion_loading_layout);
		
		loadControlUtil = new LoadControlUtil(context, fusion_pulltorefreshview,
				loading_layout, handler, LOAD_MSG);
		// Tapping the loading layer opens the diary editor with cateid "1".
		loading_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("cateid", "1"); 
				//跳转到写日记
				xinerWindowManager.WindowIntentForWard((Activity) context,
						WriteDiaryActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
		baby_info = (RelativeLayout) mView.findViewById(R.id.baby_info);
		baby_head = (ImageView) mView.findViewById(R.id.baby_head);
		baby_name_text = (MyTextView) mView.findViewById(R.id.baby_name_text);
		baby_birthday = (MyTextView) mView.findViewById(R.id.baby_birthday);
		nolist_baby_info = (RelativeLayout) view.findViewById(R.id.nolist_baby_info);
		nolist_baby_head = (ImageView) view.findViewById(R.id.nolist_baby_head);
		nolist_baby_name_text = (MyTextView) view.findViewById(R.id.nolist_baby_name_text);
		nolist_baby_birthday = (MyTextView) view.findViewById(R.id.nolist_baby_birthday);
		//设置今日宝贝年龄
		long birthdayM = Long.valueOf(Constant.BIRTHDAY);
		long newTime = System.currentTimeMillis() / 1000;
		String ageStr = Utils.ComputingTime(birthdayM, newTime); 
		baby_birthday.setText(ageStr);
		nolist_baby_birthday.setText(ageStr);
		//普通图片
		 options = new DisplayImageOptions.Builder()
         .showImageForEmptyUri(R.color.orange_background_f4e4d4)
         .showImageOnFail(R.color.orange_background_f4e4d4)
         .showImageOnLoading(R.color.orange_background_f4e4d4) 
         .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
         .cacheInMemory(true) 
         .cacheOnDisk(true)
         .considerExifParams(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .build();
		 //圆形头像
		 headOptions = circleImageViewOptions.getOptionsHead(true);
		// Pairs with unregisterReceiver in onDestroy.
		registReceiver();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
            // The fallbacks false and true match the field initializers, so a missing key keeps
            // the default behaviour.
            pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
            pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
        }
        super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Applied in onResume so the flags restored in onActivityCreated are already in place when
		// the listener is built.
		applyScrollListener();
	}

	// Only LOAD_MSG triggers work; any other message code is ignored.
	private Handler handler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_MSG:
				Map<String, Object> param = new HashMap<String,Object>();
				param.put("op", op);
				param.put("startID", startID);
				param.put("startTime", startTime);
				param.put("isClear", isClear);
				// The second argument is "" here and in initData, updataNmae and deleteRefresh,
				// but "1" in updataRefresh and ClearCacheRefresh.
				fusionFragmentModel.loadData(param, "");
            	break;
            	default:
            	break;
            }
        }
    };
	@Override
	public void initData() {
		loadHeadImage();
		baby_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full-size avatar only after a successful load, reading the URL with 0
				// and 0 as the size arguments instead of the WIDTH and 300 used by loadHeadImage.
				if(isFailed){
	        		//查看头像大图
					Intent intent = new Intent(context,
							MultipointImageViewActivity.class);
					String headUrl = Utils.getAvatarUrl(context, Constant.BID, 0, 0);
					intent.putExtra("imageFlag", "imageurl");
					intent.putExtra("imageURL",headUrl);
					intent.putExtra("isShare", "false");
					startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	}
			}
		});
		nolist_baby_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFailed){
	        		//查看头像大图
					Intent intent = new Intent(context,
							MultipointImageViewActivity.class);
					String headUrl = Utils.getAvatarUrl(context, Constant.BID, 0, 0);
					intent.putExtra("imageFlag", "imageurl");
					intent.putExtra("imageURL",headUrl);
					intent.putExtra("isShare", "false");
					startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        	}
			}
		});
        //设置今日宝贝名字
        baby_name_text.setText(Constant.BABYNAME);
		nolist_baby_name_text.setText(Constant.BABYNAME);
		// On the first load the cursor fields still hold their initial values: op, startID and
		// startTime are "" and isClear is unClear.
		Map<String, Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		fusionFragmentModel.loadData(param, "");
	}
	
	// Unlike the other load paths, this calls StartRequest instead of loadData; the pull gestures,
	// addRefresh and the receiver use it.
	private void getFusionData(){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		fusionFragmentModel.StartRequest(param);
	}
	
	// true maps to layer 1 and false to layer 0.
	public static void showLoadView(boolean isShow){
		if (isShow) {
			loadControlUtil.loadLayer(1);
		}else {
			loadControlUtil.loadLayer(0);
		}
	}
	
	// Example: a response of 7 rows forces nextDataList to "0", so the footer is removed and
	// isComplete becomes true, and later pull-ups send nothing; 10 rows with the model's flag "1"
	// keep the footer and allow another page.
	private void FillData(){
		if(list.size()<10){
			nextDataList ="0";
		}
		if ("1".equals(nextDataList) ) {
			fusion_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			fusion_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The adapter is built once and then only handed the new list, which keeps the ListView's
		// adapter instance stable.
		if(apaterDusion == null){
			apaterDusion = new DusionApater(context, list, imageLoader, options, animateFirstListener, headOptions,"fusion");
			fusion_list.setAdapter(apaterDusion);
		}else{
			apaterDusion.upDataList(list);
		}
		
		// Set again on every FillData; the handler reads the list field at click time, so it
		// always indexes the latest list.
		fusion_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the title header, so data row i sits at list position i + 1.
				int mposition = position-1;
				//列表头部不是数据项
				if (mposition < 0) {
					return;
				}
				//1-写了一封信 5-发送快递 8-老师布置了作业 30-发布了日记
				int module = Integer.parseInt(list.get(mposition).getModule());
				// Stored in a field because deleteRefresh later removes the cached row with this
				// fid; a non-numeric module string makes parseInt throw before this point.
				fid = list.get(mposition).getFid();
				String bid = list.get(mposition).getBid();
				String pid = list.get(mposition).getPid();
				String uid = list.get(mposition).getUid(); 
				String time = list.get(mposition).getTime(); 
				String name = list.get(mposition).getUname();
				switch (module) {
				// Cases 1, 5 and 8 need a non-empty Constant.GARDENURL and show a toast otherwise;
				// case 30 has no such check.
				case 1:
					//跳转到邮寄明信片详情页
					//id\status\bid
					if (TextUtils.isEmpty(Constant.GARDENURL)) {
						Utils.showToast(context, R.string.no_garden_textStr);
					} else {
						commonMap.put("id",pid);
						commonMap.put("status", "0");
						commonMap.put("bid", bid);
						// The request code is set before windowIntent so the detail screen's
						// result comes back to onActivityResult under DELETE_BACK_CODE.
						xinerWindowManager.setRequestCode(DELETE_BACK_CODE);
						windowIntent(PostCardDetailActivity.class);
					}
					break;
				case 5:
					//跳转到我的信箱(邮包)
					if (TextUtils.isEmpty(Constant.GARDENURL)) {
						Utils.showToast(context, R.string.no_garden_textStr);
					} else {
						commonMap.put("source", "ExpressMailSyllabus");
						windowIntent(MyMailBoxActivity.class);
					} 
					break;
				case 8:
					//进入家园作业查看详情
					if(TextUtils.isEmpty(Constant.GARDENURL)){
						Utils.showToast(context, R.string.no_garden_textStr);
					}else{
						commonMap.put("id", pid);
						commonMap.put("title", name);
						commonMap.put("mPosition", "0");
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("id", pid);
						// This local list hides the list field; it holds one map with only the
						// tapped id, matching "mPosition" "0".
						List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
						list.add(map);
						commonMap.put("idList", (Serializable)list);
						xinerWindowManager.setRequestCode(DELETE_BACK_CODE);
						windowIntent(ClassWorkShowDetailActivity.class);
					}
					break;
				case 30:
					//进入日记详情页
					commonMap.put("id", pid);
					commonMap.put("uid",uid);
					commonMap.put("rid", bid);
					commonMap.put("cateid", "1");
					commonMap.put("mytime", time);
					xinerWindowManager.setRequestCode(DELETE_BACK_CODE);
					windowIntent(GrowDiaryDetailActivity.class);
					break;

				default:
					break;
				}
			}
		});
	}
	

	// Code 0 hides baby_info and code 1 shows it; each branch runs only from the opposite
	// visibility, so repeated calls do nothing, and any other code is ignored.
	public void hiddenBaby_info(int code){
		Animation up = AnimationUtils.loadAnimation(context, R.anim.hide_title_exit);
		Animation dowm = AnimationUtils.loadAnimation(context, R.anim.show_title_enter);
		switch (code) {
		case 0:
			if(baby_info.getVisibility() == View.VISIBLE){
			baby_info.startAnimation(up);
			up.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// GONE is applied only when the exit animation ends, so the animation plays on
					// a still-visible view.
					baby_info.setVisibility(View.GONE);
				}
			});
			}
			break;
		case 1:
			if(baby_info.getVisibility() == View.GONE){
			baby_info.startAnimation(dowm);
			// Made visible at once so the enter animation has something to draw.
			baby_info.setVisibility(View.VISIBLE);
			dowm.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			}
			break;
		}
	
		
	}
	
	// When both flags are false, as on the broadcast path, neither the header nor the footer is
	// closed.
	private void finishRefresh(){
		if(isDownRefresh){
			fusion_pulltorefreshview.onHeaderRefreshComplete();
		}else if(isUpRefresh){
			fusion_pulltorefreshview.onFooterRefreshComplete();
		}
	}
	
	// commonMap is cleared after navigation so the next tap starts with an empty argument set and
	// no keys from the previous row.
	private void windowIntent(Class<?> goalClass){
		xinerWindowManager.WindowIntentForWard((Activity) context,
				goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
				commonMap);
		if (commonMap != null && commonMap.size() > 0) {
			commonMap.clear();
		}
	}
	
	// fusion_list is null until initView has run.
	private void applyScrollListener() {
		if (fusion_list != null) {
			fusion_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
	}
	// Fades a bitmap in for 500 ms only the first time its URI completes loading; later
	// completions of the same URI show it directly.
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Synchronized because loader callbacks may touch it from several places; contains scans
         * the whole LinkedList, so the cost grows with every URI shown.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same context that registReceiver used to register.
		context.unregisterReceiver(funsionRecevier);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Stores the two flags that onActivityCreated reads back.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}


	// Treats the string as seconds: "1500" becomes a Date 1,500,000 ms after the epoch; a
	// non-numeric string makes parseLong throw.
	public Date strToDateLong(String strDate) {
		long ms = Long.parseLong(strDate);
		Date date = new Date(ms * 1000);
		return date;
	}

	/**
     * 刷新头像
     */
    private void loadHeadImage(){
    	// The avatar is requested at Constant.WIDTH by 300.
    	imgUrl = Utils.getAvatarUrl(context, Constant.BID, Constant.WIDTH,	300);
    	// Both avatar views load the same URL and write the same isFailed flag, so whichever
    	// callback arrives last decides its value.
    	imageLoader.displayImage(imgUrl,  baby_head, headOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				isFailed = false;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				isFailed = true;
			}});
    	imageLoader.displayImage(imgUrl,  nolist_baby_head, headOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				isFailed = false;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				isFailed = true;
			}});
    }
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Offline, the footer is closed at once and a toast shown; online, a page of older rows is
		// requested from the current cursor unless isComplete is set.
		if(xinerHttp.isOnline(context)){
			if(!isComplete){
				op = Constant.OP_OLD;
				isUpRefresh = true;
				isDownRefresh = false;
				isClear = Constant.unClear;
				getFusionData();
			}
		}else{
			fusion_pulltorefreshview.onFooterRefreshComplete();
			Utils.showToast(context, R.string.no_net_connection);
			
		}
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
			// Pull-down reloads the avatar and asks for rows newer than the first row of the
			// current list, with isClear set.
			if(xinerHttp.isOnline(context)){
				loadHeadImage();
				startID = lastID;
				startTime = lastTime;
				op = Constant.OP_NEW;
				isComplete = false;
				isUpRefresh = false;
				isDownRefresh = true;
				isClear = Constant.isClear;
				getFusionData();
			}else{
				fusion_pulltorefreshview.onHeaderRefreshComplete();
				Utils.showToast(context, R.string.no_net_connection);
				
			}
	}

	/**
	 * 更新宝贝名字和年龄并重新加载数据
	 */
	public void updataNmae() {
		// 设置今日宝贝名字
		baby_name_text.setText(Constant.BABYNAME);
		// Reloads from an empty cursor with unClear, like updataRefresh but passing "" as the
		// second argument.
		long birthdayM = Long.valueOf(Constant.BIRTHDAY);
		long newTime = System.currentTimeMillis() / 1000;
		String ageStr = Utils.ComputingTime(birthdayM, newTime);
		baby_birthday.setText(ageStr);
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = Constant.unClear;
		Map<String, Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		fusionFragmentModel.loadData(param, "");
	}

	// Updates only the name and age text; no data is requested.
	public void updataNBbayName() {
		baby_name_text.setText(Constant.BABYNAME);
		long birthdayM = Long.valueOf(Constant.BIRTHDAY);
		long newTime = System.currentTimeMillis() / 1000;
		String ageStr = Utils.ComputingTime(birthdayM, newTime);
		baby_birthday.setText(ageStr); 
	}

	
	/**
	 * 刷新数据
	 */
	public void refreshData(){
		// Asks the pull view to start a pull-down only when no earlier one is pending, as tracked
		// by isReturnData.
		if(xinerHttp.isOnline(context)){
			if(isReturnData){
				isReturnData = false;
				fusion_pulltorefreshview.setDown();
			}
		}else{
			fusion_pulltorefreshview.onHeaderRefreshComplete();
			Utils.showToast(context, R.string.no_net_connection);
		}
	}
	
	/**
	 * 删除后刷新
	 */
	public void deleteRefresh(String id){
		
		// Deletes the cached FusionListTable rows whose fid equals the fid of the last tapped row,
		// then reloads from an empty cursor.
		String where = "fid="+Utils.quote(fid);
		CacheUtil cacheUtil = new CacheUtil(0, 1, context);
		cacheUtil.dalateCacheForWhere(FusionListTable.class, where);
		
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = Constant.unClear;
		Map<String, Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		fusionFragmentModel.loadData(param, "");
	}
	
	// updataRefresh and ClearCacheRefresh differ only in isClear: unClear here, isClear there.
	public void updataRefresh(){
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = Constant.unClear;
		Map<String, Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		fusionFragmentModel.loadData(param, "1"); 
	}
	
	public void ClearCacheRefresh(){
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		Map<String, Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		fusionFragmentModel.loadData(param, "1");
	}
	
	
	// Uses the first row of the current list as the cursor, or lastID and lastTime when the list
	// is empty or null, then requests newer rows.
	public void addRefresh(){
		if(list != null && list.size() > 0){
			startID = list.get(0).getFid();
			startTime = list.get(0).getTime();
		}else{
			startID = lastID;
			startTime = lastTime;
		}
		
		op = Constant.OP_NEW;
		isComplete = false;
		isUpRefresh = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		getFusionData();  
	}
	
	private void registReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		// The receiver accepts only this one action.
		intentFilter.addAction("cn.com.whtxiner.prompt");
		context.registerReceiver(funsionRecevier, intentFilter);
	}
	private BroadcastReceiver funsionRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again, so an intent delivered with any other action is
			// ignored.
			if (intent != null && !TextUtils.isEmpty(intent.getAction())
					&& "cn.com.whtxiner.prompt".equals(intent.getAction())) {
				NewMsgUtil newMsgUtil = new NewMsgUtil(context);
				// Reloads only when the count is non-empty, not "0" and the list is empty; the
				// count is cleared after the request starts.
				String num = newMsgUtil.getNewMsg(24, Constant.BID, "1");
				if (!TextUtils.isEmpty(num)) {
					if (!"0".equals(num)) {
						if(list == null || list.size() == 0){
							startID = "";
							startTime = "";
							op = Constant.OP_NEW;
							isComplete = false;
							isUpRefresh = false;
							isDownRefresh = false;
							isClear = Constant.unClear;
							getFusionData();
							newMsgUtil.ClearMessage(24, Constant.BID, "1");
						}

					}
				}
			}

		}
	};

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Layer 2 is used only for the "NetworkNotConnect" message, and layer 4 for every other
		// failure.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else{
			loadControlUtil.loadLayer(4);
		}
		//设置控件可以刷新
		isReturnData = true;
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The model's list object is taken as is, so FillData and the adapter work on the model's
		// list.
		list = fusionFragmentModel.list;
		nextDataList = fusionFragmentModel.nextDataList;
		
		if(list != null && list.size() > 0){
			// Example: rows A, B, C give startID = C's fid for the next pull-up and lastID = A's
			// fid for the next pull-down.
			startID = list.get(list.size()-1).getFid();
			startTime = list.get(list.size()-1).getTime();
			lastID = list.get(0).getFid();
			lastTime = list.get(0).getTime();
			nolist_baby_info.setVisibility(View.GONE);	
			FillData();
			loadControlUtil.loadLayer(1);
		}else{
			nolist_baby_info.setVisibility(View.VISIBLE);
			// An empty or null list shows the no-list header and layer 5 with the welcome texts.
			loadControlUtil.loadLayer(5,1,"欢迎来到儿童邮局","记录、分享宝宝快乐成长每一天");
		}
		isReturnData = true;
		finishRefresh();
		
	}
	
	/**
	* startActivityForResult跳转返回{@code requestCode}
	* {@code data}
	*/
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// DELETE_BACK_CODE with null data returns before super; DELETE_BACK_CODE with data, and
		// every other code, reach super.onActivityResult.
		switch (requestCode) {
		case DELETE_BACK_CODE:
			if(data != null){
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				String delete = (String) map.get("delete");
				if("delete".equals(delete)){
					String s = (String) map.get("id");
				}
				break;
			}
			return;

		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
