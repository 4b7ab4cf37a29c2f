/*
 * Shows one image full screen, taken from a local path or a URL in the launching Intent, with a
 * progress bar and a failure panel driven by the loader's callbacks. A long press opens a bottom
 * menu to copy the image into a save folder, to send it to a family upload screen through a second
 * popup of cached families, or to cancel. When launched with source "bucketDetails" it also works
 * as a one-image preview for an album picker. There a toggle marks the image chosen, a row picks
 * the definition, and the complete row returns both as the activity result.
 */
package cn.com.selsabex.view_larger_image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.custom_photo_album.SelectDefinition;
import cn.com.evrilor.R;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.FamilyUploadPhotoActivity;
import cn.com.evrilor.in.SelectDefinitionListener;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.imageview.multipoint.PhotoView;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipointImageViewActivity extends Activity implements View.OnClickListener, SelectDefinitionListener {
	private PhotoView imageview;
	private XinerWindowManager xinerWindowManager;
	private MyTextView save_cancel_click;
	private PopupWindow popupWindow, saveFamilyWindow;

	/**
	 * The height passed for the save menu: 120 when the family option is hidden, 170 otherwise.
	 */
	private int popwindowHeight;
	private String isShare;
	private EScrollView save_send_window_gallery;
	private LayoutInflater mInflater;
	private cn.com.evrilor.apater.FamilyAdapter adapter;
	private LinearLayout multiBackground;
	private CacheUtil cacheUtil;



	/**
	 * The number of families whose status is "1", set once by getFamilyList. At zero, the family
	 * option shows a toast instead of the family popup.
	 */
	private int FamilyNum;
	private View saveToFamilyView;
	private View saveView;
	/**
	 * The families shown in the family popup, in the same order as the popup rows, so a row
	 * position indexes this list directly.
	 */
	private List<FamilyListDataBaseBean> list = new ArrayList<FamilyListDataBaseBean>();

	private MyTextView completeButton, imageCount;

	private MyTextView definitionText;

	private Toast mToast;

	private FrameLayout titleLayout, bottomLayout;

	private ImageView denifitionSelect;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String imageURL = "";

	private DisplayImageOptions options;

	private ImageView deleteBtn;

	/**
	 * True only when launched from the album details screen; the selection toggle does nothing
	 * otherwise.
	 */
	private boolean isPreView = false;

	/**
	 * Starts true to match the selected look that initShowStyle applies. It gates both the
	 * definition picker and the complete action.
	 */
	private boolean isSelect = true;

	/**
	 * Returned to the caller under the "definition" extra; selectDefinition sets it to "high" or
	 * "standard".
	 */
	private String imageDefinition = "standard";

	private List<Images> imageChose = new ArrayList<Images>();

	/**
	 * saveImage sends this code with both its success and its failure text; the handler shows
	 * either one as a toast.
	 */
	private final int MULTIPOINTIMAGEVIEW_ACTIVITY_FAILED_WARNING_MSG = 3;
	private final int MULTIPOINTIMAGEVIEW_ACTIVITY_SAVE_IMG_RESULT_MSG = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_view_large_image);
		xinerWindowManager = XinerWindowManager.create(this);
		// The cache helper must exist before initView, because getFamilyList reads the family
		// cache through it. initView must come before initData, which shows and hides the views
		// that initView looks up.
		cacheUtil = new CacheUtil(0, 0, this);
		initView();
		initData();
	}

	/**
	 * 功能描述：初始化各个view
	 *
	 */
	public void initView() {
		Utils.getResolution(this);
		isShare = getIntent().getStringExtra("isShare");
		imageview = (PhotoView) findViewById(R.id.viewLargeImage_pic_imageView);

		imageview.setOnClickListener(this);
		imageview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				showSavePopupWindow();
				return true;
			}
		});
		// A view holds a single click listener, so this one takes over from the activity set just
		// above: a tap on the image goes back and finishes.
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backParent();
				finish();
			}
		});
		// The family popup's content is inflated once here and reused each time showSaveFamily
		// shows it.
		saveToFamilyView = LayoutInflater.from(this).inflate(R.layout.save_to_family_photo_view, null);
		save_cancel_click = (MyTextView) saveToFamilyView.findViewById(R.id.save_cancel_click);

		save_send_window_gallery = (EScrollView) saveToFamilyView.findViewById(R.id.save_send_window_gallery);
		save_cancel_click.setOnClickListener(this);
		// Runs after the gallery lookup above, because getFamilyList attaches its adapter to that
		// gallery.
		FamilyNum = getFamilyList();
		multiBackground = (LinearLayout) findViewById(R.id.multi_background);
		ImageButton bigImageTitleBtn = (ImageButton) findViewById(R.id.big_image_title_btn);
		bigImageTitleBtn.setOnClickListener(this);
		deleteBtn = (ImageView) findViewById(R.id.bigimg_delete_btn);
		deleteBtn.setOnClickListener(this);

		titleLayout = (FrameLayout) findViewById(R.id.big_img_title_bg);
		bottomLayout = (FrameLayout) findViewById(R.id.big_img_bottom_bg);
		MyTextView previewTextBtn = (MyTextView) findViewById(R.id.bucket_bottom_preview);
		previewTextBtn.setVisibility(View.GONE);
		RelativeLayout completeLayout = (RelativeLayout) findViewById(R.id.bucket_bottom_completeContent);
		completeLayout.setOnClickListener(this);

		completeButton = (MyTextView) findViewById(R.id.bucket_bottom_complete);
		imageCount = (MyTextView) findViewById(R.id.bucket_bottom_imageCount);

		RelativeLayout denifitionLayout = (RelativeLayout) findViewById(R.id.bucket_bottom_definitionLayout);
		denifitionLayout.setOnClickListener(this);
		definitionText = (MyTextView) findViewById(R.id.bucket_bottom_standardDefinition);
		denifitionSelect = (ImageView) findViewById(R.id.bucket_bottom_selectArrow);

	}

	//获得家族列表
	private int getFamilyList() {
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		List<FamilyListDataBaseBean> familylist = (List<FamilyListDataBaseBean>) cacheUtil.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);
		// Only cached entries whose status is the string "1" are kept, each copied into a fresh
		// bean with just fid, icon and name. They are appended to the field list, which is not
		// cleared first.
		for (int i = 0; i < familylist.size(); i++) {
			if ("1".equals(familylist.get(i).getStatus())) {
				FamilyListDataBaseBean family = new FamilyListDataBaseBean();
				family.setFid(familylist.get(i).getFid());
				family.setIcon(familylist.get(i).getIcon());
				family.setName(familylist.get(i).getName());
				list.add(family);
			}
		}
		// The first call builds the adapter over the field list and binds it to the gallery; a
		// later call hands it the same list and refreshes it.
		if (adapter == null) {
			adapter = new cn.com.evrilor.apater.FamilyAdapter(this, list);
			save_send_window_gallery.setAdapter(adapter);
		} else {
			adapter.updateData(list);
		}

		return list.size();
	}

	/**
	 * 功能描述：显示保存图片弹窗
	 */

	protected void showSavePopupWindow() {
		// The dimmed background stays up while the menu is open and is hidden again by the dismiss
		// callback registered below.
		multiBackground.setVisibility(View.VISIBLE);
		if (saveView == null) {
			saveView = mInflater.inflate(R.layout.popupwindow_save_to, null);
		}

		LinearLayout save_to_family_layout = (LinearLayout) saveView.findViewById(R.id.save_to_family_layout);
		MyTextView saveToPhoneLayout = (MyTextView) saveView.findViewById(R.id.save_to_phone_text);
		MyTextView saveToFamilyAlbumLayout = (MyTextView) saveView.findViewById(R.id.save_to_family_album_text);
		MyTextView saveToCancelLayout = (MyTextView) saveView.findViewById(R.id.save_to_cancel_text);
		// Only the exact string "false" in the isShare extra hides the family option. A missing
		// extra or any other value keeps that option and the 170 height.
		if (!TextUtils.isEmpty(isShare) && "false".equals(isShare)) {
			save_to_family_layout.setVisibility(View.GONE);
			saveToPhoneLayout.setBackgroundResource(R.drawable.shape_corner_all_selector);
			popwindowHeight = 120;
		} else {
			popwindowHeight = 170;
		}
		saveToPhoneLayout.setOnClickListener(this);
		saveToFamilyAlbumLayout.setOnClickListener(this);
		saveToCancelLayout.setOnClickListener(this);
		Utils.getResolution(this);
		int screenWidth = Constant.WIDTH;
		// Utils gets the current window and returns the one to keep. The dismiss callback resets
		// it to null, so the next long press starts from scratch.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, saveView, screenWidth, popwindowHeight, findViewById(R.id.viewLargeImage_main_layout));
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				multiBackground.setVisibility(View.GONE);
				popupWindow = null;
			}
		});

	}

	public void initData() {
		initShowStyle();
		getImageThread();
	}

	/**
	 * 功能描述：设计是否为多图预览样式
	 * 
	 */
	private void initShowStyle() {
		String source = getIntent().getStringExtra("source");
		// Preview mode reads the chosen images and the definition from the Intent. Any definition
		// other than "high" shows the standard label.
		if (!TextUtils.isEmpty(source) && "bucketDetails".equals(source)) {
			titleLayout.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			isPreView = true;
			deleteBtn.setBackgroundResource(R.drawable.bucket_selected);
			imageChose = (List<Images>) getIntent().getSerializableExtra("imageChose");
			imageDefinition = getIntent().getStringExtra("imageDefinition");
			if ("high".equals(imageDefinition)) {
				definitionText.setText(R.string.photo_high_definition_textStr);
			} else {
				definitionText.setText(R.string.pnoto_standard_definition_textStr);
			}
			previewSelected();
		} else {
			deleteBtn.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			isPreView = false;
		}
	}

	/**
	 * 功能描述：选中
	 * 
	 */
	private void previewSelected() {
		definitionText.setTextColor(getResources().getColor(com.viewpagerindicator.R.color.orange_backgroup_ff));
		denifitionSelect.setImageResource(R.drawable.bucket_select_defition);

		completeButton.setTextColor(getResources().getColor(com.viewpagerindicator.R.color.orange_backgroup_ff));
		imageCount.setVisibility(View.VISIBLE);
		// The count is fixed at one, since this screen previews a single image.
		imageCount.setText("(1)");
	}

	/**
	 * 功能描述：未选中状态
	 * 
	 */
	private void previewUnSelect() {
		definitionText.setTextColor(getResources().getColor(R.color.list_text_color));
		denifitionSelect.setImageResource(R.drawable.bucket_unselect_defition);

		completeButton.setTextColor(getResources().getColor(R.color.list_text_color));
		imageCount.setVisibility(View.GONE);
	}

	private void getImageThread() {
		if (getIntent().getStringExtra("imageFlag").equals("imagepath")) {
			imageURL = "file://" + getIntent().getStringExtra("imagePath");
		} else {
			imageURL = getIntent().getStringExtra("imageURL");
		}
		// A missing URL becomes "", so isAvatarImage and the substring work in saveImage never get
		// null.
		if (TextUtils.isEmpty(imageURL)) {
			imageURL = "";
		}
		boolean isClearCache = getIntent().getBooleanExtra("isClearCache", false);
		if (isAvatarImage(imageURL) || isClearCache) {
			// The image is cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead
			// of ARGB_8888's 4, halving the bitmap's memory.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.transparent)
					.showImageForEmptyUri(R.color.transparent)
					.showImageOnFail(R.color.transparent)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.transparent)
					.showImageForEmptyUri(R.color.transparent)
					.showImageOnFail(R.color.transparent)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.viewLargeImage_multi_bar);
		final RelativeLayout failedLayout = (RelativeLayout) findViewById(R.id.static_figure_layout);
		// The progress bar shows while the image loads. A failure swaps it for the failure panel,
		// and success hides both.
		imageLoader.displayImage(imageURL, imageview, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				failedLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				failedLayout.setVisibility(View.GONE);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save_to_phone_text:
				// The menu is dismissed first; the copy's outcome arrives later as a toast through
				// the handler.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				saveImage();
				break;
			case R.id.big_image_title_btn:
				backParent();
				break;
			case R.id.bigimg_delete_btn:
				// The toggle acts only in preview mode. It swaps the button background and the
				// bottom bar styling, then flips isSelect.
				if (isPreView) {
					if (isSelect) {
						deleteBtn.setBackgroundResource(R.drawable.bucket_unselect);
						previewUnSelect();
					} else {
						deleteBtn.setBackgroundResource(R.drawable.bucket_selected);
						previewSelected();
					}
					isSelect = !isSelect ? true : false;
				}
				break;
			case R.id.bucket_bottom_completeContent:
				// A result is returned only while the image is selected and the chosen list from
				// the Intent is non-empty; otherwise the tap does nothing. The caller reads the
				// list under "bResult" and the definition under "definition".
				if (isSelect && imageChose != null && imageChose.size() != 0) {
					Intent completeIntent = new Intent();
					completeIntent.putExtra("bResult", (Serializable) imageChose);
					completeIntent.putExtra("definition", imageDefinition);
					setResult(RESULT_OK, completeIntent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
				break;
			case R.id.save_to_family_album_text:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Goes on only when Utils.experienceAccountcommon returns true, then shows the
				// family popup or, with no families, a toast.
				if (Utils.experienceAccountcommon(this)) {
					if (FamilyNum > 0)
						showSaveFamily();
					else
						Utils.showToast(this, "您还没有家族");
				}
				break;
			case R.id.save_to_cancel_text:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.bucket_bottom_definitionLayout:
				// The definition picker opens only while the image is selected; its choice comes
				// back through selectDefinition.
				if (isSelect) {
					multiBackground.setVisibility(View.VISIBLE);
					SelectDefinition selectDefinition = new SelectDefinition(this);
					selectDefinition.setSelectDefinitionListener(this);
					selectDefinition.showDefinitionPopupWindow(multiBackground, findViewById(R.id.viewLargeImage_main_layout));
				}
				break;
			case R.id.save_cancel_click:
				if (saveFamilyWindow != null && saveFamilyWindow.isShowing()) {
					saveFamilyWindow.dismiss();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 功能描述：返回事件
	 * 
	 */
	private void backParent() {
		// Runs the normal back handling, then sets the slide-out animation for the closing
		// transition.
		onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 保存到家族图集
	 * 
	 * */
	protected void showSaveFamily() {
		multiBackground.setVisibility(View.VISIBLE);
		save_send_window_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (saveFamilyWindow != null && saveFamilyWindow.isShowing()) {
					saveFamilyWindow.dismiss();

				}
				// The loader is asked for the file behind the shown image; that file's path is
				// what the upload screen receives.
				File sourceFile = imageLoader.getPicFile(imageURL);
				// Here list still names the activity's family list, since the local list declared
				// two lines below is not yet in scope. The position fits it because the gallery's
				// adapter was built over that same field list.
				String idStr = list.get(position).getFid();
				Map<String, Object> map = new HashMap<String, Object>();
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				Map<String, Object> liMap = new HashMap<String, Object>();
				// The upload screen receives the path of the shown image's cached file, the family id
				// and an empty album name.
				liMap.put("image", sourceFile.getAbsolutePath());
				list.add(liMap);
				// One map per image goes into "list", and "sourse" tags where the upload came
				// from.
				map.put("sourse", "Multipoint");
				map.put("FamilyID", idStr);
				map.put("list", list);
				map.put("familyPhotoName", "");
				xinerWindowManager.WindowIntentForWard(MultipointImageViewActivity.this, FamilyUploadPhotoActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				multiBackground.setVisibility(View.GONE);
				saveFamilyWindow = null;
			}
		});
		// The popup is the display width less 20, with a fixed height of 190.
		saveFamilyWindow = Utils.ShowBottomPopupWindow(this, saveFamilyWindow, saveToFamilyView, screenWidth - 20, 190, findViewById(R.id.viewLargeImage_main_layout));
		saveFamilyWindow.setOutsideTouchable(true);
	}

	/**
	 * 功能描述：保存图片
	 * 
	 */
	private void saveImage() {
		File sourceFile = imageLoader.getPicFile(imageURL);
		String fileName = URLEncoder.encode(imageURL.substring(imageURL.lastIndexOf("/") + 1));
		String fileDir = Constant.BIG_IMAGE_PATH_SAVE;
		boolean bRet = false;
		// Without mounted external storage nothing is written, and the failure text is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File fileD = new File(fileDir);
			if (!fileD.exists()) {
				fileD.mkdirs();
			}

			File file = new File(fileDir + fileName);
			// An existing file with the same name counts as success and is not overwritten.
			if (file.exists()) {
				bRet = true;
			} else {
				bRet = Utils.copyFile(sourceFile.getAbsolutePath(), fileDir + fileName);
			}
		}
		Message msg = new Message();
		msg.what = MULTIPOINTIMAGEVIEW_ACTIVITY_FAILED_WARNING_MSG;
		if (bRet) {
			// On success the toast names the save directory, and the new file's path is passed to
			// Utils.scanPhotos.
			msg.obj = getString(R.string.save_image_warning) + fileDir;
			Utils.scanPhotos(fileDir + fileName, this);
		} else {
			msg.obj = "下载失败！";
		}

		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status;
		switch (keyCode) {
			// Back is consumed here with the same steps as backParent; other keys get the default
			// handling.
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				status = true;
				break;
			default:
				status = super.onKeyDown(keyCode, event);
				break;
		}
		return status;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MULTIPOINTIMAGEVIEW_ACTIVITY_FAILED_WARNING_MSG:
					showToast(MultipointImageViewActivity.this, (String) msg.obj);
					break;
				case MULTIPOINTIMAGEVIEW_ACTIVITY_SAVE_IMG_RESULT_MSG:
					showToast(MultipointImageViewActivity.this, (String) msg.obj);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * 功能描述：显示Toast方法
	 * 
	 * msg ： Toast信息
	 */
	private void showToast(Context context, String msg) {
		// One Toast is reused, so a new message replaces the text of one still on screen instead
		// of queuing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, 2000);
		} else {
			mToast.setText(msg);
			mToast.setDuration(2000);
		}
		mToast.show();
	}

	/**
	 * 功能描述：是否为头像图片（以 avatar.jpg 结尾）
	 * 
	 * @param imageUrl ：要判断的数据
	 * @return true:头像图片，false:其它图片
	 * 
	 */
	private boolean isAvatarImage(String imageUrl) {
		boolean bRet = false;
		// Only the encoded slash %2F is searched. For a URL ending in %2Fu1%2Favatar.jpg, the text
		// after the last %2F is avatar.jpg, giving true. A URL with plain slashes, or with
		// anything after avatar.jpg, gives false.
		int pos = imageUrl.lastIndexOf("%2F");
		if (pos != -1) {
			String exName = imageUrl.substring(pos + "%2F".length());
			bRet = "avatar.jpg".equals(exName);
		}
		return bRet;
	}

	/**
	 * 清晰度选择回调
	 * 
	 * @param definition 选中的清晰度
	*/
	@Override
	public void selectDefinition(String definition) {
		// Any value other than "high" falls back to standard, so after this callback
		// imageDefinition is one of the two strings.
		if ("high".equals(definition)) {
			imageDefinition = "high";
			definitionText.setText(R.string.photo_high_definition_textStr);
		} else {
			imageDefinition = "standard";
			definitionText.setText(R.string.pnoto_standard_definition_textStr);
		}
	}
}
