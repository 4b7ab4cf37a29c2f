/*
 * Collects image display settings in a mutable Builder, whose build copies every value into the
 * final fields of an immutable options object. The fields are package-private and the image loader
 * in the same package reads them directly. That loader also builds a default instance when a
 * caller passes null options.
 */
package com.minerix.xiner.bitmap.core;

import android.graphics.Bitmap;

import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.bitmap.core.display.BitmapDisplayer;

/**
 * 图片显示参数，由 {@link Builder} 创建。占位图 id 可以是 drawable 也可以是 color 资源，0 表示不设置。
 */
public class DisplayImageOptions {

	final int imageOnLoading;
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;
	final boolean considerExifParams;
	final Bitmap.Config bitmapConfig;
	final ImageScaleType imageScaleType;
	final BitmapDisplayer displayer;

	/**
	 * Copies each builder field, so changing or reusing the builder after build leaves options
	 * already built unchanged.
	 */
	private DisplayImageOptions(Builder builder) {
		imageOnLoading = builder.imageOnLoading;
		imageForEmptyUri = builder.imageForEmptyUri;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		considerExifParams = builder.considerExifParams;
		bitmapConfig = builder.bitmapConfig;
		imageScaleType = builder.imageScaleType;
		displayer = builder.displayer;
	}

	public static class Builder {
		private int imageOnLoading;
		private int imageForEmptyUri;
		private int imageOnFail;
		/**
		 * Both cache flags and EXIF handling default to false, so an options object built with no
		 * calls neither caches nor rotates.
		 */
		private boolean cacheInMemory;
		private boolean cacheOnDisk;
		private boolean considerExifParams;
		/**
		 * Decoding defaults to four bytes per pixel unless another config is set.
		 */
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		/**
		 * The loader subsamples by powers of two in every case, so this default only means no
		 * extra scaling step follows.
		 */
		private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		/**
		 * Left null, the loader sets the bitmap directly on the view.
		 */
		private BitmapDisplayer displayer;

		/** 加载中显示的图片 */
		public Builder showImageOnLoading(int imageRes) {
			imageOnLoading = imageRes;
			return this;
		}

		/** 地址为空时显示的图片 */
		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		/** 加载失败时显示的图片 */
		public Builder showImageOnFail(int imageRes) {
			imageOnFail = imageRes;
			return this;
		}

		/** 是否缓存在内存中 */
		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		/** 是否缓存在磁盘上 */
		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		/** 是否按 EXIF 方向旋转图片 */
		public Builder considerExifParams(boolean considerExifParams) {
			this.considerExifParams = considerExifParams;
			return this;
		}

		/** 解码的图片格式 */
		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		/** 解码时的缩放方式 */
		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		/** 图片的显示方式 */
		public Builder displayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
