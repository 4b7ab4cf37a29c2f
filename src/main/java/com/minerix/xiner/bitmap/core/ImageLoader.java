package com.minerix.xiner.bitmap.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载器（单例，第一次显示图片时用控件的 Context 自行配置）：内存缓存（LruCache）+ 磁盘缓存
 * （应用缓存目录下 xiner_images，文件名为地址的 MD5），支持 http(s):// 与 file:// 地址，后台线程加载，
 * 主线程显示。
 */
public class ImageLoader {

	private static final String DISC_CACHE_DIR = "xiner_images";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String FILE_SCHEME = "file://";

	private static ImageLoader instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Three worker threads do the downloads and decodes, so at most three loads run at once and
	 * further tasks queue. Daemon threads do not keep the JVM from exiting.
	 */
	private final Executor executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Measured in bytes through sizeOf below, and keyed by address plus target size.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	/** 每个控件最近一次请求的标识，旧请求完成时据此判断已被取消 */
	private final Map<ImageView, Object> viewRequests = Collections
			.synchronizedMap(new WeakHashMap<ImageView, Object>());
	private final Object pauseLock = new Object();
	private boolean paused;
	private Context context;

	private ImageLoader() {
		// An eighth of the heap limit, capped to fit the int that LruCache takes; a 256 MB limit
		// gives 33554432 bytes.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting bytes turns the limit above into a byte budget: a 1000x800 ARGB_8888
				// bitmap costs 3200000.
				return bitmap.getByteCount();
			}
		};
	}

	/** 获取图片加载器 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** 显示图片 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	/** 显示图片，并回调加载过程 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		if (options == null) {
			options = new DisplayImageOptions.Builder().build();
		}
		if (listener == null) {
			listener = new SimpleImageLoadingListener();
		}
		// Must come before any disk cache use, since discCacheDir returns null until a context is
		// attached.
		attach(imageView.getContext());
		// 控件上尚未完成的旧请求由此作废
		cancelDisplayTask(imageView);
		listener.onLoadingStarted(uri, imageView);
		// An empty or null address shows the empty-address image and finishes at once with no
		// background task. The cancel above has already made any earlier load of this view report
		// cancelled.
		if (TextUtils.isEmpty(uri)) {
			setImage(imageView, options.imageForEmptyUri);
			listener.onLoadingComplete(uri, imageView, null);
			return;
		}
		int[] size = targetSize(imageView);
		// Size is part of the key, so one address shown at two sizes is decoded and cached twice;
		// address x at 200x150 gives the key x_200x150.
		String memoryKey = uri + "_" + size[0] + "x" + size[1];
		// With memory caching off, the cache is not even read, though other requests may have
		// filled it.
		Bitmap bitmap = options.cacheInMemory ? memoryCache.get(memoryKey) : null;
		if (bitmap != null && !bitmap.isRecycled()) {
			show(imageView, bitmap, options);
			listener.onLoadingComplete(uri, imageView, bitmap);
			return;
		}
		setImage(imageView, options.imageOnLoading);
		// A fresh token used only for its identity, stored before queuing so the posted result can
		// compare it by reference.
		Object request = new Object();
		viewRequests.put(imageView, request);
		executor.execute(new LoadTask(uri, imageView, options, listener, request, memoryKey, size));
	}

	/** 作废控件上尚未完成的请求 */
	public void cancelDisplayTask(ImageView imageView) {
		// A running task for this view then finds a different or missing token and reports
		// onLoadingCancelled instead of showing its bitmap.
		viewRequests.remove(imageView);
	}

	/**
	 * 获取图片地址对应的本地文件：file:// 地址为该文件本身，网络地址为磁盘缓存文件（可能尚未下载）；
	 * 尚未显示过任何图片（不知道缓存目录）时返回 null
	 */
	public File getPicFile(String url) {
		if (url != null && url.startsWith(FILE_SCHEME)) {
			return new File(url.substring(FILE_SCHEME.length()));
		}
		File dir = discCacheDir();
		// A network address maps to a 32-character MD5 hex name inside the cache directory; a null
		// address is hashed as the empty string.
		return dir == null ? null : new File(dir, md5(url == null ? "" : url));
	}

	/** 获取磁盘缓存占用的字节数 */
	public long getPicCacheSize() {
		long size = 0;
		File dir = discCacheDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	/** 清空磁盘缓存 */
	public void clearDiscCache() {
		File dir = discCacheDir();
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** 清空内存缓存 */
	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	/** 暂停加载（列表滚动时） */
	public void pause() {
		// Only tasks that have not yet started loading wait; a download or decode already under
		// way runs to the end.
		synchronized (pauseLock) {
			paused = true;
		}
	}

	/** 继续加载 */
	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	/** 记下应用的 Context；换了应用（新进程）时清空内存缓存 */
	private synchronized void attach(Context viewContext) {
		// Keeps the application context so the singleton holds no Activity, and falls back to the
		// view's own context only when that is null.
		Context app = viewContext.getApplicationContext();
		if (app == null) {
			app = viewContext;
		}
		if (context != app) {
			if (context != null) {
				memoryCache.evictAll();
			}
			context = app;
		}
	}

	/** 磁盘缓存目录，尚未显示过图片时为 null */
	private synchronized File discCacheDir() {
		return context == null ? null : new File(context.getCacheDir(), DISC_CACHE_DIR);
	}

	/** 目标尺寸：控件尺寸，未布局时取布局参数，再没有时取屏幕尺寸 */
	private int[] targetSize(ImageView imageView) {
		DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Layout sizes such as MATCH_PARENT or WRAP_CONTENT are negative, so they fall through to
		// the screen size. An unlaid-out WRAP_CONTENT view on a 1080x1920 screen targets a width
		// of 1080.
		if (width <= 0 && params != null) {
			width = params.width;
		}
		if (height <= 0 && params != null) {
			height = params.height;
		}
		return new int[] { width > 0 ? width : metrics.widthPixels,
				height > 0 ? height : metrics.heightPixels };
	}

	/** 显示资源 id 对应的图片（drawable 或 color），0 时不改变控件 */
	@SuppressWarnings("deprecation")
	private static void setImage(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageDrawable(imageView.getResources().getDrawable(resId));
		}
	}

	private static void show(ImageView imageView, Bitmap bitmap, DisplayImageOptions options) {
		if (options.displayer != null) {
			options.displayer.display(bitmap, imageView);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static String md5(String text) {
		try {
			// Signum 1 makes the digest a positive number and %032x keeps leading zeros, so every
			// name is exactly 32 hex digits.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 后台加载一张图片 */
	private class LoadTask implements Runnable {
		private final String uri;
		private final ImageView imageView;
		private final DisplayImageOptions options;
		private final ImageLoadingListener listener;
		private final Object request;
		private final String memoryKey;
		private final int[] size;

		LoadTask(String uri, ImageView imageView, DisplayImageOptions options,
				ImageLoadingListener listener, Object request, String memoryKey, int[] size) {
			this.uri = uri;
			this.imageView = imageView;
			this.options = options;
			this.listener = listener;
			this.request = request;
			this.memoryKey = memoryKey;
			this.size = size;
		}

		@Override
		public void run() {
			synchronized (pauseLock) {
				// The loop rechecks paused after each wake-up. An interrupt ends the task with no
				// callback, so the view keeps its loading placeholder.
				while (paused) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			Bitmap bitmap = null;
			Throwable error = null;
			try {
				bitmap = load();
			} catch (Throwable e) {
				error = e;
			}
			// The bitmap is cached even when the request has since been cancelled, so a later call
			// for the same address and size hits memory.
			if (bitmap != null && options.cacheInMemory) {
				memoryCache.put(memoryKey, bitmap);
			}
			final Bitmap result = bitmap;
			final Throwable cause = error;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Compared by reference: a newer displayImage or a cancelDisplayTask call for
					// this view has replaced or removed the token.
					if (viewRequests.get(imageView) != request) {
						listener.onLoadingCancelled(uri, imageView);
					} else if (result == null) {
						viewRequests.remove(imageView);
						setImage(imageView, options.imageOnFail);
						// The cause is null when the file existed but could not be decoded.
						listener.onLoadingFailed(uri, imageView, new FailReason(cause));
					} else {
						viewRequests.remove(imageView);
						show(imageView, result, options);
						listener.onLoadingComplete(uri, imageView, result);
					}
				}
			});
		}

		/** 取得图片文件（网络图片先下载到磁盘缓存）并解码，无法解码时返回 null */
		private Bitmap load() throws IOException {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				File file = getPicFile(uri);
				// Without disk caching, an existing cache file is ignored and the image is
				// downloaded again.
				if (options.cacheOnDisk && file.isFile()) {
					return decode(file);
				}
				// file is not null here because displayImage attached a context before queuing the
				// task.
				File temp = download(file);
				try {
					Bitmap bitmap = decode(temp);
					if (options.cacheOnDisk && bitmap != null) {
						// The rename result is not checked. After a successful rename the finally
						// delete finds nothing; otherwise it removes the temp copy.
						temp.renameTo(file);
					}
					return bitmap;
				} finally {
					temp.delete();
				}
			}
			File file = uri.startsWith(FILE_SCHEME) ? getPicFile(uri) : new File(uri);
			if (!file.isFile()) {
				throw new IOException("no file " + file);
			}
			return decode(file);
		}

		/** 下载到磁盘缓存目录中的临时文件 */
		private File download(File target) throws IOException {
			File dir = target.getParentFile();
			dir.mkdirs();
			// A unique temp name for each download lets two loads of one address run at once
			// without sharing a file.
			File temp = File.createTempFile(target.getName(), ".tmp", dir);
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			try {
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				int code = conn.getResponseCode();
				// Any status of 300 or above fails, including redirects the connection did not
				// follow.
				if (code >= 300) {
					throw new IOException("HTTP " + code + " " + uri);
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8 * 1024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
					in.close();
				}
			} catch (IOException e) {
				temp.delete();
				throw e;
			} finally {
				conn.disconnect();
			}
			return temp;
		}

		private Bitmap decode(File file) throws IOException {
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), decodeOptions);
			int width = decodeOptions.outWidth;
			int height = decodeOptions.outHeight;
			if (width <= 0 || height <= 0) {
				return null;
			}
			int rotation = options.considerExifParams ? exifRotation(file) : 0;
			// Rotation is applied after decoding, so for 90 or 270 degrees the raw width is
			// compared with the target height.
			int targetWidth = rotation % 180 == 0 ? size[0] : size[1];
			int targetHeight = rotation % 180 == 0 ? size[1] : size[0];
			int sample = 1;
			// Doubles the sample while both halved sides stay at or above the target. For
			// 4000x3000 toward 500x400 it goes to 2, then 4, and stops at 8 because 375 < 400, so
			// it decodes at 1000x750.
			while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
				sample *= 2;
			}
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = sample;
			decodeOptions.inPreferredConfig = options.bitmapConfig;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
			if (bitmap == null) {
				return null;
			}
			Matrix matrix = new Matrix();
			if (options.imageScaleType == ImageScaleType.EXACTLY_STRETCHED) {
				// Scales so the whole image fits the target, enlarging it if needed: 1000x750 into
				// 500x400 gives min(0.5, 0.533) = 0.5, so 500x375.
				float scale = Math.min((float) targetWidth / bitmap.getWidth(),
						(float) targetHeight / bitmap.getHeight());
				matrix.setScale(scale, scale);
			}
			if (rotation != 0) {
				matrix.postRotate(rotation);
			}
			if (!matrix.isIdentity()) {
				Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				// createBitmap can return the same bitmap, which must not be recycled then.
				if (transformed != bitmap) {
					bitmap.recycle();
				}
				bitmap = transformed;
			}
			return bitmap;
		}

		/** EXIF 中记录的旋转角度 */
		private int exifRotation(File file) {
			// Flipped or transposed orientations fall to the default and give 0, as does an
			// IOException while reading.
			try {
				switch (new ExifInterface(file.getPath()).getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;
					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;
					case ExifInterface.ORIENTATION_ROTATE_270:
						return 270;
					default:
						return 0;
				}
			} catch (IOException e) {
				return 0;
			}
		}
	}
}
