/*
 * Renders a list of mixed text, image and voice blocks and adds playback for voice blocks. A play
 * button click goes through playVoice, which either stops current audio or records the row and
 * calls playVoiceFunc; that method plays a locally stored file or downloads it first. Playback
 * readiness comes back through a prepared listener that posts to adapterHandler, which switches
 * the icon to pause, registers completion and starts the player. isPlay and mPosiiton are shared
 * between these paths and getView, which shows the pause icon only on the recorded row while
 * isPlay is set.
 */
package cn.com.evrilor.loveplay.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文详情的适配器
 */
public class GraphicTextMixedAdapter extends BaseAdapter {
	/**
	 * Message code sent from the prepared listeners to adapterHandler to switch the icon and start
	 * playback.
	 */
	private static final int ADAPTER_UPDATE_PLAYTIME_MSG = 0x01;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<GraphicTextMixedBean> adapterList = new ArrayList<GraphicTextMixedBean>();
	private LayoutInflater adapterInflater;
	private XinerHttp xinerHttp;
	private DisplayImageOptions options;
	/**
	 * Together with mPosiiton, marks which voice row shows the pause icon; set by playVoice and
	 * updateList.
	 */
	private boolean isPlay = false;
	int mPosiiton = 0;
	private ImageLoadingListener imageLoadingListener;

	public GraphicTextMixedAdapter(Context context, List<GraphicTextMixedBean> inList,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		this.context = context;
		adapterList = inList;
		this.imageLoader = imageLoader;
		this.options = options;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One HTTP client per adapter, used for voice downloads in playVoiceFunc.
		xinerHttp = new XinerHttp(context);
	}
	
	public GraphicTextMixedAdapter(Context context, List<GraphicTextMixedBean> inList,
			ImageLoader imageLoader, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
		super();
		this.context = context;
		adapterList = inList;
		this.imageLoader = imageLoader;
		this.options = options;
		this.imageLoadingListener = imageLoadingListener;
		
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return adapterList != null ? adapterList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The isPlay given here overrides the playback flag that getView reads, while mPosiiton keeps
	 * its last value.
	 */
	public void updateList(List<GraphicTextMixedBean> inList, final boolean isPlay) {
		this.adapterList = inList;
		this.isPlay = isPlay;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.detail_listitem,
					null);
			holder = new ViewHolder();
			holder.detail_image = (ImageView) convertView
					.findViewById(R.id.detail_image);
			holder.detail_text = (MyTextView) convertView
					.findViewById(R.id.detail_text);
			holder.voice_detail_layout = (RelativeLayout) convertView
					.findViewById(R.id.voice_detail_layout);
			holder.video_play_btn = (ImageView) convertView
					.findViewById(R.id.video_play_btn);
			holder.static_figure_layout = (RelativeLayout) convertView
					.findViewById(R.id.detail_noImage_layout);
			holder.detail_image_layout = (RelativeLayout) convertView
					.findViewById(R.id.detail_image_layout);
			holder.video_play_bar = (ProgressBar) convertView.findViewById(R.id.video_play_bar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//图文列表中的文字是可以复制的
		holder.detail_text.setTextIsSelectable(true);
		GraphicTextMixedBean graphicItem = adapterList.get(position);
		String contentTypeStr = graphicItem.getContentType();
		if(TextUtils.isEmpty(contentTypeStr)) {
			contentTypeStr = "0";
		}
		// Empty or non-numeric types become 0, which no case handles, so the reused view keeps its
		// prior visibility.
		int contentType = 0;
		try {
			contentType = Integer.parseInt(contentTypeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ViewHolder tmepHolder = holder;
		String content = graphicItem.getContent();
		// 1: 文字, 2: 图片, 3: 语音
		switch (contentType) {
		case 1:
			holder.detail_text.setVisibility(View.VISIBLE);
			holder.detail_text.setText(content);
			holder.detail_image_layout.setVisibility(View.GONE);
			holder.voice_detail_layout.setVisibility(View.GONE);
			break;
		case 2:
			holder.detail_text.setVisibility(View.GONE);
			holder.voice_detail_layout.setVisibility(View.GONE);
			holder.detail_image_layout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(content)) {
				content = "";
			}
			// A non-zero ratio sizes the image to screen width by width / ratio; for example, 720
			// and 0.75 give 720 x 960. A zero ratio falls back to full width and wrapped height.
			// The context must be an Activity for the cast.
			Double aspectRatio = Utils.CaptureImageAspectRatio(content);
			if (0.0 != aspectRatio) {
				int w = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
				int h = (int) (w / aspectRatio);
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
						w, h);
				holder.detail_image.setLayoutParams(linearParams);
			} else {
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				holder.detail_image.setLayoutParams(linearParams);
			}
			// The placeholder stays visible while loading and after a failure, and is hidden only
			// on completion.
			imageLoader.displayImage(content, holder.detail_image, options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					tmepHolder.static_figure_layout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					tmepHolder.static_figure_layout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					tmepHolder.static_figure_layout.setVisibility(View.GONE);
				}

			});
			break;
		case 3:
			holder.detail_text.setVisibility(View.GONE);
			holder.detail_image_layout.setVisibility(View.GONE);
			holder.voice_detail_layout.setVisibility(View.VISIBLE);
			
			// Only the row whose position playVoice recorded shows pause, and only while isPlay is
			// true; every other voice row shows play, which matters because rows are reused.
			if (isPlay && mPosiiton == position) {
				tmepHolder.video_play_btn.setImageResource(R.drawable.pause_btn_select);
			} else {
				tmepHolder.video_play_btn.setImageResource(R.drawable.play_voice_btn_select);
			}
			final String voiceUrl = Utils.getWholeResourcePath(context, content, 0, 0);
			// The listener is set on each bind so a reused button always plays the URL and
			// position of its current row.
			holder.video_play_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playVoice(voiceUrl, tmepHolder.video_play_btn, position, tmepHolder.video_play_bar);
				}
			});
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Acts as a toggle on the player shared through Utils. If anything is playing, a click on any
	 * voice row stops it, clears isPlay and rebinds all rows, without starting the clicked row.
	 * Otherwise it records the row and plays.
	 */
	protected void playVoice(String voiceUrl, ImageView v, final int position, ProgressBar videoPlayBar) {
		if (Utils.isPlaying()) {
			isPlay = false;
			Utils.stop();
			v.setImageResource(R.drawable.play_voice_btn_select);
			notifyDataSetChanged();
		} else {
			mPosiiton = position;
			isPlay = true;
			playVoiceFunc(voiceUrl, v, videoPlayBar);
		}
	}

	/**
	 * 播放语音
	 * 
	 * @param inVoiceAddress
	 */
	private void playVoiceFunc(String inVoiceAddress, final ImageView imageView, final ProgressBar progressBar) {
		String voiceFileName = URLEncoder.encode(inVoiceAddress.substring(inVoiceAddress
				.lastIndexOf("/")));
		// Without storage reported by Utils.DetectionSDCardExists, nothing is played or
		// downloaded.
		if (Utils.DetectionSDCardExists(context)) {
			String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			final String voiceAbsolutePath = voicePath + voiceFileName;
			File voiceFile = new File(voicePath + voiceFileName);
			if (voiceFile.exists()) {// 本地存在声音文件直接播放
				Utils.playVoice(voicePath + voiceFileName);
				// Readiness is handed to adapterHandler, which switches the icon and starts the
				// player.
				Utils.setPreparedListener(new Utils.PreparedListener() {
					@Override
					public void prepared() {
						Message msg = new Message();
						msg.what = ADAPTER_UPDATE_PLAYTIME_MSG;
						msg.obj = imageView;
						adapterHandler.sendMessage(msg);
					}
				});
			} else {
				// Downloads under a temporary name, renamed to the path checked above when complete,
				// so the next click plays the local file.
				xinerHttp.download(inVoiceAddress, voiceAbsolutePath + ".tmp", true,
						new AjaxCallBack<File>() {

							@Override
							public void onLoading(long count, long current) {
								// Each progress tick hides the button and shows the bar reset to
								// 0, so the bar does not track the downloaded fraction.
								super.onLoading(count, current);
								imageView.setVisibility(View.GONE);
								progressBar.setProgress(0);
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(File t) {
								t.renameTo(new File(voiceAbsolutePath));
								progressBar.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								// Only when the top activity's simple class name is
								// ReadDetailActivity is the finished file played right away;
								// elsewhere the button returns to the play icon and a later click
								// plays the local file.
								String runningActivityClass = getRunningActivityName();
								String runningActivity = runningActivityClass.substring(runningActivityClass.lastIndexOf(".") + 1, runningActivityClass.length());
								if("ReadDetailActivity".equals(runningActivity)) {//在缓存播放页面，直接播放缓存的文件
									playPreparedRecord(imageView, voiceAbsolutePath);
									imageView.setImageResource(R.drawable.pause_btn_select);
								} else {
									imageView.setImageResource(R.drawable.play_voice_btn_select);
								}
								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// Restores the button with the play icon and shows the error
								// message only if one is given.
								progressBar.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.play_voice_btn_select);
								if(!TextUtils.isEmpty(strMsg)) {
									Utils.showToast(context, strMsg);
								}
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}
		}
	}
	/**
	 * Registers the prepared listener that routes readiness to adapterHandler, then asks Utils to
	 * play the local file.
	 */
	private void playPreparedRecord(final ImageView imageView,
			String voiceAbsolutePath) {
		Utils.setPreparedListener(new Utils.PreparedListener() {
			@Override
			public void prepared() {
				Message msg = new Message();
				msg.what = ADAPTER_UPDATE_PLAYTIME_MSG;
				msg.obj = imageView;
				adapterHandler.sendMessage(msg);
			}
		});
		Utils.playVoice(voiceAbsolutePath);
	}

	/**
	 * Returns the fully qualified class name of the top activity in the most recent task, e.g.
	 * "a.b.ReadDetailActivity", which the download callback trims to the part after the last dot.
	 * It reads element 0, so it expects at least one running task.
	 */
	private String getRunningActivityName() {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		return runningActivity;
	}

	private class ViewHolder {
		private ImageView detail_image;
		private ImageView video_play_btn;
		private RelativeLayout static_figure_layout;
		private RelativeLayout detail_image_layout;
		private RelativeLayout voice_detail_layout;
		private MyTextView detail_text;
		private ProgressBar video_play_bar;
	}
	/**
	 * Created without a Looper, so it runs messages on the looper of the thread that builds the
	 * adapter. On each prepared message it acts only when Utils.mediaHandleIsNull is false: it
	 * sets the pause icon, registers a completion listener that restores the play icon and
	 * destroys the media, then starts playback.
	 */
	private Handler adapterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADAPTER_UPDATE_PLAYTIME_MSG:
				final ImageView imageView = (ImageView)msg.obj;
				if (!Utils.mediaHandleIsNull()) {
					imageView.setImageResource(R.drawable.pause_btn_select);
					imageView.post(new Runnable() {
						
						@Override
						public void run() {
						}
					});
					Utils.setCompletionListener(new Utils.CompletionListener() {
						@Override
						public void completed() {
							imageView.setImageResource(R.drawable.play_voice_btn_select);
							Utils.destoryMedia();
						}
					});
					Utils.start();
				}
				break;
			}
			
		}
	};
	
}
