/*
 * Shows one family post's header (author, time, text, avatar), up to five avatars of people who
 * praised it, and a paged list of comments, with a composer that sends either text or a recorded
 * voice clip. Loading is chained: initData requests the praise list, and only its success (code
 * "0") triggers the comment request, whose success fills the header and adapter. A successful send
 * (code "1") inserts a local row at the top instead of reloading. Composer events, upload
 * callbacks and reload requests all arrive as messages on one handler. Leaving returns the comment
 * count and the caller's position.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.CommentAdapter;
import cn.com.evrilor.family.model.FamilyDynamicCommPraiseModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonGetCommentDataModel;
import cn.com.evrilor.model.CommonSendCommentsModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One instance is registered as the response listener on all three models, so OnSuccessResponse
 * and OnFailedResponse can tell the requests apart only by the code string.
 */
public class FamilyDynamicCommentActivity extends AbsListViewBaseActivity implements ActivityInterface,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,ServerResponse{
	
	@ViewInject(id=R.id.classPhoneCommentLayout)
	private View mainView;
	
	/********标题组件******/	
	@ViewInject(id=R.id.family_dynamic_comment_headview_baby_name)//title
	private MyTextView commtent_Name;
	@ViewInject(id=R.id.family_dynamic_comment_headview_time)//头像下面
	private MyTextView commtent_time;
	@ViewInject(id=R.id.family_dynamic_comment_headview_content)//内容字符串
	private MyTextView commtent_Connent;
	
	@ViewInject(id=R.id.family_dynamic_comment_headview_headImage)//头像
	private ImageView headImage;
	
	@ViewInject(id=R.id.family_dynamic_comment_headview_parise_num)//共n人赞
	private MyTextView parise_num;
	@ViewInject(id=R.id.family_dynamic_comment_headview_headImage1)
	private ImageView headImage1;
	@ViewInject(id=R.id.family_dynamic_comment_headview_headImage2)
	private ImageView headImage2;
	@ViewInject(id=R.id.family_dynamic_comment_headview_headImage3)
	private ImageView headImage3;
	@ViewInject(id=R.id.family_dynamic_comment_headview_headImage4)
	private ImageView headImage4;
	@ViewInject(id=R.id.family_dynamic_comment_headview_headImage5)
	private ImageView headImage5;
	/**************************/
	
	
	@ViewInject(id=R.id.activity_photo_commtent_list)//评论
	private ListView commtentListview;
	@ViewInject(id=R.id.activity_photo_commtent_pullToRefreshView)
	private PullToRefreshView commtentPullToRefreshView;
	
	
	@ViewInject(id=R.id.name_title_main_textView)//update title
	private MyTextView title;
	@ViewInject(click="familyDynamicCommentClick",id=R.id.title_left_imageButton)//back
	private ImageButton backBtn;
	@ViewInject(click="familyDynamicCommentClick",id=R.id.family_dynamic_comment_headview_parise_layout)
	private RelativeLayout parise_layout;
	
	@ViewInject(id=R.id.activityphoto_comment_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id=R.id.activityphoto_comment_loading_layout)
	private RelativeLayout loadingLayout;
	
	/**
	 * Owns commentList, commentKey and nextDataList, which paging, the adapter, insertComment and
	 * backToParent all read.
	 */
	private CommonGetCommentDataModel familyDynamicCommentModel;
	private FamilyDynamicCommPraiseModel familyDynamicPraiseModel;
	/**
	 * Rebuilt for every send in upCommentThread rather than created once in initView.
	 */
	private CommonSendCommentsModel familyDynamicSendCommModel;
	
	private LoadControlUtil loadControlUtil;
	private MyProgressDialog myProgressDialog;//进度条
	//发布录音组件模块
	private CommentUtils commentUtils;
	/**************录音的路径*************/
	private String mReocrdPath = "";
	/**
	 * Filled in asynchronously by the player's prepared callback with the clip length, then sent
	 * and shown with the comment.
	 */
	private String mReocrdSecond = "";
	/***************录音的路径***************/
	private UploadContentUtil uploadContentUtil;//文件上传组件
	
	private XinerWindowManager xinerWindowManager;//界面跳转框架
	
	//关于从逻辑哪里上传内容的方式
	private int uploadMode = 1;//1：点击发送
	
	/**
	 * Set only by refreshAdapter from nextDataList; while true, onFooterRefresh sends no request.
	 */
	private boolean isComplete = false;//上啦是否加载完毕的标志 默认为false 没有加载完毕
	/**
	 * Tells both response handlers to close the footer spinner; it stays true after the first
	 * page-down until a header pull clears it.
	 */
	private boolean isUpRefresh = false;// 是否为上拉加载
	
	
	/**
	 * Empty cursors request the newest page; onFooterRefresh sets them from the last loaded
	 * comment and LOAD_MSG clears them again.
	 */
	private String startID = "";//开始查询的评论ID
	private String startTime = "";//开始查询的时间
	private String op = "";
	/**
	 * Reload sends Constant.isClear and paging sends Constant.unClear; this "0" is used only for
	 * the first load.
	 */
	private String isClear = "0";//默认是0
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * Sent as "pid" for both list requests and as "id" when sending a comment.
	 */
	private String id = "";//父类的ID
	private String muid = "";
	
	private String headUrl = "";
	private String titleName = "";
	private String titleTime = "";
	private String titleContent = "";

	/**
	 * Not read here except to be handed back unchanged in backToParent.
	 */
	private String position = "";
	
	/**********消息*********/
	private final int FAMILYPHOTOSCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int FAMILYPHOTOSCOMMENT_ACTIVITY_JSON_FAILED_MSG = 3;
	/**
	 * SEND_CONTEN_MSG is handed to CommentUtils and LOAD_MSG to LoadControlUtil, so these values
	 * must stay distinct from 1 to 3 because one handler switch serves them all.
	 */
	private static final int SEND_CONTEN_MSG = 4;
	private static final int UPLOAD_CONTENT_MSG = 5;
	private static final int LOAD_MSG = 6;
	/***********消息********/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_comments);
		XinerActivity.initInjectedView(this);
		// Must be set before initView, which adds the header view to this list.
		mainListView = commtentListview;
		initView();
		initData();
	}
	
	@Override
	public void initView() {	
		Utils.initStart(this);
		
		title.setVisibility(View.VISIBLE);
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		
		// One set of options is shared by the poster's avatar, the praise avatars and the comment
		// adapter.
		options = circleImageViewOptions.getOptionsClickHead(true);
		
		//初始化异步的点赞列表model
		familyDynamicPraiseModel = new FamilyDynamicCommPraiseModel(this);
		familyDynamicPraiseModel.addResponseListener(this);
		
		familyDynamicCommentModel = new CommonGetCommentDataModel(this);
		familyDynamicCommentModel.addResponseListener(this);
		
		
		//头部控制加载的动画设置
		loadControlUtil = new LoadControlUtil(FamilyDynamicCommentActivity.this, contentLayout,loadingLayout, handler,LOAD_MSG);//加载和错误的应对方法
		
		if(myProgressDialog==null)
		{
			myProgressDialog = new MyProgressDialog(FamilyDynamicCommentActivity.this, true);
		}
		
		//列表头部（发布内容与点赞头像）
		View headView = LayoutInflater.from(this).inflate(R.layout.activity_family_dynamic_comment_headview, null);
		// Binds the header-layout fields (name, time, content, praise images) that the first
		// injection could not find in the activity layout.
		XinerActivity.initInjectedView(this,headView);
		((ListView)mainListView).addHeaderView(headView);//需显示到前面
		
		//初始化界面框架
		xinerWindowManager = XinerWindowManager.create(this);
		
		//文件上传组件
		uploadContentUtil = new UploadContentUtil();
		
		commtentPullToRefreshView.setOnHeaderRefreshListener(this);
		commtentPullToRefreshView.setOnFooterRefreshListener(this);
		
		// Pulling down is disabled visually; onHeaderRefresh only ends the gesture.
		commtentPullToRefreshView.removeHeaderView();
		
	}
	
	@Override
	public void initData() {
		//获取界面传递过来的值
		getIntentData();
		
		//初始化录音相关的模块
		initRecordFunc();
		
		// On first entry isUpRefresh is false, so the full-screen loading layer 0 always shows.
		if(!isUpRefresh)
			loadControlUtil.loadLayer(0);
		
		// Only the praise list is requested here; the comment list follows from OnSuccessResponse.
		getPraiseList();
	}

	/**
	 * Sends the same cursor as addMap but without isClear and module.
	 */
	private void getPraiseList() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", id);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		familyDynamicPraiseModel.StartRequest(param);//异步获取点赞列表
	}
	
	/**
	 * code must be non-null. For "1" the server message is toasted and the dialog is dismissed;
	 * for DNF_CODE only the dialog is dismissed; anything else switches the loading layer to 2 (no
	 * network) or 4 (other error).
	 */
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		if(code.equals("1"))
		{
			Utils.requestFailedToast(FamilyDynamicCommentActivity.this, strMsg);
			handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		}
		else if(Constant.DNF_CODE.equals(code))
		{
			handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		}
		else
		{
			if("NetworkNotConnect".equals(strMsg))
			{
				loadControlUtil.loadLayer(2);
			}
			else
			{
				loadControlUtil.loadLayer(4);
			}
			
			if(isUpRefresh)
			{
				// Without this the footer spinner keeps running after a failed page load.
				commtentPullToRefreshView.onFooterRefreshComplete();
			}
		}


	}
	/**
	 * Example chain: praise success "0" leads to a comment request; its response (any code but "0"
	 * or "1") renders the list; a later send returning "1" inserts locally.
	 */
	public void OnSuccessResponse(String code) throws JSONException{
		if(code.equals("0"))//点赞列表获取成功后请求评论列表
		{
			Map<String, Object> param = addMap();
			familyDynamicCommentModel.StartRequest(param);
		}else if(code.equals("1")){//评论回复成功
			insertComment();
		}else{//获取评论列表成功
			// Every code other than "0" and "1" is taken as a finished comment load.
			setContentData(familyDynamicCommentModel.commentList);

			loadControlUtil.loadLayer(1);//加载完成数据
			
			if(isUpRefresh)
			{
				commtentPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", id);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		// module "1" is also sent by upCommentThread.
		param.put("module", "1");
		return param;
	}
	
	/**
	 * 获取界面传递过来的值
	 */
	private void getIntentData() {
		// String.valueOf turns a missing key into the text "null", not an empty string, so an
		// absent titleContent would still be shown.
		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		id = String.valueOf(intentMap.get("id"));
		muid = String.valueOf(intentMap.get("uid"));
		
		headUrl = String.valueOf(intentMap.get("headUrl"));
		titleName = String.valueOf(intentMap.get("titleName"));
		titleTime = String.valueOf(intentMap.get("titleTime"));
		titleContent = String.valueOf(intentMap.get("titleContent"));
		position = String.valueOf(intentMap.get("position"));
	
	}
	
	
	/**
	 * 初始化录音功能模块
	 */
	private void initRecordFunc()
	{
		//初始化录音控件
		View titleView = findViewById(R.id.activity_photo_comment_title);
		View bottomView = findViewById(R.id.activity_photo_comment_footer);
		View contentView = findViewById(R.id.activity_photo_commtent_linearLayout);//输入框的部分的组件
		View UIVIew = findViewById(R.id.activity_photo_commtent_ui_linearLayout);//发送按钮的部分
		//输入框部分的值（音频 或者文本）以及获取点击事件的View
		commentUtils=new CommentUtils(this,titleView,bottomView,contentView,UIVIew,handler,SEND_CONTEN_MSG);
		// The composer posts SEND_CONTEN_MSG to this handler when the user sends.
		commentUtils.init();
	}
	
	/**
	 * 把获取到的评论内容更新到界面上显示
	 * */
	private void setContentData(List<Map<String, Object>> commentList) {
		// The header is redrawn on every comment load, including each page-down.
		commtent_time.setText(Utils.formatTime(titleTime, "MM-dd HH:mm"));
		commtent_Name.setText(titleName);
		
		if(TextUtils.isEmpty(titleContent))
		{
			commtent_Connent.setVisibility(View.GONE);
		}else{
			commtent_Connent.setVisibility(View.VISIBLE);
			commtent_Connent.setText(Constant.formatSmiles(titleContent, this));
		}
		
		imageLoader.displayImage(headUrl, headImage, options);
		
		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Tapping one's own avatar does nothing; any other author opens a chat using muid
				// and titleName.
				if(Constant.UID.equals(muid))	{}
				else{
					map.put("rid", muid);
					map.put("uname", titleName);
					Utils.justPage(FamilyDynamicCommentActivity.this, FamilyChatDialogActivity.class, map);
				}
				
			}
		});

		//赞人的头像
		int count = familyDynamicPraiseModel.praiseHeadList.size();
		// The label shows the full count while images are capped, e.g. 8 praisers give "8人赞" and
		// five avatars.
		parise_num.setText(count+"人赞");
		if(count>5)
		{
			count=5;
		}
		setThePraiseImg(count);
		
		// Written as "N条评论"; insertComment parses N back by dropping the last three characters.
		title.setText(commentList.size()+"条评论");
		refreshAdapter(commentList);//更新适配器

		loadControlUtil.loadLayer(1);//加载完成数据
	}
	
	private void setThePraiseImg(int count)
	{
		// Fills slots 1..count from the first count entries of praiseHeadList and hides the rest;
		// INVISIBLE keeps their space. Values above 5 fall to default and change nothing, which is
		// why the caller caps count.
		switch (count) {
		case 0:
			headImage1.setVisibility(View.INVISIBLE);
			headImage2.setVisibility(View.INVISIBLE);
			headImage3.setVisibility(View.INVISIBLE);
			headImage4.setVisibility(View.INVISIBLE);
			headImage5.setVisibility(View.INVISIBLE);
			break;
		case 1:
			headImage1.setVisibility(View.VISIBLE);
			headImage2.setVisibility(View.INVISIBLE);
			headImage3.setVisibility(View.INVISIBLE);
			headImage4.setVisibility(View.INVISIBLE);
			headImage5.setVisibility(View.INVISIBLE);
			String headUrl = (String) familyDynamicPraiseModel.praiseHeadList.get(0).get("headUrl");
			imageLoader.displayImage(headUrl, headImage1, options);
			break;
		case 2:
			headImage1.setVisibility(View.VISIBLE);
			headImage2.setVisibility(View.VISIBLE);
			headImage3.setVisibility(View.INVISIBLE);
			headImage4.setVisibility(View.INVISIBLE);
			headImage5.setVisibility(View.INVISIBLE);
			String headUrl01 = (String) familyDynamicPraiseModel.praiseHeadList.get(0).get("headUrl");
			imageLoader.displayImage(headUrl01, headImage1, options);
			String headUrl02 = (String) familyDynamicPraiseModel.praiseHeadList.get(1).get("headUrl");
			imageLoader.displayImage(headUrl02, headImage2, options);
			break;
		case 3:
			String headUrl03 = (String) familyDynamicPraiseModel.praiseHeadList.get(0).get("headUrl");
			imageLoader.displayImage(headUrl03, headImage1, options);
			String headUrl04 = (String) familyDynamicPraiseModel.praiseHeadList.get(1).get("headUrl");
			imageLoader.displayImage(headUrl04, headImage2, options);
			String headUrl05 = (String) familyDynamicPraiseModel.praiseHeadList.get(2).get("headUrl");
			imageLoader.displayImage(headUrl05, headImage3, options);
			headImage1.setVisibility(View.VISIBLE);
			headImage2.setVisibility(View.VISIBLE);
			headImage3.setVisibility(View.VISIBLE);
			headImage4.setVisibility(View.INVISIBLE);
			headImage5.setVisibility(View.INVISIBLE);
			break;
		case 4:
			String headUrl06 = (String) familyDynamicPraiseModel.praiseHeadList.get(0).get("headUrl");
			imageLoader.displayImage(headUrl06, headImage1, options);
			String headUrl07 = (String) familyDynamicPraiseModel.praiseHeadList.get(1).get("headUrl");
			imageLoader.displayImage(headUrl07, headImage2, options);
			String headUrl08 = (String) familyDynamicPraiseModel.praiseHeadList.get(2).get("headUrl");
			imageLoader.displayImage(headUrl08, headImage3, options);
			String headUrl09 = (String) familyDynamicPraiseModel.praiseHeadList.get(3).get("headUrl");
			imageLoader.displayImage(headUrl09, headImage4, options);
			headImage1.setVisibility(View.VISIBLE);
			headImage2.setVisibility(View.VISIBLE);
			headImage3.setVisibility(View.VISIBLE);
			headImage4.setVisibility(View.VISIBLE);
			headImage5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			String headUrl10 = (String) familyDynamicPraiseModel.praiseHeadList.get(0).get("headUrl");
			imageLoader.displayImage(headUrl10, headImage1, options);
			String headUrl11 = (String) familyDynamicPraiseModel.praiseHeadList.get(1).get("headUrl");
			imageLoader.displayImage(headUrl11, headImage2, options);
			String headUrl12 = (String) familyDynamicPraiseModel.praiseHeadList.get(2).get("headUrl");
			imageLoader.displayImage(headUrl12, headImage3, options);
			String headUrl13 = (String) familyDynamicPraiseModel.praiseHeadList.get(3).get("headUrl");
			imageLoader.displayImage(headUrl13, headImage4, options);
			String headUrl14 = (String) familyDynamicPraiseModel.praiseHeadList.get(4).get("headUrl");
			imageLoader.displayImage(headUrl14, headImage5, options);
			headImage1.setVisibility(View.VISIBLE);
			headImage2.setVisibility(View.VISIBLE);
			headImage3.setVisibility(View.VISIBLE);
			headImage4.setVisibility(View.VISIBLE);
			headImage5.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新适配器的方法及对界面作出判断
	 * */
	private void refreshAdapter(List<Map<String, Object>> list) {
		// "0" means no further pages and hides the footer, "1" shows it; any other value leaves
		// isComplete and the footer unchanged.
		if("0".equals(familyDynamicCommentModel.nextDataList))//否
		{
			isComplete = true;
			commtentPullToRefreshView.removeFooterView();
		}else if("1".equals(familyDynamicCommentModel.nextDataList)){
			isComplete = false;
			commtentPullToRefreshView.showFooterView();
		}
		adapterChose();
	}
	
	//创建ListView适配器变量
	private CommentAdapter adapter;
	private void adapterChose()
	{
		// Cleared again in onDestroy.
		Constant.NEED_CHAT = true;
		// The adapter is created once over the model's list; later loads and inserts only call
		// updateList.
		if(adapter==null){
			//第一次加载
			adapter = new CommentAdapter(this, familyDynamicCommentModel.commentList, familyDynamicCommentModel.commentKey, options, animateFirstListener, imageLoader, mainView);
			((ListView)mainListView).setAdapter(adapter);
		}else{
			//更新已有适配器的数据
			adapter.updateList(familyDynamicCommentModel.commentList);
		}
	}
	
	/**
	 * Created in a field initializer, so it handles messages on the thread that built the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAMILYPHOTOSCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if(myProgressDialog.isShowing())
					myProgressDialog.dismiss();
				break;
			case FAMILYPHOTOSCOMMENT_ACTIVITY_JSON_FAILED_MSG:
				if(myProgressDialog.isShowing())
					myProgressDialog.dismiss();

				Utils.showToast(FamilyDynamicCommentActivity.this, (String)msg.obj);
				break;
			case SEND_CONTEN_MSG:
				// Typed text wins: if present it is sent as mode 1; if empty, a non-empty record
				// path starts a voice upload; if both are empty nothing happens.
				if(TextUtils.isEmpty(commentUtils.getSendContent()))//首先获取文本内容
				{
					if(!TextUtils.isEmpty(commentUtils.getReocrdPath()))//录音内容
					{
						String ReocrdPath = commentUtils.getReocrdPath();
						File file = new File(ReocrdPath);
						if(file.exists())
						{
							// The clip is played only to read its length: the prepared callback
							// stores the seconds and releases the player.
							Utils.playVoice(ReocrdPath);
							Utils.setPreparedListener(new Utils.PreparedListener() {
								
								@Override
								public void prepared() {
									String totalSeconds = String.valueOf(Utils.getTotalSeconds());
									mReocrdSecond = totalSeconds;
									Utils.destoryMedia();
								}
							});
						}
						// Called whether or not the file exists; the upload result returns through
						// UPLOAD_CONTENT_MSG.
						voiceToSb(ReocrdPath);
					}
				}else{
					uploadMode=1;
					upCommentThread();
				}
				break;
				
			case UPLOAD_CONTENT_MSG:
				//判断录音音频文件上传是否成功
				if(mReocrdPath.length()>8)
				{
					upCommentThread();
				}else{
					Utils.showToast(FamilyDynamicCommentActivity.this, R.string.send_failedStr);
				}
				break;
				
			case LOAD_MSG:
    			//重新加载操作
				op = "";
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				familyDynamicPraiseModel.praiseHeadList.clear();
				getPraiseList();//先获取点赞列表，成功后再请求评论列表
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the composer does not accept the event, it is reported unhandled and the base class
		// never sees it.
		if(!commentUtils.touchEventResponse(event))
			return false;
		return super.onTouchEvent(event);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Read back under the same keys written in onSaveInstanceState; onResume applies them
		// through applyScrollListener.
		pauseOnScroll = savedInstanceState.getBoolean("STATE_PAUSE_ON_SCROLL", false);
		pauseOnFling = savedInstanceState.getBoolean("STATE_PAUSE_ON_FLING", true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		applyScrollListener();
	}
	
	
	private void applyScrollListener() {
		// Image loading pauses according to pauseOnScroll and pauseOnFling while the list moves.
		commtentListview.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
		outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
	}
	
	
	
	public void familyDynamicCommentClick(View v)
	{
		if(Utils.isFastDoubleClick())return;
		
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			//这里需要点击返回按钮的时候发一个消息给发来的界面要对应的位置评论量
			backToParent();
			break;

		case R.id.family_dynamic_comment_headview_parise_layout:
			//进入点赞列表
			Map<String, Object> intentMap = new HashMap<String, Object>();
			intentMap.put("id", id);
			
			// Opens the praise list for this post, passing only its id.
			xinerWindowManager.WindowIntentForWard(FamilyDynamicCommentActivity.this, FamilyDynamicPraiseActivity.class,XinerWindowManager.ANIMATION_PUSH_LEFT_IN,XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true, intentMap);//跳转到点赞界面
			break;
			
		default:
			break;
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// If the more panel or emoji panel is open, back closes it and is reported unhandled;
			// otherwise it leaves with results and consumes the key.
			if(commentUtils.showMoreLeave()||commentUtils.showExpressionLeave())
			{
				commentUtils.backButtonResponse();
				return false;
			}else{
				backToParent();
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 返回上一页面并带回评论数量和位置
	 */
	private void backToParent() {
		Map<String, Object> map = new HashMap<String, Object>();
		// num is the size of the model's list, which includes comments inserted locally.
		map.put("num", familyDynamicCommentModel.commentList.size()+"");
		map.put("position",position);
		xinerWindowManager.WindowBackResult(FamilyDynamicCommentActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);//返回到上一页面
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {// 上拉加载更多
		
		if(!isComplete){//没有加载完成返回否 加载完成了返回为是
			op = Constant.OP_OLD;
			isUpRefresh = true;
			// Reads the cursor from the last comment (key 0 as ID, key 8 as time), so the list
			// must hold at least one entry; this request skips the praise list.
			startID = familyDynamicCommentModel.commentList.get(familyDynamicCommentModel.commentList.size()-1).get(familyDynamicCommentModel.commentKey[0]).toString();
			startTime = familyDynamicCommentModel.commentList.get(familyDynamicCommentModel.commentList.size()-1).get(familyDynamicCommentModel.commentKey[8]).toString();
			isClear = Constant.unClear;
			Map<String, Object> param = addMap();
			familyDynamicCommentModel.StartRequest(param);
		}
	}
	
	protected void upCommentThread() 
	{
		// The dialog is dismissed by insertComment on success, or by OnFailedResponse for codes
		// "1" and DNF_CODE.
		handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_START_PROGRESSDIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", id);
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		param.put("uploadMode", uploadMode);
		param.put("module", "1");
		
		// Its success reports code "1", which OnSuccessResponse routes to insertComment.
		familyDynamicSendCommModel = new CommonSendCommentsModel(FamilyDynamicCommentActivity.this, commentUtils);
		familyDynamicSendCommModel.addResponseListener(this);
		familyDynamicSendCommModel.StartRequest(param);//异步发送评论的内容
	}

	
	/**
	 * 插入数据到集合中并且更新到界面上
	 * */
	private void insertComment() {
		commentUtils.cleanEditText();
		if(commentUtils.showExpressionLeave())
		{
			commentUtils.backButtonResponse();
		}
		
		// The local row uses the current user's 120x120 avatar and values from Constant, filling
		// keys 1 to 7 only.
		String headImgUrl = Utils.getAvatarUrl(this,Constant.UID, 120, 120);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(familyDynamicCommentModel.commentKey[1], Constant.CONTENT);
		map.put(familyDynamicCommentModel.commentKey[2], Constant.CONTENT_TYPE);
		map.put(familyDynamicCommentModel.commentKey[3],mReocrdSecond);
		map.put(familyDynamicCommentModel.commentKey[4], headImgUrl);
		map.put(familyDynamicCommentModel.commentKey[5], Constant.RELATIONNAME);
		map.put(familyDynamicCommentModel.commentKey[6], Constant.ME);
		map.put(familyDynamicCommentModel.commentKey[7], getString(R.string.just_now));
		// setSelection(1) targets this row because the header view holds list position 0.
		familyDynamicCommentModel.commentList.add(0, map);//把插入的格式化数据插到第一列
		adapterChose();//然后更新一下数据
		((ListView)mainListView).requestFocusFromTouch();
		((ListView)mainListView).setSelection(1);//定位到最新的评论
		//数量需要+1变化
		String titleNum = String.valueOf(title.getText());
		// For example "12条评论" has length 5, substring(0, 2) gives "12", and the title becomes
		// "13条评论".
		int num = Integer.parseInt(titleNum.substring(0, titleNum.length()-3));
		title.setText((num+1)+"条评论");
		handler.sendEmptyMessage(FAMILYPHOTOSCOMMENT_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}
	
	//上传录音文件
	protected void voiceToSb(String reocrdPath) {
		// The callback is registered through a static setter before the upload starts, so the
		// result reaches this instance; 3 is the mode passed to the uploader.
		uploadContent();//设置上传的回调方法
		uploadContentUtil.contentUpload(this,reocrdPath,3);
	}
	
	private void uploadContent() {
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload()
		{
			@Override
			public void myCallBack(String backUrl, int backModeCode)
			{
				mReocrdPath = backUrl;
				// The uploader's mode replaces the text mode 1 for the send that follows.
				uploadMode = backModeCode;
				handler.sendEmptyMessage(UPLOAD_CONTENT_MSG);
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears page-down state so later responses do not call onFooterRefreshComplete.
		isUpRefresh = false;
		//下啦取消刷新 因为该界面默认是初始话到第一页显示的
		commtentPullToRefreshView.onHeaderRefreshComplete();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter registered a receiver when it was built, and it is unregistered here.
		Constant.NEED_CHAT = false;
		if(adapter!=null)
			adapter.unRegistReceiver();
	}
}
