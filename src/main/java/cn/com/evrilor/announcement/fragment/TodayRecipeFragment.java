/*
 * Fragment that loads a weekly recipe once it first becomes visible and shows the breakfast, lunch
 * and dinner image and texts for one weekday. setUserVisibleHint starts a 500 ms timer whose task
 * posts LAZY_LOADING_MSG; the handler then calls initData, which asks TodayRecipeModel for data
 * with currentTime. OnSuccessResponse copies the model's date, week and recipe list into fields,
 * builds the scroll calendar and renders day currentWeekNum - 1. The calendar reports day taps and
 * week swipes back through the same handler, and a week swipe triggers a new request. onCreateView
 * must run first, because it creates the model, the views and the loading helper that every later
 * step uses.
 */
package cn.com.evrilor.announcement.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.model.TodayRecipeModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ScrollCalendarUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * The lint check is silenced because one constructor takes an argument; if the system recreates
 * the fragment through the no-arg constructor, onAttach fills in the context instead.
 */
@SuppressLint("ValidFragment")
public class TodayRecipeFragment extends Fragment implements ServerResponse {
	
	private final static int TODAYRECIPE_ACTIVITY_INIT_RECIPECONTENT_MSG = 1;					//初始化今日食谱内容
	
	private final static int TODAYRECIPE_ACTIVITY_INIT_CONTENT_TOAST_MSG = 2;					//初始化点击日期后内容 TOAST
	
	private final static int TODAYRECIPE_ACTIVITY_LOGINED_WARNING_MSG = 3;						//登录提示信息
	
	private final static int COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG = 5;				//改变周更新内容
	
	/**
	 * Sent only by the timer task scheduled in setUserVisibleHint.
	 */
	private final static int LAZY_LOADING_MSG = 6;												//第一次加载数据
	
	/**
	 * Handed to LoadControlUtil; when it comes back, the handler re-requests data without calling
	 * loadLayer(0) first.
	 */
	private final static int LOAD_MSG = 7;														//加载提示层
	
	private ScrollCalendarUtil scrollCalendarUtil;												//滑动日历构造类
	
	private LoadControlUtil loadControlUtil;													//加载界面类	
	
	private View view;																			//View对象
	
	private Context context;																	//上下文对象
	
	private RelativeLayout loading_layout;														//加载层
	
	private RelativeLayout content_layout;														//内容层
	
	private TodayRecipeModel todayRecipeModel;													//今日食谱接口通信持久化类
	
	private ImageView morningImageView;															//早餐图片
	private MyTextView breakFastUpTextView;														//早餐内容
	private MyTextView breakFastDownTextView;													//早点
	private ImageView afternoonImageView;														//中餐图片
	private MyTextView lunchUpTextView;															//午餐内容
	private MyTextView lunchDownTextView;														//午点
	private ImageView eveningImageView;															//晚餐图片
	private MyTextView dinnerUpTextView;														//晚餐内容
	private MyTextView dinnerDownTextView;														//晚点
	
	private String tempMorningImageUrl = "";													//早餐大图地址
	private String tempAfternoonImageUrl = "";													//中餐大图地址
	private String tempEveningImageUrl = "";													//晚餐大图地址
	
	/**
	 * Sent as the "currentTime" request parameter; it is empty for the first request and later
	 * comes from the model or from a calendar week change.
	 */
	private String currentTime = "";															//当前日期
	
	private int currentWeek = 0;																//当前星期
	
	/**
	 * One-based weekday used to pick the day to show: currentWeekNum 3 gives index 2, which is
	 * "wednesday" in recipeArray.
	 */
	private int currentWeekNum = 0;																//当前周
	
	private LinearLayout choose_park_background;												//选择孩子保护色
	
	private String returnMsgStr;																//返回的信息
	
	/**
	 * Only element 0 is read; it maps each recipeArray key to that day's list of meal maps.
	 */
	private List<Map<String, Object>> recipeListItem = new ArrayList<Map<String, Object>>();;	//今日食谱内容
	private String[] recipeArray = {"monday","tuesday","wednesday","thursday","friday","saturday","sunday"} ;//今日食谱数组
	/**
	 * In each meal map, "meal" fills the upper text, "dessert" the lower text, and "pic" holds a
	 * list of image maps.
	 */
	private String[] weekContentArray = {"dessert","meal","pic"} ;								//每餐元素
	/**
	 * "pic" is the picture shown in the slot; "prevPic" is kept for the full-screen viewer.
	 */
	private String[] picArray = {"pic","prevPic"} ;												//图片
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//显示图片的配置  
    private DisplayImageOptions options;
	
	public TodayRecipeFragment() {
	}
	
	/**
	 * Lets the caller supply the context before the fragment is attached.
	 */
	public TodayRecipeFragment(Context context) {
		this.context = context;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_todayrecipe, null);
		todayRecipeModel = new TodayRecipeModel(context);
		// Registers this fragment so the model's success and failure callbacks reach it.
		todayRecipeModel.addResponseListener(this); 
		initView(view);
		return view;
	}
	
	
	private Timer			timer;  		//调用定时器  
    private TimerTask		doing;    	    //延迟加载任务  
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser) 												//Fragment可见时延迟加载数据  
		{ 
			// A non-null timer means the load was already scheduled, so this path loads at most
			// once for each instance.
			if(timer != null)   										//已经开始加载过则不再加载
			{
				return;
			}
			
			timer   = new Timer(); 
            doing   = new TimerTask() 
            { 
                public void run() 
                { 
                    // Runs on the timer's thread; posting a message moves initData onto the
                    // handler's thread.
                    handler.sendEmptyMessage(LAZY_LOADING_MSG); 
                } 
            }; 
            
            // Load after 500 ms.
            timer.schedule(doing,500);  								//调用定时器处理 
		} 
        super.setUserVisibleHint(isVisibleToUser);  
	}  
			
	
	public void initView(View view) {
		morningImageView = (ImageView) view.findViewById(R.id.todayRecipe_breakFast_imageView);
		breakFastUpTextView = (MyTextView) view.findViewById(R.id.todayRecipe_breakFastUp_content);
		breakFastDownTextView = (MyTextView) view.findViewById(R.id.todayRecipe_breakFastDown_content);
		
		afternoonImageView = (ImageView) view.findViewById(R.id.todayRecipe_lunch_imageView);
		lunchUpTextView = (MyTextView) view.findViewById(R.id.todayRecipe_lunchUp_content);
		lunchDownTextView = (MyTextView) view.findViewById(R.id.todayRecipe_lunchDown_content);
		
		eveningImageView = (ImageView) view.findViewById(R.id.todayRecipe_dinner_imageView);
		dinnerUpTextView = (MyTextView) view.findViewById(R.id.todayRecipe_dinnerUp_content);
		dinnerDownTextView = (MyTextView) view.findViewById(R.id.todayRecipe_dinnerDown_content);		
		
		content_layout = (RelativeLayout) view.findViewById(R.id.todayRecipe_content_layout);
		loading_layout = (RelativeLayout) view.findViewById(R.id.todayRecipe_loading_layout);
		// The helper switches between the content and loading layers and can post LOAD_MSG back to
		// the handler.
		loadControlUtil = new LoadControlUtil(context, content_layout , loading_layout ,handler , LOAD_MSG);
		// 显示图片的配置  
        options = new DisplayImageOptions.Builder()  
        		.showImageOnLoading(R.drawable.recipe_bg)  
                .showImageForEmptyUri(R.drawable.recipe_bg)  
                .showImageOnFail(R.drawable.recipe_bg)  
                .cacheInMemory(true)  
                .cacheOnDisk(true)  
                .considerExifParams(true)  
                .bitmapConfig(Bitmap.Config.RGB_565)  
                .build();
	}
	
	/**
	 * 显示加载层并请求今日食谱数据
	 */
	public void initData() {
		// State 0 is set before the request and state 1 after content is rendered.
		loadControlUtil.loadLayer(0);
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("currentTime",currentTime);
		
		todayRecipeModel.StartRequest(param);
	}
	
	/**
	 *  请求今日食谱数据
	 */
	private void initTodayRecipeThread(){		
		// Same request as initData but without changing the loading layer; used for retries and
		// week changes.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("currentTime",currentTime);		
		todayRecipeModel.StartRequest(param);
	}
	
	/**
	 * 初始化日期内容
	 */
	private void initDateContent(){
		View dateView = view.findViewById(R.id.todayRecipe_date_layout);
		// The calendar gets the current date and week and both message codes: day taps come back
		// as TODAYRECIPE_ACTIVITY_INIT_CONTENT_TOAST_MSG and week changes as
		// COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG.
		scrollCalendarUtil = new ScrollCalendarUtil(context,dateView ,currentTime,currentWeek,currentWeekNum, handler, TODAYRECIPE_ACTIVITY_INIT_CONTENT_TOAST_MSG,view.findViewById(R.id.todayrecipe_main_relativelayout) ,COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG, "","todayRecipe",choose_park_background);
		scrollCalendarUtil.init();
	}
	
	/**
	 * 初始化今日食谱内容
	 */
	@SuppressWarnings("unchecked")
	protected void initRecipteContent(int i) {
		List<Map<String,Object>> weekList = new ArrayList<Map<String,Object>>();
		// Needs recipeListItem to hold at least one entry and i to be within 0..6; otherwise get
		// throws.
		weekList = (List<Map<String, Object>>) recipeListItem.get(0).get(recipeArray[i]);
		if(weekList.size() != 0){
			//从恢复默认状态开始
			tempMorningImageUrl = "";
			tempAfternoonImageUrl = "";
			tempEveningImageUrl = "";
			breakFastUpTextView.setText("");
			breakFastDownTextView.setText("");
			imageLoader.displayImage("", morningImageView, options);
			lunchUpTextView.setText("");
			lunchDownTextView.setText("");
			imageLoader.displayImage("",afternoonImageView,options);
			dinnerUpTextView.setText("");
			dinnerDownTextView.setText("");
			imageLoader.displayImage("",eveningImageView,options);
			//获取当前星期里面的早餐晚餐等内容
			//早餐 - 图片
			List<Map<String, Object>> ImageList = (List<Map<String, Object>>) weekList.get(0).get(weekContentArray[2]);
			if(ImageList != null && ImageList.size() != 0){
				String ImageUrl = (String) ImageList.get(0).get(picArray[0]);
				// Stored for the click listener, which opens the full-size image.
				tempMorningImageUrl = (String) ImageList.get(0).get(picArray[1]);
				if (TextUtils.isEmpty(ImageUrl)) {
					morningImageView.setImageResource(R.drawable.recipe_bg);
				} else {
					imageLoader.displayImage(ImageUrl, morningImageView,options);
				}
			}else{	
				// With no image list, the placeholder is set as the background, and the image
				// cleared above stays in place.
				morningImageView.setBackgroundResource(R.drawable.recipe_bg);
			}
			
			//早餐 - 早餐上方内容
			breakFastUpTextView.setText((String) weekList.get(0).get(weekContentArray[1]));
			//早点 - 内容
			breakFastDownTextView.setText((String) weekList.get(0).get(weekContentArray[0]));
			
			// Lunch is filled only when the list has a second entry.
			if(weekList.size() >= 2){
				//中餐 - 图片
				ImageList = (List<Map<String, Object>>) weekList.get(1).get(weekContentArray[2]);
				if(ImageList != null && ImageList.size() != 0){
					String ImageUrl = (String) ImageList.get(0).get(picArray[0]);
					tempAfternoonImageUrl = (String) ImageList.get(0).get(picArray[1]);
					if (TextUtils.isEmpty(ImageUrl)) {
						afternoonImageView.setImageResource(R.drawable.recipe_bg);
					} else {
						imageLoader.displayImage(ImageUrl, afternoonImageView,options);
					}
				}else{	
					afternoonImageView.setBackgroundResource(R.drawable.recipe_bg);
				}
				//中餐 - 中餐上方内容
				lunchUpTextView.setText((String) weekList.get(1).get(weekContentArray[1]));
				//午点 - 内容
				lunchDownTextView.setText((String) weekList.get(1).get(weekContentArray[0]));					
			}
			// Dinner is filled only when the list has a third entry.
			if(weekList.size() >= 3){
				//晚餐 - 图片
				ImageList = (List<Map<String, Object>>) weekList.get(2).get(weekContentArray[2]);
				if(ImageList != null && ImageList.size() != 0){
					String ImageUrl = (String) ImageList.get(0).get(picArray[0]);
					tempEveningImageUrl = (String) ImageList.get(0).get(picArray[1]);
					if (TextUtils.isEmpty(ImageUrl)) {
						eveningImageView.setImageResource(R.drawable.recipe_bg);
					} else {
						imageLoader.displayImage(ImageUrl, eveningImageView,options);
					}
				}else{	
					eveningImageView.setBackgroundResource(R.drawable.recipe_bg);
				}
				//晚餐 - 晚餐上方内容
				dinnerUpTextView.setText((String) weekList.get(2).get(weekContentArray[1]));
				//晚点 - 内容
				dinnerDownTextView.setText((String) weekList.get(2).get(weekContentArray[0]));					
			}
		}else{
			//从恢复默认状态开始
			tempMorningImageUrl = "";
			tempAfternoonImageUrl = "";
			tempEveningImageUrl = "";
			morningImageView.setImageResource(R.drawable.recipe_bg);
			breakFastUpTextView.setText("");
			breakFastDownTextView.setText("");
			afternoonImageView.setImageResource(R.drawable.recipe_bg);
			lunchUpTextView.setText("");
			lunchDownTextView.setText("");
			eveningImageView.setImageResource(R.drawable.recipe_bg);
			dinnerUpTextView.setText("");
			dinnerDownTextView.setText("");
		}
		
		//早餐图片 - 点击事件
		morningImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores a second tap that arrives in quick succession.
				if(Utils.isFastDoubleClick()){
					return;
				}
				// Does nothing when the shown day has no full-size image for this meal.
				if(TextUtils.isEmpty(tempMorningImageUrl)){
					return;
				}
				Intent intent = new Intent(context,MultipointImageViewActivity.class);
				// Turns the stored path into a full resource address before handing it to the
				// viewer.
				String sourceUrl = Utils.getWholeResourcePath(context, tempMorningImageUrl,0, 0);
				intent.putExtra("source", "PrivateChat");
				intent.putExtra("imageFlag", "imageurl");
				intent.putExtra("imageURL", sourceUrl);
				startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}			
		});
		
		//中餐图片 - 点击事件
		afternoonImageView.setOnClickListener(new View.OnClickListener() {
		       
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				if(TextUtils.isEmpty(tempAfternoonImageUrl)){
					return;
				}
				Intent intent = new Intent(context,MultipointImageViewActivity.class);
				String sourceUrl = Utils.getWholeResourcePath(context, tempAfternoonImageUrl,0, 0);
				intent.putExtra("source", "PrivateChat");
				intent.putExtra("imageFlag", "imageurl");
				intent.putExtra("imageURL", sourceUrl);
				startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}			
		});
		
		//晚餐图片 - 点击事件
		eveningImageView.setOnClickListener(new View.OnClickListener() {
		    
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				if(TextUtils.isEmpty(tempEveningImageUrl)){
					return;
				}
				Intent intent = new Intent(context,MultipointImageViewActivity.class);
				String sourceUrl = Utils.getWholeResourcePath(context, tempEveningImageUrl,0, 0);
				intent.putExtra("source", "PrivateChat");
				intent.putExtra("imageFlag", "imageurl");
				intent.putExtra("imageURL", sourceUrl);
				startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}			
		});
		// State 1 is set after the content has been filled in.
		loadControlUtil.loadLayer(1);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
		// Keeps a context passed to the constructor and uses the activity only as a fallback.
		if (context == null) {
			context = activity;
		}
		// Found in the activity's layout rather than this fragment's, and passed on to the scroll
		// calendar.
		choose_park_background = (LinearLayout) activity.findViewById(R.id.choose_park_background);
	}
	
	/**
	 * 接口调取失败
	 */
	@Override
	public void OnFailedResponse(int error_no, String sError,
			String action) throws JSONException {
		// No connection shows state 2; otherwise action "0" shows state 5 with the server's error
		// text, and any other action shows state 4.
		if("NetworkNotConnect".equals(sError)){
			loadControlUtil.loadLayer(2);
		}else{
			if(action.equals("0")){
				loadControlUtil.loadLayer(5 , 0 ,sError ,"");
			}else{
				loadControlUtil.loadLayer(4);
			}
		}
	}
	

	
	/**
	 * 接口调取成功
	 */
	@Override
	public void OnSuccessResponse(String action) throws JSONException {
		//获取持久化类中的数据
		currentTime = todayRecipeModel.currentTime;
		// The fields must be copied before initDateContent, because the calendar is built from
		// currentTime and the week values.
		currentWeek = todayRecipeModel.currentWeek;
		currentWeekNum = todayRecipeModel.currentWeekNum;
		recipeListItem = todayRecipeModel.recipeListItem;
		
		initDateContent();
		// currentWeekNum 1 renders "monday".
		initRecipteContent(currentWeekNum - 1);
	}

	/**
	 * The anonymous Handler refers to this fragment's fields and methods, which is why the leak
	 * warning is suppressed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case TODAYRECIPE_ACTIVITY_INIT_RECIPECONTENT_MSG://初始化今日食谱内容
				initDateContent();
				// Same steps as OnSuccessResponse without copying new data from the model.
				initRecipteContent(currentWeekNum - 1);
				break;	
			case TODAYRECIPE_ACTIVITY_INIT_CONTENT_TOAST_MSG://点击日期后初始化今日食谱内容
				// msg.obj is a one-based day-number string: "5" renders index 4, which is
				// "friday".
				initRecipteContent(Integer.parseInt((String) msg.obj) - 1);
				break;
			case TODAYRECIPE_ACTIVITY_LOGINED_WARNING_MSG://登录提示信息
				// Falls back to the login string resource when no message text is set.
				if(!TextUtils.isEmpty(returnMsgStr)){
					Utils.showToast(context,returnMsgStr);
				}else{
					Utils.showToast(context,R.string.logindateStr);
				}
				break;
			case COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG: //滑动结束，改变时间内容
				Map<String, Object> dateInfo = (Map<String, Object>) msg.obj;
				// The new week's date is read under Constant.KEY2 and becomes the next request's
				// currentTime.
				currentTime = (String) dateInfo.get(Constant.KEY2);
				// Drops the old week's recipes before requesting the new week; rendering before
				// the response arrives would find the list empty.
				recipeListItem.clear();
				initTodayRecipeThread();		
				break;
			case LAZY_LOADING_MSG:
				initData();
				break;
			case LOAD_MSG:
				initTodayRecipeThread();
				break;
			}
		}
	};	
	
}
