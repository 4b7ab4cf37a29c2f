/*
 * Binds a list of chat message beans to list rows, inflating a right-hand layout when the bean's
 * uid equals Constant.UID and a left-hand layout otherwise, then showing text, image or voice
 * content according to the bean's content type. Image loads write a success, failed or cancel
 * marker back into the bean, and later rebinds and the image-viewer click read that marker. Voice
 * playback runs from ClickVoice to playVoiceFunc, which downloads into the record cache when
 * needed, then playPreparedRecord and updatePlayRecord. The fields voicePosition, curVoicePosition
 * and animationDrawable, together with the bean's isPlaying flag, tie the playing clip to its row
 * so getView can restart the animation after a row is rebuilt. Resend requests go through the
 * Handler as a broadcast; the receiver registered in the constructor stops the animation state and
 * must be released with unRegistReceiver.
 */
package cn.com.evrilor.family.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;
import cn.com.evrilor.family.protocol.FamilyChatDialogAdapterBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.CopyUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.Utils.CompletionListener;
import cn.com.evrilor.utils.Utils.PreparedListener;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Description: 聊天用Adapter,支持图文混排聊天
 */
public class FamilyChatDialogAdapter extends BaseAdapter{

	/**
	 * Must be an Activity: the constructor, the image click handlers and personalInfor all cast it
	 * to Activity. It is also used for inflation, broadcasts, receiver registration and starting
	 * activities.
	 */
	private Context context;
	private LayoutInflater adaptrInflater;  
	/**
	 * Holds whatever list reference the constructor or updateList is given, with no copy. The
	 * per-message setters called here (setIsload, setIsPlaying, setIsread) therefore change the
	 * caller's beans in place.
	 */
	private List<FamilyChatDialogAdapterBean> adapterList = new ArrayList<FamilyChatDialogAdapterBean>();
	/**
	 * Avatar URL of the current user, computed once in the constructor and used for every
	 * right-hand row.
	 */
	private String rHeadUrl = "";
	/**
	 * Avatar URL for left-hand rows. setRidName fills it for one-to-one chats; in group chats
	 * getView overwrites it from each bean before drawing that row.
	 */
	private String lHeadUrl = "";
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions headOptions;
	private DisplayImageOptions options;
	/**
	 * Fallback display name for the peer in a one-to-one chat. The left avatar click uses it only
	 * when the contact lookup returns an empty name.
	 */
	private String uname = "";
	private boolean isGroup = false;
	/**
	 * Message id of the last left-hand voice row that was tapped. It is set before ClickVoice runs
	 * so that setRecordIsRead updates the database row for that message.
	 */
	private String msgId = "";
	/**
	 * Index of the row whose failed indicator was tapped last. The handler sends this value in the
	 * resend broadcast once the dialog reports the RESEND_THIS_MESSAGE code.
	 */
	private int mPosition = 0;
	private ImageLoader imageLoader;
	/**
	 * One animation shared by the whole adapter. Each new start replaces this reference, so only
	 * the most recently started clip can be stopped through it.
	 */
	private AnimationDrawable animationDrawable;	//录音动画
	private XinerWindowManager xinerWindowManager;
	private View private_chat_dialog_layout;
	/**
	 * Index of the bean whose isPlaying and isread values are changed. It is copied from
	 * curVoicePosition only when a new playback starts. getView also resets it whenever it binds a
	 * row flagged as playing.
	 */
	private int voicePosition = 0;//记录背景播放时的位置
	/**
	 * Set on every voice tap. If a clip is already playing, this value is not copied into
	 * voicePosition, so the stop path still clears the flag on the row that was actually playing.
	 */
	private int curVoicePosition = 0;//当前播放的位置
	
	//复制类
	private CopyUtil copyUtil;
	
	//图片相关
	private int maxBaseWidth = 220;//图片或文本框最大的dp值
	/**
	 * Maximum text bubble width in pixels, converted once from maxBaseWidth dp using the display
	 * density.
	 */
	private int textMaxWidth = 0;
	/**
	 * Used directly as layout-param width and height, in pixels, when a bean reports a zero width
	 * or height for its image.
	 */
	private int defaultWH = 250;//初始化图片的默认的画框尺寸
	/**
	 * These markers are stored in the bean's isload field. A third value, "cancel", is written as
	 * a literal in the cancellation callbacks.
	 */
	private String failed = "failed";//加载图片失败标记
	private String success = "success";//加载图片成功标记
	
	/**
	 * @param context
	 * @param adapterList
	 * @param isGroup:是否为群聊
	 */
	public FamilyChatDialogAdapter(Context context,List<FamilyChatDialogAdapterBean> adapterList,boolean isGroup) {
		super();
		
		this.context = context;
		this.isGroup = isGroup;
		this.adapterList = adapterList;
		// Obtains the inflater from the context. getView uses it to create a new row view on every
		// call.
		adaptrInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Throws ClassCastException if context is not an Activity. The view found here is passed
		// to CopyUtil on long press.
		private_chat_dialog_layout = ((Activity)context).findViewById(R.id.private_chat_dialog_layout);
		
		// Avatar display options come from the shared CircleImageViewOptions instance. Message
		// images use the options built below instead.
		headOptions = circleImageViewOptions.getOptionsHead(true);
		xinerWindowManager = XinerWindowManager.create(context);
         
        //全局加载图片配置项
		options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).considerExifParams(true)
					.cacheOnDisk(true)//缓存到文件
					.showImageForEmptyUri(R.drawable.chat_default_img)//设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.chat_default_img)//设置图片加载/解码过程中错误时候显示的图片
					.showImageOnLoading(R.drawable.chat_default_img)//设置图片在下载期间显示的图片
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
	
		// Read once at construction, so a later change to Constant.UID does not change the avatar
		// shown on the right. The UID comparison in getView, however, is evaluated on every call.
		rHeadUrl = Utils.getAvatarUrl(context, Constant.UID, 120, 120);//自己的头像
		
		float density = context.getResources().getDisplayMetrics().density;
		// Text bubbles in both layouts are capped at this pixel width through setMaxWidth.
		textMaxWidth = Utils.DisplayUtil.dip2px(maxBaseWidth, density);//dp转为px
		
		// chatReceiver is already set at this point even though it is declared further down. Java
		// runs all field initializers before the constructor body.
		registerReceiver();
	}
	
	/**
	 * 设置录用户名和头像
	 * @param rid
	 * @param uname
	 */
	public void setRidName(String rid,String uname){
		// In group chats this value is replaced per row in getView, so it only holds for
		// one-to-one chats.
		this.lHeadUrl = Utils.getAvatarUrl(context, rid, 120, 120);
		this.uname = uname;
	}
	
	/**
	 * 图片加载
	 * @param imageLoader
	 */
	public void setImageLoader(ImageLoader imageLoader){
		// Must be called before the list is first drawn. getView calls displayImage on this loader
		// for every row with no null check.
		this.imageLoader = imageLoader;
	}
	
	/**
	 * 获取长度
	 */
	@Override
	public int getCount() {
		return adapterList.size();
	}

	/**
	 * 获取对象
	 */
	@Override
	public Object getItem(int position) {
		// Returns the bean itself. The adapter's own code reads the list directly rather than
		// through this method.
		return adapterList.get(position);
	}

	/**
	 * 获取位置
	 */
	@Override
	public long getItemId(int position) {
		// The id is simply the index, so it changes whenever items are inserted ahead of a
		// message.
		return position;
	}
	
	/**
	 * 刷新List
	 * @param adapterList
	 */
	public void updateList(List<FamilyChatDialogAdapterBean> adapterList){
		// Swaps the list reference and rebinds all visible rows. Positions captured by older click
		// listeners then index into the new list.
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}
	
	/**
	 * 视图加载机
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Ignores convertView and inflates a new row each time. This is why every listener, size
		// and animation has to be set again on each bind, and why the playing state lives in the
		// bean rather than in the view.
		View retViewLayout = null;
		// Rows from the current user go right. A bean with a null or different uid falls through
		// to the left layout.
		if(Constant.UID.equals(adapterList.get(position).getUid())){//右边自己的对话
			
			retViewLayout = adaptrInflater.inflate(R.layout.listitem_message_chatright, null);
			retViewLayout.setDrawingCacheEnabled(false);
			retViewLayout.setWillNotCacheDrawing(true);
			
			//时间相关
			final MyTextView rightTimeTextStr = (MyTextView)retViewLayout.findViewById(R.id.right_time_text_str);
			
			final ImageView rightHeadImg = (ImageView)retViewLayout.findViewById(R.id.chat_right_head_img);
			
			//聊天相关
			//文本
			final MyTextView rightTextView = (MyTextView)retViewLayout.findViewById(R.id.chatContent_right_textView);
			// A long press creates a CopyUtil for this bubble and keeps it in the field. Returning
			// true consumes the event so no click follows.
			rightTextView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copyUtil = new CopyUtil(context, rightTextView, null, private_chat_dialog_layout,"2");
					return true;
				}
			});
			
			final ImageView rightTextFailed = (ImageView)retViewLayout.findViewById(R.id.chatContent_right_text_failed);
			
			final ProgressBar rightTextProgress = (ProgressBar)retViewLayout.findViewById(R.id.chatContent_right_text_progress);
			
			//录音
			final RelativeLayout rightRecordBg = (RelativeLayout)retViewLayout.findViewById(R.id.chatContent_right_record_bg);
			
			final ImageView rightRecordImg = (ImageView)retViewLayout.findViewById(R.id.chatContent_right_record_img);
			
			final MyTextView rightRecordSec = (MyTextView)retViewLayout.findViewById(R.id.chatContent_right_record_sec);
			
			final ProgressBar rightRecordProgress = (ProgressBar)retViewLayout.findViewById(R.id.chatContent_right_record_progress);
			
			final ImageView rightRecordFailed = (ImageView)retViewLayout.findViewById(R.id.chatContent_right_record_failed);
			
			//图片
			final RelativeLayout rightImgBg = (RelativeLayout)retViewLayout.findViewById(R.id.chatContent_right_img_bg);
			
			final ImageView rightImg = (ImageView)retViewLayout.findViewById(R.id.chatContent_right_img);
			
			final ImageView rightImgView = (ImageView)retViewLayout.findViewById(R.id.chatContent_right_img_view);
			
			final ImageView rightImgFailed = (ImageView)retViewLayout.findViewById(R.id.chatContent_right_img_failed);
			
			final ProgressBar rightImgProgress = (ProgressBar)retViewLayout.findViewById(R.id.chatContent_right_img_progress);
			
			final ImageView rightImgload = (ImageView)retViewLayout.findViewById(R.id.chatContent_right_img_load);
			
			final ProgressBar rightImgLoadProgress = (ProgressBar)retViewLayout.findViewById(R.id.chatContent_right_img_loading_progress);
			
			// Send-state codes shared by all three content types, per the comments below: "1"
			// means the message is still being sent, "-1" means sending failed, and any other
			// value hides both the spinner and the failed icon.
			String progressType = adapterList.get(position).getProgress();
			// "1" means a local copy exists at the bean's localurl. Images and voice then use that
			// copy instead of the content URL.
			String isExit = adapterList.get(position).getLocalexit();//本地文件是否存在标记
			
			// The time header appears only when isdisplay is "1" and the formatted time is
			// non-empty; otherwise it is removed from the layout.
			if("1".equals(adapterList.get(position).getIsdisplay())){
				String time = adapterList.get(position).getFormattime();
				if(TextUtils.isEmpty(time)){
					rightTimeTextStr.setVisibility(View.GONE);
				}else{
					rightTimeTextStr.setText(time);
					rightTimeTextStr.setVisibility(View.VISIBLE);
				}
			}else{
				rightTimeTextStr.setVisibility(View.GONE);
			}
			
			String type = adapterList.get(position).getContenttype();
			//判断是文字还是图片流
			switch(Integer.parseInt(nullProtect(type))){
			case 1://文字流
				rightTextView.setVisibility(View.VISIBLE);
				rightImgBg.setVisibility(View.GONE);
				rightRecordBg.setVisibility(View.GONE);
				rightTextView.setMaxWidth(textMaxWidth);
				
				if("1".equals(progressType)){
					rightTextProgress.setVisibility(View.VISIBLE);
					rightTextFailed.setVisibility(View.GONE);
				}else if("-1".equals(progressType)){
					rightTextProgress.setVisibility(View.GONE);
					rightTextFailed.setVisibility(View.VISIBLE);
				}else{
					rightTextProgress.setVisibility(View.GONE);
					rightTextFailed.setVisibility(View.GONE);
				}
				
				rightRecordImg.setVisibility(View.GONE);
				rightRecordSec.setVisibility(View.GONE);
				
				rightTextView.setText(Constant.formatSmiles(adapterList.get(position).getContent(), context));
				
				rightTextFailed.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The index must be stored before the dialog opens, because the resend
						// broadcast sends whatever mPosition holds when the handler runs.
						mPosition = position;
						showReSendDialog();
					}
				});
				break;
			case 2://图片类型
				rightTextView.setVisibility(View.GONE);
				rightImgBg.setVisibility(View.VISIBLE);
				rightRecordBg.setVisibility(View.GONE);
				
				// The second image view is loaded with the same picture and sized the same as
				// rightImg. It is made INVISIBLE so it keeps its layout space while not being
				// drawn.
				rightImgView.setVisibility(View.INVISIBLE);

				//调整画框图吗
				int width = adapterList.get(position).getWidth();
				int height = adapterList.get(position).getHeight();
				// If either dimension is 0, both views become a defaultWH square (250 by 250).
				// Otherwise they take the bean's size unchanged; for example, a 300 by 200 bean
				// gives both views a width of 300 and a height of 200.
				if(width==0||height==0){
					RelativeLayout.LayoutParams layoutParams = (LayoutParams) rightImgView.getLayoutParams();
					layoutParams.height = defaultWH;
					layoutParams.width = defaultWH;
					
					rightImgView.setLayoutParams(layoutParams);
					
					layoutParams = (LayoutParams) rightImg.getLayoutParams();
					layoutParams.height = defaultWH;
					layoutParams.width = defaultWH;
					rightImg.setLayoutParams(layoutParams);
					
				}else{
					RelativeLayout.LayoutParams layoutParams = (LayoutParams) rightImg.getLayoutParams();
					layoutParams.height = height;
					layoutParams.width = width;
					rightImg.setLayoutParams(layoutParams);
					
					layoutParams = (LayoutParams) rightImgView.getLayoutParams();
					layoutParams.height = height;
					layoutParams.width = width;
					rightImgView.setLayoutParams(layoutParams);
				}
				
				if("1".equals(isExit)){//本地存在
					String loaclUrl = "file://"+adapterList.get(position).getLocalurl();
					
					imageLoader.displayImage(loaclUrl, rightImgView, options);
					imageLoader.displayImage(loaclUrl, rightImg, options, new ImageLoadingListener(){
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
								// Checks the marker left by an earlier attempt. If that attempt
								// failed, the failed icon and default image appear at once with no
								// spinner; otherwise the loading icon and spinner are shown.
								if(failed.equals(getIsPicLoaded(position))){
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
									rightImgLoadProgress.setVisibility(View.GONE);
									
									rightImg.setVisibility(View.VISIBLE);
									rightImg.setBackgroundResource(R.drawable.chat_default_img);
								}else{
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload.setBackgroundResource(R.drawable.chatimg_loading_img);
									rightImgLoadProgress.setVisibility(View.VISIBLE);
								}
							
							}
				
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								// Saving the status in the bean lets the next rebind skip the
								// spinner, and it also keeps the image click from opening the
								// viewer.
								setIsPicLoaded(failed,position);
								
								rightImgload.setVisibility(View.VISIBLE);
								rightImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
								rightImgLoadProgress.setVisibility(View.GONE);
								
								rightImg.setVisibility(View.VISIBLE);
								rightImg.setBackgroundResource(R.drawable.chat_default_img);
							}
				
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								// Only this callback sets success, and the click handler below
								// opens the viewer only when isload equals success.
								setIsPicLoaded(success,position);
								rightImgload.setBackgroundResource(R.drawable.chatimg_loading_img);
								rightImgload.setVisibility(View.GONE);
								rightImgLoadProgress.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								// "cancel" matches neither marker, so the next load shows the
								// spinner again and the viewer stays closed.
								setIsPicLoaded("cancel",position);
								rightImgload.setVisibility(View.VISIBLE);
								rightImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
								rightImgLoadProgress.setVisibility(View.GONE);
							}
						}
					);
				}else{//本地不存在
					// With no local copy, the content field is treated as the image URL for both
					// views.
					imageLoader.displayImage(adapterList.get(position).getContent(), rightImgView, options);
					imageLoader.displayImage(adapterList.get(position).getContent(), rightImg, options, new ImageLoadingListener(){
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
							// The remote path repeats the local logic, except that on failure it
							// does not reset rightImg's visibility or background.
							if(failed.equals(getIsPicLoaded(position))){
								rightImgload.setVisibility(View.VISIBLE);
								rightImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
								rightImgLoadProgress.setVisibility(View.GONE);
							}else{
								rightImgload.setVisibility(View.VISIBLE);
								rightImgload.setBackgroundResource(R.drawable.chatimg_loading_img);
								rightImgLoadProgress.setVisibility(View.VISIBLE);
							}

						}
			
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							setIsPicLoaded(failed,position);
							rightImgload.setVisibility(View.VISIBLE);
							rightImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
							rightImgLoadProgress.setVisibility(View.GONE);
						}
			
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							setIsPicLoaded(success,position);
							rightImgload.setBackgroundResource(R.drawable.chatimg_loading_img);
							rightImgload.setVisibility(View.GONE);
							rightImgLoadProgress.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							setIsPicLoaded("cancel",position);
							rightImgload.setVisibility(View.VISIBLE);
							rightImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
							rightImgLoadProgress.setVisibility(View.GONE);
						}
					});
				}
				
				// This spinner's visibility also serves as the "still sending" test in the click
				// handler below.
				if("1".equals(progressType)){//在发布期间
					rightImgProgress.setVisibility(View.VISIBLE);
					rightImgFailed.setVisibility(View.GONE);
				}else if("-1".equals(progressType)){//发布失败
					rightImgProgress.setVisibility(View.GONE);
					rightImgFailed.setVisibility(View.VISIBLE);
				}else{
					rightImgProgress.setVisibility(View.GONE);
					rightImgFailed.setVisibility(View.GONE);
				}
				
				rightImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Utils.isFastDoubleClick filters out rapid repeat taps, so only one
						// viewer activity is started.
						if(!Utils.isFastDoubleClick()){
							try{
								//如果图片正在发布，不予查看
								if(rightImgProgress!=null&&rightImgProgress.getVisibility()==View.VISIBLE){
									return;
								}
								
								if(success.equals(adapterList.get(position).getIsload())){
									// localexit is read again at click time, so a local copy saved
									// after the row was bound is still used.
									String isExit = adapterList.get(position).getLocalexit();
									
									Intent intent = new Intent(context,
											MultipointImageViewActivity.class);
									
									// A local copy is passed as a file path with imageFlag
									// "imagepath". Otherwise prevUrl is expanded into a full
									// resource path with size arguments 0, 0 and passed with
									// imageFlag "imageurl".
									if("1".equals(isExit)){
										String localUrl = adapterList.get(position).getLocalurl();
										intent.putExtra("source", "PrivateChat");
										intent.putExtra(
												"imageFlag",
												"imagepath");
										intent.putExtra("imagePath", localUrl);
									}else{
										String Url = adapterList.get(position).getPrevUrl();
										String sourceUrl = Utils.getWholeResourcePath(context,
												Url, 0, 0);
										
										intent.putExtra("source", "PrivateChat");
										intent.putExtra(
												"imageFlag",
												"imageurl");
										intent.putExtra("imageURL", sourceUrl);
									}
									// The slide transition applies to this launch only and
									// requires the context cast to Activity.
									context.startActivity(intent);
									((Activity) context)
											.overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
								}
								 
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				rightImgFailed.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPosition = position;
						showReSendDialog();
					}
				});
				
				break;
			case 3://录音
				rightTextView.setVisibility(View.GONE);
				rightRecordBg.setVisibility(View.VISIBLE);
				rightImgBg.setVisibility(View.GONE);
				if("1".equals(progressType)){
					rightRecordProgress.setVisibility(View.VISIBLE);
					rightRecordFailed.setVisibility(View.GONE);
				}else if("-1".equals(progressType)){
					rightRecordProgress.setVisibility(View.GONE);
					rightRecordFailed.setVisibility(View.VISIBLE);
				}else{
					rightRecordFailed.setVisibility(View.GONE);
					rightRecordProgress.setVisibility(View.GONE);
				}
				
				//录音其他
				String second = adapterList.get(position).getSecond();
				
				// An empty or "0" duration is shown as 2 seconds and the bubble keeps its default
				// width.
				if(TextUtils.isEmpty(second)||"0".equals(second)){
					second = "2";
				}else{
					//如果秒数大于9，对视图进行处理
					RelativeLayout.LayoutParams params = (LayoutParams) rightRecordBg.getLayoutParams();
					try{
						// The width grows by 15 for durations 10 to 98 and by 30 above 99; for
						// example, "45" adds 15 and "120" adds 30. Because each row is freshly
						// inflated, the increase never builds up across rebinds. A non-numeric
						// value is caught and the width stays as it was.
						if(Integer.parseInt(second) >9&&Integer.parseInt(second)<99){
							
							params.width +=15;
							
						}else if(Integer.parseInt(second)>99){
							
							params.width +=30;
							
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					rightRecordBg.setLayoutParams(params);
				}
				// Two apostrophes act as the seconds mark, so "45" is shown as 45''.
				rightRecordSec.setText(second+"''");
				
				String recordPahtUrl = "";
				// A local copy takes priority. Otherwise the content field holds the remote
				// address of the clip.
				if("1".equals(isExit)){//如果本地文件存在
					recordPahtUrl = adapterList.get(position).getLocalurl();
				}else{
					recordPahtUrl = adapterList.get(position).getContent();
				}
				
				// The anonymous click listener can only capture a final local, so the path is
				// copied into one here.
				final String s = recordPahtUrl;//必须有final修饰
				String isPlaying = adapterList.get(position).getIsPlaying();
				// Restores the animation on a row that was rebuilt while its clip was playing.
				// voicePosition is pointed back at this row, and the 50 ms delay sends the start
				// through the handler, after getView has returned the view.
				if("1".equals(isPlaying)){ 
					voicePosition = position;
					Message msg = new Message();
					msg.what = INIT_RECORD_ANIME;
					msg.obj =  rightRecordImg;
					handler.sendMessageDelayed(msg, 50);
				}
				rightRecordBg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Recorded before ClickVoice so that a newly started clip adopts this row.
						// The image view is also passed as the read-marker view, but only the
						// "left" path ever changes it.
						curVoicePosition = position;
						ClickVoice(s, rightRecordImg,"right",rightRecordProgress,rightRecordImg);
					}
				});
				
				rightRecordFailed.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mPosition = position;
						showReSendDialog();
					}
				});
				break;
			}
		
			// The current user's avatar is loaded with the circular head options.
			imageLoader.displayImage(rHeadUrl, rightHeadImg,headOptions);
			
			//************************点击头像，个人详细内容相关**************************start************
			rightHeadImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks up the current user's display name with getContastInfo(uid, 1) and
					// opens that profile.
					ContastUtil contastUtil = new ContastUtil(context);
					String conName = contastUtil.getContastInfo(Constant.UID, 1);
					personalInfor(Constant.UID,conName);
				}
			});
			//************************点击头像，个人详细内容相关**************************end************
		}else{//对方过来的聊天
			retViewLayout = adaptrInflater.inflate(R.layout.listitem_message_chatleft, null);
			retViewLayout.setDrawingCacheEnabled(false);
			retViewLayout.setWillNotCacheDrawing(true);
			
			//时间相关
			final MyTextView leftTimeTextStr = (MyTextView)retViewLayout.findViewById(R.id.left_time_text_str);
			
			final ImageView chatLeftHeadImg = (ImageView)retViewLayout.findViewById(R.id.chat_left_head_img);
			//聊天相关
			//文字
			final MyTextView leftTextView = (MyTextView)retViewLayout.findViewById(R.id.chatContent_left_textView);
			leftTextView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copyUtil = new CopyUtil(context, leftTextView, null, private_chat_dialog_layout,"2");
					return true;
				}
			});
			
			//录音
			final RelativeLayout leftRecordBg = (RelativeLayout)retViewLayout.findViewById(R.id.chatContent_left_record_bg);
			
			final ImageView leftRecordImg = (ImageView)retViewLayout.findViewById(R.id.chatContent_left_record_img);
			
			final ImageView leftRecordIsread = (ImageView)retViewLayout.findViewById(R.id.chatConent_left_record_isread);
			
			final MyTextView leftRecordSec = (MyTextView)retViewLayout.findViewById(R.id.chatContent_left_record_sec);
			
			final ProgressBar leftRecordProgress = (ProgressBar)retViewLayout.findViewById(R.id.chatContent_left_record_progress);
			
			//图片
			final RelativeLayout leftImgBg = (RelativeLayout)retViewLayout.findViewById(R.id.chatContent_left_img_bg);
			
			final ImageView leftImg = (ImageView)retViewLayout.findViewById(R.id.chatContent_left_img);
			
			final ImageView leftImgView = (ImageView)retViewLayout.findViewById(R.id.chatContent_left_img_view);
			
			final ImageView leftImgload = (ImageView)retViewLayout.findViewById(R.id.chatContent_left_img_load);
			
			final ProgressBar leftImgProgress = (ProgressBar)retViewLayout.findViewById(R.id.chatContent_left_img_loading_progress);
			
			//如果是群聊，显示名字
			if(isGroup){
				// Only group chats show the sender's name, which is taken from the bean.
				final MyTextView chatContentLeftName = (MyTextView)retViewLayout.findViewById(R.id.chatContent_left_name);
				String peername = adapterList.get(position).getUname();
				chatContentLeftName.setVisibility(View.VISIBLE);
				chatContentLeftName.setText(peername);
			}
			
			//时间显示
			if("1".equals(adapterList.get(position).getIsdisplay())){
				String time = adapterList.get(position).getFormattime();
				if(TextUtils.isEmpty(time)){
					leftTimeTextStr.setVisibility(View.GONE);
				}else{
					leftTimeTextStr.setText(time);
					leftTimeTextStr.setVisibility(View.VISIBLE);
				}
			}else{
				leftTimeTextStr.setVisibility(View.GONE);
			}
			
			
			String type = adapterList.get(position).getContenttype();
			//判断小型类型
			switch(Integer.parseInt(nullProtect(type))){
			case 1://文字流
				leftRecordBg.setVisibility(View.GONE);
				leftImgBg.setVisibility(View.GONE);
				leftTextView.setVisibility(View.VISIBLE);
				
				leftTextView.setText(Constant.formatSmiles(adapterList.get(position).getContent(), context));
				
				leftTextView.setMaxWidth(textMaxWidth);
				break;
			case 2://图片类型
				leftTextView.setVisibility(View.GONE);
				leftRecordBg.setVisibility(View.GONE);
				leftImg.setVisibility(View.VISIBLE);
				leftImgBg.setVisibility(View.VISIBLE);
				
				leftImgView.setVisibility(View.INVISIBLE);
				int width = adapterList.get(position).getWidth();
				int height = adapterList.get(position).getHeight();
				
				// The left layout params are changed in place, with the same defaultWH rule for a
				// missing dimension.
				if(width==0||height==0){
					RelativeLayout.LayoutParams layoutParams = (LayoutParams) leftImg.getLayoutParams();
					layoutParams.height = defaultWH;
					layoutParams.width = defaultWH;
					layoutParams = (LayoutParams) leftImgView.getLayoutParams();
					layoutParams.height = defaultWH;
					layoutParams.width = defaultWH;
				}else{
					RelativeLayout.LayoutParams layoutParams = (LayoutParams) leftImg.getLayoutParams();
					layoutParams.height = height;
					layoutParams.width = width;
					
					layoutParams = (LayoutParams) leftImgView.getLayoutParams();
					layoutParams.height = height;
					layoutParams.width = width;
				}
				// Left images always load from the content URL; no local copy is checked. The same
				// status markers as on the right are written back into the bean.
				imageLoader.displayImage(adapterList.get(position).getContent(), leftImg, options, new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
						if(failed.equals(getIsPicLoaded(position))){
							leftImgload.setVisibility(View.VISIBLE);
							leftImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
							leftImgProgress.setVisibility(View.GONE);
						}else{
							leftImgload.setVisibility(View.VISIBLE);
							leftImgload.setBackgroundResource(R.drawable.chatimg_loading_img);
							leftImgProgress.setVisibility(View.VISIBLE);
						}

					}
		
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						setIsPicLoaded(failed,position);
						leftImgload.setVisibility(View.VISIBLE);
						leftImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
						leftImgProgress.setVisibility(View.GONE);
					}
		
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						setIsPicLoaded(success,position);
						leftImgload.setBackgroundResource(R.drawable.chatimg_loading_img);
						leftImgload.setVisibility(View.GONE);
						leftImgProgress.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						setIsPicLoaded("cancel",position);
						leftImgload.setVisibility(View.VISIBLE);
						leftImgload.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
						leftImgProgress.setVisibility(View.GONE);
					}
				});
				imageLoader.displayImage(adapterList.get(position).getContent(), leftImgView, options);
				
				leftImgBg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!Utils.isFastDoubleClick()){
							// The viewer opens only after a successful load, and always with the
							// full path built from prevUrl.
							if(success.equals(adapterList.get(position).getIsload())){
								try{
									Intent intent = new Intent(context, MultipointImageViewActivity.class);
									String Url = adapterList.get(position).getPrevUrl();
									String sourceUrl = Utils.getWholeResourcePath(context,
											Url, 0, 0);
									
									intent.putExtra("source", "PrivateChat");
									intent.putExtra(
											"imageFlag",
											"imageurl");
									intent.putExtra("imageURL", sourceUrl);
									context.startActivity(intent);
									((Activity) context)
											.overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
				break;
			case 3://录音
				leftTextView.setVisibility(View.GONE);
				leftRecordBg.setVisibility(View.VISIBLE);
				leftImgBg.setVisibility(View.GONE);
				
				String second = adapterList.get(position).getSecond();
				if(TextUtils.isEmpty(second)||"0".equals(second)){
					second = "2";
				}else{
					//如果秒数大于9，对视图进行处理
					RelativeLayout.LayoutParams params = (LayoutParams) leftRecordBg.getLayoutParams();
					try{
						if(Integer.parseInt(second) >9&&Integer.parseInt(second)<99){
							params.width +=15;
						}else if(Integer.parseInt(second)>99){
							params.width +=30;
						}
					}catch (Exception e) {
						e.printStackTrace();

					}
					leftRecordBg.setLayoutParams(params);
				}
				leftRecordSec.setText(second+"''");
				final String reocrdPath = adapterList.get(position).getContent();
				
				// An isread value of "1" shows the unheard marker. setRecordIsRead stores "0" once
				// the clip starts.
				String isRead = adapterList.get(position).getIsread();
				if("1".equals(isRead)){
					leftRecordIsread.setVisibility(View.VISIBLE);
				}else{
					leftRecordIsread.setVisibility(View.GONE);
				}
				
				String isPlaying = adapterList.get(position).getIsPlaying();
				if("1".equals(isPlaying)){
					voicePosition = position;
					Message msg = new Message();
					msg.what = INIT_RECORD_ANIME;
					msg.obj =  leftRecordImg;
					handler.sendMessageDelayed(msg, 50);
				}
				
				leftRecordBg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// msgId must be set before ClickVoice, because the read-state database
						// update built later uses it.
						msgId = adapterList.get(position).getMsgid();
						curVoicePosition = position;
						ClickVoice(reocrdPath, leftRecordImg,"left",leftRecordProgress,leftRecordIsread);
					}
				});
				break;
			}
			
			if(isGroup){
				// In a group chat each sender's avatar comes from the bean, overwriting the shared
				// field that setRidName filled.
				lHeadUrl = adapterList.get(position).getlHeadUrl();
			}
			
			imageLoader.displayImage(lHeadUrl, chatLeftHeadImg,headOptions);
			
			//************************点击头像，个人详细内容相关**************************start************
			chatLeftHeadImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String uid = adapterList.get(position).getUid();
					ContastUtil contastUtil = new ContastUtil(context);
					// The contact name comes first. If it is empty, the bean's name is used in a
					// group chat, or the name given to setRidName in a one-to-one chat.
					String uname = contastUtil.getContastInfo(uid,1);
					
					if(TextUtils.isEmpty(uname)){
						if(isGroup){//如果是群聊
							uname = adapterList.get(position).getUname();
						}else{
							uname = FamilyChatDialogAdapter.this.uname;
						}	
					}
					
					personalInfor(uid,uname);

				}
			});
			//************************点击头像，个人详细内容相关**************************end************
		}
		
		// The view is returned with no drawing cache, matching the cache settings applied right
		// after inflation.
		retViewLayout.refreshDrawableState();
		retViewLayout.destroyDrawingCache();
		
		return retViewLayout;
	}
	
	/**
	 * 显示重新发送对话框
	 */
	protected void showReSendDialog(){
		// The dialog receives the handler and the RESEND_THIS_MESSAGE code. The handler turns that
		// code into the resend broadcast for mPosition.
		CommonDialog commonDialog = new CommonDialog(context, handler, RESEND_THIS_MESSAGE, "",
				context.getString(R.string.resend_this_msgStr),
				3,
				context.getString(R.string.resendStr),
				context.getString(R.string.cancel_name));
		commonDialog.show();
	}
	
	/**
	 * 录音相关操作而开辟的handler机制
	 */
	private final int RESEND_THIS_MESSAGE = 0;
	private final int INIT_RECORD_ANIME = 1;
	
	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper, so the adapter
	 * must be created on a thread that has one, such as the UI thread.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case RESEND_THIS_MESSAGE://重新发送该信息
				// Broadcasts the index of the failed row. The broadcast itself does the resend
				// work; the handler only announces the position.
				Intent intent = new Intent();
				intent.putExtra("mPosition", mPosition);
				intent.setAction("cn.com.whtxiner.resend_this_msg");
				context.sendBroadcast(intent);
				break;
			case INIT_RECORD_ANIME://初始化播放录音动画，在页面滚动过程中
				ImageView imageView = (ImageView) msg.obj;
				if(imageView!=null){
					// The view id decides whether the left (orange) or right (white) first frame
					// and animation list are applied. An unknown id skips both, and the cast below
					// then depends on the drawable already set on that view.
					switch (imageView.getId()) {
					case R.id.chatContent_left_record_img://左边的录音动画初始化
						imageView.setBackgroundResource(R.drawable.play_left_00);
						imageView.setImageResource(R.drawable.record_anim_left_orange);
						break;
					case R.id.chatContent_right_record_img://右边的录音动画初始化
						imageView.setBackgroundResource(R.drawable.play_right_white_00);
						imageView.setImageResource(R.drawable.record_anim_right_white);
						break;
					}
					animationDrawable = (AnimationDrawable) imageView.getDrawable();
					// The start is posted so it runs after the view is attached. The shared
					// animationDrawable now points at this row's animation.
					imageView.post(new Runnable() {
						
						@Override
						public void run() {
							if (animationDrawable != null) {
								animationDrawable.start();
							}
						}
					});
				}
				break;
			}
		}
		
	};
	
	/**
	 * 点击录音播放
	 * @param path 录音地址
	 * @param imageview 显示的播放图标
	 * @param LeftOrRight 左下还是右边的
	 * @param progress 
	 */
	private void ClickVoice(String path,ImageView imageview,String LeftOrRight,ProgressBar progress,ImageView leftRecordIsread){
		// While any clip is playing, a tap on any voice row only stops playback and clears the
		// flag of the row at voicePosition. It does not start the tapped clip, so a second tap is
		// needed for that.
		if (Utils.isPlaying()) {// 如果正在播放
			if (animationDrawable != null) {
				animationDrawable.stop();
				setRecordAnima("0");
			}
			Utils.stop();
			// Rebinds every row so the stopped row is redrawn without its animation.
			notifyDataSetChanged();
		} else {// 如果没有播放，启动播放并且切换停止图片
			// voicePosition switches to the tapped row only here, when a new playback begins.
			voicePosition = curVoicePosition;
			playVoiceFunc(path, imageview, LeftOrRight,progress,leftRecordIsread);
		}
	}
	
	/**
	 * 播放语音
	 * @param inVoiceAddress
	 * @param imageView
	 * @param leftOrRight
	 */
	private void playVoiceFunc(String inVoiceAddress,final ImageView imageView,final String leftOrRight
			,final ProgressBar progressBar,final ImageView leftRecordIsread){
		try {
			String voiceFileName;
			if (new File(inVoiceAddress).exists()) {
				voiceFileName = inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/") + 1);
			} else {
				voiceFileName = URLEncoder.encode(inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/")));
			}

			// Without an SD card the method returns with no playback and no message.
			if (Utils.DetectionSDCardExists(context)) { // sd卡存在
				String voicePath = Constant.STORAGE_RECORD_PATH_SRT;

				final String voiceAbsolutePath = voicePath + voiceFileName;

				File file = new File(voiceAbsolutePath);
				// A cached file is played directly; otherwise it is downloaded first, under a
				// temporary name that is renamed to this path when complete.
				if (file.exists()) {// 文件存在，不用重新下载
					playPreparedRecord(imageView, leftOrRight, voiceAbsolutePath,leftRecordIsread);
				} else { // 如果文件不存在重新下载,继续尝试播放!
					XinerHttp xinerHttp = new XinerHttp(context);
					xinerHttp.download(inVoiceAddress,
							voiceAbsolutePath + ".tmp",
							new AjaxCallBack<File>() {

								@Override
								public void onLoading(long count, long current) {
									super.onLoading(count, current);
								}

								@Override
								public void onFailure(
										Throwable t,
										int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									progressBar.setVisibility(View.GONE);
									Utils.showToast(context, R.string.record_down_lode_not);
								}

								@Override
								public void onSuccess(File t) {
									// Moving the finished file to the cached name lets the next
									// tap play it straight from the cache.
									t.renameTo(new File(voiceAbsolutePath));
									super.onSuccess(t);
									progressBar.setVisibility(View.GONE);
									playPreparedRecord(imageView, leftOrRight, voiceAbsolutePath,leftRecordIsread);
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.record_down_lode_not);
		}
	}
	
	/**
	 * 播放已经就绪录音
	 * @param imageView
	 * @param leftOrRight
	 * @param voiceAbsolutePath
	 */
	private void playPreparedRecord(final ImageView imageView,final String leftOrRight,final String voiceAbsolutePath,final ImageView leftRecordIsread){
		// The prepared listener is set before playback begins, so the prepare callback reaches
		// updatePlayRecord for this row's views.
		Utils.setPreparedListener(new PreparedListener() {
			
			@Override
			public void prepared() {
				updatePlayRecord(imageView,leftOrRight,leftRecordIsread);
			}
		});
		
		Utils.playVoice(voiceAbsolutePath);
	}
	
	/**
	 * 当录音播放时，更新ui界面
	 * @param imageView
	 * @param leftOrRight
	 */
	protected void updatePlayRecord(final ImageView imageView,final String leftOrRight,final ImageView leftRecordIsread) {
		// On the left, the clip is marked as heard as soon as it is prepared, before the media
		// handle is checked.
		if("left".equals(leftOrRight)){
			setRecordIsRead(leftRecordIsread);
		}
		// When Utils reports a null media handle, nothing is animated and start is never called.
		if (!Utils.mediaHandleIsNull()){
			imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			if("left".equals(leftOrRight)){
				imageView.setImageResource(R.drawable.record_anim_left_orange);
			}else if("right".equals(leftOrRight)){
				imageView.setImageResource(R.drawable.record_anim_right_white);
			}
			animationDrawable = (AnimationDrawable) imageView.getDrawable();
			// The isPlaying flag is set on the voicePosition bean only when the posted start runs,
			// just before the animation begins.
			imageView.post(new Runnable() {
				
				@Override
				public void run() {
					setRecordAnima("1");
					animationDrawable.start();
				}
			});
			
			Utils.setCompletionListener(new CompletionListener() {
						@Override
						public void completed() {
							// On completion the player is released, the animation is stopped, the
							// flag is cleared, the final still frame is set, and all rows are
							// rebound.
							Utils.destoryMedia();
							if (animationDrawable != null) {
								animationDrawable.stop();
							}
							
							setRecordAnima("0");
							
							if("left".equals(leftOrRight)){
								imageView.setBackgroundResource(R.drawable.play_left_02);
							}else if("right".equals(leftOrRight)){
								imageView.setBackgroundResource(R.drawable.play_right_white_02);
							}
							
							notifyDataSetChanged();
						}
					});
			Utils.start();
		}
	}
	
	/**
	 * 点击语音后更改未读状态
	 * @param leftRecordIsread
	 */
	private void setRecordIsRead(ImageView leftRecordIsread){
		// The SQL condition uses the last tapped message id and the current user code, each passed
		// through Utils.quote.
		String where = " msgid = " + Utils.quote(msgId)+" and uidcode="+Utils.quote(Constant.UID);
		CacheUtil cacheUtil = new CacheUtil(0, 0, context);
		try{
			FamilyMsgTable msgTab = new FamilyMsgTable();
			msgTab.setIsread("0");
			cacheUtil.updataCache(msgTab, where);
			
			leftRecordIsread.setVisibility(View.GONE);
			
			// voicePosition was set to the tapped row in ClickVoice, so the in-memory bean matches
			// the database row updated above.
			adapterList.get(voicePosition).setIsread("0");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 动画属性，目前只对录音动画是否开启进行设置
	 * @param isplay
	 */
	private void setRecordAnima(String isplay){
		// The flag is written to the bean at voicePosition. If the list has since shrunk below
		// that index, get throws IndexOutOfBoundsException.
		adapterList.get(voicePosition).setIsPlaying(isplay);
	}
	
	
	/**
	 * 图片是否加载成功
	 * @param isload
	 */
	private void setIsPicLoaded(String isload,int position){
		// Stores the load status on the bean at the position captured when the row was bound.
		adapterList.get(position).setIsload(isload);
	}
	
	/**
	 * 图片是否加载成功
	 */
	private String getIsPicLoaded(int position){
		// Returns null for a bean that has never been loaded, which compares unequal to both
		// markers.
		String isload = adapterList.get(position).getIsload();
		
		return isload;
	}
	
	private String nullProtect(String str){
		// Maps a null or empty content type to "0" so parseInt never sees an empty string.
		return TextUtils.isEmpty(str) ? "0" : str;
	}
	
	/**
	 * 点击后跳转页面
	 * @param uid
	 * @param uname
	 */
	private void personalInfor(String uid,String uname){
		
		// The profile screen receives the uid, the resolved name and the source tag "familyChat".
		Map<String, Object> intentMap = new HashMap<String, Object>();
		intentMap.put("uid", uid);
		intentMap.put("uname", uname);
		intentMap.put("source", "familyChat");
		xinerWindowManager.WindowIntentForWard(
				(Activity) context,
				PersonalDetailInformActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
	}
	
	/**
	 * 注册广播接收器
	 */
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();  
        // Only the stop-animation action is registered, so the receiver below never sees the
        // resend action this adapter broadcasts.
        intentFilter.addAction("cn.com.whtxiner.stop_record_anima");  
		context.registerReceiver(chatReceiver, intentFilter);
	}
	
	public void unRegistReceiver(){
		// The owner must call this when the adapter is done. A second call throws
		// IllegalArgumentException because the receiver is no longer registered.
		context.unregisterReceiver(chatReceiver);
	}
	
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any non-empty action clears the playing flag at voicePosition and rebinds the rows.
			// Playback itself is not stopped here.
			if(intent!=null&&!TextUtils.isEmpty(intent.getAction())){
				setRecordAnima("0");
				notifyDataSetChanged();
			}
		}
	};
	
}
