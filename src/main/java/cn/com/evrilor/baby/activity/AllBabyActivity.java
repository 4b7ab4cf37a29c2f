/*
 * Shows a pull-to-refresh, paged list of baby feed entries loaded through AllBabyModel, which
 * reports back through OnSuccessResponse or OnFailedResponse. Between requests the activity holds
 * a paging cursor (startID, startTime, op, isClear): a header pull resets it and a footer pull
 * reuses the values from the last response. Each success copies the model's list and cursor,
 * refills the adapter, switches the loading layer and stops whichever refresh indicator is
 * running. Tapping a row picks a detail screen from the row's module code, fills commonMap with
 * that screen's parameters and opens it through XinerWindowManager, which then has the map
 * cleared. A static LoadControlUtil lets showLoadView switch the loading layer without an
 * instance.
 */
package cn.com.evrilor.baby.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.adapter.DusionApater;
import cn.com.evrilor.baby.model.AllBabyModel;
import cn.com.evrilor.baby_classpackage.activity.ClassWorkShowDetailActivity;
import cn.com.evrilor.baby_mymailbox.activity.GoodNewsActivity;
import cn.com.evrilor.baby_mymailbox.activity.PostCardDetailActivity;
import cn.com.evrilor.data_base.FusionListTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.FloatingTitleListView;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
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
 * 
 * @Description:全部宝宝界面
 * @file:AllBabyActivity.java
 *
 */
public class AllBabyActivity extends BaseActivity implements ActivityInterface, AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	
	 private XinerWindowManager xinerWindowManager;
	 @ViewInject(id=R.id.content_layout)
	 private RelativeLayout content_layout;
	 @ViewInject(id=R.id.fusion_loading_layout)
	 private RelativeLayout loading_layout;
	 @ViewInject(click="AllBabyClick",id=R.id.title_left_imageButton)
	 private ImageButton title_left_imageButton;
	 @ViewInject(id=R.id.title_main_textView)
	 private MyTextView title_main_textView;
	 @ViewInject(id=R.id.all_baby_list)
	 private FloatingTitleListView all_baby_list;
	 /**
	  * Static and shared by all instances: each initView overwrites it with its own instance's
	  * util, and onDestroy clears it only while it still points at that instance's util.
	  */
	 private static LoadControlUtil loadControlUtil;//加载控制类
	 private LoadControlUtil ownLoadControlUtil;
	 private PullToRefreshView all_baby_pulltorefreshview;
	 private List<FusionListTable> list = new ArrayList<FusionListTable>();
	 /**
	  * Parameters for the next detail screen; windowIntent empties it after each navigation so
	  * keys from one module never reach another.
	  */
	 private Map<String,Object> commonMap = new HashMap<String, Object>();
	 private AllBabyModel allBabyModel;
	 private DusionApater apaterDusion;
	 /**
	  * "1" means more pages exist; any other value, null included, is treated by FillData as the
	  * last page.
	  */
	 private String nextDataList;//判断是否有数据
	 protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
     protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
     //加载图片的异步loader
	 protected static ImageLoader imageLoader = ImageLoader.getInstance();
     protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 private static DisplayImageOptions options;
	 private static DisplayImageOptions optionshead;
	 protected boolean pauseOnScroll = false;
     protected boolean pauseOnFling = true;
     protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
     /**
      * Paging cursor copied from the model on each success and sent with every request; empty
      * strings mean start from the newest entries.
      */
     private String startID ="";
	 private String startTime= "";
	 private String op = "";
	 private String isClear = Constant.unClear;
	 /**
	  * True once the last page is shown; onFooterRefresh does nothing while it is set.
	  */
	 private boolean isComplete = false;
	 /**
	  * Exactly one of these is set by a pull gesture, and finishRefresh uses it to choose which
	  * indicator to stop; after the first load both are false.
	  */
	 private boolean isUpRefresh = false;
	 private boolean isDownRefresh = false;
	 private final int LOAD_MSG = 0;
	 
	 /**
	  * 加载层发来的重新加载消息
	  */
	 private Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 // Retry message from the loading layer: it re-sends the current cursor, so a failed
			 // footer load retries the same page.
			 switch (msg.what) {
			 case LOAD_MSG:
				 Map<String, Object> map_param = new HashMap<String, Object>();
				 map_param.put("op", op);
				 map_param.put("startTime", startTime);
				 map_param.put("startID", startID);
				 map_param.put("isClear", isClear);
				 allBabyModel.loadData(map_param);
				 break;
			 default:
				 break;
			 }
		 }
	 };
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_baby);
		// Must run before initView, which reads the injected title views and list.
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// The response listener is registered here, before initData sends the first request, so
		// the first reply is not missed.
		allBabyModel = new AllBabyModel(this);
		allBabyModel.addResponseListener(this);
		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("全部宝宝");
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		all_baby_pulltorefreshview  =(PullToRefreshView) findViewById(R.id.all_baby_pulltorefreshview);
		all_baby_pulltorefreshview.setOnHeaderRefreshListener(this);
		 all_baby_pulltorefreshview.setOnFooterRefreshListener(this);
		ownLoadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
		loadControlUtil = ownLoadControlUtil;
		optionshead = circleImageViewOptions.getOptionsHead(true);
		// The same colour is shown while loading, on failure and for an empty URI; images are
		// cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.color.orange_background_f4e4d4)
		.showImageOnFail(R.color.orange_background_f4e4d4)
		.showImageOnLoading(R.color.orange_background_f4e4d4)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//缩放类型
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public void initData() {
		// First load: empty cursor, empty op and unClear.
		Map<String, Object> map_param = new HashMap<String, Object>();
		map_param.put("op",op);
		map_param.put("startTime", startTime);
		map_param.put("startID", startID);
		map_param.put("isClear", isClear);
		allBabyModel.loadData(map_param);
		
	}
	
	
	/**
	 * 判断是否显示加载界面
	 */
	public static void showLoadView(boolean bol) {
		// Uses the static loadControlUtil set in initView; a call while no live instance holds
		// it does nothing.
		if(loadControlUtil == null){
			return;
		}
		// true selects layer 1, the same layer OnSuccessResponse shows after filling the list;
		// false selects layer 0.
		if(bol){
			loadControlUtil.loadLayer(1);
		}
		else{
			loadControlUtil.loadLayer(0);
		}
	}
	
	
	/**
	 * Used by both pull gestures; the caller sets the cursor and flags first.
	 */
	private void getFusionData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startTime", startTime);
		map.put("startID", startID);
		map.put("isClear", isClear);
		allBabyModel.StartRequest(map);
	}
	
	/**
	 * 结束刷新
	 */
	private void finishRefresh(){
		// The header case is checked first; when neither flag is set, as after the first load or a
		// retry, no indicator is stopped.
		if(isDownRefresh){
			all_baby_pulltorefreshview.onHeaderRefreshComplete();
		}
		else if(isUpRefresh){
			all_baby_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	/**
	 * 填充数据
	 */
	private void FillData(){
				// A page of fewer than 10 rows overrides the server flag; for example, 7 rows set
				// "0", so the footer is removed and isComplete becomes true.
				if (list.size() < 10) {
					nextDataList = "0";
				}
				if("1".equals(nextDataList)){
					all_baby_pulltorefreshview.showFooterView();
					isComplete = false;
				}
				else{
					all_baby_pulltorefreshview.removeFooterView();
					isComplete = true;
				}
				all_baby_list.setWhichTitle("fusion");
				// The adapter is built once and then given each new list.
				if(apaterDusion == null){
					apaterDusion = new DusionApater(this, list, imageLoader, options, animateFirstListener, optionshead, "allbaby");
					all_baby_list.setAdapter(apaterDusion);
				}
				else{
					apaterDusion.upDataList(list);
				}
				// Reattached on each fill; it reads the list field at click time, so a position
				// always refers to the latest list.
				all_baby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The module code is parsed as an int and must be a numeric string.
						int module =Integer.parseInt(list.get(position).getModule());
		    			String bid=list.get(position).getBid();
		    			String pid=list.get(position).getPid();
		    			String uid=list.get(position).getUid();
		    			String time=list.get(position).getTime();
		    			String name = list.get(position).getUname();
		    			// Modules 1, 5 and 8 need a non-empty garden URL for the row's bid;
		    			// without one a toast is shown and no screen opens. Module 30 does not
		    			// check it.
		    			String gardeurl = Utils.getGardeurl(bid,AllBabyActivity.this);
		    			
				    	switch(module){
				    	case 30://成长
				    		commonMap.put("id", pid);
				    		commonMap.put("uid", uid);
				    		commonMap.put("rid", bid);
				    		commonMap.put("cateid", "1");
				    		commonMap.put("mytime", time);
 							windowIntent(GrowDiaryDetailActivity.class);
				    		break;
				    	case 1:
				    		if(TextUtils.isEmpty(gardeurl)){
								Utils.showToast(AllBabyActivity.this, R.string.no_garden_textStr);
				    			return ;
				    		}
				    		commonMap.put("id", pid);
				    		commonMap.put("status", "0");
				    		//用于区分是从全部宝宝进来的，即包含从属的幼儿园Id
				    		commonMap.put("bid", bid);
				    		commonMap.put("ActivityStr", "allBaby");
							windowIntent(PostCardDetailActivity.class);
				    		break;
				    	case 5://好消息
				    		if(TextUtils.isEmpty(gardeurl)){
								Utils.showToast(AllBabyActivity.this, R.string.no_garden_textStr);
				    			return ;
				    		}
							commonMap.put("bid", bid);
							// For module 5 both id and bid carry the row's bid.
							commonMap.put("id", bid);
							windowIntent(GoodNewsActivity.class);
				    		break;
				    	case 8://家园
				    		//判断是否存在
				    		if(TextUtils.isEmpty(gardeurl)){
								Utils.showToast(AllBabyActivity.this, R.string.no_garden_textStr);
				    			return ;
				    		}
				    		commonMap.put("id", pid);
				    		commonMap.put("title", name);
				    		commonMap.put("bid", bid);
				    		//家园传入字段
				    		commonMap.put("mPosition", "0");
				    		//用于区分是从全部宝宝进来的，即包含从属的幼儿园Id
				    		commonMap.put("ActivityStr", "allBaby");
				    		// The detail screen expects a list of id maps; here it holds one entry
				    		// with this row's pid, passed as Serializable because ArrayList
				    		// implements it.
				    		Map<String, Object> retMap = new HashMap<String, Object>();
							retMap.put("id", pid);
							List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
							infoList.add(retMap);
							commonMap.put("idList", (Serializable)infoList);
							//进入家园
							windowIntent(ClassWorkShowDetailActivity.class);
				    		break;
				    	default:
				    		break;
				    	}	
					}
				});
				
				// onScroll indexes list by firstVisibleItem, so it is attached only when the list
				// has rows.
				if (list != null && list.size() > 0) {
					all_baby_list.setOnScrollListener(this);
					all_baby_list.setOnTouchListener(new View.OnTouchListener() {

		                @Override
		                public boolean onTouch(View v, MotionEvent event) {
		                    // Always returns false, so touches still reach the list's own
		                    // handling.
		                    switch (event.getAction()) {
		                        default:
		                            break;
		                    }
		                    return false;
		                }
		            });
				}
	}
	
	
	/**
	 * 按钮点击事件
	 * @param v是view对象
	 */
	public void AllBabyClick(View v){
		switch(v.getId()){
		case R.id.title_left_imageButton:
			justBack();
			break;
			default:
				break;
		}
	}
	
	/**
	 * Forwards with push-left animations and the current parameter map, then empties the map for
	 * the next tap.
	 */
	private void windowIntent(Class<?> goalClass){
		xinerWindowManager.WindowIntentForWard(AllBabyActivity.this,goalClass,XinerWindowManager.ANIMATION_PUSH_LEFT_IN,XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,commonMap);
		if(commonMap!=null && commonMap.size()>0){
			commonMap.clear();
		}
	}

	
	public void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static util; clearing only our own leaves
        // that one in place.
        if (loadControlUtil == ownLoadControlUtil) {
            loadControlUtil = null;
        }
    }
 
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }
    
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so a URI fades in only on its first display for as long as the
         * class stays loaded, across all instances.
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
    
    public  Date strToDateLong(String strDate) {  
	    // The string holds seconds; "1000" becomes 1,000,000 ms after the epoch. A non-numeric
	    // string makes parseLong throw.
	    long lTime=Long.parseLong(strDate)* (long)1000;  
	    Date date=new Date(lTime);  
	    return date;  
	  }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Compares the first visible row's time with the next row's. If they differ, row 0 sets
		// the floating title and other rows move it; if they match, the title is set. For times A,
		// A, B and first visible row 1, A differs from B, so the title moves.
		String titleTime = list.get(firstVisibleItem).getMyTime();
		String title = titleTime;
		// The last row has no successor; the catch then reuses its own time, so the rows count as
		// matching.
		try{
			title = list.get(firstVisibleItem + 1).getMyTime();
		}catch(Exception e){
			title = titleTime;
		}
		if(!titleTime.equals(title))
		{
			 if (firstVisibleItem == 0) { //Check if it is 1st visible item
		                ((FloatingTitleListView) view).updateTitleAllBaby(titleTime);
		        } else {
		                ((FloatingTitleListView) view).moveTitle();
		        }
		}
		else
		{
			((FloatingTitleListView) view).updateTitleAllBaby(title);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * 返回方法
	 */
	private void justBack(){
		xinerWindowManager.WindowBack(this,XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true);
	}
	
	/**
	 * Back is consumed and sent through justBack, so it uses the same push-right animation as the
	 * title button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	justBack();
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
			// Older page: keeps the cursor from the last response and sends unClear.
			if(!isComplete){
				op = Constant.OP_OLD;
				isUpRefresh = true;
				isDownRefresh = false;
				isClear = Constant.unClear;
				getFusionData();
			}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Newest page: clears the cursor, sends isClear and re-enables footer loading.
		startID = "";
    	startTime = "";
    	op = Constant.OP_NEW;
    	isComplete =false;
    	isUpRefresh = false;
    	isDownRefresh = true;
    	isClear = Constant.isClear;
    	getFusionData();
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The defaults match the field initializers when the bundle lacks a key.
        pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
        pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyScrollListener();
    }
    
    private void applyScrollListener() {
    	// A list holds one scroll listener, so this replaces the activity's own listener set in
    	// FillData, and the next FillData replaces this one.
    	all_baby_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
    }

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A lost connection selects layer 2; every other failure selects layer 4. The pending
		// refresh indicator is stopped in both cases.
		if("NetworkNotConnect".equals(strMsg)){
			ownLoadControlUtil.loadLayer(2);
		}
		else{
		ownLoadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The model's fields are read right after it reports success, so they describe this
		// response.
		list = allBabyModel.list;
		nextDataList = allBabyModel.nextDataList;
    	startID = allBabyModel.startID;
    	startTime = allBabyModel.startTime;
    	// On an empty result FillData is skipped: the adapter keeps its old rows and layer 5 shows
    	// the no-data message.
    	if(list==null || list.size()<=0){
    		nextDataList = "0";
    		ownLoadControlUtil.loadLayer(5,0,"暂无数据","");
    	}
    	else{
    		FillData();
    		ownLoadControlUtil.loadLayer(1);
    	}
		finishRefresh();
	}
    
   
}
