/*
 * Shows a swipeable pager of family photos received through the window manager's intent
 * parameters: one inflated page per list entry, opening at the index passed in. getIntentData
 * reads the position and list and sets the "n/total" title. For a non-empty list it builds the
 * pages in init_scrollLayout_photo. From then on a page listener keeps the title and currentPos in
 * step with swiping. On each page, tapping the photo opens a full-size viewer over all
 * attachments, the comment area opens the comment screen for that photo, and the avatar opens a
 * chat unless its uid equals Constant.UID. The title back button and the hardware back key both
 * leave through BackParentDir.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyScrollLayout;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilySinglePhotoDetailActivity extends BaseActivity implements
		ActivityInterface {
	@ViewInject(id = R.id.single_photo_detail_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.single_photo_detail_content_layout)
	private RelativeLayout contentLayout;

	@ViewInject(id = R.id.single_photo_detail_scrollLayout)
	private MyScrollLayout scrollLayout;

	@ViewInject(id = R.id.brandsquare_title_layout)
	private RelativeLayout titleLayout;
	@ViewInject(click = "classPhotoDetailClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	private XinerWindowManager xinerWindowManager;

	private int allNum = 0;
	private int mPosition = 0;
	private int currentPos = 0;
	private List<Map<String, Object>> photoDetailList = new ArrayList<Map<String, Object>>();
	/**
	 * Keys read from each photo map by index: 0 is the id, 1 the poster uid, 2 the picture URL, 3
	 * the caption text and 4 the time.
	 */
	private String[] intentKey = { "id", "uid", "attachment", "extend", "time" };
	/* 装载传入原图Activity中的值 */
	private List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
	/**
	 * 传图片所带的参数
	 */
	private String[] imageInfoArray = { "image" };

	private LoadControlUtil loadControlUtil;
	private ContastUtil contastUtil;
	private LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions headOptions;

	/**
	 * The handler below clears photoDetailList when a message with this code arrives; the same
	 * code is handed to LoadControlUtil in initView.
	 */
	private final int LOAD_MSG = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case LOAD_MSG:
				// Only the list is cleared; allNum, picList and the pages already added to
				// scrollLayout stay as they are.
				photoDetailList.clear();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_single_photo_detail);
		// Must run before initView, which reads the @ViewInject fields straight away.
		XinerActivity.initInjectedView(this);
		// initView must come first because initData uses loadControlUtil and xinerWindowManager,
		// which initView creates.
		initView();
		initData();

	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		titleLayout.setBackgroundColor(getResources().getColor(
				R.color.black_color));
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		xinerWindowManager = XinerWindowManager.create(this);
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);
		contastUtil = new ContastUtil(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The black colour stands in while loading, for an empty URI and on failure. RGB_565
		// stores 2 bytes per pixel instead of 4, halving bitmap memory for full-screen photos.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.black_color)
				.showImageForEmptyUri(R.color.black_color)
				.showImageOnFail(R.color.black_color).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		headOptions = circleImageViewOptions.getOptionsClickHead(true);

	}

	@Override
	public void initData() {
		// loadLayer is called with 0 before the intent is read and with 1 only after pages exist,
		// so an empty list never reaches loadLayer(1).
		loadControlUtil.loadLayer(0);
		getIntentData();
	}

	/**
	 * @Description 获取传入参数
	 */
	private void getIntentData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(FamilySinglePhotoDetailActivity.this);

		// Going through String.valueOf accepts either an Integer or a String value. A missing key
		// becomes the text "null" and parseInt throws NumberFormatException.
		mPosition = Integer.parseInt(String.valueOf(intentMap.get("mPosition")));
		currentPos = mPosition;
		// The cast is unchecked and the list must be present; a null here makes size() throw on
		// the next line.
		photoDetailList = (List<Map<String, Object>>) intentMap.get("list");
		allNum = photoDetailList.size();
		// The title counts from one: for example, mPosition 2 in a list of 5 shows "3/5".
		title.setText(new StringBuilder(String.valueOf(mPosition + 1))
				.append("/").append(allNum).toString());
		title.setTextColor(getResources().getColor(R.color.white_color));

		// With an empty list no pages are built, and the title is left reading mPosition+1 over 0.
		if (allNum > 0) {
			init_scrollLayout_photo();
			loadControlUtil.loadLayer(1);
		}
	}

	/**
	 * @Description 初始化相片详情
	 */
	private void init_scrollLayout_photo() {
		// Swiping stops at the first and last photo instead of wrapping around.
		scrollLayout.setIsLoop(false);// 设置是否可以循环滚动控制
		// picList is built in list order, so index i here matches page i and the position handed
		// to the full-size viewer.
		for (int i = 0; i < photoDetailList.size(); i++) {
			// 得到大图地址
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(imageInfoArray[0],
					String.valueOf(photoDetailList.get(i).get(intentKey[2])));
			picList.add(map);
		}
		for (int i = 0; i < allNum; i++) {
			// 初始化view
			final View view = inflater.inflate(
					R.layout.activity_family_sign_photo_detail, null);
			final ImageView introduceImageView = (ImageView) view
					.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar = (ProgressBar) view
					.findViewById(R.id.details_bar);
			final RelativeLayout static_figure_layout = (RelativeLayout) view
					.findViewById(R.id.static_figure_layout);
			final ImageView detail_headImage = (ImageView) view
					.findViewById(R.id.single_photo_detail_headImage);
			final View detail_comments = view
					.findViewById(R.id.single_photo_detail_comments);
			final MyTextView detail_account = (MyTextView) view
					.findViewById(R.id.single_photo_detail_account);
			final MyTextView detail_name = (MyTextView) view
					.findViewById(R.id.single_photo_detail_name);
			final MyTextView detail_time = (MyTextView) view
					.findViewById(R.id.single_photo_detail_time);

			// String.valueOf turns a missing key into the text "null" rather than null. Only an
			// empty string therefore takes the placeholder branch below; "null" is passed to the
			// loader instead.
			String spId = String.valueOf(photoDetailList.get(i)
					.get(intentKey[0]));
			String uid = String.valueOf(photoDetailList.get(i)
					.get((intentKey[1])));
			String picUrl = String.valueOf(photoDetailList.get(i).get(
					intentKey[2]));
			String titleContent = String.valueOf(photoDetailList.get(i).get(
					intentKey[3]));
			String time = String.valueOf(photoDetailList.get(i).get(
					intentKey[4]));

			// Copied into finals so that the click listeners created in this iteration capture
			// this photo's values.
			final String id = spId;
			final String suid = uid;
			final String mtitleName = contastUtil.getContastInfo(uid, 1);
			// Asks for a 120 by 120 avatar URL for the poster's uid.
			final String mtitleHeadImg = Utils.getAvatarUrl(this, uid, 120, 120);
			imageLoader.displayImage(mtitleHeadImg, detail_headImage,
					headOptions);
			// For example, a time falling on 5 March at 14:07 displays as "03-05 14:07".
			final String mtitleTime = Utils.formatTime(time, "MM-dd HH:mm");
			final String mtitleContent = titleContent;

			detail_name.setText(mtitleName);
			detail_time.setText(mtitleTime);
			detail_account.setText(mtitleContent);

			if (TextUtils.isEmpty(picUrl)) {// 为空
				// With no URL the progress bar is hidden at once and the static placeholder is
				// shown in place of a load.
				Details_bar.setVisibility(View.GONE);
				static_figure_layout.setVisibility(View.VISIBLE);
			} else {
				imageLoader.displayImage(picUrl, introduceImageView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The bar is reset and shown on each start. Failure hides it and
								// reveals the placeholder; completion hides both.
								Details_bar.setProgress(0);
								Details_bar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout.setVisibility(View.GONE);
							}
						});
			}
			// Captures the loop index so that the viewer opens on the same photo the user tapped.
			final int position = i;
			// Pages are added in list order, which keeps page index, list index and picList index
			// aligned.
			scrollLayout.addView(view);
			introduceImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 查看大图
					Map<String, Object> map = new HashMap<String, Object>();
					// The viewer gets every picture, not just this one, plus imageInfoArray naming
					// the "image" key it should read from each map.
					map.put("picListItem", picList);
					map.put("imageInfoArray", imageInfoArray);// 图片所带参数
					map.put("position", position);
					map.put("source", "FamilySinglePhotoDetail");
					xinerWindowManager
							.WindowIntentForWard(
									FamilySinglePhotoDetailActivity.this,
									MultipointMultiImageViewActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
									XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			});
			detail_comments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 点击评论
					Map<String, Object> map = new HashMap<String, Object>();
					// The comment screen receives the header values already resolved here, so it
					// can show the same name, time, avatar and caption.
					map.put("headUrl", mtitleHeadImg);
					map.put("titleName", mtitleName);
					map.put("titleTime", mtitleTime);
					map.put("titleContent", mtitleContent);
					map.put("id", id);
					map.put("uid", suid);
					xinerWindowManager.WindowIntentForWard(
							FamilySinglePhotoDetailActivity.this,
							FamilyPhotosCommentActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			});

			detail_headImage.setOnClickListener(new View.OnClickListener() {// 跳转到聊天页面
				@Override
				public void onClick(View v) {
					// Nothing happens when the tapped poster's uid equals Constant.UID.
					if (!Constant.UID.equals(suid)) {
						Map<String, Object> intentMap = new HashMap<String, Object>();
						intentMap.put("rid", suid);
						intentMap.put("uname", mtitleName);
						Utils.justPage(FamilySinglePhotoDetailActivity.this,
								FamilyChatDialogActivity.class, intentMap);
					}
				}
			});
		}
		// Runs after every page has been added, so currentPos, taken from the intent, names an
		// existing page.
		scrollLayout.setToScreen(currentPos);// 滚动到指定位置
		initsSrollLayoutIdentifier(allNum, scrollLayout);
		loadControlUtil.loadLayer(1);
	}

	/**
	 * @Description 初始化隐藏标识
	 * @param length
	 *            总图片个数
	 * @param scrollLayout
	 *            滑动布局
	 */
	private void initsSrollLayoutIdentifier(final int length,
			MyScrollLayout scrollLayout) {
		// The page index is zero-based. For example, page 0 of 4 sets the title to "1/4", and
		// currentPos follows each swipe.
		scrollLayout.setPageListener(new MyScrollLayout.PageListener() {

			@Override
			public void page(int page) {// 当页面滑动的时候
				title.setText(new StringBuilder(String.valueOf(page + 1))
						.append("/").append(length).toString());
				currentPos = page;
			}
		});
	}

	/**
	 * @param v
	 * @Description Button点击事件监听
	 */
	public void classPhotoDetailClick(View v) {
		// Repeated taps in quick succession are dropped, so back cannot fire twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:// 返回
			BackParentDir();
			break;

		default:
			break;
		}
	}

	/**
	 * 屏蔽系统返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key super.onKeyDown is skipped, leaving the animated WindowBack call as the
		// only exit path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description 返回上一层目录
	 */
	private void BackParentDir() {
		// The push-right animations mirror the push-left ones this screen uses when opening the
		// viewer and comment pages.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
}
