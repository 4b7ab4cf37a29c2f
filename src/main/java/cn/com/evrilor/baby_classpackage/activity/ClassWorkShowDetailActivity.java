/*
 * Shows one class work-show entry and its comments. A picture pager, the child, class, time,
 * teacher and text sit in a list header, with the comment list below it. initData reads the intent
 * and starts the detail request, and results come back through OnSuccessResponse and
 * OnFailedResponse. Success code "2" requests comments, any code other than "1" or "2" renders the
 * detail, and "1" adds a just-sent comment locally. Comment sending runs CommentUtils, the
 * handler, an optional voice upload and then CommonSendCommentsModel, and the share button opens
 * popups for family, WeChat or QQ. Work from timers, uploads and CommentUtils reaches the UI
 * through the single handler.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.CommentAdapter;
import cn.com.evrilor.baby_classpackage.model.ClassWorkShowDetailModel;
import cn.com.evrilor.baby_kindergarten.protocol.WorkShowDetailBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonGetCommentDataModel;
import cn.com.evrilor.model.CommonSendCommentsModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareFamilyUtils;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 班级内作品秀详情 
 * @ClassName: ClassWorkShowDetailActivity
 */
public class ClassWorkShowDetailActivity extends AbsListViewBaseActivity implements ActivityInterface,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,ServerResponse {
	
	/**
	 * Share service obtained under the "my.share" descriptor; initView hands it to ShareUtils,
	 * which performs the WeChat and QQ shares.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");
	
	/**
	 * Root layout; used as the anchor for both bottom popups and passed to CommentAdapter.
	 */
	@ViewInject(id = R.id.class_workshow_detail_main_layout)
	private RelativeLayout mainLayout;
	
	// 加载
	@ViewInject(id = R.id.class_workshow_detail_loading)
	private RelativeLayout loadingLayout;
	/**
	 * Built in initView with the handler and CLASSWORKSHOWDETAIL_ACTIVITY_LOAD_MSG, so a reload
	 * from the loading layer arrives as that handler case. This class calls loadLayer with 0
	 * before a request, 1 once content is shown, 2 when strMsg is "NetworkNotConnect", and 4 on
	 * other failures and on deletion.
	 */
	private LoadControlUtil loadControlUtil;
	
	// 顶部导航栏
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	
	// 返回键
	@ViewInject(id = R.id.title_left_imageButton, click = "classWorkShowDetailClick")
	private ImageView backButton;
	// 内容
	@ViewInject(id = R.id.class_workshow_detail_content)
	private RelativeLayout contentLayout;
	// 下拉刷新控件
	@ViewInject(id = R.id.class_workshow_detail_pullToRefreshView)
	private PullToRefreshView contentPullToRefreshView;// 刷新控件
	// 列表视图
	@ViewInject(id = R.id.class_workshow_detail_ListView)
	private ListView contentListView;// 列表视图
		
	/**
	 * Source-screen marker from the intent; "allBaby" switches the request codes: detail "1"
	 * instead of "0", comment fetch and comment send "2" instead of "1".
	 */
	private String ActivityStr = "";
	
	// 作品秀id
	private String id;
	
	// 作品秀里的相应图片的id
	private List<Map<String, Object>> idList = new ArrayList<Map<String,Object>>();
	// 图片排序位置
	private int mPosition;
	
	/**
	 * This field and those down to work_show_headImage live in the list header layout; they are
	 * bound only when initView injects headerView, so they are null before that.
	 */
	@ViewInject(id = R.id.work_show_content)
	private MyTextView content;
	@ViewInject(id = R.id.work_show_baby_name)
	private MyTextView babyName;
	@ViewInject(id = R.id.work_show_class_name)
	private MyTextView class_name;
	@ViewInject(id = R.id.work_show_date)
	private MyTextView titleDate;
	@ViewInject(id = R.id.work_show_teacher_name)
	private MyTextView teacherName;
	/**
	 * Forced to a Constant.WIDTH square in init_workShowDetail and refilled with one page per
	 * idList entry on every detail render.
	 */
	@ViewInject(id = R.id.work_show_image_scrollLayout)
	private DetailsScrollLayout work_show_image_scrollLayout;
	@ViewInject(id = R.id.work_show_headImage, click = "classWorkShowDetailClick")
	private ImageView work_show_headImage;
	
	/**
	 * Intent title shown until the detail arrives, when init_workShowDetail replaces the title
	 * text with workShowTitileStr.
	 */
	private String workShowTitle;
	
	// 图片链接列表
	private List<Map<String, Object>> picList = new ArrayList<Map<String,Object>>();
	// 图片key
	private String[] picKey = {"attachment", "extend", "prevPath"};
	
	// 适配器
	private CommentAdapter adapterWorkShowComments;
	
	// 顶部表情模块
	private CommentUtils commentUtils;
	// 弹出层窗口
	private MyProgressDialog myProgressDialog;
	
	// 请求方式
	private String op = "";
	// 当前页列表中第一条记录的id
	private String startID = "";
	// 当前页列表中第一条记录的发布时间，Unix时间戳
	private String startTime = "";
	// 是否还有下一页数据，"1"表示还有
	private String nextDataList = "0";
	
	// 请求类
	private ClassWorkShowDetailModel classWorkShowDetailModel;
	/**
	 * Its commentList is shared by the adapter, the paging cursor in onFooterRefresh and
	 * insertJustNowComment; its nextDataList is copied into this class on each detail render.
	 */
	private CommonGetCommentDataModel commonGetCommentDataModel;
	// 回复
	private CommonSendCommentsModel commonSendCommentsModel;
	
	// 通讯地址
	private String gardeurl = "";
	// 是否已经是最后一条数据
	private boolean isComplete = false;
	
	/**
	 * finishRefresh checks isDownRefresh before isUpRefresh; onFooterRefresh sets isUpRefresh so
	 * the footer spinner closes when the next response arrives.
	 */
	private boolean isDownRefresh = false,isUpRefresh = false;
	
	// 录音路径
	private String mReocrdPath = "";
	// 录音时长
	private String mReocrdSecond;
	
	/**
	 * 1 means plain text; after a voice upload the callback overwrites it with the mode the
	 * uploader reports, and it is sent as a string parameter.
	 */
	private int uploadMode = 1;
	
	/**
	 * Taken from the intent; used to derive gardeurl and sent with every request.
	 * init_workShowDetail declares a local bid that shadows it for the avatar URL.
	 */
	private String bid;
	/**
	 * Set only to "delete" by OnFailedResponse; BackParentDir then returns a result map instead of
	 * a plain back.
	 */
	private String code;
	
	// 缓存类
	private CacheUtil cacheUtil;
	
	/**
	 * Created in initView; initData reads the intent through it, so initView must run first.
	 */
	private XinerWindowManager xinerWindowManager;
	
	/**
	 * Shared instance; headOptions is taken from it in initView.
	 */
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	
	/**
	 * Picture options: gray placeholder while loading, when empty and on failure, memory and disk
	 * caching, and RGB_565 decoding.
	 */
	private DisplayImageOptions options;
	/**
	 * Avatar options, used for the header avatar and passed to CommentAdapter for comment rows.
	 */
	private DisplayImageOptions headOptions;
	
	// 评论标记布局
	@ViewInject(id = R.id.comment_mark_layout)
	private LinearLayout comment_mark_layout;
	
	// 分享窗口相关View
	@ViewInject(id = R.id.share_send_window_gallery_linearlayout)
	private LinearLayout gallery_linearlayout;
	
	/**
	 * Both filled from the detail bean; contentStr becomes the share content and the text given to
	 * ShareFamilyUtils.
	 */
	private String workShowTitileStr, contentStr = "";
	
	// 分享参数类
	private ShareUtils shareUtils;
	
	/**
	 * One map per picture with key "image" holding its prevPath; cleared and rebuilt on each
	 * render and passed to ShareFamilyUtils.
	 */
	private List<Map<String, Object>> shareImgList = new ArrayList<Map<String,Object>>();
	
	// 弹出背景
	@ViewInject(id = R.id.class_workshow_detail_popup_background)
	private LinearLayout popupBackground;
	
	// 家族分享
	@ViewInject(id = R.id.share_send_window_select_all,click = "classWorkShowDetailClick")
	private MyTextView select_all;
	
	/**
	 * This button and share_send_click sit in shareToFamilyView and are bound when initView
	 * injects that view.
	 */
	@ViewInject(id = R.id.share_cancel_click,click = "classWorkShowDetailClick")
	private MyTextView share_cancel_click;
	
	@ViewInject(id = R.id.share_send_click,click = "classWorkShowDetailClick")
	private MyTextView share_send_click;
	
	/**
	 * Created only when the family option is picked and getFamilyList counts at least one family;
	 * select-all and send use it after that.
	 */
	private ShareFamilyUtils shareFamilyUtils;
	
	// 家族弹出层
	private PopupWindow shareFamilyPopupWindow;
	// 内容图像
	private String shareImgUrl = "";
	
	/**
	 * Inflated once in initView and reused as the content of every family popup.
	 */
	private View shareToFamilyView;
	
	/**
	 * Hidden on failed or deleted loads and shown again when a success with code "2" arrives.
	 */
	@ViewInject(id = R.id.title_right_imageButton, click = "classWorkShowDetailClick")
	private ImageButton shareButton;
	
	
	// 分享弹出层
	private PopupWindow sharePopupWindow;
	
	// 分享至数据
	private ShareDataBean shareDataBean = new ShareDataBean();
	
	
	/**
	 * Order matters: views are injected before initView touches them, and initView creates the
	 * window manager and models that initData uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_class_workshow_detail);
		
		XinerActivity.initInjectedView(this);
		
		// Base-class list field; it is cast back to ListView for the header, the adapter and
		// selection.
		mainListView = contentListView;
		
		initView();
		
		initData();
			
	}
	
	/**
	 * Builds helpers, the header, listeners, models and image options once; no request is made
	 * here.
	 */
	public void initView(){
		
		title.setVisibility(View.VISIBLE);
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setBackgroundResource(R.drawable.share_click_selector);
		
		// Read later by getFamilyList to get the cached family entries.
		cacheUtil = new CacheUtil(0, 0, this);
		
		// Inflated and injected now so the fields for views inside the family popup are bound
		// before the popup is first shown.
		shareToFamilyView = LayoutInflater.from(this).inflate(R.layout.share_to_family_poup_view, null);
		XinerActivity.initInjectedView(this, shareToFamilyView);

		shareUtils = new ShareUtils(this, mController);
		
		// Handler and LOAD_MSG are given here so a retry from the loading layer reaches the
		// handler's LOAD_MSG case.
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, CLASSWORKSHOWDETAIL_ACTIVITY_LOAD_MSG);
		
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,true);
		}
		
		// The header is added here, before refreshAdapter calls setAdapter; older ListView
		// versions accept headers only before an adapter is set.
		View headerView = LayoutInflater.from(this).inflate(R.layout.work_show_detail_head, null);
		XinerActivity.initInjectedView(this, headerView);
		((ListView) mainListView).addHeaderView(headerView);
		
		// Both listeners are set, but onHeaderRefresh completes at once, so only the footer loads
		// data.
		contentPullToRefreshView.setOnHeaderRefreshListener(this);
		contentPullToRefreshView.setOnFooterRefreshListener(this);
		
		// Each model reports to this activity through ServerResponse; the send model is registered
		// per send in publishCommemtThread.
		classWorkShowDetailModel = new ClassWorkShowDetailModel(this);
		classWorkShowDetailModel.addResponseListener(this);
		
		commonGetCommentDataModel = new CommonGetCommentDataModel(this);
		commonGetCommentDataModel.addResponseListener(this);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.gray_background_f2) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.color.gray_background_f2) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.color.gray_background_f2) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 构建完成

		headOptions = circleImageViewOptions.getOptionsClickHead(true);
		
		xinerWindowManager = XinerWindowManager.create(this);
		
		// Used by uploadVoice; the upload result comes back through the static callback set in
		// uploadContent.
		uploadContentUtil = new UploadContentUtil();
		
	}
	
	/**
	 * Counts cached family entries whose status is "1"; for example, three cached entries with two
	 * marked "1" give 2. Only that count matters, since the beans added are empty placeholders.
	 */
	private int getFamilyList() {
		List<FamilyListDataBaseBean> familyList = new ArrayList<FamilyListDataBaseBean>();
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);

		for(int i = 0; i < list.size(); i ++) {
			if("1".equals(list.get(i).getStatus())) {
				familyListDataBaseBean = new FamilyListDataBaseBean();
				familyList.add(familyListDataBaseBean);
			}
		}
		
		return familyList.size();
	}
	@Override
	public void initData() {
		
		// Intent keys used: id, bid, ActivityStr, title, mPosition and idList.
		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing id into the text "null" instead of null.
		id = String.valueOf(intentMap.get("id"));
		bid = (String) intentMap.get("bid");
		ActivityStr = (String) intentMap.get("ActivityStr");
		
		gardeurl = Utils.getGardeurl(bid, this);
		
		workShowTitle = String.valueOf(intentMap.get("title"));
		// mPosition must hold a number: an Integer 2 becomes "2" and then 2, while a missing key
		// becomes "null" and parseInt throws NumberFormatException.
		mPosition = Integer.parseInt(String.valueOf(intentMap.get("mPosition")));
		// List of the pictures' id maps; init_scrollLayout_work_show_detail makes one pager page
		// per entry, and paging replaces id with the entry's id.
		idList = (List<Map<String, Object>>) intentMap.get("idList");
		
		title.setText(workShowTitle);
		
		initRecordFunc();
		
		// Shows the loading layer before the first request; layer 1 is set once the detail
		// renders.
		loadControlUtil.loadLayer(0);
		getWorkShowDetailThread();
	}
	
	/**
	 * Builds CommentUtils over the title, bottom bar, content and UI regions; a send tap comes
	 * back as CLASSWORKSHOWDETAIL_ACTIVITY_SEND_MSG. The LOAD_MSG retry calls it again.
	 */
	private void initRecordFunc(){
		View titleView = findViewById(R.id.class_workshow_detail_common_title);
		View bottomView = findViewById(R.id.class_workshow_detail_bottom_linearLayout);
		View contentView = findViewById(R.id.class_workshow_detail_commtent_linearLayout);
		View UIView = findViewById(R.id.class_workshow_detail_ui_linearLayout);
		commentUtils = new CommentUtils(this,titleView,bottomView,contentView,UIView,handler,CLASSWORKSHOWDETAIL_ACTIVITY_SEND_MSG);
		commentUtils.init();
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// code is dereferenced directly, so the model must always pass a non-null code here.
		if (code.equals("1")) {
			Utils.requestFailedToast(this, strMsg);
			// Code "1" and DNF_CODE only close the progress dialog; the page stays as it is.
			handler.sendEmptyMessage(CLASSWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(CLASSWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else if ("delete".equals(code)) {
			Utils.requestFailedToast(this, strMsg);
			this.code = code;
			finishRefresh();
			loadControlUtil.loadLayer(4);
			shareButton.setVisibility(View.GONE);
			Timer timer = new Timer();
			doing = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(DELETE_BACK_CODE);
				}
			};
			timer.schedule(doing, 1000);
		} else {
			// Other failures choose the network-error layer (2) or the general error layer (4) and
			// hide sharing.
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			}else{
				loadControlUtil.loadLayer(4);
			}
			shareButton.setVisibility(View.GONE);
			finishRefresh();
		}
		
	}
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The detail succeeded: sharing is enabled and comments are fetched with the current
		// cursor; rendering waits for the comment response.
		if (code.equals("2")) {
			shareButton.setVisibility(View.VISIBLE);
			getWorkShowCommentsThread();
		}else if (code.equals("1")){
			// A comment was accepted, so it is added locally instead of being reloaded.
			insertJustNowComment();
		}else {
			// Any other code renders the detail and the comments, and nextDataList is copied first
			// so refreshAdapter decides on the footer.
			nextDataList = commonGetCommentDataModel.nextDataList;
			init_workShowDetail(classWorkShowDetailModel.detailDataBean);
		}
		// Runs after every success so a pending footer refresh is closed.
		finishRefresh();
	}
	
	// 班级内作品秀详情
	private void getWorkShowDetailThread(){
		// Detail request; the entry is looked up by id and the code follows ActivityStr.
		Map<String, Object> param = new HashMap<String, Object>();
		String code;
		if ("allBaby".equals(ActivityStr)) {
			code = "1";
		}else{
			code = "0";
		}
		param.put("bid", bid);
		param.put("gardeurl", gardeurl);
		param.put("id", id);
		param.put("code", code);
		classWorkShowDetailModel.StartRequest(param);
	}
	
	// 获取作品秀评论
	private void getWorkShowCommentsThread(){
		// Comment request for module "8" and category "class". op, startID and startTime form the
		// paging cursor: empty on first load and after a page swipe, "old" plus the oldest
		// comment's id and time on footer loads.
		Map<String, Object> param = new HashMap<String, Object>();
		String code;
		if ("allBaby".equals(ActivityStr)) {
			code = "2";
		}else{
			code = "1";
		}
		param.put("bid", bid);
		param.put("gardeurl", gardeurl);
		param.put("pid", id);
		param.put("module", "8");
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("code", code);
		param.put("category", "class");
		commonGetCommentDataModel.StartRequest(param);
	}
	
	private void refreshAdapter() {
		
		// nextDataList "1" keeps paging on and shows the footer; any other value marks the list
		// complete and removes the footer, so onFooterRefresh does nothing.
		if ("1".equals(nextDataList)) {
			isComplete = false;
			contentPullToRefreshView.showFooterView();
		}else {
			isComplete = true;
			contentPullToRefreshView.removeFooterView();
		}
		
		// The adapter is created once over commentList; later calls push the same list through
		// updateList.
		if (adapterWorkShowComments == null) {
			adapterWorkShowComments = new CommentAdapter(this, commonGetCommentDataModel.commentList, commonGetCommentDataModel.commentKey, headOptions, animateFirstListener, imageLoader,mainLayout);
			((ListView) mainListView).setAdapter(adapterWorkShowComments);
		}else {
			adapterWorkShowComments.updateList(commonGetCommentDataModel.commentList);
		}
		
		// 有评论时显示评论标记布局
		if (commonGetCommentDataModel.commentList.size() > 0) {
			mainListView.setVisibility(View.VISIBLE);
			comment_mark_layout.setVisibility(View.VISIBLE);
		}else{
			comment_mark_layout.setVisibility(View.GONE);
		}
		
		loadControlUtil.loadLayer(1);
	}
	
	private void init_workShowDetail(WorkShowDetailBean.WorkShowDetailDataBean detailDataBean){
		
		// The pager is sized as a Constant.WIDTH by Constant.WIDTH square.
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(Constant.WIDTH, Constant.WIDTH);
		work_show_image_scrollLayout.setLayoutParams(params);
		
		String sendtime = detailDataBean.getTime();
		
		List<AttachBean> pic = detailDataBean.getPic();
		
		String preUrl = "";
		String picUrl;
		//获取需要显示的图片列表
		picList = Utils.getAttachList(this, pic, 0, 0);
		if (picList.size() > 0) {
			preUrl = (String) picList.get(0).get(picKey[2]);
			picUrl = (String) picList.get(0).get(picKey[0]);
			
			shareImgUrl = Utils.getShareWholeResourcePath(this, preUrl, Constant.WIDTH, 400);
		}else {
			picUrl = "";
			shareImgUrl = "";
		}
		
		if (work_show_image_scrollLayout != null) {
			work_show_image_scrollLayout.removeAllViews();
		}
		// The pager is emptied and rebuilt on every render, including after a page swipe reloads
		// the detail.
		init_scrollLayout_work_show_detail(work_show_image_scrollLayout, picUrl,preUrl);
		
		shareImgList.clear();
		for (int i = 0; i < picList.size(); i ++) {
			Map<String, Object> imgMap = new HashMap<String, Object>();
			imgMap.put("image", (String) picList.get(i).get("prevPath"));
			shareImgList.add(imgMap);
		}
		
		// String.valueOf shows a missing field as the text "null".
		String sname = String.valueOf(detailDataBean.getSname());
		String className = String.valueOf(detailDataBean.getClassname());
		String time = String.valueOf(Utils.formatTime(sendtime,"MM-dd HH:mm"));
		workShowTitileStr = String.valueOf(detailDataBean.getTitle());
		contentStr = String.valueOf(detailDataBean.getContent());
		String uName = String.valueOf(detailDataBean.getUname());
		
		babyName.setText(sname);
		class_name.setText(className);
		titleDate.setText(time);
		teacherName.setText(uName);
		title.setText(workShowTitileStr);
		content.setText(contentStr);
		
		String bid = detailDataBean.getBid();
		
		// Avatar of the detail's own bid at 120 by 120, loaded with the circular head options.
		String headUrl = Utils.getAvatarUrl(ClassWorkShowDetailActivity.this, bid, 120, 120);
		imageLoader.displayImage(headUrl, work_show_headImage, headOptions);
		
		// Renders the comments that arrived before this call; refreshAdapter already sets layer 1.
		refreshAdapter();
		
		loadControlUtil.loadLayer(1);
		
	}
	/**
	 * Adds one page per idList entry and turns on looping when there is more than one page. It
	 * posts a message to jump to mPosition and listens for swipes, which switch id and reload the
	 * detail.
	 */
	private void init_scrollLayout_work_show_detail( DetailsScrollLayout work_show_image_scrollLayout,String url,String preUrl) {
		
		if(idList .size() > 1){
			work_show_image_scrollLayout.setIsLoop(true);
		}
		
		String picId = "";
		// mPosition must be a valid index into idList, or get throws.
		if (idList.get(mPosition) != null) {
			picId = (String) idList.get(mPosition).get("id");
		}
		
		for(int i=0;i<idList.size();i++){
			
			View view = LayoutInflater.from(this).inflate(R.layout.activity_details_content, null);
			final ImageView inflater_image_view_img = (ImageView) view.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar = (ProgressBar) view.findViewById(R.id.details_bar);
			final RelativeLayout static_figure_layout = (RelativeLayout) view.findViewById(R.id.static_figure_layout);
			
			// Pages whose id is not picId, and all pages when url is empty, get no image and show
			// static_figure_layout instead of the spinner.
			String imageUrl; 
			if (picId == idList.get(i).get("id") && url != "") {
				imageUrl = url; 
			}else{
				imageUrl = "";
			}
			
			if(!TextUtils.isEmpty(imageUrl)){
				
				// The progress bar shows while loading; on failure the static figure replaces it,
				// and on success both are hidden.
				imageLoader.displayImage(imageUrl, inflater_image_view_img, options,new SimpleImageLoadingListener(){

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
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						Details_bar.setVisibility(View.GONE);
						static_figure_layout.setVisibility(View.GONE);
					}
				});
			}
			else{
				
				Details_bar.setVisibility(View.GONE);
				static_figure_layout.setVisibility(View.VISIBLE);
			}
			
			if(!TextUtils.isEmpty(imageUrl)){
				// A click opens MultipointImageViewActivity with the first picture's full-size
				// path (0 by 0), ignoring rapid double taps.
				inflater_image_view_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Utils.isFastDoubleClick()) {
							Intent intent = new Intent(ClassWorkShowDetailActivity.this,MultipointImageViewActivity.class);
							String imageUrl = "";
							
							if (picList.size() > 0) {
								String prevPicUrl = (String) picList.get(0).get(picKey[2]);
								imageUrl = Utils.getWholeResourcePath(ClassWorkShowDetailActivity.this, prevPicUrl, 0, 0);
							}
							
							intent.putExtra("source", "ActivityShow");
							intent.putExtra("imageFlag", "imageurl");
							intent.putExtra("imageURL", imageUrl);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						
					}
				});
			}

			work_show_image_scrollLayout.addView(view);
			
		}

		// Posted instead of called directly so setToScreen runs after this method returns and all
		// pages are added. Position 0 needs no jump, so the handler skips it.
		handler.sendEmptyMessage(CLASSWORKSHOWDETAIL_ACTIVITY_POSITIONING_IMAGES_MSG);
		work_show_image_scrollLayout.setPageListener(new DetailsScrollLayout.PageListener() {
			
			@Override
			public void page(int page) {
				
				// A swipe makes the new page's entry the current one: comments, pictures and the
				// cursor are reset, then its detail is requested.
				mPosition = page;
				
				// 重置请求数据
				if (commonGetCommentDataModel.commentList != null && commonGetCommentDataModel.commentList.size() > 0) {
					commonGetCommentDataModel.commentList.clear();
				}
				// 重置图片链接列表
				if (picList != null && picList.size() > 0) {
					picList.clear();
				}
				
				id = (String) idList.get(mPosition).get("id");
				
				startTime = "";
				startID = "";
				
				getWorkShowDetailThread();
			}
		});
	}
	// 点击事件
	public void classWorkShowDetailClick(View v){
		// Target of the click attribute on injected fields; taps within Utils.isFastDoubleClick's
		// window are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			
			case R.id.title_left_imageButton:
				BackParentDir();
				break;

			case R.id.title_right_imageButton:
				showSharePopupWindow();
				break;
				
			case R.id.share_send_window_select_all:
				// shareFamilyUtils exists only after the family option was chosen, which is the
				// only way this popup's buttons are shown.
				shareFamilyUtils.selectAll();
				break;
				
			case R.id.share_send_click:
			
				if (shareFamilyPopupWindow.isShowing()) {
					shareFamilyPopupWindow.dismiss();
				}
				
				// The popup is dismissed first, then ShareFamilyUtils uploads the selected
				// content.
				shareFamilyUtils.upLoadContent();
				
				break;
			
			case R.id.share_cancel_click:
			
				if (shareFamilyPopupWindow.isShowing()) {
					shareFamilyPopupWindow.dismiss();
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	protected void showShareFamily() {
		
		// The background dims while the popup is up; the dismiss callback registered just before
		// showing hides it and clears the popup field.
		popupBackground.setVisibility(View.VISIBLE);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
				
				shareFamilyPopupWindow = null;
			}
		});
		
		// Width is the screen width minus 20 and height is 240. The current field is passed in,
		// and it is null again after each dismiss.
		shareFamilyPopupWindow = Utils.ShowBottomPopupWindow(ClassWorkShowDetailActivity.this,shareFamilyPopupWindow,
				shareToFamilyView,screenWidth - 20,240,mainLayout);
		
		shareFamilyPopupWindow.setOutsideTouchable(true);
	}
	
	private void showSharePopupWindow() {
		
		// The keyboard is hidden so the popup is not covered.
		Utils.hideKeyboard(this);
		
		popupBackground.setVisibility(View.VISIBLE);
		
		// Title is BABYNAME, two spaces, "邮局编号：" and BOXNUMBER. Content and image come from the
		// last detail render, and the target URL is built from "1", module "8" and id.
		shareDataBean.setTitle(new StringBuilder(String.valueOf(Constant.BABYNAME)).append("  ").append("邮局编号：").append(Constant.BOXNUMBER).toString());
		shareDataBean.setContent(contentStr);
		shareDataBean.setImage(shareImgUrl);
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("1", "8", id));
		
		// A new share view is inflated on each open, and both the row and its icon get the same
		// listener so either one triggers the choice.
		View replyView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_to_three, null);
		XinerActivity.initInjectedView(this, replyView);
		
		LinearLayout toWhere = (LinearLayout) replyView.findViewById(R.id.share_to_where);
		
		MyTextView toCancel = (MyTextView) replyView.findViewById(R.id.share_to_three_cancel);
		
		// 分享至家族
		RelativeLayout toFamily = (RelativeLayout) replyView.findViewById(R.id.share_to_three_family_layout);
		ImageView iToFamily = (ImageView) replyView.findViewById(R.id.share_to_three_family);
		
		// 分享至微信
		RelativeLayout toMicroLetter = (RelativeLayout) replyView.findViewById(R.id.share_to_three_micro_letter_layout);
		ImageView iToMicroLetter = (ImageView) replyView.findViewById(R.id.share_to_three_micro_letter);
		
		// 分享至qq
		RelativeLayout toQq = (RelativeLayout) replyView.findViewById(R.id.share_to_three_qq_layout);
		ImageView iToQq = (ImageView) replyView.findViewById(R.id.share_to_three_qq);
		
		toCancel.setOnClickListener(listener);
		toWhere.setOnClickListener(listener);
		toFamily.setOnClickListener(listener);
		iToFamily.setOnClickListener(listener);
		toMicroLetter.setOnClickListener(listener);
		iToMicroLetter.setOnClickListener(listener);
		toQq.setOnClickListener(listener);
		iToQq.setOnClickListener(listener);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
				
				sharePopupWindow = null;
			}
		});
		
		sharePopupWindow = Utils.ShowBottomPopupWindow(ClassWorkShowDetailActivity.this,sharePopupWindow,
				replyView,screenWidth - 20,210,mainLayout);
		
		sharePopupWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Every choice first closes the share popup. Family checks the cached family count, WeChat
	 * calls initContent with 0 and QQ with 2, and cancel or the outer area only closes.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!Utils.isFastDoubleClick()) {
				
				switch (v.getId()) {
				
				case R.id.share_to_three_family:
				case R.id.share_to_three_family_layout:
					
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					
					int familyNum = getFamilyList();

					if (familyNum > 0) {
						// Created fresh so it gets the current picture list and content.
						shareFamilyUtils = new ShareFamilyUtils(ClassWorkShowDetailActivity.this,shareImgList,contentStr,"","",gallery_linearlayout);
						
						showShareFamily();
					}else {
						Utils.showToast(ClassWorkShowDetailActivity.this, "您还没有家族");
					}
					
					break;

				case R.id.share_to_three_micro_letter:
				case R.id.share_to_three_micro_letter_layout:
					
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					
					shareUtils.initContent(shareDataBean, 0);
					break;
					
				case R.id.share_to_three_qq:
				case R.id.share_to_three_qq_layout:
					
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					
					shareUtils.initContent(shareDataBean, 2);
					break;
				
				case R.id.share_to_three_cancel:
				case R.id.share_to_where:

					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					
					break;

				default:
					break;
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret;
		// Back closes the share popup if it is up, else the comment panel if its more or
		// expression part is open, else leaves the page; in each case false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			}else if(commentUtils.showMoreLeave() || commentUtils.showExpressionLeave())
				commentUtils.backButtonResponse();
			else
				BackParentDir();
			
			ret = false;
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void BackParentDir(){
		// After a deletion the caller gets a map with "delete" and the id, and can drop the entry;
		// otherwise the page closes normally.
		if ("delete".equals(code)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("delete", "delete");
			map.put("id", id);
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}else {
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		}
	}

	protected void sendButtonClicked() {
		// Empty text means a voice comment. A recording that exists is played only so the prepared
		// callback can record its length in seconds into mReocrdSecond; the upload is then
		// started, and its callback leads to publishCommemtThread. Empty text and no recording
		// send nothing.
		if (TextUtils.isEmpty(commentUtils.getSendContent())) {
			// 有录音内容
			if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
				String ReocrdPath = commentUtils.getReocrdPath();
				File file = new File(ReocrdPath);
				if (file.exists()) {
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
				uploadVoice(ReocrdPath);
			}
		}else{
			// 纯文本
			uploadMode = 1;
			publishCommemtThread();
		}
	}
	
	// 提交评论于该条目
	protected void publishCommemtThread(){
		// The dialog shown here is closed by insertJustNowComment on success or by failure codes
		// "1" and DNF_CODE. A new send model is registered for each comment.
		handler.sendEmptyMessage(CLASSWORKSHOWDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG);
		Map<String,Object> param = new HashMap<String,Object>();
		String code;
		if ("allBaby".equals(ActivityStr)) {
			code = "2";
		}else{
			code = "1";
		}
		param.put("code", code);
		param.put("gardeurl", gardeurl);
		param.put("bid", bid);
		param.put("uploadMode",String.valueOf(uploadMode));
		param.put("id", id);
		param.put("module", "8");
		param.put("mReocrdPath", mReocrdPath);
		param.put("mReocrdSecond", mReocrdSecond);
		commonSendCommentsModel = new CommonSendCommentsModel(this, commentUtils);
		commonSendCommentsModel.addResponseListener(this);
		commonSendCommentsModel.StartRequest(param);
	}
	
	/**
	 * Holds the delayed back-navigation task created when a deleted entry is reported.
	 */
	private TimerTask doing;
	
	/**
	 * Adds the sent comment at the top from Constant values, filling comment keys 1 to 7 and
	 * leaving keys 0 and 8, the id and time keys, unset. The footer cursor reads the last entry,
	 * not the first.
	 */
	private void insertJustNowComment(){
		commentUtils.cleanEditText();
		
		if (commentUtils.showExpressionLeave()) {
			commentUtils.backButtonResponse();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		String headImgUrl = Utils.getAvatarUrl(this, Constant.UID, 120, 120);
		map.put(commonGetCommentDataModel.commentKey[1], Constant.CONTENT);
		map.put(commonGetCommentDataModel.commentKey[2], Constant.CONTENT_TYPE);
		map.put(commonGetCommentDataModel.commentKey[3], mReocrdSecond);
		map.put(commonGetCommentDataModel.commentKey[4], headImgUrl);
		map.put(commonGetCommentDataModel.commentKey[5], Constant.RELATIONNAME);
		map.put(commonGetCommentDataModel.commentKey[6], Constant.ME);
		map.put(commonGetCommentDataModel.commentKey[7], getString(R.string.just_now));
		commonGetCommentDataModel.commentList.add(0, map);
		
		comment_mark_layout.setVisibility(View.VISIBLE);
		
		if (adapterWorkShowComments == null) {
			adapterWorkShowComments = new CommentAdapter(this, commonGetCommentDataModel.commentList, commonGetCommentDataModel.commentKey, headOptions, animateFirstListener, imageLoader,mainLayout);
			((ListView) mainListView).setAdapter(adapterWorkShowComments);
		}else{
			adapterWorkShowComments.updateList(commonGetCommentDataModel.commentList);
		}
		
		((ListView)mainListView).requestFocusFromTouch();
		((ListView)mainListView).setSelection(1);
		
		handler.sendEmptyMessage(CLASSWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}
	
	private UploadContentUtil uploadContentUtil;
	
	protected void uploadVoice(String ReocrdPath) {
		// The callback is registered before the upload starts so the result cannot arrive unheard;
		// 3 is the content type passed to the uploader.
		uploadContent();
		uploadContentUtil.contentUpload(this, ReocrdPath, 3);
	}
	
	
	private void uploadContent(){
		UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
			
			@Override
			public void myCallBack(String backUrl, int backModeCode) {
				// Stores the uploaded URL and mode, then posts UPLOAD_CONTENT_MSG so the send
				// happens on the main thread.
				mReocrdPath = backUrl;
				uploadMode = backModeCode;
				handler.sendEmptyMessage(CLASSWORKSHOWDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG);
			}
		});
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean ret;
		
		// When CommentUtils returns false, the event is not passed on and false is returned.
		if (commentUtils.touchEventResponse(event) == false) {
			ret = false;
		}
		else
		{
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	/**
	 * What-codes for the handler: LOAD_MSG is given to LoadControlUtil and SEND_MSG to
	 * CommentUtils, and the others are posted from this class.
	 */
	private static final int CLASSWORKSHOWDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private static final int CLASSWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private static final int CLASSWORKSHOWDETAIL_ACTIVITY_SEND_MSG = 4;
	private static final int CLASSWORKSHOWDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG = 5;
	private static final int CLASSWORKSHOWDETAIL_ACTIVITY_POSITIONING_IMAGES_MSG = 6;
	private static final int CLASSWORKSHOWDETAIL_ACTIVITY_LOAD_MSG = 7;
	private static final int DELETE_BACK_CODE = 8;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLASSWORKSHOWDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case CLASSWORKSHOWDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
				
			case CLASSWORKSHOWDETAIL_ACTIVITY_SEND_MSG:
				Utils.hideKeyboard(ClassWorkShowDetailActivity.this);
				sendButtonClicked();
				break;
				
			case CLASSWORKSHOWDETAIL_ACTIVITY_POSITIONING_IMAGES_MSG:
				if (mPosition != 0) {
					// Jumps the pager to the page the caller opened; 0 is left alone because the
					// pager starts there.
					work_show_image_scrollLayout.setToScreen(mPosition);
				}
				break;

			case CLASSWORKSHOWDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG:
				// An upload URL longer than 8 characters counts as success and sends the comment;
				// an empty path (length 0) shows the send-failed toast.
				if (mReocrdPath.length() > 8) {
					publishCommemtThread();
				}else {
					Utils.showToast(ClassWorkShowDetailActivity.this, R.string.send_failedStr);
				}
				break;
			case CLASSWORKSHOWDETAIL_ACTIVITY_LOAD_MSG:
				// Retry from the loading layer rebuilds the comment bar and requests the detail
				// again.
				initRecordFunc();
				loadControlUtil.loadLayer(0);
				getWorkShowDetailThread();
				break;
				
			case DELETE_BACK_CODE:
				BackParentDir();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// When nextDataList was not "1", isComplete is true, and the pull does nothing.
		if (!isComplete) {
			// "old" with the id and time of the oldest loaded comment asks for the older page of
			// comments; with no comment loaded the cursor stays empty.
			op = "old";
			
			isDownRefresh = false;
			// Marks a footer load so finishRefresh closes the footer spinner when the response
			// arrives.
			isUpRefresh = true;
			
			startID = "";
			startTime = "";
			if (commonGetCommentDataModel.commentList.size() > 0) {
				startID = (String) commonGetCommentDataModel.commentList.get(commonGetCommentDataModel.commentList.size() - 1).get(commonGetCommentDataModel.commentKey[0]);
				startTime = (String) commonGetCommentDataModel.commentList.get(commonGetCommentDataModel.commentList.size() - 1).get(commonGetCommentDataModel.commentKey[8]);
			}
			getWorkShowCommentsThread();
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 不进行下拉刷新
		isUpRefresh = false;
		// Pull-down does no loading; the header is closed at once.
		contentPullToRefreshView.onHeaderRefreshComplete();
	}

	// 刷新结束
	private void finishRefresh() {
		// Only one spinner is closed per response, and the header is checked first.
		if (isDownRefresh) {
			contentPullToRefreshView.onHeaderRefreshComplete();
		}else if (isUpRefresh) {
			contentPullToRefreshView.onFooterRefreshComplete();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The adapter registers a receiver, so it is unregistered when the page is destroyed.
		super.onDestroy();
		if (adapterWorkShowComments != null) {
			adapterWorkShowComments.unRegistReceiver();
		}
	}
}
