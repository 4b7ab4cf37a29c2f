/*
 * Shows one quality report image in a zoomable PhotoView, loaded through the shared ImageLoader
 * from the "QualityReportImgUrl" intent parameter. onCreate injects the views, initView styles the
 * title bar and builds the display options, and initData then starts the load, so the options
 * exist before they are used. A loading listener shows loadImage while loading and after a
 * failure, and hides it once the bitmap arrives. The title button and the hardware back key both
 * return through the window manager with a push-right animation.
 */
package cn.com.evrilor.loveplay.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.imageview.multipoint.PhotoView;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Map;

/**
 * 质检报告
 * 
 */
public class QualityReportActivity extends BaseActivity implements ActivityInterface {
	@ViewInject(id = R.id.quality_report_context)
	private PhotoView quality_report_image; // 图层
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title; // 标题
	@ViewInject(id = R.id.title_left_imageButton, click = "qualityReportClick")
	private ImageButton backBtn; // 返回按钮
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(id = R.id.quality_loadImage)
	private ImageView loadImage;
    private XinerWindowManager xinerWindowManager; // 窗口管理
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_report);
		// Views are null until this injection, so initView and initData must follow it.
		XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(QualityReportActivity.this);
        initView();
        initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("质检报告");
        title.setTextColor(getResources().getColor(R.color.gray_background_36));
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		// White is used as the placeholder while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead of 4 for
		// ARGB_8888, so a 1000×1000 image takes about 2 MB rather than 4 MB.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.white_color)
		.showImageForEmptyUri(R.color.white_color)
		.showImageOnFail(R.color.white_color)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public void initData() {
		initGetIntentData();
	}

	private void initGetIntentData() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(QualityReportActivity.this);
		String QualityReportImgUrl = (String)intentMap.get("QualityReportImgUrl");
		// A missing or null URL becomes an empty string, so the loader takes its empty-URI case
		// and shows the showImageForEmptyUri placeholder.
		if(TextUtils.isEmpty(QualityReportImgUrl)){
			QualityReportImgUrl = "";
		}
		imageLoader.displayImage(QualityReportImgUrl, quality_report_image,options,
				new SimpleImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri,View view) {
						super.onLoadingStarted(imageUri, view);
						loadImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
						super.onLoadingFailed(imageUri,view,failReason);
						// Only onLoadingComplete hides loadImage, so after a failure it stays
						// visible.
						loadImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage) {
						super.onLoadingComplete(imageUri,view,loadedImage);
						loadImage.setVisibility(View.GONE);
					}
            		
            	}
		);
	}

	public void qualityReportClick(View v) {
		// Clicks that Utils.isFastDoubleClick reports as too quick are ignored, so a double tap
		// cannot trigger two back transitions.
		boolean isFastDoubleClick = Utils.isFastDoubleClick();
		if(!isFastDoubleClick){
			switch (v.getId()) {
			// 返回
			case R.id.title_left_imageButton:
				backToParent();
				break;
			}
		}
	}
	
	/**
	 * 返回方法
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Returning true consumes the back key, so the window manager's animated return replaces
		// the default finish; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			backToParent();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
