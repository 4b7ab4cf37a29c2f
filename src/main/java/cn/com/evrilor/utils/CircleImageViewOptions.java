/*
 * Supplies image-loading options for the loader. Four methods build circular avatars that differ
 * only in the drawable shown while loading, for an empty URI and on failure. A fifth builds
 * rounded-corner images, turning a dp radius into pixels. Every call builds a new
 * DisplayImageOptions: disk caching is always on, memory caching follows isCache, EXIF orientation
 * is honoured and bitmaps are decoded as RGB_565.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import cn.com.evrilor.R;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.display.CircleBitmapDisplayer;
import com.minerix.xiner.bitmap.core.display.RoundedBitmapDisplayer;

/**
 * 自定义网络加载图片控件之圆形图片设置参数类
 */
public class CircleImageViewOptions {
	/**
	 * Created on the first getInstance call. The class holds no other fields, so every instance
	 * behaves the same.
	 */
	private static CircleImageViewOptions uniqueInstance = null;

	private CircleImageViewOptions() {
	}

	public static CircleImageViewOptions getInstance() {
		if (uniqueInstance == null)
			uniqueInstance = new CircleImageViewOptions();
		return uniqueInstance;
	}

	public DisplayImageOptions getOptionsHead(boolean isCache) {
		// RGB_565 stores two bytes per pixel and has no alpha channel. Loading, empty URI and
		// failure all show the same headimg_normal placeholder.
		DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headimg_normal)
				.showImageForEmptyUri(R.drawable.headimg_normal)
				.showImageOnFail(R.drawable.headimg_normal).cacheInMemory(isCache)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer())
				// 图片在内存中的“显示方式”：CircleBitmapDisplayer，圆形展示图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return optionsHead;
	}

	public DisplayImageOptions getOptionsClickHead(boolean isCache) {
		// Identical to getOptionsHead except for the header_click_file placeholder.
		DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.header_click_file)
				.showImageForEmptyUri(R.drawable.header_click_file)
				.showImageOnFail(R.drawable.header_click_file).cacheInMemory(isCache)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer())
				// 图片在内存中的“显示方式”：CircleBitmapDisplayer，圆形展示图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return optionsHead;
	}

	public DisplayImageOptions getOptionsFamilyHead(boolean isCache) {
		// Identical to getOptionsHead except for the family_default_img placeholder.
		DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.family_default_img)
				.showImageForEmptyUri(R.drawable.family_default_img)
				.showImageOnFail(R.drawable.family_default_img).cacheInMemory(isCache)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer())
				// 图片在内存中的“显示方式”：CircleBitmapDisplayer，圆形展示图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return optionsHead;
	}

	public DisplayImageOptions getOptionsFamilyBtnHead(boolean isCache) {
		// Identical to getOptionsHead except for the family_img_btn_click_file placeholder.
		DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.family_img_btn_click_file)
				.showImageForEmptyUri(R.drawable.family_img_btn_click_file)
				.showImageOnFail(R.drawable.family_img_btn_click_file).cacheInMemory(isCache)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer())
				// 图片在内存中的“显示方式”：CircleBitmapDisplayer，圆形展示图片
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return optionsHead;
	}

	/**
	 * 返回圆角图片设置
	 * 
	 * @param context
	 *            用于获取屏幕密度的Activity
	 * @param isCache
	 *            是否缓存在内存中
	 * @param cornerRadiusPixels
	 *            圆角大小，单位为dp
	 * @return
	 */
	public DisplayImageOptions getRoundFigureOptions(Context context,
			boolean isCache, int cornerRadiusPixels) {
		// context must be an Activity, or this cast throws ClassCastException. The metrics come
		// from its window's default display.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// The cornerRadiusPixels argument is in dp despite its name. It is converted to pixels
		// with the display density, and RoundedBitmapDisplayer takes pixels.
		int dip2px = DisplayUtil.dip2px(cornerRadiusPixels, dm.density);
		// Unlike the circular options, this uses list_default_diagram2 as the placeholder for all
		// three states.
		DisplayImageOptions optionsRoundFigure = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2).cacheInMemory(isCache)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(dip2px))
				// RoundedBitmapDisplayer设置圆角图片，括号中参数为像素值
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		return optionsRoundFigure;
	}
}
