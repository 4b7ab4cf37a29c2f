/*
 * Shows a teachers screen: a paged strip of class teachers, each with call and private-message
 * actions, above a grid of all teachers, both filled from TeachersListModel. The first time the
 * fragment becomes visible, a one-shot Timer waits 600 ms and posts LAZY_LOADING_MSG to the
 * handler, which asks the model to load with an empty parameter map. The model answers through
 * OnSuccessResponse or OnFailedResponse. Success copies the model's two lists into fields and
 * posts a message that builds both views on the handler's thread, while failures and empty results
 * switch LoadControlUtil to an error or empty layer.
 */
package cn.com.evrilor.announcement.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.TeachersListDetailsActivity;
import cn.com.evrilor.announcement.adapter.TeacherListAdatper;
import cn.com.evrilor.announcement.model.TeachersListModel;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.data_base.TeacherListTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.OnScrollPageListener;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CustomIndicator;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyScrollLayout;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class TeachersListFragment extends Fragment implements ActivityInterface, View.OnClickListener, ServerResponse{

	/**
	 * Message codes for handler, each mapped to a step in handleMessage; LOAD_MSG is handed to
	 * LoadControlUtil together with the handler.
	 */
	private static final int ANNOUNCEMENT_ACTIVITY_INIT_ALLTEACHERLIST_MSG = 0;
	private static final int LAZY_LOADING_MSG = 1;
	private static final int LOAD_MSG = 2;
	private static final int LOADING_MSG = 3;
	private static final int INIT_DATA_MSG = 4;
	private static final int INIT_DATA_TWO_MSG = 5;
	
    /**
     * Non-null once a lazy load has been scheduled; setUserVisibleHint checks it so the load is
     * scheduled at most once per fragment instance.
     */
    private Timer timer;
    private TimerTask doing;
    private TeachersListModel teachersListModel;

	private Context context;
	
	private LayoutInflater mInflater;

	private CacheUtil cacheUtil;

	/**
	 * Static, so it is shared by every instance, and the static showLoadView acts on whichever
	 * instance ran initView last.
	 */
	private static LoadControlUtil loadControlUtil;
	
	private View view;

	private MyScrollLayout teacherlist_scrollLyout;
	private RelativeLayout teacherlist_indicator_layout;
	private LinearLayout teacherlist_identifier;

	/**
	 * Index into listViewClassTeacherListItem of the teacher whose call button was tapped last;
	 * onClick reads it for both the call and the SMS action.
	 */
	private int justPosition;
	private PopupWindow popupWindow;
	private LinearLayout popupwindowBackground;
	
	private GridView teacherlist_teacherGridView;
	
	private XinerWindowManager xinerWindowManager;
	
	/**
	 * Both lists start empty and are replaced by the model's list references in OnSuccessResponse;
	 * the class list feeds the paged strip and the all list feeds the grid.
	 */
	private List<TeacherListTable> listViewAllTeacherListItem= new ArrayList<TeacherListTable>();
	private List<TeacherListTable> listViewClassTeacherListItem = new ArrayList<TeacherListTable>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TeacherListAdatper teacherListAdapter;
	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	private RelativeLayout content_layout,loading_layout;
	
	/**
	 * Given to PauseOnScrollListener in applyScrollListener: image loading keeps running during
	 * normal scrolling and pauses only while the grid is flung.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	
	/**
	 * Keeps the given context; the no-argument constructor leaves it null until onAttach fills it
	 * in from the activity.
	 */
	@SuppressLint("ValidFragment")
	public TeachersListFragment(Context context) {
		super();
		this.context = context;
	}

	public TeachersListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_teacher_list, null);
		// The model is built with the stored context and registers this fragment as its listener,
		// so its responses arrive at OnSuccessResponse or OnFailedResponse.
		teachersListModel= new TeachersListModel(context);
		teachersListModel.addResponseListener(this);
		initView();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (timer != null) {
				return;
			}
			// The TimerTask runs on the Timer's own thread, so it only posts a message and the
			// load itself happens in handleMessage; becoming hidden again does not cancel a
			// pending load.
			timer = new Timer();
			doing = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(LAZY_LOADING_MSG);
				}
			};
			timer.schedule(doing, 600);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume; it does nothing while the grid has not been looked up yet.
		applyScrollListener();
	}
	
	@Override
	public void initView() {
		// Runs from onCreateView after view is inflated; every lookup goes through view and
		// context, so context must already be set by the constructor or onAttach.
		xinerWindowManager = XinerWindowManager.create(context);
		cacheUtil = new CacheUtil(0, 1, context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		content_layout=(RelativeLayout)view.findViewById(R.id.announcement_teacherList_content_layout);
		loading_layout=(RelativeLayout)view.findViewById(R.id.announcement_teacherList_loading_layout);
		// LoadControlUtil switches between content_layout and loading_layout and gets the handler
		// with LOAD_MSG, whose branch in handleMessage repeats the load request.
		loadControlUtil
		= new LoadControlUtil(context, content_layout, loading_layout, handler, LOAD_MSG);
		teacherlist_scrollLyout = (MyScrollLayout)view.findViewById(R.id.teacherlist_scrollLyout);
		teacherlist_identifier = (LinearLayout)view.findViewById(R.id.teacherlist_identifier);
		teacherlist_indicator_layout = (RelativeLayout)view.findViewById(R.id.teacherlist_indicator_layout);
		teacherlist_teacherGridView = (GridView)view.findViewById(R.id.teacherlist_teacherGridView);
		options = circleImageViewOptions.getOptionsHead(true);
		
		

	}

	@Override
	public void onAttach(Activity activity) {
		// The dimming background belongs to the hosting activity's layout, not this fragment's
		// view; the call popup shows it and its dismiss listener hides it.
		popupwindowBackground = (LinearLayout)activity.findViewById(R.id.choose_park_background);
		if (context == null) {
			context = activity;
		}
		super.onAttach(activity);
	}

	/**
	 * true selects layer 1, the same layer set after the lists are built, and false selects layer
	 * 0, both on the shared static loadControlUtil.
	 */
	public static void showLoadView(boolean isShow){
		if(isShow){
			loadControlUtil.loadLayer(1);
		}else{
			loadControlUtil.loadLayer(0);
		}
	}
	
	@Override
	public void initData() {
		
		// An empty parameter map is sent; the LOAD_MSG branch of handleMessage sends the same
		// request.
		Map<String,Object> param = new HashMap<String,Object>();
		teachersListModel.loadData(param);
	
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Strip and grid are both built before layer 1 is set; INIT_DATA_MSG and
			// INIT_DATA_TWO_MSG each build only one of them.
			case ANNOUNCEMENT_ACTIVITY_INIT_ALLTEACHERLIST_MSG:
				initAttentionTeacherScrollLayout();
				initAllTeacherGridView();
				loadControlUtil.loadLayer(1);
				break;
			case LAZY_LOADING_MSG:
				initData();
				break;
			case LOAD_MSG:
				Map<String,Object> param = new HashMap<String,Object>();
				teachersListModel.loadData(param);
				break;
			case LOADING_MSG:
				initData();
				break;
			case INIT_DATA_MSG:
				initAttentionTeacherScrollLayout();
				break;
			case INIT_DATA_TWO_MSG:
				initAllTeacherGridView();
			default:
				break;
			}
		}
	};
	
	protected void initAttentionTeacherScrollLayout() {
		// Builds one page per class teacher, e.g. three class teachers give three pages with ids 0
		// to 2 and a three-dot indicator, while one teacher gives a single page and hides the
		// indicator area; pages are appended after snapping back to the first screen.
		final int teacherScrollLayoutCount = listViewClassTeacherListItem.size();
		if (teacherlist_scrollLyout != null) teacherlist_scrollLyout.snapToScreen(0);
		teacherlist_scrollLyout.setParentUnableScroll(true);
		for(int i=0; i<teacherScrollLayoutCount; i++){
			// Copied into a final local so each page's listeners keep their own index.
			final int mPositon = i;
			final View view = mInflater.inflate(R.layout.scrollcontent_teacherlist,null);
			view.setId(i);
			RelativeLayout all_layout = (RelativeLayout)view.findViewById(R.id.attention_teacherlist_relativeLayout);
			final ImageView teacherHeadImage = (ImageView)view.findViewById(R.id.attention_teacherlist_imageView);
			imageLoader.displayImage(listViewClassTeacherListItem.get(i).getPic(), teacherHeadImage, options, animateFirstListener);
			teacherHeadImage.setTag(i);
			all_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String,Object> map=new HashMap<String, Object>();
					// The details screen receives the source "attention" with the strip index,
					// while grid taps send "allList".
					map.put("clickSource", "attention");
					map.put("position", mPositon);
					xinerWindowManager.WindowIntentForWard((Activity) context, TeachersListDetailsActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			});
			MyTextView teacherName = (MyTextView)view.findViewById(R.id.attention_teacherlist_teachername);
			teacherName.setText(listViewClassTeacherListItem.get(i).getUname());
			MyTextView teacherPosition = (MyTextView)view.findViewById(R.id.attention_teacherlist_position);
			teacherPosition.setText(listViewClassTeacherListItem.get(i).getPositionname());
			MyTextView content = (MyTextView)view.findViewById(R.id.attention_teacherlist_details);
			content.setText(listViewClassTeacherListItem.get(i).getMotto());
			ImageButton privateMessageButton = (ImageButton)view.findViewById(R.id.attention_teacherlist_privateMessage);
			privateMessageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//私信
	              	Map<String,Object> map=new HashMap<String, Object>();
					// Read from the field at click time, so after a reload the index refers to the
					// current list.
					map.put("rid", listViewClassTeacherListItem.get(mPositon).getUid());
					map.put("uname", listViewClassTeacherListItem.get(mPositon).getUname());
					map.put("uPosition", listViewClassTeacherListItem.get(mPositon).getPositionname());
					map.put("cuid", listViewClassTeacherListItem.get(mPositon).getCuid());
					map.put("groupid", listViewClassTeacherListItem.get(mPositon).getGroupid());
				 	Utils.justPage(context, PrivateChatDialogActivity.class, map);
				}
			});
			ImageButton callButton = (ImageButton)view.findViewById(R.id.attention_teacherlist_call);
			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//打电话
					justPosition = mPositon;
					popupwindowBackground.setVisibility(View.VISIBLE);
					showCallPopupWindow();
				}
			});
			
			teacherlist_scrollLyout.addView(view);
		}
		// The indicator only appears with more than one page; old dots are removed first so a
		// rebuild does not stack them.
		if(teacherScrollLayoutCount>1){
			teacherlist_indicator_layout.setVisibility(View.VISIBLE);
			if (teacherlist_identifier != null)
				teacherlist_identifier.removeAllViews();
			CustomIndicator customIndicator 
			= new CustomIndicator(context, teacherScrollLayoutCount, teacherlist_scrollLyout, teacherlist_identifier);
			customIndicator
			.initIndicator(90, R.drawable.list_indicator, new OnScrollPageListener() {
						@Override
						public void currentPage(int currPage) {
						}
					});
		}else{
			teacherlist_indicator_layout.setVisibility(View.GONE);
		}
	}
	
	private void showCallPopupWindow() {
		// Reuses a two-option popup layout, relabelling its first two entries as call and send
		// message; all three entries go to this fragment's onClick, which tells them apart by view
		// id.
		View callView = mInflater.inflate(R.layout.popupwindow_photo_two_view, null);
		MyTextView callButton = (MyTextView)callView.findViewById(R.id.babyRunwayHead_photoGraph);
		callButton.setText(R.string.phone_call_string);
		callButton.setOnClickListener(this);
		MyTextView sendMessageButton = (MyTextView)callView.findViewById(R.id.setBabyRunwayHeadImg_photoAlbum);
		sendMessageButton.setText(R.string.send_message_string);
		sendMessageButton.setOnClickListener(this);
		MyTextView cancelButton = (MyTextView)callView.findViewById(R.id.setBabyRunwayHead_cancle);
		cancelButton.setOnClickListener(this);
		int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		// The popup spans the full screen width at height 170 and is anchored to
		// teachers_list_layout; the returned window is kept so onClick can dismiss it.
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow, callView, screenWidth, 170, view.findViewById(R.id.teachers_list_layout));
		// Hides the activity's dimming background again when Utils reports the popup dismissed.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				popupwindowBackground.setVisibility(View.GONE);
			}
		});
	}
	
	protected void initAllTeacherGridView() {
		// The adapter and click listener are created once; later calls pass the replaced list to
		// updateList instead of building a new adapter.
		if(teacherListAdapter == null){
			teacherListAdapter = new TeacherListAdatper(context, listViewAllTeacherListItem, imageLoader, options, animateFirstListener);
			teacherlist_teacherGridView.setAdapter(teacherListAdapter);
			teacherlist_teacherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Quick repeat taps are ignored by Utils.isFastDoubleClick before any screen
					// is opened.
					if (!Utils.isFastDoubleClick()){
						String type = listViewAllTeacherListItem.get(position).getType();
						// Items of type "0" pass their grid position unchanged; other types are
						// offset by the number of class teachers, e.g. with 3 class teachers a tap
						// on grid position 2 sends position 5.
						if ("0".equals(type)) {
							Map<String,Object> map=new HashMap<String, Object>();
							map.put("clickSource", "allList");
							map.put("position", position);
							xinerWindowManager.WindowIntentForWard((Activity) context, TeachersListDetailsActivity.class,
									XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
						}else{
							Map<String,Object> map=new HashMap<String, Object>();
							map.put("clickSource", "allList");
							map.put("position", listViewClassTeacherListItem.size()+position);
							xinerWindowManager.WindowIntentForWard((Activity) context, TeachersListDetailsActivity.class,
									XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
						}
					}
				}
			});
		}else{
			teacherListAdapter.updateList(listViewAllTeacherListItem);
		}
		
	}
	
	private void applyScrollListener() {
		if (teacherlist_teacherGridView != null){
			teacherlist_teacherGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the two pause flags are written to the bundle; the teacher lists are not saved.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by every listener and
		 * fragment instance, and entries are never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade-in runs only the first time a given URI finishes loading with a
				// bitmap; later displays of that URI, such as cells scrolled back into view,
				// appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.babyRunwayHead_photoGraph://打电话
			// Each branch dismisses the popup first; popupWindow is set in showCallPopupWindow,
			// the only place these buttons get this listener.
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			// Calling and texting go ahead only when Utils.experienceAccountcommon returns true.
			if (Utils.experienceAccountcommon(context)) {
				//获取电话号码，跳转拔打电话
				String mPhone1 = listViewClassTeacherListItem.get(justPosition).getMobile();
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android permits only with the CALL_PHONE permission.
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mPhone1));
				startActivity(phoneIntent);
			}
			break;
		case R.id.setBabyRunwayHeadImg_photoAlbum://发短信
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			if (Utils.experienceAccountcommon(context)) {
				//获取电话号码，给老师发送短信
				String mPhone2 = listViewClassTeacherListItem.get(justPosition).getMobile();
				Uri smsToUri = Uri.parse("smsto:" + mPhone2);
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
				// teacher's mobile, with an empty message body.
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body","");
				startActivity(mIntent);
			}
			break;
		case R.id.setBabyRunwayHead_cancle://取消
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
			default:break;
		}
	}
	
	@Override
	public void OnFailedResponse( int errorNo, String strMsg, String code) throws JSONException {
		// strMsg is checked before code is touched; past that check code is dereferenced and must
		// not be null, code "0" shows the server's message on layer 5, and any other code falls to
		// layer 4.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else if(code.equals("0")){
			loadControlUtil.loadLayer(5, 0, strMsg,"");

		}else{
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse( String code) throws JSONException {
		// The fields take the model's list objects directly, so the grid adapter and click
		// handlers work on the model's lists rather than copies.
		listViewAllTeacherListItem = teachersListModel.listViewAllTeacherListItem;
		listViewClassTeacherListItem = teachersListModel.listViewClassTeacherListItem;
		// The empty-state text is shown and the build skipped only when both lists are null or
		// empty; one non-empty list is enough to build both views.
		if ((listViewAllTeacherListItem == null || listViewAllTeacherListItem.size() == 0)&&
				(listViewClassTeacherListItem == null || listViewClassTeacherListItem.size() == 0)) {
			loadControlUtil.loadLayer(5, 0, "暂无数据","");
			return;
		}
		// The views are built through the handler, on the thread that created it, rather than
		// inside this callback.
		handler.sendEmptyMessage(ANNOUNCEMENT_ACTIVITY_INIT_ALLTEACHERLIST_MSG);
	}
	
}
