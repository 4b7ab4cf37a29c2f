/*
 * Shows a list of personal posts. Each row binds one PersonDynamicDB record to a recycled row
 * view: avatar, name, time, text, an optional large image with a picture count, an optional voice
 * clip, and praise and comment counts. Taps on the image, the praise list or the comments stop any
 * playing clip, then open another activity through XinerWindowManager. Voice taps play a cached
 * file or download it first, through the player kept in Utils; the downloads and the player report
 * back through adapterHandler messages, which drive the progress dialog and the playback
 * animation. Praise taps go out through clickPraiseModel, which calls this adapter back as its
 * ServerResponse; the reply then updates the list entry and redraws.
 */
package cn.com.evrilor.family.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyDynamicCommentActivity;
import cn.com.evrilor.family.activity.FamilyDynamicDetailActivity;
import cn.com.evrilor.family.activity.FamilyDynamicPraiseActivity;
import cn.com.evrilor.family.model.FamilyDynamicClickPraiseModel;
import cn.com.evrilor.family.protocol.PersonDynamicDB;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.Utils.CompletionListener;
import cn.com.evrilor.utils.Utils.PreparedListener;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PersonDynamicAdapter extends BaseAdapter implements ServerResponse {
	
	/**
	 * Message codes handled by adapterHandler. Download and player callbacks send these instead of
	 * touching views directly, so dialog and animation changes run in handleMessage on the
	 * handler's thread.
	 */
	private static final int FAILED_WARNING_MSG = 4;
	private static final int REMOVE_PROGRESSDIALOG_MSG = 3;
	private static final int START_PROGRESSDIALOG_MSG = 2;
	private static final int UPDATE_PLAYTIME_MSG = 1;
	private Context context;
	private LayoutInflater inflater;
	private List<PersonDynamicDB> list;
	/**
	 * One static loader instance serves the avatars and large images of every adapter.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();  
	private DisplayImageOptions options;
	private DisplayImageOptions headOptions;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private XinerWindowManager xinerWindowManager;
	//点赞监听
	private FamilyDynamicClickPraiseModel clickPraiseModel;
    //动画
	private AnimationDrawable adapterAnimationDrawable;
	/**
	 * Created lazily with the context cast to Activity when the first START_PROGRESSDIALOG_MSG
	 * arrives. REMOVE and FAILED messages dismiss it without a null check, so they assume a START
	 * message ran first.
	 */
	private MyProgressDialog myProgressDialog;
	private XinerHttp xinerHttp;
	@SuppressLint("HandlerLeak")
	private Handler adapterHandler = new Handler() {
			
			// Runs on the thread whose Looper the handler was bound to when the adapter was built.
			// Each case reads msg.obj as the type its sender put there.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					//录音准备完毕，开始播放及播放动画
					case UPDATE_PLAYTIME_MSG:
						// Acts only while Utils reports a media handle, so a prepared callback
						// that arrives after playback was released does nothing.
						if(!Utils.mediaHandleIsNull()){
							ImageView imageView = (ImageView) msg.obj;
							imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
							imageView.setImageResource(R.drawable.record_anim_left_orange);
							// The drawable set just above is read back and cast, so the
							// record_anim_left_orange resource must be an animation-list. It
							// replaces whatever animation the field held, which later lets
							// stopVoice and playRecordFunc stop the current one.
							adapterAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
							//通过post在视图消息队列中启动动画
							imageView.post(new Runnable() {
								@Override
								public void run() {
									adapterAnimationDrawable.start();
								}
							});
							final ImageView imgView = imageView;
							// When the clip ends, the player is released, the animation is
							// stopped, the icon goes back to the still image and the list is
							// redrawn.
							Utils.setCompletionListener(new CompletionListener() {
								
								@Override
								public void completed() {
									Utils.destoryMedia();
									adapterAnimationDrawable.stop();
									imgView.setImageResource(R.drawable.play_left_02);
									notifyDataSetChanged();
								}
							});
							// Playback starts only after the completion listener is in place, so
							// even a very short clip still resets its icon.
							Utils.start();
							
						}
						break ;
						
					case START_PROGRESSDIALOG_MSG:
						if(myProgressDialog==null){
							myProgressDialog = new MyProgressDialog((Activity) context, true);
						}
						myProgressDialog.show();
						break ;
						
					case REMOVE_PROGRESSDIALOG_MSG:
						myProgressDialog.dismiss();
						break ;
						
					// msg.obj must be a String here, since it is shown as the toast text after the
					// dialog is dismissed.
					case FAILED_WARNING_MSG:
						myProgressDialog.dismiss();
						String toastStr = (String) msg.obj ;
						Toast.makeText(context, toastStr, Constant.TOAST_TIME).show();

						break;
					default:
						break ;
					}
				}
				
		};
	
	
	
	
	
	/**
	 * The animation passed in only seeds adapterAnimationDrawable, which playback replaces later.
	 * The adapter registers itself on the praise model, so every praise reply comes back to
	 * OnFailedResponse or OnSuccessResponse.
	 */
	public PersonDynamicAdapter(Context context,List<PersonDynamicDB> list,AnimationDrawable animationDrawable) {
		this.context = context;
		this.list = list;
		this.adapterAnimationDrawable = animationDrawable; 
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(context);
		xinerHttp = new XinerHttp(context);
		//点赞监听
		clickPraiseModel = new FamilyDynamicClickPraiseModel(context);
		clickPraiseModel.addResponseListener(this);
		// Large-image options: one placeholder colour for an empty URI, a failure and loading,
		// caching in memory and on disk, and RGB_565 decoding, which uses two bytes per pixel
		// instead of four.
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
	}
	

	@Override
	public int getCount() {
		// The list must be non-null; it is the adapter's only data source.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions, so ids are not stable across list changes.
		return position;
	}
	
	/**
	 * Swaps in the caller's list object itself rather than a copy, so later changes to it show up
	 * on the next redraw.
	 */
	public void upDataList(List<PersonDynamicDB> lists){
		this.list= lists;
		notifyDataSetChanged();
		
	}

	/**
	 * Inflates a row and its holder only when no recycled view is offered. Otherwise it reuses the
	 * holder, so every visible property and listener must be set again on each call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHodler hodler ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_family_dynamic_fragment, null);
			hodler = new ViewHodler();
			hodler.family_dynamic_heanImg=(ImageView)convertView.findViewById(R.id.family_dynamic_headImg);
			hodler.have_record_layout = (FrameLayout)convertView.findViewById(R.id.family_dynamic_have_record_layout);
			hodler.playRecord_second_textView = (MyTextView)convertView.findViewById(R.id.family_dynamic_lititem_playRecord_second_textView);
			hodler.playRecord_imageView = (ImageView)convertView.findViewById(R.id.family_dynamic_lititem_playRecord_imageView);
			hodler.family_dynamic_name =(MyTextView)convertView.findViewById(R.id.family_dynamic_name);
			hodler.family_dynamic_praise_right_click_layout=convertView.findViewById(R.id.family_dynamic_praise_right_click_layout);
			hodler.family_dynamic_praise_layout = (RelativeLayout)convertView.findViewById(R.id.family_dynamic_praise_layout);
			hodler.family_dynamic_photo_num = (MyTextView)convertView.findViewById(R.id.family_dynamic_lititem_img_num);
			hodler.family_dynamic_time =(MyTextView)convertView.findViewById(R.id.family_dynamic_time);
			hodler.bigImg_layout = (RelativeLayout)convertView.findViewById(R.id.family_dynamic_lititem_bigImg_layout);
			hodler.family_lititem_bigImg_bg = (ImageView)convertView.findViewById(R.id.family_lititem_bigImg_bg);
			hodler.family_dynamic_bigImg =(ImageView)convertView.findViewById(R.id.family_dynamic_lititem_bigImg);
			hodler.family_dynamic_content =(MyTextView)convertView.findViewById(R.id.family_dynamic_lititem_content);
			hodler.family_dynamic_praise_downnum = (MyTextView)convertView.findViewById(R.id.family_dynamic_praise_downnum);
			hodler.family_dynamic_praise_rightnum = (MyTextView)convertView.findViewById(R.id.family_dynamic_praise_right_num);
			hodler.family_dynamic_comments_downnum = (MyTextView)convertView.findViewById(R.id.family_dynamic_comments_downnum);
			hodler.family_dynamic_comments_img_layout = (RelativeLayout)convertView.findViewById(R.id.family_dynamic_comments_img_layout);
			hodler.family_dynamic_praise_downimg_layout = (RelativeLayout)convertView.findViewById(R.id.family_dynamic_praise_downimg_layout);
			
			
			convertView.setTag(hodler);
		}else{
			hodler =(ViewHodler)convertView.getTag();
		}
		// Final copies of the holder and row values let the click listeners below use them after
		// getView returns.
		final ViewHodler tmepHolder =hodler;
		//获取Id
		final String id = list.get(position).getLid();
		final String uid = list.get(position).getUid();
		// The content is trimmed here, so the record's content must not be null.
		final String content =list.get(position).getContent().trim();
		final String uname=list.get(position).getUname();
		String time=list.get(position).getTime();
		//判断此条說說是否赞过
		String isPraise = String.valueOf(list.get(position).getIspraise());
		final String isPraiseStred =isPraise;
		// An empty time gives a blank label and an empty titleTime for the comment screen.
		// Otherwise the time is shown as month-day hour:minute.
		if(TextUtils.isEmpty(time)){
			time="";
			hodler.family_dynamic_time.setText("");
		}else{
			hodler.family_dynamic_time.setText(Utils.formatTime(time, "MM-dd HH:mm"));
		}
		
		final String timeStr = time;
		//点赞数
		String praise = String.valueOf(list.get(position).getPraise()).trim();
		final String praiseNumStr = praise;
		//评论
		String comments = String.valueOf(list.get(position).getComments()).trim();
		final String commentsNumStr =comments;
		//大图
		String attachment=String.valueOf(list.get(position).getAttachment()).trim();
		String bitImg="";
		String picNum="0";
		if(TextUtils.isEmpty(attachment)){
			
		}else{
			String[] picStr = attachment.split(",");
			bitImg = picStr[0];
			picNum= picStr[1];
			
		}
		
		String bigImgUrl="";
		if(TextUtils.isEmpty(bitImg)){
			bigImgUrl="";
		}else{
			// Only the first image becomes a full URL, requested at the width given by
			// Constant.WIDTH and a height of 0.
			bigImgUrl = Utils.getWholeResourcePath(context, bitImg, Constant.WIDTH, 0);
		}
		
		final String imgUrl=bigImgUrl;
		//录音
		String second=String.valueOf(list.get(position).getSecond()).trim();
		String voice =String.valueOf(list.get(position).getVoice()).trim();
		String voiceStr ="";
		// A duration of "0" leaves voiceStr empty, which hides the voice layout further down.
		if(second.equals("0")){
			
		}else{
			voiceStr=second;
		}
		if(TextUtils.isEmpty(voice)){
			
		}else{
			// The voice path is expanded to a full URL with no size arguments. An empty path stays
			// empty.
			voice =Utils.getWholeResourcePath(context, voice, 0, 0);
		}
		final String recordStr = voice;
		//头像
		String headimg = Utils.getAvatarUrl(context, uid, 120, 120);
		final String headUrl = headimg;
		final int mPosition =position;
		//是否有图片，是否有内容
		if(TextUtils.isEmpty(imgUrl)){
			hodler.bigImg_layout.setVisibility(View.GONE);//隐藏图片布局
			//判断是否有文字
			setContent(hodler, content);
			//设置文字行数
			hodler.family_dynamic_content.setMaxLines(25);
		}else{
			
			//设置imageView的高宽
			int winW = 0, winH = 0;
			// The image width is set to the screen width and the height to width divided by the
			// ratio. For example, 1080 / 1.5 gives 1080×720, with centre-crop filling the box. A
			// ratio of 0.0 falls back to match_parent by wrap_content.
			Double aspectRatio = Utils.CaptureImageAspectRatio(imgUrl);
			if (0.0 != aspectRatio){
				WindowManager wm = ((Activity)context).getWindowManager();
				winW = wm.getDefaultDisplay().getWidth();	//获取屏幕宽度
				winH = (int) (winW / aspectRatio);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(winW,winH);
				hodler.family_dynamic_bigImg.setScaleType(ScaleType.CENTER_CROP);
				hodler.family_dynamic_bigImg.setLayoutParams(params);
			}else{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				hodler.family_dynamic_bigImg.setLayoutParams(params);
			}
			final ViewHodler bigImgHolder = hodler;
			// The background placeholder shows while the image is loading or after it fails, and
			// is hidden only once the bitmap is complete.
			imageLoader.displayImage(imgUrl, hodler.family_dynamic_bigImg, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					bigImgHolder.family_lititem_bigImg_bg.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					bigImgHolder.family_lititem_bigImg_bg.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					bigImgHolder.family_lititem_bigImg_bg.setVisibility(View.GONE);
				}
			});
			hodler.bigImg_layout.setVisibility(View.VISIBLE);
			//判断是否有文字
			setContent(hodler, content);
			//设置文字行数
			hodler.family_dynamic_content.setMaxLines(2);
			//图片数
			if(picNum.equals("1")){
				hodler.family_dynamic_photo_num.setVisibility(View.GONE);
			}else{
				hodler.family_dynamic_photo_num.setVisibility(View.VISIBLE);
				hodler.family_dynamic_photo_num.setText(picNum);
			}
			//进入详细页面
			hodler.family_dynamic_bigImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopVoice(tmepHolder);
					Map<String, Object> intentMap = new HashMap<String, Object>();
					intentMap.put("id", id);
					intentMap.put("position", mPosition+"");
					intentMap.put("isPraise", isPraiseStred);
					xinerWindowManager.setRequestCode(11);
					xinerWindowManager.WindowIntentForWard((Activity)context,
							FamilyDynamicDetailActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
							XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
							intentMap);
				}
			});
		}
		//是否赞过
		if(isPraise.equals("1")){
			hodler.family_dynamic_praise_right_click_layout.setBackgroundResource(R.drawable.prais_selector_click);
		}else{
			hodler.family_dynamic_praise_right_click_layout.setBackgroundResource(R.drawable.family_dynamic_praise_off_gray);
		}
		//获取头像
		imageLoader.displayImage(headimg, hodler.family_dynamic_heanImg, headOptions);
		hodler.family_dynamic_name.setText(uname);
		//判断是否有录音
		if(TextUtils.isEmpty(voiceStr)){
			hodler.have_record_layout.setVisibility(View.GONE);
		}else{
			hodler.have_record_layout.setVisibility(View.VISIBLE);
			hodler.playRecord_second_textView.setText(voiceStr+"''");
			//播放录音
			hodler.have_record_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
			hodler.playRecord_imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
			hodler.playRecord_second_textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
		}
		//赞数
		hodler.family_dynamic_praise_rightnum.setText(praiseNumStr);
		hodler.family_dynamic_praise_downnum.setText(praiseNumStr+"赞");
		//评论数
		hodler.family_dynamic_comments_downnum.setText(commentsNumStr+"评论");
		//点赞数
		String parise =String.valueOf( hodler.family_dynamic_praise_rightnum.getText());
		final String mPraise =parise;
		hodler.family_dynamic_praise_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeat taps are dropped, so one tap sends only one praise request.
				if(Utils.isFastDoubleClick()){
					
				}else{
					upLoadPraise(id, mPraise, mPosition, isPraiseStred);
				}
			}
		});
		//进入赞列表
		hodler.family_dynamic_praise_downimg_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopVoice(tmepHolder);
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("id", id);
				xinerWindowManager.WindowIntentForWard((Activity)context,
						FamilyDynamicPraiseActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						intentMap);
			}
		});
		//进入评论
		hodler.family_dynamic_comments_img_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopVoice(tmepHolder);
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("id", id);
				intentMap.put("uid", uid);
				intentMap.put("headUrl", headUrl);
				intentMap.put("titleName", uname);
				intentMap.put("titleTime", timeStr);
				intentMap.put("titleContent", content);
				intentMap.put("position", mPosition+"");
				xinerWindowManager.setRequestCode(10);
				xinerWindowManager.WindowIntentForWard((Activity)context,
						FamilyDynamicCommentActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						intentMap);
			}
		});
		return convertView;
	}
	
	/**
	 * Empty text hides the text view. Otherwise the text passes through Constant.formatSmiles
	 * before it is shown.
	 */
	private void setContent(ViewHodler hodler , String content){
		if(TextUtils.isEmpty(content)){
			hodler.family_dynamic_content.setVisibility(View.GONE);
		}else{
			hodler.family_dynamic_content.setVisibility(View.VISIBLE);
			hodler.family_dynamic_content.setText(Constant.formatSmiles(content, context));
		}
	}
    /**
     * 停止播放录音
     */
    private void stopVoice(ViewHodler tmepHolder) {
    		// Acts only while Utils reports playback. It stops the current animation and resets
    		// the play icon of the row passed in, stops the player, then redraws the list.
    		if (Utils.isPlaying()) {
				if (adapterAnimationDrawable!=null) {
					adapterAnimationDrawable.stop();
					tmepHolder.playRecord_imageView.setImageResource(R.drawable.play_left_02);
				}
    			Utils.stop();
    			notifyDataSetChanged();
    		}
	}

	/**
	 * Caches one row's child views in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	private class ViewHodler{
		FrameLayout have_record_layout;
		ImageView playRecord_imageView,family_dynamic_heanImg
		,family_dynamic_bigImg
		,family_lititem_bigImg_bg;
		MyTextView family_dynamic_name,
		playRecord_second_textView,
		family_dynamic_praise_rightnum,
		family_dynamic_time
		,family_dynamic_photo_num
		,family_dynamic_content
		,family_dynamic_praise_downnum
		,family_dynamic_comments_downnum;
		
		View family_dynamic_praise_right_click_layout;
		RelativeLayout family_dynamic_praise_layout
		,bigImg_layout
		,family_dynamic_comments_img_layout
		,family_dynamic_praise_downimg_layout;
		
	}

	
	@Override
	public void OnFailedResponse(int rePonseCode, String failedMsg,String url) throws JSONException {
		Utils.requestFailedToast(context, failedMsg);
	}

	@Override
	public void OnSuccessResponse(String json) throws JSONException {
		if("0".equals(clickPraiseModel.isPraiseStred)){
			clickPraiseModel.mPraise=clickPraiseModel.mPraise+1;
			String pariseNum =String.valueOf(clickPraiseModel.mPraise);
			
			list.get(clickPraiseModel.position).setPraise(pariseNum);
			list.get(clickPraiseModel.position).setIspraise("1");
			
		}else{
			if(clickPraiseModel.mPraise>=1){
				clickPraiseModel.mPraise=clickPraiseModel.mPraise-1;
			}
			String pariseNum =String.valueOf(clickPraiseModel.mPraise);
			
			list.get(clickPraiseModel.position).setPraise(pariseNum);
			list.get(clickPraiseModel.position).setIspraise("0");
			
		}
		notifyDataSetChanged();
	}
	
    /**
     * 播放录音
     * @param recordStr 播放录音地址
     * @param playRecord_imageView  动画
     */
    protected void playRecordFunc(String recordStr, final ImageView playRecord_imageView) {
    		//播放录音的动画
    	if (Utils.isPlaying()) {
				// Works as a toggle. If any clip is playing, even one from another row, the tap
				// only stops it and resets this row's icon; otherwise this row's clip starts.
				if (adapterAnimationDrawable!=null) {
					adapterAnimationDrawable.stop();
					playRecord_imageView.setImageResource(R.drawable.play_left_02);
				}
    			Utils.stop();
    			notifyDataSetChanged();
    		}else{
    			playVoice(recordStr, playRecord_imageView);
    		}
    		
    }
	
    /**
     * 网络路径播放录音
     * @param inVoiceAddress 播放录音地址
     * @param imageView  录音动画
     */
    protected void playVoice(String inVoiceAddress, final ImageView imageView) {
        // 文件名
        String voiceFileName = URLEncoder.encode(inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/")));
        // Nothing happens unless Utils detects an SD card. The cache name is the URL-encoded last
        // path segment, including its slash. For example, ".../v/b.amr" gives "/b.amr", which is
        // stored as "%2Fb.amr".
        if (Utils.DetectionSDCardExists(context)) {
            //存储文件地址
            String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
            //全路径
            final String voiceAbsolutePath = voicePath + voiceFileName;
            
            File file = new File(voicePath + voiceFileName);
            // A file already cached from an earlier download is played directly; otherwise it is
            // downloaded under a temporary name, renamed to the same path when complete, so later
            // taps find it.
            if(file.exists()) {
                Utils.playVoice(voicePath + voiceFileName);
                Utils.setPreparedListener(new PreparedListener() {
					
					@Override
					public void prepared() {
						// The prepared callback sends the icon view to the handler, where the
						// animation starts and playback begins.
						Message msg = new Message();
						msg.what = UPDATE_PLAYTIME_MSG ;
						msg.obj = imageView ;
						adapterHandler.sendMessage(msg);
					}
				});
                return;
            }else{  
        		// The dialog shows for the download, which writes to a ".tmp" file beside the
        		// final path. A file left half-written is therefore never found by the exists
        		// check above.
        		adapterHandler.sendEmptyMessage(START_PROGRESSDIALOG_MSG);
                xinerHttp.download(inVoiceAddress,voiceAbsolutePath + ".tmp", true, new AjaxCallBack<File>() {
                	
    				
    				@Override
    				public void onLoading(long count, long current) {
    				
    					
    					super.onLoading(count, current);
    				}

    				@Override
    				public void onSuccess(File t) {
    					// After the dialog closes, the temporary file is renamed to the cached
    					// name and played. The rename's result is not checked before playback.
    					adapterHandler.sendEmptyMessage(REMOVE_PROGRESSDIALOG_MSG);
    					t.renameTo(new File(voiceAbsolutePath));
    					playPreparedRecord(imageView, voiceAbsolutePath);
    					super.onSuccess(t);
    				}

    				@Override
    				public void onFailure(Throwable t, int errorNo, String strMsg) {
    					// On failure the dialog is closed, and the error is shown only when the
    					// callback supplies a non-empty message.
    					adapterHandler.sendEmptyMessage(REMOVE_PROGRESSDIALOG_MSG);
    					if(!TextUtils.isEmpty(strMsg)){
    						Utils.showToast(context, strMsg);
    					}
    					super.onFailure(t, errorNo, strMsg);
    				}
    			});
            }
        }
        
    }

	/**
	 * 播放已缓存录音文件,及录音动画
	 * @param imageView 录音动画
	 * @param voiceAbsolutePath 录音文件全路径
	 */
	private void playPreparedRecord(final ImageView imageView, final String voiceAbsolutePath) {
		// The listener is registered before playVoice is called, so the prepared callback has a
		// listener waiting when the player reports it is ready.
		Utils.setPreparedListener(new PreparedListener() {
			
			@Override
			public void prepared() {
				Message msg = new Message();
				msg.what = UPDATE_PLAYTIME_MSG ;
				msg.obj = imageView ;
				adapterHandler.sendMessage(msg);
			}
		});
		Utils.playVoice(voiceAbsolutePath);
	}
	/**
	 * 点赞
	 */
    protected void upLoadPraise(String id,String praise,int position,String isPraiseStred) {
    	// All values go to the model as strings under the keys it reads. The position is sent too,
    	// so the success handler can tell which list entry to update.
    	Map<String, Object> param = new HashMap<String, Object>();
    	param.put("isPraiseStred", isPraiseStred);
    	param.put("pid", id);
    	param.put("position", position+"");
    	param.put("mPraise", praise);
    	clickPraiseModel.StartRequest(param);
		
	}
	

}
