/*
 * Builds the rows of a one-to-one chat list. A message with groupid "10" whose uid equals
 * Constant.UID gets the right-hand layout, and every other message gets the left-hand one; the
 * content type then picks text, image or voice. Per-message state is kept on the beans in
 * adapterList (image load result, playing flag, read flag), so callbacks write back into the list
 * and notifyDataSetChanged redraws the rows. Voice taps go through ClickVoice, then playVoiceFunc
 * (cached file or download), then playPreparedRecord, and finally updatePlayRecord once the player
 * reports it is prepared. setImageLoader and setParams have to run before rows are drawn, and
 * unRegistReceiver pairs with the receiver the constructor registers.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import cn.com.evrilor.baby_kindergarten.protocol.PrivateMsgDialogAdapterBean;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.CopyUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.Utils.CompletionListener;
import cn.com.evrilor.utils.Utils.DisplayUtil;
import cn.com.evrilor.utils.Utils.PreparedListener;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 私聊布局内容
 * 
 */
@SuppressLint("HandlerLeak")
public class PrivateChatDialogAdapter extends BaseAdapter {

	private LayoutInflater adaptrInflater;
	/**
	 * The list is replaced by reference in the constructor and in updateList. Position-based
	 * callbacks index into whichever list is current when they fire.
	 */
	private List<PrivateMsgDialogAdapterBean> adapterList = new ArrayList<PrivateMsgDialogAdapterBean>();
	private Context context;
	/**
	 * Only one animation is tracked at a time. Stopping or restarting always acts on the drawable
	 * of the voice row that was animated most recently.
	 */
	private AnimationDrawable animationDrawable;
	private XinerHttp xinerHttp;
	/**
	 * Message id of the last tapped left voice row. setRecordIsRead builds its database filter
	 * from this value.
	 */
	private String msgId = "";
	/**
	 * Row whose resend icon was tapped last. The handler puts it into the resend broadcast after
	 * the dialog answers.
	 */
	private int mPosition = 0;
	/**
	 * Row whose isPlaying and isread flags are changed by setRecordAnima and setRecordIsRead. It
	 * is set when playback starts, or when getView finds a row that is already marked as playing.
	 */
	private int voicePosition = 0;
	/**
	 * Row of the most recent voice tap. It is copied into voicePosition only when a new playback
	 * starts, not when a tap stops playback.
	 */
	private int curVoicePositon = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String lHeadUrl = "";
	private String rHeadUrl = "";
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions headOptions;
	/**
	 * Cap for text bubbles in dp, converted once to pixels in textMaxWidth.
	 */
	private int maxBaseWidth = 220;
	private int textMaxWidth = 0;// 最大宽度
	/**
	 * Pixel size used for both sides of an image bubble when the bean has no usable width or
	 * height.
	 */
	private int defaultWH = 250;// 默认宽高
	private View dialogLayout;
	/**
	 * These strings are written into each bean's isload field by the image listeners. The image
	 * click opens the viewer only when the stored value equals success.
	 */
	private String failed = "failed";
	private String success = "success";
	private CopyUtil copyUtil;
 
	public PrivateChatDialogAdapter(Context context,
			List<PrivateMsgDialogAdapterBean> list) {
		this.context = context;
		adapterList = list;
		adaptrInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared options for message images. One placeholder covers empty URIs, failures and
		// loading, and RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.chat_default_img)
				.showImageOnFail(R.drawable.chat_default_img)
				.showImageOnLoading(R.drawable.chat_default_img)
				.cacheInMemory(true).considerExifParams(true).cacheOnDisk(true)
				.bitmapConfig(Config.RGB_565).build();
		xinerHttp = new XinerHttp(context);
		headOptions = circleImageViewOptions.getOptionsHead(true);

		// 获取本地屏幕分辨率
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		// Computed once per adapter, so every text bubble on both sides uses the same pixel cap.
		textMaxWidth = DisplayUtil.dip2px(maxBaseWidth, density);

		// Registration happens on construction, so the context keeps delivering the stop broadcast
		// to this adapter until unRegistReceiver is called.
		registerReceiver();
	}

	/**
	 * 设置参数
	 * 
	 * @param cuid
	 * @param dialogLayout
	 */
	public void setParams(String cuid, RelativeLayout dialogLayout) {
		// dialogLayout is handed to each CopyUtil on long press. Both avatar URLs are built once
		// here at 120x120 and reused for every row: left rows use cuid and right rows use the
		// current user.
		this.dialogLayout = dialogLayout;

		lHeadUrl = Utils.getAvatarUrl(context, cuid, 120, 120);
		rHeadUrl = Utils.getAvatarUrl(context, Constant.UID, 120, 120);
	}

	/**
	 * 设置imageloader
	 * 
	 * @param imageLoader
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		// Must be set before the first getView, because every row and avatar calls displayImage on
		// this loader.
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are only stable while the list order stays
		// the same.
		return position;
	}

	/**
	 * 更新数据源
	 * 
	 * @param list
	 */
	public void updateList(List<PrivateMsgDialogAdapterBean> list) {
		// Swaps in the new list rather than merging it, then redraws every visible row.
		adapterList = list;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		String time;
		// The first condition decides the side. Both groupid "10" and the current user's uid are
		// needed for the right-hand layout, and anything else falls to the left.
		if ("10".equals(adapterList.get(position).getGroupid())
				&& Constant.UID.equals(adapterList.get(position).getUid())) {
			// A fresh row is inflated on every call and convertView is not reused. Each row's
			// listeners therefore capture their own final position and views.
			view = adaptrInflater.inflate(
					R.layout.listitem_message_chatright, null);// chatright
			view.setDrawingCacheEnabled(false);
			view.setWillNotCacheDrawing(true);
			final MyTextView rightTimeTextStr = (MyTextView) view
					.findViewById(R.id.right_time_text_str);
			ImageView rightHeadImg = (ImageView) view
					.findViewById(R.id.chat_right_head_img);
			// 右边过来
			final MyTextView rightTextView = (MyTextView) view
					.findViewById(R.id.chatContent_right_textView);
			// 复制内容
			rightTextView
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							copyUtil = new CopyUtil(context, rightTextView,
									null, dialogLayout, "2");
							return true;
						}
					});
			ProgressBar rightTextProgress = (ProgressBar) view
					.findViewById(R.id.chatContent_right_text_progress);// 文字进度
			ImageView rightTextFailed = (ImageView) view
					.findViewById(R.id.chatContent_right_text_failed);// 文字失败
			RelativeLayout rightRecordBg = (RelativeLayout) view
					.findViewById(R.id.chatContent_right_record_bg);// 语音
			ImageView rightRecordImg = (ImageView) view
					.findViewById(R.id.chatContent_right_record_img);
			MyTextView rightRecordSec = (MyTextView) view
					.findViewById(R.id.chatContent_right_record_sec);
			ProgressBar rightRecordProgress = (ProgressBar) view
					.findViewById(R.id.chatContent_right_record_progress);
			ImageView rightRecordFailed = (ImageView) view
					.findViewById(R.id.chatContent_right_record_failed);
			RelativeLayout rightImgBg = (RelativeLayout) view
					.findViewById(R.id.chatContent_right_img_bg);
			ImageView rightImg = (ImageView) view
					.findViewById(R.id.chatContent_right_img);
			ImageView rightImgView = (ImageView) view
					.findViewById(R.id.chatContent_right_img_view);
			ProgressBar rightImgProgress = (ProgressBar) view
					.findViewById(R.id.chatContent_right_img_progress);
			ImageView rightImgFailed = (ImageView) view
					.findViewById(R.id.chatContent_right_img_failed);
			final ImageView rightImgload = (ImageView) view
					.findViewById(R.id.chatContent_right_img_load);
			final ProgressBar rightImgLoadProgress = (ProgressBar) view
					.findViewById(R.id.chatContent_right_img_loading_progress);
			// progressType "1" means sending and "-1" means failed. Any other value shows neither
			// the spinner nor the failed icon.
			String progressType = adapterList.get(position).getProgress();// 发送状态
			// isExit equal to "1" means a local copy of the media exists, in which case the local
			// path is used instead of the content URL.
			String isExit = adapterList.get(position).getLocalexit();
			// 判断是否显示
			if ("1".equals(adapterList.get(position).getIsdisplay())) {
				time = adapterList.get(position).getFormattime();
				if (TextUtils.isEmpty(time)) {
					rightTimeTextStr.setVisibility(View.GONE);
				} else {
					rightTimeTextStr.setText(time);
					rightTimeTextStr.setVisibility(View.VISIBLE);
				}
			} else {
				rightTimeTextStr.setVisibility(View.GONE);
			}
			String type = adapterList.get(position).getContentType();
			// nullProtect turns a null or empty type into "0". That matches no case, so the sub
			// views keep their layout defaults and only the time and avatar are set.
			switch (Integer.parseInt(nullProtect(type))) {
			case 1:
				rightTextView.setVisibility(View.VISIBLE);// 文字
				rightImgBg.setVisibility(View.GONE);
				rightRecordBg.setVisibility(View.GONE);// 语音
				if ("1".equals(progressType)) {
					rightTextProgress.setVisibility(View.VISIBLE);
					rightTextFailed.setVisibility(View.GONE);
				} else if ("-1".equals(progressType)) {
					rightTextProgress.setVisibility(View.GONE);
					rightTextFailed.setVisibility(View.VISIBLE);
				} else {
					rightTextProgress.setVisibility(View.GONE);
					rightTextFailed.setVisibility(View.GONE);
				}
				rightTextView.setMaxWidth(textMaxWidth);
				// Stores the tapped row before opening the dialog, because the handler reads
				// mPosition only after the user confirms.
				rightTextFailed.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPosition = position;
						showReSendDialog();// 弹出重发对话框
					}
				});
				// 文字
				rightRecordImg.setVisibility(View.GONE);
				rightRecordSec.setVisibility(View.GONE);
				// The content passes through formatSmiles before display, so the text view
				// receives its result rather than the raw text.
				rightTextView.setText(Constant.formatSmiles(adapterList.get(
						position).getContent(), context));
				break;
			case 2:// 图片
				rightTextView.setVisibility(View.GONE);
				rightImg.setVisibility(View.VISIBLE);
				rightImgBg.setVisibility(View.VISIBLE);
				if ("1".equals(progressType)) {// 发送中
					rightImgProgress.setVisibility(View.VISIBLE);
					rightImgFailed.setVisibility(View.GONE);
				} else if ("-1".equals(progressType)) {// 发送失败
					rightImgProgress.setVisibility(View.GONE);
					rightImgFailed.setVisibility(View.VISIBLE);
				} else {
					rightImgProgress.setVisibility(View.GONE);
					rightImgFailed.setVisibility(View.GONE);
				}
				// 图片
				rightRecordBg.setVisibility(View.GONE);
				rightRecordBg.setVisibility(View.GONE);
				// The second image view is sized like rightImg and loaded with the same source,
				// but stays invisible.
				rightImgView.setVisibility(View.INVISIBLE);
				int width = adapterList.get(position).getWidth();
				int height = adapterList.get(position).getHeight();
				// Both dimensions must be non-zero to be used. For example, width 0 and height 300
				// falls to the else branch and the bubble becomes 250 by 250.
				if (width != 0 && height != 0) {// 正常的宽度高度
					LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImg
							.getLayoutParams();
					layoutParams.height = height;
					layoutParams.width = width;
					rightImg.setLayoutParams(layoutParams);

					LayoutParams params = (RelativeLayout.LayoutParams) rightImgView
							.getLayoutParams();
					params.height = height;
					params.width = width;
					rightImgView.setLayoutParams(params);
				} else {// 本地未取到宽度高度
					LayoutParams params = (RelativeLayout.LayoutParams) rightImgView
							.getLayoutParams();
					params.height = defaultWH;
					params.width = defaultWH;
					rightImgView.setLayoutParams(params);

					LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImg
							.getLayoutParams();
					layoutParams.height = defaultWH;
					layoutParams.width = defaultWH;
					rightImg.setLayoutParams(layoutParams);
				}
				// 图片加载
				if ("1".equals(isExit)) {// 表示本地存在 显示本地的
					String loaclUrl = "file://"
							+ adapterList.get(position).getLocalurl();
					imageLoader.displayImage(loaclUrl, rightImgView, options);
					imageLoader.displayImage(loaclUrl, rightImg, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
									// A failure recorded on an earlier bind shows the failed icon
									// and default image, then returns without starting the
									// spinner.
									if (failed
											.equals(getIsPicLoaded(position))) {
										// 说明已经点击过了一次，但是加载失败了
										rightImgload.setVisibility(View.VISIBLE);
										rightImgload
												.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
										rightImgLoadProgress
												.setVisibility(View.GONE);
										rightImg.setVisibility(View.VISIBLE);
										rightImg.setBackgroundResource(R.drawable.chat_default_img);
										return;
									}
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_img);
									rightImgLoadProgress
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									// Recording the failure on the bean lets the next bind of this
									// row start in the failed state.
									setIsPicLoaded(failed, position);
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
									rightImgLoadProgress
											.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									// success is what the click handler below checks before
									// opening the full image.
									setIsPicLoaded(success, position);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_img);
									rightImgload.setVisibility(View.GONE);
									rightImgLoadProgress
											.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
									// "cancel" is neither failed nor success. A later bind
									// therefore shows the loading state again, and a click does
									// not open the viewer.
									setIsPicLoaded("cancel", position);
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
									rightImgLoadProgress
											.setVisibility(View.GONE);
								}
							});
				} else {
					// Without a local copy, content holds the image address used for both image
					// views.
					imageLoader.displayImage(adapterList.get(position)
							.getContent(), rightImg, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
									if (failed
											.equals(getIsPicLoaded(position))) {
										rightImgload.setVisibility(View.VISIBLE);
										rightImgload
												.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
										rightImgLoadProgress
												.setVisibility(View.GONE);
									}
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_img);
									rightImgLoadProgress
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									setIsPicLoaded(failed, position);
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
									rightImgLoadProgress
											.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									setIsPicLoaded(success, position);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_img);
									rightImgload.setVisibility(View.GONE);
									rightImgLoadProgress
											.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
									setIsPicLoaded("cancel", position);
									rightImgload.setVisibility(View.VISIBLE);
									rightImgload
											.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
									rightImgLoadProgress
											.setVisibility(View.GONE);
								}
							});
					imageLoader.displayImage(adapterList.get(position)
							.getContent(), rightImgView, options);
				}
				rightImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Three conditions must hold to open the viewer: the tap is not a fast
						// double click, the sending spinner is not visible, and the bean's isload
						// equals success.
						if (!Utils.isFastDoubleClick()) {// 点击过快
							try {
								if (rightImgProgress == null
										|| rightImgProgress.getVisibility() != View.VISIBLE) {
									if (success
											.equals(adapterList.get(position)
													.getIsload())) {
										// 说明加载成功
										Intent intent1 = new Intent(context,
												MultipointImageViewActivity.class);
										String isExit = adapterList.get(
												position).getLocalexit();
										// A local copy is passed as a file path. Otherwise preUrl
										// is expanded by getWholeResourcePath with 0,0 and passed
										// as a URL.
										if ("1".equals(isExit)) {// 表示本地存在
											String localUrl = adapterList.get(
													position).getLocalurl();
											intent1.putExtra("source",
													"PrivateChat");
											intent1.putExtra("imageFlag",
													"imagepath");
											intent1.putExtra("imagePath",
													localUrl);
										} else {
											String Url = adapterList.get(
													position).getPreUrl();
											String sourceUrl = Utils
													.getWholeResourcePath(
															context, Url, 0, 0);
											intent1.putExtra("source",
													"PrivateChat");
											intent1.putExtra("imageFlag",
													"imageurl");
											intent1.putExtra("imageURL",
													sourceUrl);
										}
										// overridePendingTransition needs the context to be an
										// Activity. Any other context makes the cast throw, which
										// the catch below only logs.
										context.startActivity(intent1);
										((Activity) context)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								}
							} catch (Exception e) {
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
			case 3:// 语音
				rightTextView.setVisibility(View.GONE);// 文字
				rightRecordBg.setVisibility(View.VISIBLE);// 语音
				rightImgBg.setVisibility(View.GONE);
				if ("1".equals(progressType)) {// 发送中
					rightRecordProgress.setVisibility(View.VISIBLE);
					rightRecordFailed.setVisibility(View.GONE);
				} else if ("-1".equals(progressType)) {// 发送失败
					rightRecordProgress.setVisibility(View.GONE);
					rightRecordFailed.setVisibility(View.VISIBLE);
				} else {
					rightRecordFailed.setVisibility(View.GONE);// 发送失败
					rightRecordProgress.setVisibility(View.GONE);
				}
				final String second = adapterList.get(position).getSecond();// 秒数
				// Widens the bubble by the clip length. For example, "12" adds 15 pixels, "150"
				// adds 30, and "5" leaves the width unchanged.
				if (!TextUtils.isEmpty(second)) {
					LayoutParams params = (RelativeLayout.LayoutParams) rightRecordBg
							.getLayoutParams();
					try {
						if (Integer.parseInt(second) > 9
								&& Integer.parseInt(second) < 99) {
							params.width += 15;
						} else if (Integer.parseInt(second) > 99) {
							params.width += 30;
						}
						rightRecordBg.setLayoutParams(params);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				rightRecordSec.setText(second + "''");

				String isPlaying = adapterList.get(position).getIsPlaying();// 是否在播放中
				// A row already marked as playing becomes voicePosition again. Its animation is
				// set up by the handler after a 50 ms delay, so a row rebuilt by
				// notifyDataSetChanged keeps animating.
				if ("1".equals(isPlaying)) {// 表示当前条目播放中 初始化动画
					voicePosition = position;
					Message msg = new Message();
					msg.what = INIT_RECORD_ANIME;
					msg.obj = rightRecordImg;
					handler.sendMessageDelayed(msg, 50);
				}

				String recordPahtUrl;
				// Clips recorded on this device play from their local path, and all others use the
				// content address.
				if ("1".equals(isExit)) {// 说明是本地录制过来的显示本地
					recordPahtUrl = adapterList.get(position).getLocalurl();
				} else {
					recordPahtUrl = adapterList.get(position).getContent();
				}
				final String s = recordPahtUrl;
				rightRecordBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the tapped row so that ClickVoice can make it voicePosition if
						// this tap starts playback.
						curVoicePositon = position;
						ClickVoice(s, rightRecordImg,
								"right", rightRecordProgress, rightRecordImg);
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
			// Every right row shows the current user's avatar built in setParams.
			imageLoader.displayImage(rHeadUrl, rightHeadImg, headOptions);
		} else {
			view = adaptrInflater.inflate(R.layout.listitem_message_chatleft,
					null);// chatleft
			view.setDrawingCacheEnabled(false);
			view.setWillNotCacheDrawing(true);
			// 判断是否显示时间
			MyTextView leftTimeTextStr = (MyTextView) view
					.findViewById(R.id.left_time_text_str);
			ImageView chatLeftHeadImg = (ImageView) view
					.findViewById(R.id.chat_left_head_img);

			final MyTextView leftTextView = (MyTextView) view
					.findViewById(R.id.chatContent_left_textView);
			// 复制内容
			leftTextView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					copyUtil = new CopyUtil(context, leftTextView, null,
							dialogLayout, "2");
					return true;
				}
			});
			RelativeLayout leftRecordBg = (RelativeLayout) view
					.findViewById(R.id.chatContent_left_record_bg);// 语音

			ImageView leftRecordImg = (ImageView) view
					.findViewById(R.id.chatContent_left_record_img);// 语音图标
			ImageView leftRecordIsread = (ImageView) view
					.findViewById(R.id.chatConent_left_record_isread);// 未播放
			MyTextView leftRecordSec = (MyTextView) view
					.findViewById(R.id.chatContent_left_record_sec);// 秒数
			ProgressBar leftRecordProgress = (ProgressBar) view
					.findViewById(R.id.chatContent_left_record_progress);// 进度
			RelativeLayout leftImgBg = (RelativeLayout) view
					.findViewById(R.id.chatContent_left_img_bg);
			ImageView leftImg = (ImageView) view
					.findViewById(R.id.chatContent_left_img);
			ImageView leftImgView = (ImageView) view
					.findViewById(R.id.chatContent_left_img_view);
			final ImageView leftImgload = (ImageView) view
					.findViewById(R.id.chatContent_left_img_load);
			final ProgressBar leftImgProgress = (ProgressBar) view
					.findViewById(R.id.chatContent_left_img_loading_progress);
			if ("1".equals(adapterList.get(position).getIsdisplay())) {
				time = adapterList.get(position).getFormattime();
				if (TextUtils.isEmpty(time)) {
					leftTimeTextStr.setVisibility(View.GONE);
				} else {
					leftTimeTextStr.setText(time);
					leftTimeTextStr.setVisibility(View.VISIBLE);
				}
			} else {
				leftTimeTextStr.setVisibility(View.GONE);
			}
			String type = adapterList.get(position).getContentType();
			// Left rows have no send progress or failed states, so each case only toggles
			// visibility and content.
			switch (Integer.parseInt(nullProtect(type))) {
			case 1:
				leftRecordBg.setVisibility(View.GONE);// 隐藏语音
				leftImgBg.setVisibility(View.GONE);
				leftTextView.setVisibility(View.VISIBLE);// 文字
				leftTextView.setText(Constant.formatSmiles(adapterList.get(
						position).getContent(), context));// 表情符号
				// The same pixel cap as right-side text keeps bubble widths consistent on both
				// sides.
				leftTextView.setMaxWidth(textMaxWidth);
				break;
			case 2:// 图片
				leftTextView.setVisibility(View.GONE);
				leftRecordBg.setVisibility(View.GONE);
				leftImg.setVisibility(View.VISIBLE);
				leftImgBg.setVisibility(View.VISIBLE);
				int width = adapterList.get(position).getWidth();
				int height = adapterList.get(position).getHeight();
				// The existing LayoutParams objects are changed in place, using the same rule as
				// the right side: non-zero width and height, otherwise 250 by 250.
				if (width != 0 && height != 0) {// 正常的宽度高度
					LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftImg
							.getLayoutParams();
					layoutParams.height = height;
					layoutParams.width = width;

					LayoutParams params = (RelativeLayout.LayoutParams) leftImgView
							.getLayoutParams();
					params.height = height;
					params.width = width;
				} else {
					LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftImg
							.getLayoutParams();
					layoutParams.height = defaultWH;
					layoutParams.width = defaultWH;

					LayoutParams params = (RelativeLayout.LayoutParams) leftImgView
							.getLayoutParams();
					params.height = defaultWH;
					params.width = defaultWH;
				}
				// Left images always load from the content address. There is no local-copy branch
				// on this side.
				imageLoader.displayImage(adapterList.get(position).getContent(),
						leftImgView, options);
				imageLoader.displayImage(adapterList.get(position).getContent(),
						leftImg, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								if (failed.equals(getIsPicLoaded(position))) {
									leftImgload.setVisibility(View.VISIBLE);
									leftImgload
											.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
									leftImgProgress.setVisibility(View.GONE);
								}
								leftImgload.setVisibility(View.VISIBLE);
								leftImgload
										.setBackgroundResource(R.drawable.chatimg_loading_img);
								leftImgProgress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								setIsPicLoaded(failed, position);
								leftImgload.setVisibility(View.VISIBLE);
								leftImgload
										.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
								leftImgProgress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								setIsPicLoaded(success, position);
								leftImgload
										.setBackgroundResource(R.drawable.chatimg_loading_img);
								leftImgload.setVisibility(View.GONE);
								leftImgProgress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
								setIsPicLoaded("cancel", position);
								leftImgload.setVisibility(View.VISIBLE);
								leftImgload
										.setBackgroundResource(R.drawable.chatimg_loading_failed_img);
								leftImgProgress.setVisibility(View.GONE);
							}
						});
				leftImgBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utils.isFastDoubleClick()) {// 点击过快
							try {
								// Opens the viewer only after the bean's isload is success, always
								// with the expanded preUrl as a remote URL.
								if (success.equals(adapterList.get(position)
										.getIsload())) {
									// 说明加载成功
									Intent intent1 = new Intent(context,
											MultipointImageViewActivity.class);
									String Url = adapterList.get(position)
											.getPreUrl();
									String sourceUrl = Utils
											.getWholeResourcePath(context, Url,
													0, 0);
									intent1.putExtra("source", "PrivateChat");
									intent1.putExtra("imageFlag", "imageurl");
									intent1.putExtra("imageURL", sourceUrl);
									context.startActivity(intent1);
									((Activity) context)
											.overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;
			case 3:// 语音
				leftTextView.setVisibility(View.GONE);// 隐藏文字
				leftRecordBg.setVisibility(View.VISIBLE);// 显示语音
				leftImgBg.setVisibility(View.GONE);
				final String second = adapterList.get(position).getSecond();// 秒数
				// Same widening rule as the right side: 10 to 98 seconds adds 15 pixels, and more
				// than 99 adds 30.
				if (!TextUtils.isEmpty(second)) {
					LayoutParams params = (RelativeLayout.LayoutParams) leftRecordBg
							.getLayoutParams();
					try {
						if (Integer.parseInt(second) > 9
								&& Integer.parseInt(second) < 99) {
							params.width += 15;
						} else if (Integer.parseInt(second) > 99) {
							params.width += 30;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					leftRecordBg.setLayoutParams(params);
				}
				leftRecordSec.setText(second + "''");
				// 是否已经读了语音====未读语音
				String isread = adapterList.get(position).getIsread();
				// isread equal to "1" shows the unplayed dot. setRecordIsRead clears it when
				// playback of this clip is prepared.
				if ("1".equals(isread)) {
					leftRecordIsread.setVisibility(View.VISIBLE);
				} else {
					leftRecordIsread.setVisibility(View.GONE);
				}
				String isPlaying = adapterList.get(position).getIsPlaying();// 是否在播放中
				if ("1".equals(isPlaying)) {// 表示当前条目播放中 初始化动画
					voicePosition = position;
					Message msg = new Message();
					msg.what = INIT_RECORD_ANIME;
					msg.obj = leftRecordImg;
					handler.sendMessageDelayed(msg, 50);
				}

				final String reocrdPath = adapterList.get(position)
						.getContent();
				leftRecordBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message id is captured here, before playback, because
						// setRecordIsRead reads msgId once the player is prepared.
						msgId = adapterList.get(position).getMsgid();// 获取数据库编号
						curVoicePositon = position;
						ClickVoice(reocrdPath, leftRecordImg,
								"left", leftRecordProgress, leftRecordIsread);
					}
				});
				break;
			}
			// Every left row shows the avatar built from the cuid passed to setParams.
			imageLoader.displayImage(lHeadUrl, chatLeftHeadImg, headOptions);
		}
		// The row's drawing cache is discarded before it is returned, which matches the cache
		// flags set when the row was inflated.
		view.refreshDrawableState();
		view.destroyDrawingCache();
		return view;
	}

	/**
	 * The dialog receives this adapter's handler together with RESEND_THIS_MESSAGE, and confirming
	 * it leads to the resend broadcast in handleMessage.
	 */
	protected void showReSendDialog() {
		// 重发此消息
		CommonDialog commonDialog = new CommonDialog(context, handler,
				RESEND_THIS_MESSAGE, "",
				context.getString(R.string.resend_this_msgStr), 3,
				context.getString(R.string.resendStr),
				context.getString(R.string.cancel_name));
		commonDialog.show();
	}

	private final int RESEND_THIS_MESSAGE = 0;
	private final int INIT_RECORD_ANIME = 1;

	/**
	 * A Handler created with no Looper argument binds to the thread that builds the adapter, so
	 * its messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESEND_THIS_MESSAGE:// 点击重发此消息
				Intent intent = new Intent();
				// The broadcast carries only the row index. Whoever receives it has to read the
				// message from its own copy of the list at that index.
				intent.putExtra("mPosition", mPosition);
				intent.setAction("cn.com.whtxiner.resend_this_msg");
				context.sendBroadcast(intent);
				break;
			case INIT_RECORD_ANIME:// 设置动画
				ImageView recordView = (ImageView) msg.obj;
				if (recordView != null) {
					// Resets the playing row to its first frame and loads the animation drawable.
					// The view id decides left or right artwork, and any other id leaves the image
					// unchanged.
					switch (recordView.getId()) {
					case R.id.chatContent_left_record_img:
						recordView.setBackgroundResource(R.drawable.play_left_00);
						recordView
								.setImageResource(R.drawable.record_anim_left_orange);
						break;

					case R.id.chatContent_right_record_img:
						recordView
								.setBackgroundResource(R.drawable.play_right_white_00);
						recordView
								.setImageResource(R.drawable.record_anim_right_white);
						break;
					}
					// The cast requires the current drawable to be an AnimationDrawable. The start
					// is posted so that it runs after the view has been laid out.
					animationDrawable = (AnimationDrawable) recordView
							.getDrawable();
					recordView.post(new Runnable() {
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
	 * 单击了语音的时候
	 * 
	 * @param path
	 * @param imageview
	 * @param LeftOrRight
	 * @param progress
	 * @param leftRecordIsread
	 */
	private void ClickVoice(String path, ImageView imageview,
			String LeftOrRight, ProgressBar progress, ImageView leftRecordIsread) {
		// While anything is playing, any voice tap, on any row, stops playback and clears the
		// playing flag. Only a tap made while nothing is playing starts a clip.
		if (Utils.isPlaying()) {
			if (animationDrawable != null) {
				animationDrawable.stop();
				setRecordAnima("0");
			}
			Utils.stop();
			notifyDataSetChanged();
		} else {
			// The tapped row becomes the target of later setRecordAnima and setRecordIsRead calls.
			voicePosition = curVoicePositon;
			playVoiceFunc(path, imageview, LeftOrRight, progress, leftRecordIsread);
		}
	}

	private void playVoiceFunc(String inVoiceAddress, ImageView imageView,
			final String leftOrRight, final ProgressBar progressBar,
			final ImageView leftRecordIsread) {
		try {
			String voicePath;
			String voiceFileName;
			File voiceFile = new File(inVoiceAddress);
			if (voiceFile.exists()) {
				// 说明本地已经有了
				voiceFileName = inVoiceAddress.substring(inVoiceAddress
						.lastIndexOf("/") + 1);
			} else {
				voiceFileName = URLEncoder.encode(inVoiceAddress
						.substring(inVoiceAddress.lastIndexOf("/")));
			}
			// Without SD card storage nothing is played or downloaded, and no message is shown.
			if (Utils.DetectionSDCardExists(context)) {
				voicePath = Constant.STORAGE_RECORD_PATH_SRT;
				final String voiceAbsolutePath = voicePath + voiceFileName;
				final File file = new File(voiceAbsolutePath);
				// A file already in the record cache plays at once with no network request.
				if (file.exists()) {
					playPreparedRecord(imageView, leftOrRight,
							voiceAbsolutePath, leftRecordIsread);
				} else {
					// The voice gets its cache name only when its download is complete.
					xinerHttp.download(inVoiceAddress, voiceAbsolutePath + ".tmp",
							new AjaxCallBack<File>() {
								@Override
								public void onLoading(long count, long current) {
									super.onLoading(count, current);
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// On download failure the spinner is hidden and a toast is
									// shown, and nothing is played.
									progressBar.setVisibility(View.GONE);
									Utils.showToast(context,
											R.string.record_down_lode_not);
								}

								@Override
								public void onSuccess(File t) {
									// The finished temporary file gets the cache name that the
									// exists() check above looks for, so later taps play it
									// without downloading.
									t.renameTo(file);
									super.onSuccess(t);
									progressBar.setVisibility(View.GONE);
									playPreparedRecord(imageView, leftOrRight,
											voiceAbsolutePath, leftRecordIsread);
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building the paths or starting the download shows the same toast
			// as a failed download.
			Utils.showToast(context, R.string.record_down_lode_not);
		}
	}

	/**
	 * 预加载文件成功后播放
	 * 
	 * @param imageView
	 * @param leftOrRight
	 * @param voiceAbsolutePath
	 * @param leftRecordIsread
	 */
	private void playPreparedRecord(final ImageView imageView,
			final String leftOrRight, String voiceAbsolutePath,
			final ImageView leftRecordIsread) {
		// The prepared listener is set before playVoice starts, so the prepared callback is in
		// place when updatePlayRecord should run.
		Utils.setPreparedListener(new PreparedListener() {
			@Override
			public void prepared() {
				updatePlayRecord(imageView, leftOrRight, leftRecordIsread);
			}
		});
		Utils.playVoice(voiceAbsolutePath);
	}

	protected void updatePlayRecord(final ImageView imageView,
			final String leftOrRight, final ImageView leftRecordIsread) {
		// Only left rows carry an unread dot, so only they are marked read in the database and on
		// the bean.
		if ("left".equals(leftOrRight)) {// 表示是左边的 设置未读已经读了
			setRecordIsRead(leftRecordIsread);
		}

		// Animation and completion handling are set up only when the media handle exists.
		if (!Utils.mediaHandleIsNull()) {
			imageView.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
			if ("left".equals(leftOrRight)) {
				imageView
						.setImageResource(R.drawable.record_anim_left_orange);
			} else if ("right".equals(leftOrRight)) {
				imageView
						.setImageResource(R.drawable.record_anim_right_white);
			}
			// The shared field now points at this row's animation, which is what ClickVoice and
			// the completion listener stop.
			animationDrawable = (AnimationDrawable) imageView.getDrawable();
			imageView.post(new Runnable() {
				public void run() {
					// The bean is marked as playing inside the posted task, at the same moment the
					// animation starts.
					setRecordAnima("1");
					animationDrawable.start();
				}
			});
			// On completion the player is released and the animation stopped. The row is then
			// shown with a static end frame and redrawn with isPlaying set to "0".
			Utils.setCompletionListener(new CompletionListener() {
				@Override
				public void completed() {
					Utils.destoryMedia();
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					setRecordAnima("0");
					if ("left".equals(leftOrRight)) {
						imageView
								.setBackgroundResource(R.drawable.play_left_02);
					} else if ("right".equals(leftOrRight)) {
						imageView
								.setBackgroundResource(R.drawable.play_right_white_02);
					}
					notifyDataSetChanged();
				}
			});
			// Playback starts only after the animation and completion listener are in place.
			Utils.start();
		}
	}

	private void setRecordIsRead(ImageView leftRecordIsread) {
		// Filters on msgId from the last left voice tap and on the current user, with both values
		// passed through Utils.quote.
		String where = " msgid = " + Utils.quote(msgId) + " and uidcode="
				+ Utils.quote(Constant.UID);
		CacheUtil cacheUtil = new CacheUtil(0, 0, context);
		try {
			PrivateMsgTable msgTab = new PrivateMsgTable();
			msgTab.setIsread("0");
			cacheUtil.updataCache(msgTab, where);
			leftRecordIsread.setVisibility(View.GONE);// 影藏
			// The bean is updated as well, so a redraw keeps the dot hidden without reloading from
			// the database.
			adapterList.get(voicePosition).setIsread("0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guards the parseInt calls in getView. A null or empty string becomes "0", which selects no
	 * content case.
	 */
	private String nullProtect(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "0";
		}
		return str;
	}

	/**
	 * 改变动画
	 * 
	 * @param isplay
	 */
	private void setRecordAnima(String isplay) {
		// Writes to the bean at voicePosition, not at the tapped row, so voicePosition must
		// already point at the playing row.
		adapterList.get(voicePosition).setIsPlaying(isplay);
	}

	/**
	 * 设置图片加载过
	 * 
	 * @param isload
	 * @param position
	 */
	private void setIsPicLoaded(String isload, int position) {
		// Stores the load outcome on the bean so it outlives the row view.
		adapterList.get(position).setIsload(isload);
	}

	/**
	 * 返回是否已经点击过了
	 * 
	 * @param position
	 * @return
	 */
	private String getIsPicLoaded(int position) {
		return adapterList.get(position).getIsload();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action stops the playing flag on the current voice row.
		intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
		context.registerReceiver(chatReceiver, intentFilter);
	}

	public void unRegistReceiver() {
		context.unregisterReceiver(chatReceiver);
	}

	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the playing flag on voicePosition and redraws, so the handler is not asked to
			// restart that row's animation.
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				setRecordAnima("0");
				notifyDataSetChanged();
			}
		}
	};
}
