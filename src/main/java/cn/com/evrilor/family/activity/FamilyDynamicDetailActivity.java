/*
 * Shows one family post in detail: it loads the post by the id passed in the intent, then fills in
 * the author avatar, the text, the praise and comment counts, a swipeable image pager and an
 * optional voice clip. initView builds the detail model and the praise model and registers this
 * activity as the listener for both, so every server answer arrives in OnSuccessResponse or
 * OnFailedResponse and is told apart by its code string. The fields contentID, position, isPraise
 * and currentPos, and the text of the count views, are shared between the request, click and
 * return paths. Work started from the Timer thread and from download callbacks reaches the UI
 * through the handler. On back, the updated counts, or a deletion marker, are returned to the
 * calling page.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.model.FamilyDynamicClickPraiseModel;
import cn.com.evrilor.family.model.FamilyDynamicDetailModel;
import cn.com.evrilor.family.protocol.FamilyDynamicDetailBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyScrollLayout;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.XinerToastUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 动态详情Activity
 */
public class FamilyDynamicDetailActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {
	
	/**跳转码:评论*/
	private static final int HAVE_COMMENT_CODE = 0;
	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title;// 标题
	
	@ViewInject(id = R.id.family_dynamic_detail_image_layout)
	private MyScrollLayout image_layout;//图片布局
	
	@ViewInject(id = R.id.family_dynamic_detail_have_record_layout)
	private FrameLayout haveRecordLayout;// 有录音的布局
	
	@ViewInject(id = R.id.family_dynamic_detail_headImage)
	private ImageView headImage;// 头像
	
	@ViewInject(id=R.id.family_dynamic_detail_top_describe)
	private MyTextView top_describe;//动态内容
	
	@ViewInject(id = R.id.family_dynamic_detail_top_describe_line)
	private View top_describe_line;// 动态内容底下的线
	
	/**
	 * The click attribute names familyDynamicDetailClick, so taps on this view, and on every other
	 * field declared with it, are routed to that method by its name.
	 */
	@ViewInject(click="familyDynamicDetailClick",id = R.id.family_dynamic_detail_praise_layout)
	private View praise_layout;//赞的按钮
	
	@ViewInject(click="familyDynamicDetailClick",id = R.id.family_dynamic_detail_praise_num)
	private MyTextView praise_num;// 赞
	
	@ViewInject(click="familyDynamicDetailClick",id = R.id.family_dynamic_detail_comment_num)
	private MyTextView comment_num;// 评论
	
	@ViewInject(id = R.id.family_dynamic_detail_content_layout)
	private RelativeLayout contentLayout;//内容布局
	
	@ViewInject(id = R.id.family_dynamic_detail_loading_layout)
	private RelativeLayout loadingLayout;//加载布局
	
	@ViewInject(click="familyDynamicDetailClick",id = R.id.family_dynamic_detail_record_layout)
	private RelativeLayout finish_record_layout;// 录音布局
	
	@ViewInject(click="familyDynamicDetailClick",id = R.id.family_dynamic_detail_playRecord_imageView)
	private ImageView playRecordImageView;// 播放录音图片
	
	@ViewInject(click="familyDynamicDetailClick",id = R.id.family_dynamic_detail_playRecord_second_textView)
	private MyTextView playRecordSecondTextView;// 播放录音时间
	
	//回退
	@ViewInject(click="familyDynamicDetailClick",id = R.id.title_left_imageButton)
	private ImageView backButton;//返回键
	
	//分享
	@ViewInject(click="familyDynamicDetailClick",id = R.id.title_right_imageButton)
	private ImageButton shareButton;//分享键
	
	@ViewInject(id = R.id.family_dynamic_detail_main_background)
	private LinearLayout popupBackground;//弹出背景布局
	
	@ViewInject(id = R.id.family_dynamic_detail_main_layout)
	private RelativeLayout mainLayout;//主要是为了分享popupWindow的
	
	@ViewInject(id = R.id.brandsquare_title_layout)
	private RelativeLayout title_layout;//标题布局
	
	//控件
	private TimerTask doing;//定时器
	private FamilyDynamicClickPraiseModel familyDynamicClickPraiseModel;//点赞的Model
	private FamilyDynamicDetailModel familyDynamicDetailModel;//动态详情的Model
	private XinerHttp xinerHttp;//http
	private AnimationDrawable animationDrawable;//录音播放动画
	private List<AttachBean> piclist;//图片列表
	private MyProgressDialog myProgressDialog;//进度条
	private PopupWindow sharePopupWindow;//分享列表
	private ShareUtils shareUtils;//分享工具类
	/**
	 * Handed to ShareUtils in initView; the share popup's buttons reach it only through
	 * shareUtils.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");//友盟服务
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载器
	private LayoutInflater mInflater;//布局映射器
	private ShareDataBean shareDataBean=new ShareDataBean();//分享数据
	private XinerWindowManager xinerWindowManager;//窗口跳转
	private DisplayImageOptions options;//位图普通
	private DisplayImageOptions headOptions;//位图头像
	/**
	 * Set only in OnFailedResponse, and only to "delete"; backToParent checks it to choose between
	 * a deletion result and a counts result.
	 */
	private String code;//确认码
	//信息
	private String recordStr ="";// 录音地址
	/**
	 * Sent as "id" in the detail, praise-list and comment requests, and returned as "id" when the
	 * post was deleted.
	 */
	private String contentID = "";// 列表id
	/**
	 * Never changed here; it is passed unchanged into the praise request and the back result,
	 * together with the new counts.
	 */
	private String position="";//点击列表的位置
	private String headUrl="";//头像地址
	private String titleName="";//标题名字
	private String titleTime="";//标题时间
	private String titleContent="";//标题内容
	/**
	 * Holds "1" when praised and anything else when not; read from the intent as a String, so a
	 * missing value becomes "null" and shows the unpraised background.
	 */
	private String isPraise ="";// 点赞
	/**
	 * Zero-based index of the visible picture, written by the page listener and read when a
	 * picture is tapped to choose which one opens full size.
	 */
	private int currentPos =0;//当前页
	
	//分享信息
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();// 头像
	private String shareImgUrl="";//分享图片URL
	private String shareVoiceUrl="";//分享音频URL
	
	//常量
	private final int SHOW_DIALOG_MSG = 1;// 显示对话框
	private final int FINISH_DIALOG_MSG = 2;// 关闭对话框
	private final int JSON_FAILED_MSG = 3;// 网络失败错误异常显示
	private final int WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG = 4;// 开始播放录音动画
	private final int WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG = 5;// 下载失败提示
	private final int LOAD_MSG=6;// 加载
	/**
	 * Used as a handler message code even though it is named like a return code; the deletion
	 * timer posts it so that backToParent runs on the UI thread.
	 */
	private final int DELETE_BACK_CODE = 7;// 删除后返回码
	
	/**
	 * Handler
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		
		/*(non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created while the activity is constructed, so handleMessage runs on
			// the UI thread; the Timer task and the download callbacks post here instead of
			// touching views themselves.
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				
				// The dialog is built once, on the first request, and reused for later downloads.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							FamilyDynamicDetailActivity.this, true);
				}
				// Any exception thrown by show is caught and ignored, so a failed show does not
				// stop the message loop.
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case JSON_FAILED_MSG:
				Utils.showToast(FamilyDynamicDetailActivity.this, (String) msg.obj);
				break;
			case WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG:
				// Reacts only when Utils still holds a media player; it swaps the play icon for
				// the animation drawable and then starts playback.
				if (!Utils.mediaHandleIsNull()) {
					playRecordImageView.setImageResource(R.drawable.record_anim_left_white);
					playRecordImageView.setBackgroundColor(getResources().getColor(R.color.transparent));
					animationDrawable = (AnimationDrawable) playRecordImageView.getDrawable();
					// The animation is started from a posted Runnable rather than directly, so
					// start runs on a later pass of the UI queue after the new drawable is set.
					finish_record_layout.post(new Runnable() {
						@Override
						public void run() {
							animationDrawable.start();
						}
					});
					
					// When playback ends, the player is released, the animation stops and the
					// static play icon comes back; the listener is set before Utils.start so an
					// early completion is not missed.
					Utils.setCompletionListener(new Utils.CompletionListener() {
						@Override
						public void completed() {
							Utils.destoryMedia();
							animationDrawable.stop();
							playRecordImageView.setImageResource(R.drawable.play_left_white_02);
						}
					});
					Utils.start();
				} 
				break;
			case WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG:
				Toast.makeText(FamilyDynamicDetailActivity.this, (String)msg.obj, Constant.TOAST_TIME).show();
				break;
			case LOAD_MSG:
				// Clearing data first means OnSuccessResponse shows "暂无数据" if the reload returns
				// nothing, instead of the old post.
				familyDynamicDetailModel.data=null;
				Map<String, Object> param=addMap();
				familyDynamicDetailModel.StartRequest(param);
				break;
			case DELETE_BACK_CODE:
				backToParent();
				break;
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the layout must exist before injection, injection before initView
		// uses the views, and initView creates the models that initData's request needs.
		setContentView(R.layout.activity_family_dynamic_detail);
		XinerActivity.initInjectedView(this);// 对该activity进行ioc注入
		initView();
		initData();
		
	}
	
	/*
	 * 初始化视图
	 */
	@Override
	public void initView() {
		shareUtils=new ShareUtils(this, mController);
		familyDynamicDetailModel=new FamilyDynamicDetailModel(this);
		// Both models report to this activity; the praise model answers with code "1", and
		// OnSuccessResponse treats every other code as a detail answer.
		familyDynamicDetailModel.addResponseListener(this);
		familyDynamicClickPraiseModel=new FamilyDynamicClickPraiseModel(this);
		familyDynamicClickPraiseModel.addResponseListener(this);
		xinerWindowManager=XinerWindowManager.create(this);
		xinerHttp=new XinerHttp(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		//分享按钮
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setBackgroundResource(R.drawable.share_click_selector);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.white_color));
		title_layout.setBackgroundColor(getResources().getColor(R.color.black_color));
		
		// 初始化图片配置
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.black_color)//图片加载中显示
		.showImageForEmptyUri(R.color.black_color)//图片地址为空显示
		.showImageOnFail(R.color.black_color)//图片加载失败显示
		.cacheInMemory(true)//内存缓存
		.cacheOnDisk(true)//磁盘缓存
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		headOptions=circleImageViewOptions.getOptionsClickHead(true);
		// Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity.
		registerReceiver();
	}

	/*
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// Must run before addMap, because the request parameters are read from contentID.
		getIntentContent();
		Map<String, Object> param=addMap();
		familyDynamicDetailModel.StartRequest(param);
	}
	
	//设置参数
	private Map<String,Object> addMap(){
		// A new map is built on each call because windowIntent clears whatever map it is handed.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", contentID);
		return param;
	}
	
	/*
	 * Failed响应
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg,String code) throws JSONException {
		// "1" marks a praise failure and "delete" marks a post removed on the server; any other
		// code is a failed detail load, which also hides sharing.
		if(code.equals("1")){// 点赞失败
			Utils.requestFailedToast(this, strMsg);
		}else if("delete".equals(code)){// 动态已删除
			this.code=code;
			shareButton.setVisibility(View.GONE);
			showToast(strMsg);
			
			// The toast stays visible for 1000 ms before the page closes; the TimerTask runs on
			// the Timer's own thread, so it only posts DELETE_BACK_CODE and lets the handler call
			// backToParent.
			Timer timer=new Timer();
			doing=new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(DELETE_BACK_CODE);
				}
			};
			timer.schedule(doing,1000);
		}else{
			Utils.requestFailedToast(this, strMsg);
			shareButton.setVisibility(View.GONE);
		}
	}

	/*
	 * Success响应
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if(code.equals("1")){//点赞
			int praise_numInt=0;
			// isPraiseStred is the state before the tap, as sent by upLoadPraise. Example: mPraise
			// 5 with isPraiseStred "0" gives "6赞" and isPraise "1". With "1" it gives "4赞" and
			// isPraise "0". With mPraise 0 and "1", praise_numInt stays 0.
			if("0".equals(familyDynamicClickPraiseModel.isPraiseStred)){
				praise_numInt = familyDynamicClickPraiseModel.mPraise+1;
				praise_layout.setBackgroundResource(R.drawable.family_dynamic_praise_on_bg);
				isPraise="1";
			}else{
				if(familyDynamicClickPraiseModel.mPraise>=1){
					praise_numInt = familyDynamicClickPraiseModel.mPraise-1;
				}
				isPraise="0";
				praise_layout.setBackgroundResource(R.drawable.family_dynamic_praise_off);
			}
			// The single-character suffix "赞" is stripped by length in upLoadPraise and
			// backToParent, so this format must stay the same in all three places.
			praise_num.setText(new StringBuilder().append(praise_numInt).append("赞").toString());
			
		}else{//详情
			// A detail answer with no data shows "暂无数据" and hides sharing, because there would be
			// nothing to share.
			if(null!=familyDynamicDetailModel.data){
				initContent(familyDynamicDetailModel.data);
				shareButton.setVisibility(View.VISIBLE);
			}else{
				Utils.showToast(this, "暂无数据");
				shareButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * 获取传递的内容
	 */
	private void getIntentContent(){
		// String.valueOf turns each missing key into the text "null" rather than null, so later
		// equals checks and map puts never see a null value.
		Map<String, Object> intentMap=xinerWindowManager.getIntentParam(this);
		contentID = String.valueOf(intentMap.get("id"));
		position=String.valueOf(intentMap.get("position"));
		isPraise=String.valueOf(intentMap.get("isPraise"));
	}
	
	/**
	 * 
	 * 初始布局
	 */
	private void initContent(FamilyDynamicDetailBean.FamilyDynamicDetailDataBean dataBean){
		image_layout.setIsLoop(false);
		if(image_layout!=null){
			// The old pages are removed so that a reload through LOAD_MSG rebuilds the pager
			// instead of adding to it.
			image_layout.removeAllViews();
		}
		
		String uid=dataBean.getUid();
		// The avatar URL is built for a 120 by 120 image; titleName, titleTime and titleContent
		// are kept so they can be handed to the comment page.
		headUrl=Utils.getAvatarUrl(this, uid, 120, 120);
		titleName=new ContastUtil(this).getContastInfo(uid, 1);
		titleContent=dataBean.getContent();
		
		if(TextUtils.isEmpty(titleContent)){
			top_describe_line.setVisibility(View.GONE);
		}else{
			top_describe_line.setVisibility(View.VISIBLE);
		}
		
		titleTime=dataBean.getTime();
		if ("1".equals(isPraise)) {// 点赞
			praise_layout.setBackgroundResource(R.drawable.family_dynamic_praise_on_bg);
		} else {
			praise_layout.setBackgroundResource(R.drawable.family_dynamic_praise_off);
		}
		
		String praiseNumStr=dataBean.getPraise();
		String commentsNumStr=dataBean.getComments();
		
		String prevVoice = dataBean.getVoice();
		// recordStr is the full playback URL; the share voice URL is built only when recordStr is
		// non-empty, and is cleared otherwise.
		recordStr=Utils.getWholeResourcePath(this, prevVoice, 0, 0); 
		
		if(!TextUtils.isEmpty(recordStr)){
			shareVoiceUrl=Utils.getShareWholeResourcePath(this, prevVoice, 0, 0); 
		}else{
			shareVoiceUrl="";
		}
		
		 String secondStr = dataBean.getSecond();
		 // Whether the record layout shows depends on the raw voice value, not on the built
		 // recordStr.
		 if(TextUtils.isEmpty(prevVoice)){
			 haveRecordLayout.setVisibility(View.GONE);// 没录音
		 }else{
			 haveRecordLayout.setVisibility(View.VISIBLE);// 有录音
			 // Seconds are shown with two apostrophes, for example "12''".
			 playRecordSecondTextView.setText(new StringBuilder().append(secondStr).append("''").toString());// 录音秒数
		 }
		 
		 //图片
		 piclist = dataBean.getPiclist();
		 
		 //赋值
		 top_describe.setText(Constant.formatSmiles(titleContent, this));
		 imageLoader.displayImage(headUrl, headImage, headOptions);
		 // Tapping the avatar opens a chat page, passing the author's uid as "rid" and the
		 // author's name as "uname".
		 headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("rid", dataBean.getUid());
				map.put("uname", dataBean.getUname());
				Utils.justPage(FamilyDynamicDetailActivity.this, FamilyChatDialogActivity.class, map);
			}
		});
		 
		 
		 praise_num.setText(new StringBuilder().append(praiseNumStr).append("赞").toString());
		 // The comment text ends in " 评论", a space plus two characters; backToParent strips the
		 // last two characters and trims, and onActivityResult rebuilds it in the same form.
		 comment_num.setText(new StringBuilder().append(commentsNumStr).append(" 评论").toString());
		 image_layout.setParentUnableScroll(true);
			
			// A null list is replaced with an empty one, so the size checks and the loop below
			// work; with no pictures the title reads "1/0".
			if (piclist == null) {
				piclist = new ArrayList<AttachBean>();
			}
			
			// Looping is turned on only for two or more pictures; the call at the top of this
			// method has already turned it off.
			if(piclist.size()>1){
				image_layout.setIsLoop(true);
			}
			
			if(piclist.size()>0){
				// The share thumbnail is always built from the first picture at 200 by 200,
				// whichever page is showing.
				shareImgUrl=Utils.getShareWholeResourcePath(this, String.valueOf(piclist.get(0).getAttachment()), 200, 200); 
			}else{
				shareImgUrl="";
			}
			
			for (int i = 0; i < piclist.size(); i++) {
				
				// Each page has its own image, progress bar and fallback layout; the listener
				// below toggles the bar and the fallback for that page only.
				View view = mInflater.inflate(R.layout.activity_photo_details_content, null);
				final ImageView view_img = (ImageView) view.findViewById(R.id.details_scrollContent);
				final ProgressBar Details_bar=(ProgressBar) view.findViewById(R.id.details_bar);
				final RelativeLayout static_figure_layout = (RelativeLayout) view.findViewById(R.id.static_figure_layout);
				String imgUrl=piclist.get(i).getAttachment();
				imgUrl=Utils.getWholeResourcePath(this, imgUrl, Constant.WIDTH,0);
				
				// An empty URL skips loading and shows the fallback layout at once.
				if (!TextUtils.isEmpty(imgUrl)) {
					imageLoader.displayImage(imgUrl, view_img, options,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									Details_bar.setProgress(0);
									Details_bar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
									Details_bar.setVisibility(View.GONE);
									static_figure_layout.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									Details_bar.setVisibility(View.GONE);
									static_figure_layout.setVisibility(View.GONE);
								}

							});
				}else{
					Details_bar.setVisibility(View.GONE);
					static_figure_layout.setVisibility(View.VISIBLE);
				}
				
				
				view_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Playing voice is stopped before the full-size viewer opens.
						if(Utils.isPlaying()){
							if (animationDrawable != null) {
								animationDrawable.stop();
								playRecordImageView.setImageResource(R.drawable.play_left_white_02);
							}
							Utils.stop();
						}
						
						// Uses currentPos, the page last reported by the page listener, rather
						// than the loop index i, so the picture that opens is the one on screen.
						String bigPreUrl=piclist.get(currentPos).getAttachment();
						if (!TextUtils.isEmpty(bigPreUrl)) {
							String bigImgUrl=Utils.getWholeResourcePath(FamilyDynamicDetailActivity.this, bigPreUrl, 0,0);
							Intent intent = new Intent(FamilyDynamicDetailActivity.this,MultipointImageViewActivity.class);
							intent.putExtra("source", "RecipeKinderGarten");
							intent.putExtra("imageFlag", "imageurl");
							intent.putExtra("imageURL", bigImgUrl);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);// 打开大图时动画处理
						}
						
						
					}
				});
				
				image_layout.addView(view);
			}
			
			// The pager is positioned at currentPos; the title starts at "1/n" and after that is
			// rewritten by the page listener.
			image_layout.setToScreen(currentPos);// 定位
			title.setText("1/" + piclist.size());// 加一页的开始显示在控件上
			initsSrollLayoutIdentifier(piclist.size(), image_layout);
		
	}
	
	
	/**
	 * 显示页数和定位
	 * @param length
	 * @param scrollLayout
	 */
	private void initsSrollLayoutIdentifier(final int length,MyScrollLayout scrollLayout) {
		scrollLayout.setPageListener(new MyScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				// page is zero-based, so for example page 2 of 5 is shown as "3/5".
				title.setText(new StringBuilder().append(page + 1).append("/").append(length).toString());
				currentPos=page;
			}
		});
	}
	
	/*
	 * 按钮点击效果
	 */
	public void familyDynamicDetailClick(View v){
		// isFastDoubleClick drops a repeated tap that follows too soon, so one quick double tap
		// cannot send two praise requests or open a page twice.
		if (!Utils.isFastDoubleClick()) {
			 switch (v.getId()) {
			case R.id.title_left_imageButton:// 返回键
				backToParent();
				break;
			case R.id.title_right_imageButton:// 分享键
				showSharePopupWindow();
				break;
			case R.id.family_dynamic_detail_praise_layout:// 点赞
				// Sends the praise toggle; the count and background change only in
				// OnSuccessResponse, after the server answers.
				upLoadPraise(contentID);
				break;
			case R.id.family_dynamic_detail_praise_num:// 点赞列表
				if(Utils.isPlaying()){// 停止播放
					if (animationDrawable != null) {
						animationDrawable.stop();
						playRecordImageView.setImageResource(R.drawable.play_left_white_02);
					}
					Utils.stop();
				}
				Class<FamilyDynamicPraiseActivity> c = FamilyDynamicPraiseActivity.class;
				Map<String, Object> pariseMap=addMap();
				windowIntent(c,pariseMap);
				break;
			case R.id.family_dynamic_detail_comment_num:// 评论列表
				if(Utils.isPlaying()){// 停止播放
					if (animationDrawable != null) {
						animationDrawable.stop();
						playRecordImageView.setImageResource(R.drawable.play_left_white_02);
					}
					Utils.stop();
				}
				// The comment page needs the author uid from the loaded detail, so taps made
				// before the detail arrives are ignored.
				if(null==familyDynamicDetailModel.data){
					break;
				}
				Map<String, Object> commentMap=new HashMap<String, Object>();
				String uid=familyDynamicDetailModel.data.getUid();
				commentMap.put("id", contentID);
				commentMap.put("uid", uid);
				commentMap.put("headUrl", headUrl);
				commentMap.put("titleName", titleName);
				commentMap.put("titleTime", titleTime);
				commentMap.put("titleContent", titleContent);
				// Set before windowIntent so the returning comment page is delivered to
				// onActivityResult with HAVE_COMMENT_CODE.
				xinerWindowManager.setRequestCode(HAVE_COMMENT_CODE);
				windowIntent(FamilyDynamicCommentActivity.class,commentMap);
				break;
			case R.id.family_dynamic_detail_record_layout:// 播放音频
			case R.id.family_dynamic_detail_playRecord_imageView:// 播放音频
			case R.id.family_dynamic_detail_playRecord_second_textView:
				// All three record views toggle the same playback; playVoice stops the voice if it
				// is playing and starts it otherwise.
				playVoice(recordStr);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	
	/**
	 * 分享
	 */
	private void showSharePopupWindow(){
		// The dimmed background is shown first; the dismiss listener below hides it again and
		// clears sharePopupWindow, so each call builds a new popup.
		popupBackground.setVisibility(View.VISIBLE);
		
		shareDataBean.setTitle(new StringBuilder().append(Constant.FAMILY_NAME).append(" ").append("家族编号：").append(Constant.FAMILYBOXNUMBER).toString());// 标题
		shareDataBean.setContent(titleContent);// 内容
		shareDataBean.setImage(shareImgUrl);// 图片
		shareDataBean.setVoice(shareVoiceUrl);// 音频
		shareDataBean.setVoiceName("家族编号：" + Constant.FAMILYBOXNUMBER);// 音频名字
		// The share target URL is built from contentID, so it points at this post.
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("0","1",contentID));// 跳转链接
		
		
		
		View replyView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_share_to_two, null);
		XinerActivity.initInjectedView(this, replyView);
		LinearLayout toWhere = (LinearLayout) replyView
				.findViewById(R.id.share_to_where);
		MyTextView toCancel = (MyTextView) replyView
				.findViewById(R.id.share_to_three_cancel);

		RelativeLayout toMicroLetter = (RelativeLayout) replyView
				.findViewById(R.id.share_to_three_micro_letter_layout);
		ImageView iToMicroLetter = (ImageView) replyView
				.findViewById(R.id.share_to_three_micro_letter);

		RelativeLayout toQq = (RelativeLayout) replyView
				.findViewById(R.id.share_to_three_qq_layout);
		ImageView iToQq = (ImageView) replyView
				.findViewById(R.id.share_to_three_qq);
		// 事件监听
		toCancel.setOnClickListener(listener);
		toWhere.setOnClickListener(listener);
		toMicroLetter.setOnClickListener(listener);
		iToMicroLetter.setOnClickListener(listener);
		toQq.setOnClickListener(listener);
		iToQq.setOnClickListener(listener);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		// The dismiss listener is set before the popup is created.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		// The popup is 20 narrower than the screen and 210 high, anchored to mainLayout.
		sharePopupWindow = Utils.ShowBottomPopupWindow(this,sharePopupWindow, replyView,screenWidth - 20, 210, mainLayout);
		
		sharePopupWindow.setOutsideTouchable(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the comment page's result is handled; if it returns no data, the method returns
		// before calling super.
		switch (requestCode) {
		case HAVE_COMMENT_CODE:// 评论跳转回来
			if(null!=data){
				// The count comes back as "num" and is written in the same " 评论" form used by
				// initContent.
				String num=String.valueOf(xinerWindowManager.getIntentParam(data).get("num"));
				comment_num.setText(new StringBuilder().append(num).append(" 评论").toString());
			}else{
				return;
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!Utils.isFastDoubleClick()){
				switch (v.getId()) {
				// share_to_where falls through to cancel, so a tap on that container only
				// dismisses the popup without sharing.
				case R.id.share_to_where:
					
				case R.id.share_to_three_cancel:
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}

					break;

				case R.id.share_to_three_micro_letter_layout:
					
				case R.id.share_to_three_micro_letter:

					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					
					// Each share button dismisses the popup and then hands the prepared
					// shareDataBean to ShareUtils with a platform index: 0 for the micro-letter
					// buttons, 2 for the QQ buttons.
					shareUtils.initContent(shareDataBean, 0);
					break;

				case R.id.share_to_three_qq_layout:

				case R.id.share_to_three_qq:
					
					if (sharePopupWindow.isShowing()) {
						sharePopupWindow.dismiss();
					}
					
					shareUtils.initContent(shareDataBean, 2);
					break;

				default:
					break;
				}
			}
			
		}
	};
	
	
	/**
	 * 点赞的数据请求
	 * 
	 * @param id
	 */
	private void upLoadPraise(String id) {// 点赞数据
		String praiseStr = String.valueOf(praise_num.getText());
		// Strips the trailing "赞", so "6赞" gives "6"; the current state is sent as isPraiseStred
		// so that the answer can be counted from it.
		String num = praiseStr.substring(0, praiseStr.length() - 1);// 去掉赞字就剩下一个数字了
		
		Map<String, Object> param =new HashMap<String,Object>();
		param.put("isPraiseStred", isPraise);
		param.put("pid", id);
		param.put("position", position);
		param.put("mPraise", num);
		familyDynamicClickPraiseModel.StartRequest(param);
	}
	
	/**
	 * 跳转页面
	 * 
	 * @param goalClass
	 * @param intentMap
	 */ 
	private void windowIntent(Class<?> goalClass, Map<String, Object> intentMap) {

		xinerWindowManager.WindowIntentForWard(this, goalClass,XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		// The caller's map is cleared after forwarding, which is why every caller builds a new
		// map.
		intentMap.clear();
	}

	/**
	 * 
	 * 播放音频
	 * 
	 * @param inVoiceAddress
	 */
	private void playVoice(String inVoiceAddress) {
		// The same call stops playback if the voice is already playing; it does not restart it.
		if(Utils.isPlaying()){
			if (animationDrawable != null) {
				animationDrawable.stop();
				playRecordImageView.setImageResource(R.drawable.play_left_white_02);
			}
			Utils.stop();
			return;
		}
		// The cache name keeps the leading slash and is URL-encoded, so "a/b.amr" becomes
		// "%2Fb.amr" under the storage record path.
		String voiceFileName = URLEncoder.encode(inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/")));
		// Without an SD card, nothing is played or downloaded.
		if (Utils.DetectionSDCardExists(this)) {
			final String voicePath=Constant.STORAGE_RECORD_PATH_SRT;
			final String voiceAbsolutePath=voicePath + voiceFileName;
			File file = new File(Constant.STORAGE_RECORD_PATH_SRT+voiceFileName);
			// A cached copy is played directly, and the handler starts the animation once the
			// player is prepared.
			if(file.exists()){
				Utils.playVoice(Constant.STORAGE_RECORD_PATH_SRT+voiceFileName);
				Utils.setPreparedListener(new Utils.PreparedListener() {
					@Override
					public void prepared() {
						handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
					}
				});
			}else{
				// Dialog show and dismiss both go through the handler. The failure toast text
				// travels in msg.obj. The voice gets its cache name only when its download is
				// complete.
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);// 显示下载对话框
				xinerHttp.download(inVoiceAddress,voiceAbsolutePath+".tmp",true,new AjaxCallBack<File>(){
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(File t) {
						// The download goes to a ".tmp" path and is renamed only on success, so a
						// file with the final name is always a complete download and can be reused
						// by the exists check.
						t.renameTo(new File(voiceAbsolutePath));
						super.onSuccess(t);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG); // 对话框消失
						Utils.playVoice(Constant.STORAGE_RECORD_PATH_SRT+voiceFileName);
						Utils.setPreparedListener(new Utils.PreparedListener() {
							@Override
							public void prepared() {
								handler.sendEmptyMessage(WRITE_GROW_DIARY_ACTIVITY_UPDATE_PLAYTIME_MSG);
							}
						});
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure, the dialog closes and the download-failed text is shown as a
						// toast through the handler.
						handler.sendEmptyMessage(FINISH_DIALOG_MSG); // 对话框消失
						Message msg=new Message();
						msg.obj=getString(R.string.record_down_lode_not);
						msg.what=WRITE_GROW_DIARY_ACTIVITY_FAILED_WARNING_MSG;
						handler.sendMessage(msg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
		}
	}
	
	
	
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is routed through backToParent so that the caller always receives a
			// result, never a plain finish.
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 
	 * 返回上一页并带回结果
	 */
	private void backToParent() {
		// For a deleted post, only the "delete" marker and the id are returned, so the caller can
		// remove that item.
		if("delete".equals(code)){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("delete", "delete");
			map.put("id", contentID);
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}else{
			// Voice playback is stopped here and again in onDestroy.
			if(Utils.isPlaying()){
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				Utils.stop();
			}
			String praise_numStr=String.valueOf(praise_num.getText());
			String comment_numStr=String.valueOf(comment_num.getText());
			// Strips the suffixes before returning: "6赞" becomes "6", and "3 评论" becomes "3 " and
			// then "3" after trim.
			if (!TextUtils.isEmpty(comment_numStr)) {
				praise_numStr = praise_numStr.substring(0, praise_numStr.length() - 1);
				comment_numStr = comment_numStr.substring(0, comment_numStr.length() - 2).trim();
			}
			
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("position", position);
			map.put("pNum", praise_numStr);
			map.put("cNum", comment_numStr);
			map.put("isPraise", isPraise);
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}
	}
	
	
	
	private BroadcastReceiver commentReceiver=new BroadcastReceiver() {
		
		// Any broadcast with an action resets the animation and the play icon; only the action
		// added in registerReceiver is delivered here.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(null==intent||TextUtils.isEmpty(intent.getAction())){
				return;
			}
			
			if(animationDrawable!=null){
				animationDrawable.stop();
			}
			
			if(playRecordImageView!=null){
				playRecordImageView.setImageResource(R.drawable.play_left_white_02);
			}
			
		}
	};
	
	
	private void registerReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		// This single action is the only broadcast the receiver listens for.
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		
		registerReceiver(commentReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped before the receiver is removed and the activity is destroyed.
		if(Utils.isPlaying()){
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			Utils.stop();
		}
		unregisterReceiver(commentReceiver);
		super.onDestroy();
	}
	
	private void showToast(String msg){
		// The toast helper is a shared instance, so the context, text, duration and gravity are
		// set again on every call before show.
		XinerToastUtils xinerToastUtils=XinerToastUtils.getInstance();
		xinerToastUtils.setContext(this);
		xinerToastUtils.setContent(msg);
		xinerToastUtils.setDuration(Toast.LENGTH_LONG);
		xinerToastUtils.setInGravity(Gravity.CENTER);
		xinerToastUtils.show();
	}
}
