/*
 * Binds a list of reply rows, each a map read through the caller's key array, to list item views.
 * Each row shows either formatted text with a long-press copy action or a voice bubble with a
 * duration label. Tapping a bubble calls playRecordFunc, which either stops any current playback
 * or plays the clip from the local cache, downloading and caching it first if needed. A
 * main-thread Handler drives the play animation, progress dialog and failure toast. Playback state
 * is shared through voicePosition, adapterAnimationDrawable and an "isplay" flag written into the
 * row map, which getView reads to restart the animation on recycled views.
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

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.CopyUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Context must be an Activity, because the progress dialog shown during a download is built with a
 * cast to Activity.
 */
public class AdapterAnswer extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private MyProgressDialog myProgressDialog;
	private XinerHttp xinerHttp;
	/**
	 * Map key that setRecordAnima writes into a row: "1" while its clip animates, "0" once
	 * stopped.
	 */
	private String isPlayKey = "isplay";
	/**
	 * Row whose flag setRecordAnima writes. It is set when playback starts, and again by getView
	 * when it renders a row flagged "1".
	 */
	private int voicePosition = 0;
	private String[] key;
	/**
	 * Row tapped last. It is copied into voicePosition only when playback starts, so a tap that
	 * stops playback clears the playing row's flag and not the tapped row's.
	 */
	private int curVoicePosition=0;
	/**
	 * Passed to CopyUtil on a long press of text content; it is not the row view.
	 */
	private View view;
	private String source;
	private AnimationDrawable adapterAnimationDrawable;// 动画组件

	public AdapterAnswer(Context context, List<Map<String, Object>> list,
			String[] key, View view,String source) {
		this.context = context;
		this.source = source;
		this.list = list;
		this.key = key;
		this.view=view;
		xinerHttp = new XinerHttp(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Registering here means the owner must call unRegisterReceiver when done, or the receiver
		// stays attached to the context.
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
	 * setRecordAnima writes into the new list at the old voicePosition, so a replacement list
	 * should keep row order while a clip plays.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView tmepHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_announcenent_answer,
					null);
			tmepHolder = new HolderView();
			tmepHolder.announcenent_question_name = (MyTextView) convertView
					.findViewById(R.id.announcenent_question_name);
			tmepHolder.announcenent_question_content = (MyTextView) convertView
					.findViewById(R.id.announcenent_question_content);
			tmepHolder.announcenent_question_time = (MyTextView) convertView
					.findViewById(R.id.announcenent_question_time);
			
			tmepHolder.playRecordLayout = (RelativeLayout) convertView
					.findViewById(R.id.announcenent_questionDown_playRecord_layout);
			tmepHolder.playRecrodImageView = (ImageView) convertView
					.findViewById(R.id.announcenent_questionDown_playRecord_imageView);
			tmepHolder.playRecordSecond = (TextView) convertView
					.findViewById(R.id.announcenent_questionDown_playRecord_textView);

			convertView.setTag(tmepHolder);
		} else {
			tmepHolder = (HolderView) convertView.getTag();
		}
		// The name is only written when key[4] is non-empty and source is "class" or "garden".
		// Otherwise a recycled view keeps its previous text.
		if (!TextUtils.isEmpty((String) list.get(position).get(key[4]))) {
			if(source.equals("class")){
				tmepHolder.announcenent_question_name.setText(list.get(position).get(key[4])+"回复");
			}
			else if(source.equals("garden")){
				tmepHolder.announcenent_question_name.setText("园所回复");
			}
		}
		// key[2] selects the row type. Only the voice type shows the bubble; every other type
		// shows text.
		if (Constant.VOICE_TYPE.equals(list.get(position).get(key[2]))) {// 音频
			tmepHolder.announcenent_question_content.setVisibility(View.GONE);
			tmepHolder.playRecordLayout.setVisibility(View.VISIBLE);
			tmepHolder.playRecrodImageView
					.setImageResource(R.drawable.purple_play_03);

			final String voicePath = (String) list.get(position).get(key[1]); // 播放地址
			String second = (String) list.get(position).get(key[3]);
			// A missing duration shows as two seconds. For example "0", "null" or "" all display
			// "2''".
			if (TextUtils.isEmpty(second) || "null".equals(second)
					|| "0".equals(second)) {
				second = "2";
			}
			tmepHolder.playRecordSecond.setText(second + "''");
			String isPlaying = (String) list.get(position).get(isPlayKey);
			// Restores the animation after a view is recycled or the list refreshes. The 50 ms
			// delay lets the new view settle, and the handler acts only if a media handle exists.
			if ("1".equals(isPlaying)) {
				voicePosition = position;
				Message msg = new Message();
				msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
				msg.obj = tmepHolder.playRecrodImageView;
				adapterHandler.sendMessageDelayed(msg, 50);
			}

			// All three bubble parts get the same listener, so a tap anywhere on the bubble
			// toggles playback.
			tmepHolder.playRecordLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					curVoicePosition=position;
					playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
				}
			});
			tmepHolder.playRecrodImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					curVoicePosition=position;
					playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
				}
			});
			tmepHolder.playRecordSecond.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					curVoicePosition=position;
					playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
				}
			});

		} else {
			tmepHolder.announcenent_question_content.setVisibility(View.VISIBLE);
			tmepHolder.playRecordLayout.setVisibility(View.GONE);
			// key[1] holds either the text (here) or the voice address (above), depending on
			// key[2].
			if (!TextUtils.isEmpty((String) list.get(position).get(key[1]))) {
				tmepHolder.announcenent_question_content.setText(Constant.formatSmiles((String) list.get(position).get(key[1]), context));
				final HolderView view=tmepHolder;
				tmepHolder.announcenent_question_content.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						new CopyUtil(context, view.announcenent_question_content, null, AdapterAnswer.this.view, "2");
						return true;
					}
				});
			}
		}
		// The time is only set when present, so a recycled view otherwise keeps the old time.
		if (!TextUtils.isEmpty((String) list.get(position).get(key[5]))) {
			tmepHolder.announcenent_question_time.setText(Utils
					.formatMDay((String) list.get(position)
							.get(key[5])));
		}
		return convertView;
	}

	public class HolderView {
		private MyTextView announcenent_question_name;
		private MyTextView announcenent_question_content;
		private MyTextView announcenent_question_time;
		private RelativeLayout playRecordLayout;
		private ImageView playRecrodImageView;
		private TextView playRecordSecond;
	}


	/**
	 * A tap while anything is playing only stops it, even on another row. A second tap is needed
	 * to play the new clip. The flag is cleared only if an animation was started.
	 */
	private void playRecordFunc(String inPath, ImageView imageView) {
		if (Utils.isPlaying()) {
			if (adapterAnimationDrawable != null) {
				adapterAnimationDrawable.stop();
				setRecordAnima("0");
			}
			Utils.stop();
			notifyDataSetChanged();
		} else {
			// Set before playback so the handler and completion callbacks flag the right row.
			voicePosition=curVoicePosition;
			playVoiceFunc(inPath, imageView);
		}
	}

	/**
	 * 播放声音
	 */
	private void playVoiceFunc(String inVoiceAddress, ImageView imageView) {
		// The cache name keeps the leading slash from the last "/" and URL-encodes it. For example
		// ".../a/b.amr" gives "%2Fb.amr", appended directly to the storage directory.
		String voiceFileName = URLEncoder.encode(inVoiceAddress
				.substring(inVoiceAddress.lastIndexOf("/")));
		// Without external storage nothing is played and no message is shown.
		if (Utils.DetectionSDCardExists(context)) {
			String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			File mp3File = new File(voicePath + voiceFileName);
			// A cached file plays at once. Otherwise it is downloaded under a temporary name and
			// renamed to the same path when complete, so the next tap hits the cache.
			if (mp3File.exists()) {
				Utils.playVoice(voicePath + voiceFileName);
				Utils.setPreparedListener(new Utils.PreparedListener() {

					@Override
					public void prepared() {
						Message msg = new Message();
						msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
						msg.obj = imageView;
						adapterHandler.sendMessage(msg);
					}
				});
			} else {
				adapterHandler
						.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG);
				// Downloading to a ".tmp" name means an interrupted download never leaves a file
				// that the exists() check above would treat as cached.
				xinerHttp.download(inVoiceAddress, voicePath + voiceFileName + ".tmp", false, new AjaxCallBack<File>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								adapterHandler
										.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG);
								Message msg = new Message();
								msg.obj = context
										.getString(R.string.record_down_lode_not);
								msg.what = BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG;
								adapterHandler.sendMessage(msg);
							}

							@Override
							public void onSuccess(File t) {
								super.onSuccess(t);
								File target = new File(voicePath + voiceFileName);
								// If the rename fails, the clip still plays from the .tmp file,
								// but it is not cached. A null file yields an empty path.
								String path = t == null ? "" : (t.renameTo(target) ? target : t)
										.getAbsoluteFile().toString();
								adapterHandler
										.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG);
								Utils.playVoice(path);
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
	 * Message codes handled by adapterHandler, so that download callbacks and media callbacks
	 * update views on the handler's thread.
	 */
	private static final int BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG = 1;// 更新播放音频声音
	private static final int BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG = 2;// 显示下载播放音频
	private static final int BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG = 3;// 移除下载播放音频
	private static final int BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG = 4;// 失败警告

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, which is
	 * where getView and the view updates below run.
	 */
	private Handler adapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG:
				// The icon is swapped for the animated drawable, which is started in a post so the
				// view has the drawable attached. Utils.start runs after the prepared callback has
				// sent this message. On completion the media is destroyed, the flag is reset and
				// the list redraws with the static icon.
				if (!Utils.mediaHandleIsNull()) {
					final ImageView imageView = (ImageView) msg.obj;
					imageView.setImageResource(R.drawable.ani_purple);
					adapterAnimationDrawable = (AnimationDrawable) imageView
							.getDrawable();
					imageView.post(new Runnable() {
						@Override
						public void run() {
							setRecordAnima("1");
							adapterAnimationDrawable.start();
						}
					});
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
				// The dialog is created once and reused. REMOVE relies on START having been sent
				// first, which playVoiceFunc does before starting the download.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity) context, true);
				}
				myProgressDialog.show();
				break;
			case BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG:
				myProgressDialog.dismiss();
				break;
			case BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG:
				Utils.showToast(context, (String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stops the animation and clears the flag when the registered action is broadcast. The media
	 * itself is left to whoever sends it.
	 */
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				if (adapterAnimationDrawable != null) {
					adapterAnimationDrawable.stop();
					setRecordAnima("0");
				}
				notifyDataSetChanged();
			}
		}
	};

	private void registerReceiver() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		context.registerReceiver(commentReceiver, intentFilter);
	}

	public void unRegisterReceiver() {
		// 销毁广播
		context.unregisterReceiver(commentReceiver);
	}

	/**
	 * Writes into the row at voicePosition. The value is read back by getView through isPlayKey.
	 */
	private void setRecordAnima(String isplay) {
		list.get(voicePosition).put(isPlayKey, isplay);
	}

}
