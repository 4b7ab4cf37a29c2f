/*
 * Binds a list of comment maps to comment rows, each showing the author, time and avatar, then
 * either smiley-formatted text or a tappable voice clip, plus a nested reply list built with
 * AdapterAnswer. A tap on a voice row goes through playRecordFunc, which stops any playback or
 * else plays the clip from the local record folder, downloading it first when absent. Playback
 * steps, the progress dialog and error toasts all pass through adapterHandler, so view changes run
 * on the handler's thread. The clip that is playing is marked by an "isplay" value stored in its
 * data map, so getView can restart the animation after a row is recycled. The constructor
 * registers a broadcast receiver, so the owner must call unRegisterReceiver when done.
 */
package cn.com.evrilor.announcement.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.CopyUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 班级作业--评论adapter
 */
public class AdapterQuestion extends BaseAdapter{

	/**
	 * Caches each row's child views on the row via setTag, so a recycled convertView skips
	 * findViewById.
	 */
	public class HolderView {
		/** 用户头像 */
		private ImageView announcenent_question_up_img;
		/** 评论者名称 */
		private MyTextView announcenent_question_up_name;
		/** 评论时间 */
		private MyTextView announcenent_question_up_time;
		/** 评论 回答的listview */
		private MyListView answer_listview;
		/** 问题内容 */
		private MyTextView announcenent_question_up_content;
		
		/** 播报前端语音的布局 */
		private RelativeLayout playRecordLayout;
		/** 播报前端语音按钮 */
		private ImageView playRecrodImageView;
		/** 客户端最近接收到的推送语音是多少秒 */
		private TextView playRecordSecond;
	}
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Row data; each map is read through the names in key and also carries the "isplay" flag
	 * written by setRecordAnima.
	 */
	private List<Map<String, Object>> list;
	//key[0] ID
	//key[1] Content
	//key[2] ContentType 
	//key[3] VoiceTime
	//key[4] AccountName
	//key[5] NickName
	//key[6] Time
	//key[7] Reply 评论(Reply_ID,Reply_AccountName,Reply_NickName,Content,ContentType ,VoiceTime ,Time)
	//key[8] Photo ==> url
	private String key [];
	//reply_key[0]:Reply_ID
	//reply_key[1]:Reply_AccountName
	//reply_key[2]:Reply_NickName
	//reply_key[3]:Content
	//reply_key[4]:ContentType : 1(文本); 2(语音)
	//reply_key[5]:VoiceTime; Content为文字时Voicetime ==> 0
	//reply_key[6]:Time
	private String answerKey [];
	/**
	 * Avatar display options, taken once from getOptionsHead(true) in the constructor.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private MyProgressDialog myProgressDialog;
	/**
	 * Used only to download voice clips that are not yet stored locally.
	 */
	private XinerHttp xinerHttp;
	
	/**回复适配器*/
	private AdapterAnswer adapterAnswer;
	/**
	 * Speaker animation of the clip now playing; it is stopped by a second tap, by playback
	 * completion or by the broadcast receiver.
	 */
	private AnimationDrawable adapterAnimationDrawable;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private String inVoiceAddress;
	/**用于判断对应列表的图片是否在播放*/
	private String isPlayKey = "isplay";
	/**更新播放动画的图片位置*/
	private int voicePosition = 0;
	/**
	 * 用于标记当前点击的语音位置
	 */
	private int curVoicePosition = 0;
	/**activity的界面*/
	private View view;
	/**activity的来源*/
	private String source;

	/**
	 * Registers commentReceiver straight away, so every instance needs a matching
	 * unRegisterReceiver; context must be an Activity, because the progress dialog casts it.
	 */
	public AdapterQuestion(Context context,List<Map<String, Object>> list,
			String[] key,String[] answerKey,View view,String source){
		this.context = context;
		this.list = list;
		this.key = key;
		this.view = view;
		this.source = source;
		this.answerKey = answerKey;
		xinerHttp = new XinerHttp(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
		//调用此方法注册广播
		registerReceiver();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps the given list itself; play flags live in the maps, so new maps start with no row
	 * marked as playing.
	 */
	public void updateList(List<Map<String, Object>> list){
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		HolderView holderView =null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_comments, null);
			holderView = new HolderView();
			holderView.announcenent_question_up_img = (ImageView) convertView.findViewById(R.id.comments_img);
			holderView.announcenent_question_up_name = (MyTextView) convertView.findViewById(R.id.comments_name_textview);
			holderView.announcenent_question_up_content = (MyTextView) convertView.findViewById(R.id.comments_content_textview);
			holderView.announcenent_question_up_time = (MyTextView) convertView.findViewById(R.id.comments_time_textview);
			holderView.answer_listview = (MyListView) convertView.findViewById(R.id.answer_listview);
			
			holderView.playRecordLayout = (RelativeLayout) convertView.findViewById(R.id.comments_playRecord_Layout);
			holderView.playRecrodImageView = (ImageView) convertView.findViewById(R.id.comments_playRecord_ImageView);
			holderView.playRecordSecond = (TextView) convertView.findViewById(R.id.comments_playRecord_textView);
			
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView)convertView.getTag();
		}
		// Final copy of the holder, so the click listeners below can reach this row's speaker
		// icon.
		final HolderView tmepHolder  = holderView;
		// Nickname (key[5]) is shown alone when it equals Constant.ME; otherwise the account name
		// (key[4]) is appended to it.
		String me = (String) list.get(position).get(key[5]);
		if (Constant.ME.equals(me)) {
			holderView.announcenent_question_up_name.setText(me);
		} else {
			holderView.announcenent_question_up_name.setText(me
					+ (String) list.get(position).get(key[4]));
		}
		if (Constant.VOICE_TYPE.equals(list.get(position).get(key[2]))) {

			holderView.playRecordLayout.setVisibility(View.VISIBLE);
			holderView.announcenent_question_up_content.setVisibility(View.GONE);

			// A row marked "1" is playing, so the animation is requested again 50 ms later for the
			// image now bound to it, and voicePosition is pointed at this row.
			String isPlaying = (String) list.get(position).get(isPlayKey);
			if("1".equals(isPlaying)){
				voicePosition = position;
				Message msg = new Message();
				msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
				msg.obj = tmepHolder.playRecrodImageView;
				adapterHandler.sendMessageDelayed(msg, 50);
			}
			// For voice rows the content field (key[1]) holds the clip address.
			final String voicePath = (String) list.get(position).get(key[1]);
			String second = (String) list.get(position).get(key[3]);
			// Missing, literal "null" or "0" durations show as 2, so a VoiceTime of "0" is
			// displayed as 2''.
			if (TextUtils.isEmpty(second)
					|| "null".equals(second)||"0".equals(second)) {
				second = "2";
			}
			
			holderView.playRecordSecond.setText(second + "''");
			// Resets the icon to the still image, because a recycled row may still hold an
			// animation drawable.
			holderView.playRecrodImageView
					.setImageResource(R.drawable.play_left_02);
			// The layout, the icon and the seconds text each get the same listener; each records
			// curVoicePosition first so playRecordFunc can copy it into voicePosition.
			holderView.playRecordLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					curVoicePosition = position;
					playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
				}
			});
			holderView.playRecrodImageView
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					curVoicePosition = position;
					playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
				}
			});
			holderView.playRecordSecond.setOnClickListener(new View.OnClickListener() {
				//播放音频
				@Override
				public void onClick(View v) {
					curVoicePosition = position;
					playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
				}
			});
		} else {
			holderView.playRecordLayout.setVisibility(View.GONE);
			holderView.announcenent_question_up_content.setVisibility(View.VISIBLE);
			holderView.announcenent_question_up_content.setText(Constant.formatSmiles((String) list
					.get(position).get(key[1]), context));
			final HolderView view = holderView;
			// Returning true consumes the long press, so it opens the copy popup over the activity
			// view without also firing a click.
			holderView.announcenent_question_up_content.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View paramView) {
				    //长按监听
					new CopyUtil(context, view.announcenent_question_up_content, null,
							AdapterQuestion.this.view,"2");
					return true;
				}
			});
		}

		String quesDate = (String) list.get(position).get(key[6]);
		holderView.announcenent_question_up_time.setText(quesDate);
		// Avatar URL comes from key[8] and is shown with the round head options.
		imageLoader.displayImage((String) list.get(position).get(key[8]),
				holderView.announcenent_question_up_img, options);
		
		// key[7] holds this comment's replies as a list of maps keyed by answerKey.
		List<Map<String, Object>> answerList = (List<Map<String, Object>>) list.get(position).get(key[7]);
		if (answerList != null && answerList.size() != 0) {
			holderView.answer_listview.setVisibility(View.VISIBLE);
			// Only the newest reply adapter is kept; the previous one is unregistered before being
			// replaced, so its receiver registration is not left behind.
			if(adapterAnswer != null){
				adapterAnswer.unRegisterReceiver();
			}
			adapterAnswer = null;
			adapterAnswer = new AdapterAnswer(context, answerList, answerKey,this.view,source);
			holderView.answer_listview.setAdapter(adapterAnswer);

		} else {
			holderView.answer_listview.setVisibility(View.GONE);
		}
		// The custom typeface, when loaded, is applied only to the seconds text.
		if(Constant.CHINESESIMPLIFIED!=null){
			holderView.playRecordSecond.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		return convertView;
	}
	/**
	 * 播放或停止语音的方法
	 * @param inPath:语音的地址
	 * @param imageView ： 话音框里的小喇叭
	 */
	private void playRecordFunc(String inPath,ImageView imageView){
		// Acts as a toggle across all rows: while anything plays, any tap stops it and clears the
		// flag at voicePosition, even on a different row; only a tap with nothing playing starts
		// the tapped clip.
		if(Utils.isPlaying()){
			if(adapterAnimationDrawable != null){
				adapterAnimationDrawable.stop();
				setRecordAnima("0");
			}
			Utils.stop();
			notifyDataSetChanged();
		}else{
			voicePosition = curVoicePosition;
			playVoiceFunc(inPath,imageView);
		}
	}
	
	/**播放语音*/
	private void playVoiceFunc(final String inVoiceAddress,final ImageView imageView){
		String voiceFileName = URLEncoder.encode(inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/")));
		// Without an SD card nothing plays and no message is shown.
		if(Utils.DetectionSDCardExists(context)){
			final String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			File file = new File(voicePath+voiceFileName);
			// A cached file plays directly. Otherwise it is downloaded under a temporary name and
			// renamed to the same path when complete, so the next tap finds it.
			if(file.exists()){
				Utils.playVoice(voicePath+voiceFileName);
				// Once the player is prepared, the handler swaps in the animation and starts
				// playback.
				Utils.setPreparedListener(new Utils.PreparedListener() {
					
					@Override
					public void prepared() {
						Message msg = new Message();
						msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
						msg.obj = imageView;
						adapterHandler.sendMessage(msg);
					}
				});
			}else{
				// The dialog is shown through the handler before the download starts, so START is
				// always queued ahead of REMOVE.
				adapterHandler.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG);
				xinerHttp.download(inVoiceAddress, voicePath+voiceFileName+".tmp", false, new AjaxCallBack<File>(){

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure the dialog is closed, then a long toast reports that the
						// download failed.
						super.onFailure(t, errorNo, strMsg);
						adapterHandler.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG);
						Message msg = new Message();
						msg.obj = context.getString(R.string.record_down_lode_not);
						msg.what = BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG;
						adapterHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						String s = null;
						// A null result plays an empty path; if the rename fails the clip plays
						// from the .tmp file, which the next tap does not find, so it downloads
						// again.
						if(t == null){
							s = "";
						}else{
							File target = new File(voicePath+voiceFileName);
							s = t.renameTo(target) ? target.getAbsolutePath() : t.getAbsoluteFile().toString();
						}
						adapterHandler.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG);
						Utils.playVoice(s);
						Utils.setPreparedListener(new Utils.PreparedListener() {
							
							@Override
							public void prepared() {
								Message msg = new Message();
								msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
								msg.obj = imageView;
								adapterHandler.sendMessage(msg);
							}
						});
					}
				});
			}
		}
	}
	/**
	 * Message codes for adapterHandler; each message type has its own code.
	 */
	private final static int BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG = 0x0001;
	private final static int BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG = 0x0002;
	private final static int BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG = 0x0003;
	private final static int BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG = 0x0004;
	/**
	 * Created with no Looper, so it runs on the thread that builds the adapter; download and
	 * player callbacks reach the views only through it.
	 */
	private Handler adapterHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG:
				// Does nothing when the player handle is null; otherwise it swaps in the ani
				// drawable and starts it in a post, after the view holds the new drawable.
				if(!Utils.mediaHandleIsNull()){
					final ImageView imageView =(ImageView)msg.obj;
					imageView.setImageResource(R.drawable.ani);
					adapterAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
					imageView.post(new Runnable(){
						@Override
						public void run() {
							adapterAnimationDrawable.start();
							setRecordAnima("1");
						}
					});

					// On completion the player is released, the animation stopped, the row flag
					// cleared and the list redrawn with the still icon.
					Utils.setCompletionListener(new Utils.CompletionListener() {
						
						@Override
						public void completed() {
							Utils.destoryMedia();
							adapterAnimationDrawable.stop();
							setRecordAnima("0");
							notifyDataSetChanged();
						}
					});
			        Utils.start();
				}
				break;
			case BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG:
				
				// The dialog is created once, on first use, and reused for later downloads.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(((Activity)context), true);
				}
				myProgressDialog.show();
				break;
			case BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG:
				// Only sent after START on the download path, so the dialog exists by then.
				myProgressDialog.dismiss();
				break;
			case BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG:
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with a non-empty action stops the animation, clears the flag and redraws;
			// playback itself is not stopped here.
			if(intent == null || TextUtils.isEmpty(intent.getAction())) return;
			if(adapterAnimationDrawable != null){
				adapterAnimationDrawable.stop();
				setRecordAnima("0");
			}
			notifyDataSetChanged();
		}
	};
	/**注册广播*/
	private void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		// The only action registered, so it is the only broadcast this receiver gets.
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		context.registerReceiver(commentReceiver, intentFilter);
	}

	/** 反注册广播*/
	public void unRegisterReceiver(){
		// Calling this twice makes Context.unregisterReceiver throw IllegalArgumentException; it
		// also unregisters the latest reply adapter.
		context.unregisterReceiver(commentReceiver);
		if(adapterAnswer!=null){
			adapterAnswer.unRegisterReceiver();
		}
	}
	/***
	 * 记录播放标记
	 */
	private void setRecordAnima(String isplay){
		// voicePosition is ignored when it lies outside the current list.
		if(voicePosition < list.size()){
			// Storing the flag in the data map keeps it across view recycling; getView reads it
			// back to restore the animation.
			list.get(voicePosition).put(isPlayKey, isplay);
		}
	}
}
