/*
 * Binds a list of family-circle posts to list rows, showing avatar, display name, time, an
 * optional picture sized by its aspect ratio, text, an optional voice clip and praise and comment
 * counts. Taps on a row open chat, detail, praise-list or comment screens through
 * XinerWindowManager, and most of them stop any playing voice first. Praise taps go to
 * clickPraiseModel; its success callback rewrites that row's count and flag in the shared list and
 * refreshes the view. Voice clips either play from a local cache file or are downloaded first, and
 * the player start, the animation and the progress dialog all run through adapterHandler. The
 * adapterAnimationDrawable field holds the animation of whichever row started playing most
 * recently.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.family.activity.FamilyDynamicCommentActivity;
import cn.com.evrilor.family.activity.FamilyDynamicDetailActivity;
import cn.com.evrilor.family.activity.FamilyDynamicPraiseActivity;
import cn.com.evrilor.family.model.FamilyDynamicClickPraiseModel;
import cn.com.evrilor.family.protocol.FamilyDynamicDB;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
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

/**
 * 家庭圈 动态界面的适配器类
 * 
 */
public class FamilyDynamicAdapter extends BaseAdapter implements
		ServerResponse {

	/**
	 * Source of the avatar display options that the constructor stores in headOptions.
	 */
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	/** 更新播放时间的消息 */
	private static final int UPDATE_PLAYTIME_MSG = 1;
	/** 开启进度条对话框的消息 */
	private static final int START_PROGRESSDIALOG_MSG = 2;
	/** 关闭进度条对话框的消息 */
	private static final int REMOVE_PROGRESSDIALOG_MSG = 3;
	/** 失败提示消息 */
	private static final int FAILED_WARNING_MSG = 4;
	/** 跳入详情页面 的请求码 */
	private final int HAVE_DETAIL_CODE = 9;
	/** xinerHttp工具类対象实例化 */
	private XinerHttp xinerHttp;
	/** 上下文 */
	private Context context;
	/** 数据 */
	private List<FamilyDynamicDB> list;
	/** 布局填充器 */
	private LayoutInflater inflater;
	/** 用于加载图片的imageLoader */
	private ImageLoader imageLoader;
	/** 头像option */
	private static DisplayImageOptions headOptions;
	/** 图片option */
	private DisplayImageOptions options;
	/** 语音动画 */
	private AnimationDrawable adapterAnimationDrawable;
	/** 进度条对话框 */
	private MyProgressDialog myProgressDialog;
	/** ContastUtil(特殊联系人处理工具类) */
	private ContastUtil contastUtil;
	/** 窗口管理器 */
	private XinerWindowManager xinerWindowManager;
	/** 点赞数据类对象 */
	private FamilyDynamicClickPraiseModel clickPraiseModel;

	/**
	 * The context must be an Activity, since getView, playVoice and the handler cast it to one;
	 * registering this as the praise model's listener routes praise results to OnSuccessResponse
	 * and OnFailedResponse.
	 */
	public FamilyDynamicAdapter(Context context,
			List<FamilyDynamicDB> list, AnimationDrawable mAnimationDrawable,
			ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		this.adapterAnimationDrawable = mAnimationDrawable;
		// Used in getView to look up a contact's remark name by user id.
		contastUtil = new ContastUtil(context);
		xinerWindowManager = XinerWindowManager.create(context);
		clickPraiseModel = new FamilyDynamicClickPraiseModel(context);
		// 给点赞添加服务器响应监听
		clickPraiseModel.addResponseListener(this);
		// 获取对应样式的option（这里是常用的头像option）
		headOptions = circleImageViewOptions.getOptionsClickHead(true);
		xinerHttp = new XinerHttp(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The orange color is the placeholder while a picture is empty, loading or failed;
		// pictures are stretched exactly, cached in memory and on disk, and decoded as RGB_565,
		// which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.orange_background_f4e4d4)
				.showImageOnFail(R.color.orange_background_f4e4d4)
				.showImageOnLoading(R.color.orange_background_f4e4d4)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Depends on list being non-null; upDataList can swap in a new list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it does not follow a post when the list is replaced
		// or reordered.
		return position;
	}

	// 更新数据的方法
	public void upDataList(List<FamilyDynamicDB> list) {
		// The reference is kept, not copied, so OnSuccessResponse later writes praise changes
		// straight into the caller's list.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The NewApi suppression covers setBottom, which is used when a picture with a known aspect
	 * ratio is laid out.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// Rows are recycled, so every field set below must be set on both paths; otherwise a
		// reused row would keep the text, visibility or listeners of the post it showed before.
		if (convertView == null) {
			// 将所要显示的layout文件转化成view
			convertView = inflater.inflate(
					R.layout.listitem_family_dynamic_fragment, null);
			hodler = new ViewHodler();
			hodler.family_dynamic_heanImg = (ImageView) convertView
					.findViewById(R.id.family_dynamic_headImg);
			hodler.have_record_layout = (FrameLayout) convertView
					.findViewById(R.id.family_dynamic_have_record_layout);
			hodler.playRecord_second_textView = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_lititem_playRecord_second_textView);
			hodler.playRecord_imageView = (ImageView) convertView
					.findViewById(R.id.family_dynamic_lititem_playRecord_imageView);
			hodler.family_dynamic_name = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_name);
			hodler.family_dynamic_praise_right_click_layout = convertView
					.findViewById(R.id.family_dynamic_praise_right_click_layout);
			hodler.family_dynamic_praise_layout = (RelativeLayout) convertView
					.findViewById(R.id.family_dynamic_praise_layout);
			hodler.family_dynamic_photo_num = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_lititem_img_num);
			hodler.family_dynamic_time = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_time);
			hodler.bigImg_layout = (RelativeLayout) convertView
					.findViewById(R.id.family_dynamic_lititem_bigImg_layout);
			hodler.family_lititem_bigImg_bg = (ImageView) convertView
					.findViewById(R.id.family_lititem_bigImg_bg);
			hodler.family_dynamic_bigImg = (ImageView) convertView
					.findViewById(R.id.family_dynamic_lititem_bigImg);
			hodler.family_dynamic_content = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_lititem_content);
			hodler.family_dynamic_praise_downnum = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_praise_downnum);
			hodler.family_dynamic_praise_rightnum = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_praise_right_num);
			hodler.family_dynamic_comments_downnum = (MyTextView) convertView
					.findViewById(R.id.family_dynamic_comments_downnum);
			hodler.family_dynamic_comments_img_layout = (RelativeLayout) convertView
					.findViewById(R.id.family_dynamic_comments_img_layout);
			hodler.family_dynamic_praise_downimg_layout = (RelativeLayout) convertView
					.findViewById(R.id.family_dynamic_praise_downimg_layout);
			// The holder is kept on the view so a recycled row skips the findViewById calls.
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// Final copy so the anonymous listeners below can reach this row's views.
		final ViewHodler tmepHolder = hodler;
		// 动态ID
		final String idStr = String.valueOf(list.get(position).getLid());
		// 用户ID
		final String uidStr = String.valueOf(list.get(position).getUid());
		// Trimming makes text that is only whitespace count as empty, so setContent hides the text
		// view.
		String contentStr = list.get(position).getContent().trim();
		String unameStr = String.valueOf(list.get(position).getUname());
		// A flag of "1" means the current user has praised this post; OnSuccessResponse sets it to
		// "1" or "0".
		final String isPraiseStred = String.valueOf(list.get(position)
				.getIspraise());
		String timeStr = list.get(position).getTime();
		// The praise icon background is chosen again on every bind, since a recycled row may show
		// the other state.
		if (isPraiseStred.equals("1")) {
			hodler.family_dynamic_praise_right_click_layout
					.setBackgroundResource(R.drawable.prais_selector_click);
		} else {
			hodler.family_dynamic_praise_right_click_layout
					.setBackgroundResource(R.drawable.family_dynamic_praise_off_gray);
		}
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = "";
			hodler.family_dynamic_time.setText("");
		} else {
			// The time is shown as month-day hour:minute.
			hodler.family_dynamic_time.setText(Utils.formatTime(timeStr,"MM-dd HH:mm"));
		}
		String praiseNumStr = String.valueOf(list.get(position).getPraise());
		String commentsNumStr = String
				.valueOf(list.get(position).getComments());
		String picUrl = String.valueOf(list.get(position).getAttachment());
		String picNum = String.valueOf(list.get(position).getPicNum());
		// Avatar URL for this user at a 120 by 120 size, also passed to the comment screen as
		// headUrl.
		String headimgStr = Utils.getAvatarUrl(context, uidStr, 120, 120);
		// 语音秒数
		String voiceStr = String.valueOf(list.get(position).getSecond());
		// 语音
		String voice = String.valueOf(list.get(position).getVoice());
		// A length of zero seconds blanks voiceStr, and further down that alone hides the voice
		// block, whether or not a voice path exists.
		if (voiceStr.equals("0")) {
			voiceStr = "";
		}
		if (TextUtils.isEmpty(voice)) {
			voice = "";
		} else {
			// A non-empty voice path is expanded to a full resource address before it is handed to
			// the play listeners.
			voice = Utils.getWholeResourcePath(context, voice, 0, 0);
		}
		// 显示头像
		imageLoader.displayImage(headimgStr, hodler.family_dynamic_heanImg,
				headOptions);
		// 查找数据库中对应的联系人的备注名，没有就使用列表中的名字
		String uname = contastUtil.getContastInfo(list.get(position)
				.getUid(), 1);
		// The contact remark name wins; the name from the post is the fallback.
		if (TextUtils.isEmpty(uname)) {
			uname = list.get(position).getUname();
		}

		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("rid", list.get(position).getUid());
		map.put("uname", uname);
		// Tapping one's own avatar does nothing; any other avatar stops voice playback and opens a
		// chat with that user, passing rid and uname.
		hodler.family_dynamic_heanImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Constant.UID
						.equals(list.get(position).getUid())) {
					stopVoice(tmepHolder);
					Utils.justPage(context, FamilyChatDialogActivity.class, map);
				}
			}
		});
		// 显示名字
		if (TextUtils.isEmpty(uname)) {
			// Only reached when both the remark name and the post's name are empty, and then the
			// String.valueOf form of the post's name is shown.
			hodler.family_dynamic_name.setText(unameStr);
		} else {
			hodler.family_dynamic_name.setText(uname);
		}
		// 动态ID和位置，供点击事件使用
		final int mPosition = position;
		final String id =idStr;
		// 头像下的内容
		if (TextUtils.isEmpty(picUrl)) {
			// With no picture, the picture area is hidden and the text may use up to 25 lines.
			hodler.bigImg_layout.setVisibility(View.GONE);
			hodler.family_lititem_bigImg_bg.setVisibility(View.GONE);
			hodler.family_dynamic_content.setMaxLines(25);
			setContent(hodler, contentStr);
		} else {
			hodler.bigImg_layout.setVisibility(View.VISIBLE);
			hodler.family_lititem_bigImg_bg.setVisibility(View.VISIBLE);
			// 根据宽高比 设置 图片显示的大小
			Double aspectRatio = list.get(position).getAspectRatio();
			// The ratio is width over height: a 1080 pixel wide screen with a ratio of 1.5 gives a
			// 720 pixel tall picture, which is then center-cropped.
			if (0.0 != aspectRatio) {
				// The picture takes the full screen width, which needs the Activity's window
				// manager.
				int screenWidth = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
				int screenHeight = (int) (screenWidth / aspectRatio);
				LayoutParams params = new LayoutParams(screenWidth,
						screenHeight);
				hodler.family_dynamic_bigImg
						.setScaleType(ScaleType.CENTER_CROP);
				hodler.family_dynamic_bigImg.setLayoutParams(params);
				hodler.family_dynamic_bigImg.setBottom(screenHeight);
				hodler.family_dynamic_bigImg.measure(screenWidth, screenHeight);
			} else {
				// A ratio of zero means unknown size, so the picture fills the width and wraps its
				// height.
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				hodler.family_dynamic_bigImg.setLayoutParams(params);
			}
			// The background placeholder stays visible while the picture loads or after it fails
			// and is hidden only once it has loaded.
			imageLoader.displayImage(picUrl, hodler.family_dynamic_bigImg, options
					, new SimpleImageLoadingListener(){

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							tmepHolder.family_lititem_bigImg_bg.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							tmepHolder.family_lititem_bigImg_bg.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							tmepHolder.family_lititem_bigImg_bg.setVisibility(View.GONE);
						}
				
			});
			// Next to a picture, the text is cut to two lines.
			hodler.family_dynamic_content.setMaxLines(2);
			setContent(hodler, contentStr);
			// A count of "1" hides the picture counter; any other value is shown as is.
			if (picNum.equals("1")) {
				hodler.family_dynamic_photo_num.setVisibility(View.GONE);
			} else {
				hodler.family_dynamic_photo_num.setVisibility(View.VISIBLE);
				hodler.family_dynamic_photo_num.setText(picNum);
			}
			hodler.family_dynamic_bigImg
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							stopVoice(tmepHolder);
							Map<String, Object> intentMap = new HashMap<String, Object>();
							intentMap.put("id", id);
							intentMap.put("position", mPosition + "");
							intentMap.put("isPraise", isPraiseStred);
							// Request code 9 marks the detail screen's result; id, position and
							// praise flag go to it as strings.
							xinerWindowManager.setRequestCode(HAVE_DETAIL_CODE);
							xinerWindowManager.WindowIntentForWard((Activity) context,
									FamilyDynamicDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
									true, intentMap);
						}
					});
		}
		// 语音文件地址
		final String recordStr = voice;
		// Whether the voice block is shown depends on voiceStr, the length, not on the voice path.
		if (TextUtils.isEmpty(voiceStr)) {
			// 没有语音文件隐藏布局
			hodler.have_record_layout.setVisibility(View.GONE);
		} else {
			hodler.have_record_layout.setVisibility(View.VISIBLE);
			// The length is shown with a double-quote mark, so 5 seconds reads as 5''.
			hodler.playRecord_second_textView.setText(voiceStr + "''");
			// 点击语音布局(语音播放或停止)
			hodler.have_record_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
			// 点击语音布局(语音播放或停止)
			hodler.playRecord_imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
			// 点击语音布局(语音播放或停止)
			hodler.playRecord_second_textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playRecordFunc(recordStr, tmepHolder.playRecord_imageView);
				}
			});
		}
		// The same count is shown twice: as a bare number and with the praise label.
		hodler.family_dynamic_praise_rightnum.setText(praiseNumStr);
		hodler.family_dynamic_praise_downnum.setText(praiseNumStr + "赞");
		hodler.family_dynamic_comments_downnum.setText(commentsNumStr + "评论");
		// 点赞
		final String mPraise = String.valueOf(hodler.family_dynamic_praise_rightnum.getText());
		hodler.family_dynamic_praise_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps reported as fast double clicks are dropped, so rapid taps do not
						// send several praise requests.
						if(!Utils.isFastDoubleClick()){
							upLoadPraise(id,mPraise, mPosition, isPraiseStred);
						}
					}
				});
		// 点击展示点赞人互动页面
		final String headUrl =  headimgStr;
		// The comment screen header uses the post's own name, not the remark name, and the raw
		// time string, not the formatted one.
		final String titleName = unameStr;
		final String titleTime = timeStr;
		final String titleContent = contentStr;
		hodler.family_dynamic_praise_downimg_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stopVoice(tmepHolder);
						Map<String, Object> intentMap = new HashMap<String, Object>();
						intentMap.put("id", id);
						// The praise-list screen gets only the post id.
						xinerWindowManager.WindowIntentForWard((Activity) context,
								FamilyDynamicPraiseActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
								intentMap);
					}
				});
		// 点击展示评论互动界面
		hodler.family_dynamic_comments_img_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stopVoice(tmepHolder);
						Map<String, Object> intentMap = new HashMap<String, Object>();
						intentMap.put("id", id);
						intentMap.put("uid", uidStr);
						intentMap.put("headUrl", headUrl);
						intentMap.put("titleName", titleName);
						intentMap.put("titleTime", titleTime);
						intentMap.put("titleContent", titleContent);
						intentMap.put("position", mPosition + "");
						// Request code 8 marks the comment screen's result, kept apart from the
						// detail screen's 9.
						xinerWindowManager.setRequestCode(8);
						xinerWindowManager.WindowIntentForWard((Activity) context,
								FamilyDynamicCommentActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
								true, intentMap);
					}
				});
		return convertView;
	}

	/**
	 * 设置内容
	 * 
	 * @param hodler
	 * @param contentStr
	 */
	private void setContent(final ViewHodler hodler, String contentStr) {
		// Empty text hides the view; otherwise formatSmiles turns the text into what is displayed.
		if (TextUtils.isEmpty(contentStr)) {
			hodler.family_dynamic_content.setVisibility(View.GONE);
		} else {
			hodler.family_dynamic_content.setVisibility(View.VISIBLE);
			hodler.family_dynamic_content.setText(Constant.formatSmiles(
					contentStr, context));
		}
	}

	/**
	 * 停止播放语音
	 */
	private void stopVoice(ViewHodler tmepHolder) {
		// Does nothing unless a clip is playing; the icon reset is applied to the given row's
		// image view, and the refresh rebinds the visible rows.
		if (Utils.isPlaying()) {
			if (adapterAnimationDrawable != null) {
				adapterAnimationDrawable.stop();
				tmepHolder.playRecord_imageView
						.setImageResource(R.drawable.play_left_02);
			}
			Utils.stop();
			notifyDataSetChanged();
		}
	}

	/**
	 * 点赞
	 * 
	 * @param id
	 * @param mPraise
	 *            点赞数量
	 * @param position
	 *            位置
	 * @param isPraiseStred
	 *            是否点赞
	 */
	protected void upLoadPraise(String id, String mPraise, int position,
			String isPraiseStred) {
		// OnSuccessResponse later reads the model's isPraiseStred, mPraise and position fields to
		// find and update the row.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isPraiseStred", isPraiseStred);
		param.put("pid", id);
		param.put("position", position + "");
		param.put("mPraise", mPraise);
		clickPraiseModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failed praise request only shows the server message; the row keeps its count and flag.
		Utils.requestFailedToast(context, strMsg);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A flag of "0" means the tap was a praise: a count of 4 becomes 5 and the flag becomes
		// "1"; otherwise it was an unpraise, where 4 becomes 3, 0 stays 0 and the flag becomes
		// "0".
		if ("0".equals(clickPraiseModel.isPraiseStred)// 等于"0"表示没有点赞
		) {
			// 初始化为+1，再把数据返回给ListView
			++clickPraiseModel.mPraise;
			String pariseNum = String.valueOf(clickPraiseModel.mPraise);
			// The row is found by the position saved when the request started, so the list must
			// still hold that row.
			list.get(clickPraiseModel.position).setPraise(pariseNum);
			list.get(clickPraiseModel.position).setIspraise("1");
		} else {
			if (clickPraiseModel.mPraise >= 1) {
				--clickPraiseModel.mPraise;
			}
			String pariseNum = String.valueOf(clickPraiseModel.mPraise);
			list.get(clickPraiseModel.position).setPraise(pariseNum);
			list.get(clickPraiseModel.position).setIspraise("0");
		}

		// Rebinding makes the row show the new count and icon.
		notifyDataSetChanged();
	}

	/**
	 * 播放语音或停止语音
	 * 
	 * @param recordStr
	 * @param playRecord_imageView
	 */
	protected void playRecordFunc(String recordStr,
			ImageView playRecord_imageView) {
		// 如果是正在播放的状态
		if (Utils.isPlaying()) {
			// Any playing clip is stopped, even if the tap came from another row; only a tap while
			// nothing is playing starts a new clip.
			if (adapterAnimationDrawable != null) {
				// 结束播放
				adapterAnimationDrawable.stop();
				playRecord_imageView.setImageResource(R.drawable.play_left_02);
			}
			Utils.stop();
			notifyDataSetChanged();
		} else {
			playVoice(recordStr, playRecord_imageView);
		}
	}

	/**
	 * 播放语音
	 * 
	 * @param inVoiceAddress
	 * @param imageView
	 */
	protected void playVoice(String inVoiceAddress, final ImageView imageView) {
		// The name keeps the last slash, which URL encoding turns into %2F: an address ending in
		// /a.amr gives the cache name %2Fa.amr.
		String voiceFileName = URLEncoder.encode(inVoiceAddress
				.substring(inVoiceAddress.lastIndexOf("/")));
		// Without an SD card the method does nothing, so nothing plays.
		if (Utils.DetectionSDCardExists(context)) {
			// SD卡存在
			String voicePath = Constant.STORAGE_RECORD_PATH_SRT;
			// The cache path is the record storage folder plus the encoded name, so the same
			// address always maps to the same file.
			final String voiceAbsolutePath = voicePath + voiceFileName;
			File file = new File(voicePath + voiceFileName);
			// 判断本地文件是否存在
			if (file.exists()) {
				Utils.playVoice(voicePath + voiceFileName);
				Utils.setPreparedListener(new PreparedListener() {

					@Override
					public void prepared() {
						// The prepared callback posts to adapterHandler, so the icon animation and
						// the player start run on the handler's thread.
						Message msg = new Message();
						msg.what = UPDATE_PLAYTIME_MSG;
						msg.obj = imageView;
						adapterHandler.sendMessage(msg);
					}
				});
			} else {
				// The progress dialog is shown through the handler before the download starts.
				adapterHandler.sendEmptyMessage(START_PROGRESSDIALOG_MSG);
				// 本地文件不存在 重新下载文件再播放. It gets its cache name only when complete.
				xinerHttp.download(inVoiceAddress, voiceAbsolutePath + ".tmp", true,
						new AjaxCallBack<File>() {

							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								// Renaming to the final cache name lets later taps on the same
								// clip take the file.exists() branch and skip the download.
								t.renameTo(new File(voiceAbsolutePath));
								adapterHandler
										.sendEmptyMessage(REMOVE_PROGRESSDIALOG_MSG);
								playPreparedRecord(imageView,
										voiceAbsolutePath);

								super.onSuccess(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// On failure the dialog is dismissed, and the server message is
								// shown only when there is one.
								adapterHandler
										.sendEmptyMessage(REMOVE_PROGRESSDIALOG_MSG);
								if (!TextUtils.isEmpty(strMsg)) {
									Utils.showToast(context, strMsg);
								}
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}

		}
	}

	/**
	 * 播放已下载好的文件
	 *
	 * @param imageView
	 */
	private void playPreparedRecord(final ImageView imageView,
			String voiceAbsolutePath) {
		// The listener is set before playVoice so it is already in place when the player reports
		// it is prepared.
		Utils.setPreparedListener(new PreparedListener() {

			@Override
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
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * messages below run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler adapterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_PLAYTIME_MSG:
				// Only starts when the player still exists, since it may have been stopped or
				// destroyed before preparing finished.
				if (!Utils.mediaHandleIsNull()) {
					final ImageView imgView = (ImageView) msg.obj;
					// The icon's background is cleared and its image replaced by the animation,
					// which is stored in the shared field so stopVoice and playRecordFunc can stop
					// it later.
					imgView.setBackgroundColor(context.getResources().getColor(
							R.color.transparent));
					imgView.setImageResource(R.drawable.record_anim_left_orange);

					adapterAnimationDrawable = (AnimationDrawable) imgView
							.getDrawable();
					// Starting through post runs the animation after the view has handled its
					// pending work, not inside this message.
					imgView.post(new Runnable() {

						@Override
						public void run() {
							adapterAnimationDrawable.start();
						}
					});
					// When the clip ends, the player is released, the animation stopped, the icon
					// reset and the rows rebound.
					Utils.setCompletionListener(new CompletionListener() {

						@Override
						public void completed() {
							Utils.destoryMedia();
							adapterAnimationDrawable.stop();
							imgView.setImageResource(R.drawable.play_left_02);
							notifyDataSetChanged();
						}
					});
					// The player starts only after the completion listener is set, so the end of
					// the clip is always handled.
					Utils.start();
				}
				break;
			case START_PROGRESSDIALOG_MSG:
				// The dialog is made once and reused.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							(Activity) context, true);
				}
				myProgressDialog.show();
				break;
			case REMOVE_PROGRESSDIALOG_MSG:
				// Dismisses the dialog shown by the START_PROGRESSDIALOG_MSG case.
				myProgressDialog.dismiss();
				break;
			// Dismisses the dialog, then toasts the String carried in msg.obj.
			case FAILED_WARNING_MSG:
				myProgressDialog.dismiss();
				Toast.makeText(context, (String) msg.obj,
						Constant.TOAST_TIME).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 列表项的视图持有者
	 */
	private class ViewHodler {

		/**
		 * Avatar, picture placeholder, voice icon and picture views of one row.
		 */
		private ImageView family_dynamic_heanImg, family_lititem_bigImg_bg,
				playRecord_imageView, family_dynamic_bigImg;
		private MyTextView family_dynamic_name, family_dynamic_content,
				family_dynamic_time, playRecord_second_textView,
				family_dynamic_photo_num, family_dynamic_praise_rightnum,
				family_dynamic_praise_downnum, family_dynamic_comments_downnum;
		private View family_dynamic_praise_right_click_layout;
		private RelativeLayout family_dynamic_praise_layout, bigImg_layout,
				family_dynamic_comments_img_layout,
				family_dynamic_praise_downimg_layout;
		private FrameLayout have_record_layout;
	}
}
