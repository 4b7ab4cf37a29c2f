package com.minerix.xiner.bitmap.core;

import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** 图片加载：网络图片先进磁盘缓存再进内存缓存，两级缓存可分别清除；占位图可为颜色。 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/**
	 * Counts only successful /a.png requests, so each rise means one real network load.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private byte[] png;
	private HttpServer server;
	private String base;
	private Context context;
	private DisplayImageOptions options;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Encodes a 4×3 RGB image to PNG in memory. The width of 4 is checked on the loaded
		// bitmap.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", bytes);
		png = bytes.toByteArray();
		// Port 0 lets the system pick a free port, which is read back to build base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					boolean found = exchange.getRequestURI().getPath().equals("/a.png");
					if (found) {
						hits.incrementAndGet();
					}
					// A length of -1 sends the 404 with no body.
					exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
					OutputStream out = exchange.getResponseBody();
					if (found) {
						out.write(png);
					}
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		context = RuntimeEnvironment.getApplication();
		// The empty and fail placeholders are colour resources, so the view gets a ColorDrawable
		// whose colour the tests compare. Both cache levels are on.
		options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.white)
				.showImageForEmptyUri(android.R.color.darker_gray)
				.showImageOnFail(android.R.color.black).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The loader is one shared instance, so a bitmap cached by an earlier test would otherwise
		// answer this test's first load.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** 记录加载结果 */
	static class Recorder extends SimpleImageLoadingListener {
		/**
		 * Volatile so values written in the callbacks are seen by the test thread that polls
		 * done().
		 */
		volatile boolean completed;
		volatile Bitmap bitmap;
		volatile FailReason failed;

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			completed = true;
			bitmap = loadedImage;
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			failed = failReason;
		}

		/**
		 * True after either success or failure, which ends the wait in display().
		 */
		boolean done() {
			return completed || failed != null;
		}
	}

	/**
	 * Pass waitForIt false when the result is expected to be ready as soon as displayImage
	 * returns.
	 */
	private Recorder display(String uri, ImageView view, boolean waitForIt) {
		final Recorder recorder = new Recorder();
		ImageLoader.getInstance().displayImage(uri, view, options, recorder);
		if (waitForIt) {
			until(recorder::done);
		}
		return recorder;
	}

	@Test
	public void networkImageIsCachedOnDiskThenInMemory() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		ImageView view = new ImageView(context);
		String url = base + "/a.png";

		Recorder first = display(url, view, true);
		assertNotNull(first.bitmap);
		assertEquals(4, first.bitmap.getWidth());
		assertSame(first.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// One hit after the first load. The disk file holds exactly the PNG bytes, so the cache
		// size equals its length.
		assertEquals(1, hits.get());
		File file = loader.getPicFile(url);
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
		assertEquals(png.length, loader.getPicCacheSize());

		// 内存命中：同步完成
		assertSame(first.bitmap, display(url, view, false).bitmap);

		loader.clearMemoryCache();
		// With memory cleared the image comes back from the disk file, so hits stays at 1.
		assertNotNull(display(url, view, true).bitmap);
		assertEquals(1, hits.get());

		loader.clearDiscCache();
		loader.clearMemoryCache();
		assertFalse(file.exists());
		assertEquals(0, loader.getPicCacheSize());
		// With both caches cleared the image is fetched again, raising hits to 2.
		assertNotNull(display(url, view, true).bitmap);
		assertEquals(2, hits.get());
	}

	@Test
	public void emptyFailedAndLocalImages() throws Exception {
		ImageView view = new ImageView(context);
		// An empty URI completes at once with a null bitmap and shows the darker_gray empty
		// colour.
		Recorder empty = display("", view, false);
		assertTrue(empty.completed);
		assertNull(empty.bitmap);
		assertEquals(context.getResources().getColor(android.R.color.darker_gray),
				((ColorDrawable) view.getDrawable()).getColor());

		// /missing.png gets a 404, which ends in onLoadingFailed and shows the black fail colour.
		Recorder failed = display(base + "/missing.png", view, true);
		assertNotNull(failed.failed);
		assertEquals(context.getResources().getColor(android.R.color.black),
				((ColorDrawable) view.getDrawable()).getColor());

		File local = new File(context.getFilesDir(), "local.png");
		Files.write(local.toPath(), png);
		assertNotNull(display("file://" + local.getPath(), view, true).bitmap);
		assertEquals(0, hits.get());
	}
}
