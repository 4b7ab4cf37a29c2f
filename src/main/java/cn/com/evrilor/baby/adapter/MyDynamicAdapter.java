/*
 * Binds a list of dynamic-feed records to list rows and handles each row's taps, including
 * voice-clip playback. getView fills a recycled row through a ViewHodler and attaches new click
 * listeners that capture that row's id, position and header text. Taps on the image, praise,
 * comment and family controls open other screens through the window manager. The delete control
 * hands a confirm dialog to the outer page's handler. Voice clips are cached on external storage,
 * downloaded on first use, and played through Utils. Playback readiness is posted to
 * adapterHandler, which runs the play animation and the progress dialog.
 */
package cn.com.evrilor.baby.adapter;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.FamilyListActivity;
import cn.com.evrilor.baby.protocol.MyDynamicDB;
import cn.com.evrilor.family.activity.FamilyDynamicCommentActivity;
import cn.com.evrilor.family.activity.FamilyDynamicDetailActivity;
import cn.com.evrilor.family.activity.FamilyDynamicPraiseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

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

/**
 * BaseAdapter over a caller-supplied list; rows are rebound from the list on every getView call,
 * so the list must not shrink while the view is showing without upDataList or notifyDataSetChanged
 * being called.
 */
public class MyDynamicAdapter extends BaseAdapter {

	// 音频播放单独开启
	private static final int UPDATE_PLAYTIME_MSG = 1;
	/**
	 * What codes sent to adapterHandler; each case in handleMessage matches one of these values.
	 */
	private static final int START_PROGRESSDIALOG_MSG = 2;
	private static final int REMOVE_PROGRESSDIALOG_MSG = 3;
	private static final int FAILED_WARNING_MSG = 4;
	/**
	 * Shared loader instance; the same object serves avatars and big images with different option
	 * sets.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<MyDynamicDB> list;
	private LayoutInflater inflater;
	// 大图加载
	private DisplayImageOptions options;
	// 头像加载
	private DisplayImageOptions headOptions;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Belongs to the page that owns the list; it is passed to the delete dialog so that page
	 * handles the confirmed delete.
	 */
	private Handler handler;// 用于通知adapter以外的页面更改页面逻辑
	private XinerHttp xinerHttp;
	private MyProgressDialog myProgressDialog;
	/**
	 * Uses the same value as the delete dialog's type argument, which is passed as the literal 4.
	 */
	private static final int ACTIVITY_AFFIRM_DELETE_MSG = 5;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	// 点击刷新音频图标执行操作
	public AnimationDrawable adapterAnimationDrawable;
	
	/**
	 * Set to the tapped row's position just before the delete dialog opens, and kept public so
	 * code outside the adapter can read which row the dialog was for.
	 */
	public int currentDeletePos = 0;


    /**
     * Created with no Looper argument, so messages run on the thread that built the adapter; every
     * UI change for playback and the progress dialog is funnelled through here.
     */
    @SuppressLint("HandlerLeak")
	private Handler adapterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent once the player reports it is prepared; msg.obj carries the row's play icon
			// that should animate.
			case UPDATE_PLAYTIME_MSG:
				// Skips the animation if the player has already been released between the prepared
				// callback and this message.
				if (!Utils.mediaHandleIsNull()) {
					final ImageView imgView = (ImageView) msg.obj;
					imgView.setBackgroundColor(context.getResources().getColor(
							R.color.transparent));
					imgView.setImageResource(R.drawable.record_anim_left_orange);
					adapterAnimationDrawable = (AnimationDrawable) imgView
							.getDrawable();
					// Starting is posted to the view's queue rather than called directly, so it
					// runs after the new drawable has been set on the view.
					imgView.post(new Runnable() {

						@Override
						public void run() {
							adapterAnimationDrawable.start();
						}
					});

					// Registered before Utils.start so the end of the clip releases the player,
					// stops the shared animation, restores the static icon and rebinds the rows.
					Utils.setCompletionListener(new Utils.CompletionListener() {

						@Override
						public void completed() {
							Utils.destoryMedia();
							adapterAnimationDrawable.stop();
							imgView.setImageResource(R.drawable.play_left_02);
							notifyDataSetChanged();
						}
					});

					// Playback only begins here, after the animation is set up, so the icon and
					// the sound start together.
					Utils.start();
				}
				break;
			case START_PROGRESSDIALOG_MSG:
				// Created lazily on the first download and then reused; this requires the context
				// to be an Activity.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity) context,
							true);
				}
				myProgressDialog.show();
				break;
			// Calls dismiss without a null check, so this message must only follow a
			// START_PROGRESSDIALOG_MSG; playVoice sends START before any download that later sends
			// this.
			case REMOVE_PROGRESSDIALOG_MSG:
				myProgressDialog.dismiss();
				break;
			// Closes the dialog and shows msg.obj as the toast text, so the sender must put a
			// String there.
			case FAILED_WARNING_MSG:
				myProgressDialog.dismiss();
				Toast.makeText(context, (String) msg.obj, Constant.TOAST_TIME)
						.show();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * @param context
	 * @param list
	 * @param xinerWindowManager
	 * @param handler
	 *            :用于通知adapter以外的页面更改页面逻辑
	 */
	public MyDynamicAdapter(Context context, List<MyDynamicDB> list,
			XinerWindowManager xinerWindowManager, Handler handler) {
		this.context = context;
		this.list = list;
		this.xinerWindowManager = xinerWindowManager;
		this.handler = handler;
		// One HTTP client per adapter, used only for voice-clip downloads.
		xinerHttp = new XinerHttp(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// The same colour is used as the placeholder while loading, on failure and for an empty
		// address. Results are kept in both the memory and disk caches. RGB_565 uses two bytes per
		// pixel instead of four, which halves the memory a full-width image takes.
		options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.orange_background_f4e4d4)
                .showImageOnFail(R.color.orange_background_f4e4d4)
                .showImageOnLoading(R.color.orange_background_f4e4d4)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 针对圆形图片建造图片
		headOptions = circleImageViewOptions.getOptionsClickHead(true);
		}

	
	@Override
	public int getCount() {
		// Row count follows the current list reference, which upDataList can swap.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across list changes.
		return position;
	}

	/**
	 * Replaces the list reference rather than copying it, then redraws all rows.
	 */
	public void upDataList(List<MyDynamicDB> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 第一部分加载界面显示
		final ViewHodler hodler;
		// Inflates and caches view lookups only for new rows; a recycled row reuses the holder
		// stored in its tag, so every field below must be reset for each position.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.listitem_person_dynamic,
					null);
			hodler = new ViewHodler();
			// 头像
			hodler.family_dynamic_heanImg = ((ImageView) convertView
					.findViewById(R.id.my_dynamic_headImg));
			
			//录音图标
			hodler.have_record_layout = ((FrameLayout) convertView
					.findViewById(R.id.my_dynamic_have_record_layout));
			
			//录音秒数
			hodler.playRecord_second_textView = ((MyTextView)convertView
					.findViewById(R.id.my_dynamic_lititem_playRecord_second_textView));
			
			//播放录音图标
			hodler.playRecord_imageView = ((ImageView)convertView
					.findViewById(R.id.my_dynamic_lititem_playRecord_imageView));
			
			// 评论图标
			hodler.family_dynamic_comments_img = (convertView
			.findViewById(R.id.my_dynamic_comments_img));
			
			// 名字
			hodler.family_dynamic_name = ((MyTextView) convertView
					.findViewById(R.id.my_dynamic_name));
			
			// 赞图标
			hodler.family_dynamic_praise_downimg = convertView
					.findViewById(R.id.my_dynamic_praise_downimg);
			// 图片个数
			hodler.family_dynamic_photo_num = ((MyTextView) convertView
					.findViewById(R.id.my_dynamic_lititem_img_num));
			// 时间
			hodler.family_dynamic_time = ((MyTextView) convertView
					.findViewById(R.id.my_dynamic_time));
			
			hodler.family_mydynamic_detele_right = convertView
					.findViewById(R.id.my_mydynamic_detele_right);
			
			//新加的大图容器
			hodler.bigImg_layout = ((RelativeLayout) convertView
					.findViewById(R.id.my_dynamic_lititem_bigImg_layout));
			//新加大图背景
			hodler.family_lititem_bigImg_bg = ((ImageView) convertView
					.findViewById(R.id.family_lititem_bigImg_bg));
			//新加大图
			hodler.family_dynamic_bigImg = ((ImageView) convertView
					.findViewById(R.id.my_dynamic_lititem_bigImg));
			
			//内容
			hodler.family_dynamic_content = ((MyTextView) convertView
					.findViewById(R.id.my_dynamic_lititem_content));
			//赞个数
			hodler.family_dynamic_praise_downnum = ((MyTextView) convertView
					.findViewById(R.id.my_dynamic_praise_downnum));
			
			hodler.family_mydynamic_family_right = convertView.findViewById(R.id.my_mydynamic_family_right);
			//评论个数
			hodler.family_dynamic_comments_downnum = ((MyTextView) convertView
					.findViewById(R.id.my_dynamic_comments_downnum));
			
			
			// The tag is how the else branch finds the cached views again.
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// 第二部分:获取字段值
		final String idStr = String.valueOf(list.get(position).getLid());
		final String uidStr = String.valueOf(list.get(position).getUid());
		final String contentStr = String.valueOf(list.get(position).getContent())
				.trim();
		final String unameStr = String.valueOf(
				list.get(position).getUname()).trim();
		String timeStr = list.get(position).getTime();
		// An empty time clears the text, so a recycled row does not keep the previous row's time.
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = "";
			hodler.family_dynamic_time.setText("");
		} else {
			hodler.family_dynamic_time.setText(Utils.formatTime(timeStr, "MM-dd HH:mm"));
		}
		final String praiseNumStr = String.valueOf(list.get(position).getPraise())
				.trim();
		final String isPraise = String.valueOf(list.get(position).getIspraise());
		String commentsNumStr = String.valueOf(list.get(
				position).getComments()).trim();
		
		
		
		//附图信息 第一个地址和第二个图片张数
		String forthPart = String.valueOf(
				list.get(position).getAttachment()).trim();
		
		String picUrl = "";
		String picNum = "0";
		// The attachment holds the first image address and the image count, separated by a comma;
		// for example "pic/a.jpg,3" gives picUrl "pic/a.jpg" and picNum "3".
		if (TextUtils.isEmpty(forthPart)) {
			picUrl = "";
			picNum = "0";
		} else {
			String picStr[] = forthPart.split(",");
			picUrl = picStr[0];
			picNum = picStr[1];

		}
		
		// Only a non-empty relative address is expanded to a full resource path at the configured
		// width.
		if(TextUtils.isEmpty(picUrl)){
			picUrl = "";
		}else{
			picUrl = Utils.getWholeResourcePath(context, picUrl, Constant.WIDTH, 0);
		}
		
		
		
		
		// 第三部 获取录音信息 录音秒数 录音地址
		String voiceStr = String.valueOf(list.get(
				position).getSecond()).trim();
		String voice = String.valueOf(
				list.get(position).getVoice()).trim();
		// A length of "0" is treated as no recording, so the voice area below is hidden.
		if(voiceStr.equals("0")){
			voiceStr = "";
		}
		
		if (TextUtils.isEmpty(voice)) {
			voice = "";
		} else {
			voice = Utils.getWholeResourcePath(context, voice, 0, 0);
		}
		
		// 获取头像信息
		final String headimgStr = Utils.getAvatarUrl(context, uidStr, 120, 120);

		// Copies fixed for the closures; mPosition is the position this bind was for, not the one
		// the row may hold later.
		final String id = idStr;
		final int mPosition = position;
		final String isPraiseStr = isPraise;

		// The holder as it was at this bind; stopVoic uses its play icon to reset the image.
		final ViewHodler tmepHolder = hodler;
		
		// 头像
		imageLoader.displayImage(headimgStr,
				hodler.family_dynamic_heanImg, headOptions);
		
		// 名字
		hodler.family_dynamic_name.setText(unameStr);
		
		// Stops any clip that is playing before the dialog opens, and records the position for the
		// outer page.
		hodler.family_mydynamic_detele_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 stopVoic(tmepHolder);
				 currentDeletePos = mPosition;
				 CommonDialog commonDialog = new CommonDialog(context,handler,4,"","确认删除？",3);
				 commonDialog.show();
			}
		});
		
	
		// 判断是否有大图 如果有大图显示 没有隐藏
		if (TextUtils.isEmpty(picUrl)) {
			// Text-only rows show up to 25 lines; rows with an image are cut to 2 lines further
			// down.
			hodler.bigImg_layout.setVisibility(View.GONE);
			setContent(hodler, contentStr);
			// 设置行数
			hodler.family_dynamic_content.setMaxLines(25);
		} else {

			// A ratio of 0.0 means no size could be derived from the address, and the image then
			// falls back to wrap_content.
			Double aspectRatio = Utils.CaptureImageAspectRatio(picUrl);
			
			// The height follows the screen width divided by the ratio; for example, a width of
			// 1080 and a ratio of 1.5 give a 1080x720 frame, cropped to fill it with CENTER_CROP.
			if (0.0 != aspectRatio) {
				 

				// 获取屏幕宽度
				int screenWidth = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth(); 

				// 按比例计算图片高度
				int screenHeight = (int) (screenWidth/ aspectRatio); 

				// 根据控件高度调整图片
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						screenWidth, screenHeight);

				hodler.family_dynamic_bigImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				hodler.family_dynamic_bigImg.setLayoutParams(params);
				 
				hodler.family_dynamic_bigImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				// Full width with natural height, so the loaded bitmap sets the size.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				// 根据控件高度调整图片
				hodler.family_dynamic_bigImg.setLayoutParams(params);

			}
			
			final ViewHodler bigImgHolder = hodler;
			// The background view is shown while the image loads and when it fails, and it is
			// hidden only once a bitmap has been delivered.
			imageLoader.displayImage(picUrl, hodler.family_dynamic_bigImg,
					options, new SimpleImageLoadingListener() {
						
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

			
			// The layout is made visible again because a recycled row may have been hidden by a
			// text-only bind.
			hodler.bigImg_layout.setVisibility(View.VISIBLE);
			setContent(hodler, contentStr);

			

			// 设置行数
			hodler.family_dynamic_content.setMaxLines(2);

			// A count of "1" hides the badge; any other value is shown as-is, for example "3".
			if (picNum.equals("1")) {
				hodler.family_dynamic_photo_num.setVisibility(View.GONE);
			} else {
				hodler.family_dynamic_photo_num.setVisibility(View.VISIBLE);
				hodler.family_dynamic_photo_num.setText(picNum);
			}

			// Opening the detail screen uses request code 11, so the calling activity can tell its
			// result apart from the comment screen's code 10.
			hodler.family_dynamic_bigImg
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							

							stopVoic(tmepHolder);
							
							// 跳转详情
							Map<String, Object> intentMap = new HashMap<String, Object>();
							intentMap.put("id", id);
							intentMap.put("position",
									String.valueOf(mPosition));
							intentMap.put("isPraise", isPraiseStr);
							xinerWindowManager
									.setRequestCode(11);
							xinerWindowManager
									.WindowIntentForWard(
											((Activity) context),
											FamilyDynamicDetailActivity.class,
											XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
											XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
											intentMap);

						}
					});

			
		}
		
		
		final String recordStr = voice;
		// The voice area shows only when the length is non-empty; the layout, the icon and the
		// seconds label all toggle the same clip.
		if(!TextUtils.isEmpty(voiceStr)){
			hodler.have_record_layout.setVisibility(View.VISIBLE);
			// Shows the seconds with two apostrophes, so 5 appears as 5''.
			hodler.playRecord_second_textView.setText(voiceStr+"''");
			
			hodler.have_record_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
			hodler.playRecord_imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
			hodler.playRecord_second_textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
		}else{
			hodler.have_record_layout.setVisibility(View.GONE);
		}
		
		
		// The counts are labelled with their Chinese suffixes for praise and comments.
		hodler.family_dynamic_praise_downnum.setText(praiseNumStr+"赞");
		hodler.family_dynamic_comments_downnum.setText(commentsNumStr+"评论");
		
		
		// 赞
				final String headUrl = headimgStr;
				final String titleName =  unameStr;
				final String titleTime = timeStr;
				final String titleContent = contentStr;
		// The praise icon and the praise count open the same list with only the record id, and
		// they set no request code.
		hodler.family_dynamic_praise_downimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopVoic(tmepHolder);
				
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("id", id);
				xinerWindowManager.WindowIntentForWard(
						((Activity) context), FamilyDynamicPraiseActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						intentMap);
			}
		});
		hodler.family_dynamic_praise_downnum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopVoic(tmepHolder);
				
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("id", id);
				xinerWindowManager.WindowIntentForWard(
						((Activity) context), FamilyDynamicPraiseActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						intentMap);
			}
		});
		
		// 跳转评论界面
		hodler.family_dynamic_comments_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				stopVoic(tmepHolder);

				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("id", id);
				// Passes the row header so the comment screen can show the post without fetching
				// it, plus the position for matching its result.
				intentMap.put("uid", uidStr);
				intentMap.put("headUrl", headUrl);
				intentMap.put("titleName", titleName);
				intentMap.put("titleTime", titleTime);
				intentMap.put("titleContent", titleContent);
				intentMap.put("position",
						String.valueOf(mPosition));
				// Request code 10 marks results from the comment screen.
				xinerWindowManager
						.setRequestCode(10);
				xinerWindowManager
						.WindowIntentForWard(
								((Activity) context),
								FamilyDynamicCommentActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
								XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
								intentMap);

			}
		});
		
		// Same target and extras as the comment icon, so both entry points behave alike.
		hodler.family_dynamic_comments_downnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				stopVoic(tmepHolder);
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("id", id);
				intentMap.put("uid", uidStr);
				intentMap.put("headUrl", headUrl);
				intentMap.put("titleName", titleName);
				intentMap.put("titleTime", titleTime);
				intentMap.put("titleContent", titleContent);
				intentMap.put("position",
						String.valueOf(mPosition));
				xinerWindowManager
						.setRequestCode(10);
				xinerWindowManager
						.WindowIntentForWard(
								((Activity) context),
								FamilyDynamicCommentActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
								XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
								intentMap);

			

			}
		});


		
		// 进入家庭列表
		hodler.family_mydynamic_family_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Stops playback first, like every other navigation tap, so audio does not
				// continue under the next screen.
				stopVoic(tmepHolder);
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("id", id);
				xinerWindowManager.WindowIntentForWard(((Activity) context),
						FamilyListActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
						XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
				
			}
		});
		
		
		return convertView;
	}

	/**
	 * An empty body hides the text view; otherwise the text is set after Constant.formatSmiles
	 * turns the content into displayable text.
	 */
	private void setContent(ViewHodler hodler, String contentStr) {
		
		
		if(TextUtils.isEmpty(contentStr)){
			hodler.family_dynamic_content.setVisibility(View.GONE);
		}else{
			hodler.family_dynamic_content.setVisibility(View.VISIBLE);
			hodler.family_dynamic_content.setText(
					Constant.formatSmiles(contentStr, context ));
		}
	}

	/**
	 * 录音的暂停播放
	 * @param tmepHolder
	 */
	private void stopVoic(final ViewHodler tmepHolder) {
		// 停止录音
		
		if(Utils.isPlaying()){
			// adapterAnimationDrawable is shared by all rows and only holds the last started
			// animation; the icon reset is applied to the holder passed in, which may be a
			// different row than the one playing.
			if (adapterAnimationDrawable != null) {
				adapterAnimationDrawable.stop();
				tmepHolder.playRecord_imageView.setImageResource(R.drawable.play_left_02);
			}
			Utils.stop();
			// Rebinds the visible rows after playback stops.
			notifyDataSetChanged();
		}
	}


	
	/**
	 * Toggles playback: a tap while anything is playing only stops it, and a second tap then
	 * starts this row's clip.
	 */
	protected void playRecordFunc(String recordStr,ImageView playRecord_imageView) {
		if(Utils.isPlaying()){
			if (adapterAnimationDrawable != null) {
				adapterAnimationDrawable.stop();
				playRecord_imageView.setImageResource(R.drawable.play_left_02);
			}
			Utils.stop();
			notifyDataSetChanged();
		}else{
			playVoice(recordStr,playRecord_imageView); 
		}
		
	}
	
	/**
	 * 播放录音文件，本地没有时先下载
	 * 
	 * @param inVoiceAddress
	 * @param imageView
	 */
	protected void playVoice(final String inVoiceAddress,
			final ImageView imageView) {

		// The name keeps the last slash and everything after it, URL-encoded, so an address ending
		// in /abc.amr is cached as %2Fabc.amr under the record directory.
		String voiceFileName = URLEncoder.encode(inVoiceAddress
				.substring(inVoiceAddress.lastIndexOf("/")));
		
		// Without external storage the tap does nothing, with no download and no message.
		if (Utils.DetectionSDCardExists(context)) {
			// 本地临时语音存储地址
			String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			final String voiceAbsolutePath = voicePath + voiceFileName;
			File file = new File(voicePath + voiceFileName);
			// A cached file is played directly, and the ready callback then triggers the icon
			// animation through adapterHandler.
			if (file.exists()) {
				// 播放该文件
				Utils.playVoice(voicePath + voiceFileName);
				Utils.setPreparedListener(new Utils.PreparedListener() {
					public void prepared() {
						Message msg = new Message();
						msg.what = UPDATE_PLAYTIME_MSG;
						msg.obj = imageView;
						adapterHandler.sendMessage(msg);
					}
				});
			} else {
				// The dialog is shown before the download starts, so the later REMOVE message
				// always finds it created.
				adapterHandler.sendEmptyMessage(START_PROGRESSDIALOG_MSG);
				// 启动异步下载. The clip gets its local name only when its download is complete.
				xinerHttp.download(
						inVoiceAddress,
						voiceAbsolutePath + ".tmp",
						true,
						new AjaxCallBack<File>() {

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								// Only a completed download is renamed to the cached name, so a
								// partial file is never treated as cached by the exists check.
								t.renameTo(new File(voiceAbsolutePath));
								adapterHandler
										.sendEmptyMessage(REMOVE_PROGRESSDIALOG_MSG);
								// 播放语音
								playPreparedRecord(imageView, voiceAbsolutePath);
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {

								// On failure the dialog is closed and any server message is shown;
								// nothing is retried.
								adapterHandler
										.sendEmptyMessage(REMOVE_PROGRESSDIALOG_MSG);

								if (!TextUtils.isEmpty(strMsg))
									Utils.showToast(context, strMsg);
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}
		}
	}

	/**
	 * Sets the ready listener before starting, so the callback that posts UPDATE_PLAYTIME_MSG
	 * cannot fire before it is registered.
	 */
	private void playPreparedRecord(final ImageView imageView,
			final String voiceAbsolutePath) {
		Utils.setPreparedListener(new Utils.PreparedListener() {
			public void prepared() {
				Message msg = new Message();
				msg.what = UPDATE_PLAYTIME_MSG;
				msg.obj = imageView;
				adapterHandler.sendMessage(msg);
			}
		});
		Utils.playVoice(voiceAbsolutePath);
	}
	
	/**
	 * Caches the row's child views by id so recycled rows skip findViewById; fields are set once
	 * at inflate time and read on every bind.
	 */
	private class ViewHodler {

		private ImageView family_dynamic_heanImg;
		private MyTextView family_dynamic_time;
		private MyTextView family_dynamic_photo_num;
		private MyTextView family_dynamic_praise_downnum;
		private MyTextView family_dynamic_comments_downnum;
		private View family_dynamic_praise_downimg;
		private MyTextView family_dynamic_name;
		private ImageView family_dynamic_bigImg;
		private MyTextView family_dynamic_content;
		private RelativeLayout bigImg_layout;
		private MyTextView playRecord_second_textView;
		private ImageView playRecord_imageView;
		private View family_dynamic_comments_img;
		private FrameLayout have_record_layout;
		private ImageView family_lititem_bigImg_bg;
		private View family_mydynamic_detele_right;
		private View family_mydynamic_family_right;

	}

}
