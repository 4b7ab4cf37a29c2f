/*
 * Shows a swipeable series of class photos handed over in the intent parameters, one inflated page
 * per photo with its picture, poster name, time and text. initData reads the list and start index,
 * then init_scrollLayout_photo builds the pages and wires their clicks. Clicks open a private
 * chat, a comment screen, or a full-screen viewer. A page listener keeps the "n/total" title and
 * currentPos in step with swiping. When the comment screen returns under HAVE_COMMENT_CODE, its
 * comment count is written back into photoDetailList.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.CircleImageViewOptions;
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

public class ClassPhotoDetailActivity extends BaseActivity implements
		ActivityInterface {

	@ViewInject(click = "classPhotoDetailClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.brandsquare_title_layout)
	private RelativeLayout titleLayout;
	@ViewInject(id = R.id.class_photo_detail_scrollLayout)
	private MyScrollLayout scrollLayout;
	@ViewInject(id = R.id.class_photo_detail_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.class_photo_detail_loading_layout)
	private RelativeLayout loadingLayout;

	/**
	 * Number of photos, taken from photoDetailList.size() in initData and used as the title
	 * denominator and page count.
	 */
	private int allNum = 0;
	private int mPosition = 0;
	/**
	 * Index of the page on screen; set to mPosition at start and then to each page reported by the
	 * page listener.
	 */
	private int currentPos = -1;

	private XinerWindowManager xinerWindowManager;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private DisplayImageOptions headOptions;
	private List<Map<String, Object>> photoDetailList = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys are read by index elsewhere: 0 id, 2 uid, 3 uname, 5 content, 6 pic, 7 time, 9
	 * cuid, 10 comnum, so reordering this array changes every lookup.
	 */
	private String photoDetailKey[] = { "id", "photoid",
			"uid", "uname", "title", "content",
			"pic", "time", "prevPicUrl",
			"cuid", "comnum" };

	/**
	 * One single-key map per photo, in photoDetailList order, so a page position is also the right
	 * index into this list for the image viewer.
	 */
	private List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
	private String[] imageInfoArray = new String[] { "image" };

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	/**
	 * Request code sent with the comment screen; onActivityResult only acts on results carrying
	 * this code.
	 */
	private final int HAVE_COMMENT_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photo_detail);
		// 获取已经查找好的控件
		XinerActivity.initInjectedView(this);
		// initView must run first because initData uses xinerWindowManager, and the pages it
		// builds use inflater and options.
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
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The black colour fills the slot while loading, for an empty URI and on failure; RGB_565
		// uses less memory per pixel than ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.black_color)
				.showImageForEmptyUri(R.color.black_color)
				.showImageOnFail(R.color.black_color).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.headOptions = circleImageViewOptions.getOptionsClickHead(true);

	}

	@Override
	public void initData() {

		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		// The start index arrives as an object and is parsed from its string form, so a missing or
		// non-numeric value throws NumberFormatException.
		mPosition = Integer.parseInt(String.valueOf(intentMap.get("mPosition")));
		currentPos = mPosition;
		photoDetailList = (List<Map<String, Object>>) intentMap.get("list");
		allNum = photoDetailList.size();
		// The title is one-based, for example mPosition 2 with five photos shows "3/5".
		title.setText(new StringBuilder(String.valueOf(mPosition + 1)).append(
				"/").append(allNum).toString());
		title.setTextColor(getResources().getColor(R.color.white_color));
		// With an empty list no pages are built and the loading layout stays visible.
		if (allNum > 0) {
			init_scrollLayout_photo();
			contentLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}

	}

	private void init_scrollLayout_photo() {
		// picList is filled before the pages, so it already holds every picture URL when any
		// viewer click runs.
		for (int j = 0; j < photoDetailList.size(); j++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(imageInfoArray[0], String.valueOf(photoDetailList.get(j).get(photoDetailKey[6])));
			picList.add(map);
		}

		for (int i = 0; i < allNum; i++) {
			// Final copy of the loop index so each click listener below keeps its own page
			// position.
			final int position = i;
			scrollLayout.setIsLoop(true); 
			View view = inflater.inflate(
					R.layout.activity_photo_deail_itemview, null);
			ImageView content = null;
			content = (ImageView) view.findViewById(R.id.details_scrollContent);
			final ProgressBar Details_bar;
			final RelativeLayout static_figure_layout;
			Details_bar = (ProgressBar) view.findViewById(R.id.details_bar);
			static_figure_layout = (RelativeLayout) view
					.findViewById(R.id.static_figure_layout);

			final String uid = String.valueOf(
					photoDetailList.get(i).get(photoDetailKey[2])).trim();
			final String cuid = String.valueOf(
					photoDetailList.get(i).get(photoDetailKey[9])).trim();
			final String uname = String.valueOf(
					photoDetailList.get(i).get(photoDetailKey[3])).trim();

			final String oid = String.valueOf(
					photoDetailList.get(i).get(photoDetailKey[0])).trim();
			// The avatar URL is built from cuid, not uid, at 120 by 120.
			final String head = Utils.getAvatarUrl(ClassPhotoDetailActivity.this, cuid,
					120, 120);
			final String titleTime = Utils.formatTime(
					String.valueOf(photoDetailList.get(i).get(photoDetailKey[7])).trim(),
					"MM-dd HH:mm");
			String imageURL = String.valueOf(
					photoDetailList.get(i).get(photoDetailKey[6])).trim();
			final String titleContent = String.valueOf(photoDetailList.get(i).get(photoDetailKey[5]))
					.trim();
			final String titleName = uname;

			// Only a URL that is empty after trimming skips the loader and shows the static figure
			// layout at once.
			if (!TextUtils.isEmpty(imageURL)) { 

				imageLoader.displayImage(imageURL, content, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The progress bar restarts at zero for each load and is hidden
								// again by both the failure and the completion callback.
								Details_bar.setProgress(0);
								Details_bar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On failure the static figure layout replaces the picture, the
								// same view used when there is no URL.
								Details_bar.setVisibility(View.GONE);
								static_figure_layout.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Details_bar.setVisibility(View.GONE);
								static_figure_layout.setVisibility(View.GONE);
							}

						});
			} else {
				Details_bar.setVisibility(View.GONE);
				static_figure_layout.setVisibility(View.VISIBLE);
			}
			TextView textView_content = (TextView) view
					.findViewById(R.id.activity_photo_account);
			textView_content.setText(titleContent);

			TextView textView_uname = (TextView) view
					.findViewById(R.id.activity_photo_baby_name);
			textView_uname.setText(titleName);
			TextView timeView = (TextView) view
					.findViewById(R.id.activity_photo_time);
			timeView.setText(titleTime);
			ImageView headImage = (ImageView) view
					.findViewById(R.id.activity_photo_headImage);
			// Opens the private chat with this photo's uid as "rid", plus its uname and cuid.
			headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("rid",
							uid);
					map.put("uname",
							uname);
					map.put("uPosition",
							"");
					map.put("cuid", cuid);
					map.put("groupid", "3");
					Utils.justPage(
							ClassPhotoDetailActivity.this,
							PrivateChatDialogActivity.class, map);
				}
			});
			imageLoader.displayImage(head, headImage, headOptions);
			ImageView photo_comments = (ImageView) view
					.findViewById(R.id.activity_photo_comments);
			// Opens the comment screen for this photo and expects a result under
			// HAVE_COMMENT_CODE.
			photo_comments.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("headUrl", head);
					map.put("titleName", titleName);
					map.put("titleTime", titleTime);
					map.put("titleContent", titleContent);
					map.put("id", oid);
					map.put("uid", uid);
					map.put("cuid", cuid);

					// The count is read when clicked, not when the page was built, so a count
					// updated by onActivityResult is sent next time.
					String comnumStr = String.valueOf(
							photoDetailList.get(position).get(photoDetailKey[10])).trim();
					map.put("comnum", comnumStr);
					map.put("position", position + "");
					map.put("source", "ClassPhotoAlbum");
					xinerWindowManager.setRequestCode(HAVE_COMMENT_CODE);
					xinerWindowManager.WindowIntentForWard(
							ClassPhotoDetailActivity.this,
							ClassPhotoCommentActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			});
			// Pages are added in list order, so child index i matches photoDetailList index i and
			// the value passed to setToScreen.
			scrollLayout.addView(view);

			content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					// The viewer gets the whole picture list plus this page's position, so it can
					// open on the tapped photo.
					map.put("picListItem", picList);
					map.put("imageInfoArray", imageInfoArray);
					map.put("position", position);
					map.put("source", "ClassPhotoDetail");
					xinerWindowManager.WindowIntentForWard(
							ClassPhotoDetailActivity.this,
							MultipointMultiImageViewActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
							map);

				}
			});

		}
		// Runs after every page is added so the start index refers to an existing page.
		scrollLayout.setToScreen(currentPos);
		// The page listener is set after the jump to the start page.
		initsSrollLayoutIdentifier(allNum, scrollLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case HAVE_COMMENT_CODE:
			// With no data the method returns early and super.onActivityResult is not called.
			if(data != null) {
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);

				// The returned position is the one sent from the comment click, so it indexes the
				// same photo.
				int position = Integer.parseInt(String.valueOf(map
						.get("position")));
				String comnum = String.valueOf(map.get("comnum"));

				// Only the stored comnum changes; page views are not rebuilt, since the count is
				// read from the list on the next comment click.
				photoDetailList.get(position).put(photoDetailKey[10], comnum);
			} else {
				return;
			}
			
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The page callback turns a zero-based page into the title, for example page 0 of 4 shows
	 * "1/4", and records it in currentPos.
	 */
	private void initsSrollLayoutIdentifier(final int allNum,
			final MyScrollLayout scrollLayout) {
		scrollLayout.setPageListener(new MyScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				title.setText(new StringBuilder(String.valueOf(page + 1))
						.append("/").append(allNum).toString());
				currentPos = page;
			}
		});
	}

	/**
	 * Handler named in the back button's ViewInject click attribute; the click is ignored whenever
	 * Utils.isFastDoubleClick returns true.
	 */
	public void classPhotoDetailClick(View v) {
		if (Utils.isFastDoubleClick()) {

		} else {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key goes through BackParentDir like the title button, and returning false skips
		// super.onKeyDown for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes this screen through the window manager with the push-right animations, the reverse of
	 * the push-left ones used when opening the comment screen and viewer.
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(ClassPhotoDetailActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

}
