/*
 * Runs form posts, multipart uploads and resumable downloads on a shared pool of five daemon
 * threads, and reports each result through callbacks posted to a main-thread handler. post and
 * download first check connectivity on the caller's thread and fail at once when offline.
 * Otherwise a Runnable opens a connection through open, sends the body, checks the status code and
 * streams the response through copy. Progress reaches onLoading through LoadingCallBack, which
 * throttles the calls. Status codes of 300 and above become onFailure with the code as errorNo;
 * thrown exceptions use errorNo 0.
 */
package com.minerix.xiner.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.minerix.xiner.http.entityhandler.EntityCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步 http 请求：表单 POST、multipart 文件上传、断点续传下载。
 * 请求在后台线程执行，回调统一投递到主线程；无网络时回调 onFailure，strMsg 为 "NetworkNotConnect"。
 */
public class XinerHttp {

	/** 无网络时的错误信息 */
	private static final String NETWORK_NOT_CONNECT = "NetworkNotConnect";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/** 进度回调的最小间隔（毫秒），传输结束时总会回调一次 */
	private static final long LOADING_RATE = 500;
	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * At most five requests run at once and later ones wait in the queue. Daemon threads do not
	 * keep the process alive, and newThread is synchronized so the numbering counter stays
	 * consistent when threads are created concurrently.
	 */
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				private int count;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "XinerHttp #" + (++count));
					thread.setDaemon(true);
					return thread;
				}
			});

	private final Context context;
	/**
	 * Bound to the main looper, so every callback runs on the main thread whichever pool thread
	 * produced it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public XinerHttp(Context context) {
		// 字段初始化时（new XinerHttp(this)）Activity 尚未 attach，此时不能取 ApplicationContext
		this.context = context;
	}

	/** 判断当前是否有可用网络 */
	public boolean isOnline(Context context) {
		// Uses the context argument, not the stored one; returns false when there is no
		// connectivity service or no connected active network.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** POST 请求，参数已拼在 url 中 */
	public void post(String url, AjaxCallBack<String> callBack) {
		post(url, null, callBack, false, null);
	}

	/** POST 请求：无文件参数时按表单提交，含文件参数时按 multipart 上传 */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		post(url, params, callBack, false, null);
	}

	/** 带线程标识的上传：成功时回调 onUploadSuccess(json, threadId) */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack,
			String threadId) {
		post(url, params, callBack, true, threadId);
	}

	/** 下载文件到 target（不续传） */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		download(url, target, false, callBack);
	}

	/** 下载文件到 target；isResume 为 true 且文件已存在时，从已有长度处续传 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		if (!isOnline(context)) {
			// The offline failure is also posted through the handler, so this callback arrives
			// later on the main thread and never inside the download call itself.
			failure(callBack, null, 0, NETWORK_NOT_CONNECT);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					final File file = new File(target);
					File parent = file.getParentFile();
					// Missing parent directories are created so that FileOutputStream can open the
					// target.
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					// Resuming only applies when the target is a regular file; its length is the
					// offset sent to the server, e.g. 1000 bytes on disk gives "Range:
					// bytes=1000-".
					long start = isResume && file.isFile() ? file.length() : 0;
					conn = open(url);
					if (start > 0) {
						conn.setRequestProperty("Range", "bytes=" + start + "-");
					}
					int code = conn.getResponseCode();
					// After a Range request, 416 is taken as the file being complete, so it is
					// reported as the result without reading a body.
					if (start > 0 && code == 416) {
						// 已下载完整，服务器无剩余内容
						success(callBack, file);
						return;
					}
					if (code >= 300) {
						failure(callBack, new IOException("HTTP " + code), code,
								responseMessage(conn, code));
						return;
					}
					// The file is appended to only when the server actually answers 206; a server
					// that ignores Range and returns 200 sends the whole file, which then
					// overwrites the partial one from offset 0.
					boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
					long current = append ? start : 0;
					long length = conn.getContentLengthLong();
					// total counts the whole file: 1000 bytes on disk plus a 500-byte partial body
					// gives 1500, and progress starts at 1000. An unknown length keeps -1.
					long total = length < 0 ? -1 : length + current;
					EntityCallBack progress = new LoadingCallBack(callBack);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						// Passing isUploading as false makes copy send one final progress call
						// after the last read.
						copy(in, out, total, current, false, progress);
					} finally {
						out.close();
						in.close();
					}
					success(callBack, file);
				} catch (Exception e) {
					// File and stream errors end here with errorNo 0 and the exception's message.
					failure(callBack, e, 0, errorMessage(e));
				} finally {
					// Runs on every path, including the early returns after 416 or an error
					// status.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private void post(final String url, final AjaxParams params,
			final AjaxCallBack<String> callBack, final boolean upload, final String threadId) {
		if (!isOnline(context)) {
			failure(callBack, null, 0, NETWORK_NOT_CONNECT);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Any file parameter switches the whole request to multipart; otherwise the
					// text parameters, or an empty body when params is null, are sent URL-encoded.
					if (params != null && params.hasFiles()) {
						writeMultipart(conn, params, new LoadingCallBack(callBack));
					} else {
						byte[] body = (params == null ? "" : params.getParamString())
								.getBytes(CHARSET);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=" + CHARSET);
						// Fixed-length mode sends Content-Length up front instead of buffering the
						// body, so the bytes written must equal body.length.
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						failure(callBack, new IOException("HTTP " + code), code,
								responseMessage(conn, code));
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try {
						// The response is fully buffered in memory and decoded as UTF-8, with no
						// progress calls because progress is null.
						copy(in, bytes, -1, 0, false, null);
					} finally {
						in.close();
					}
					final String result = bytes.toString(CHARSET);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// upload is true only for the overload that takes threadId, which
							// receives onUploadSuccess instead of onSuccess.
							if (upload) {
								callBack.onUploadSuccess(result, threadId);
							} else {
								callBack.onSuccess(result);
							}
						}
					});
				} catch (Exception e) {
					failure(callBack, e, 0, errorMessage(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Every request passes through here, so URL escaping, the 15 s connect timeout, the 30 s
		// read timeout and disabled caching apply to posts and downloads alike.
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/** 地址中的中文和空格按 UTF-8 转义（Android 的 HttpURLConnection 也这样做），如搜索词 wd=阳光 */
	private static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			// Bytes above 0x7F are negative as Java bytes, so this test catches every non-ASCII
			// UTF-8 byte plus the space. "a b" becomes "a%20b", each byte of a multibyte character
			// becomes its own %XX, and all other ASCII characters, including '%', pass through
			// unchanged.
			if (b < 0 || b == ' ') {
				sb.append('%').append(String.format("%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	/** 以 multipart/form-data 写出文本参数和文件，按已写字节数回调上传进度 */
	private static void writeMultipart(HttpURLConnection conn, AjaxParams params,
			EntityCallBack progress) throws IOException {
		String boundary = "----XinerHttpBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// heads and bodies stay index-aligned: heads entry i is the header for bodies entry i,
		// which is a byte[] for text or a File for uploads.
		List<byte[]> heads = new ArrayList<byte[]>();
		List<Object> bodies = new ArrayList<Object>();
		for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
			heads.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ entry.getKey() + "\"\r\nContent-Type: text/plain; charset=" + CHARSET
					+ "\r\n\r\n").getBytes(CHARSET));
			bodies.add(entry.getValue().getBytes(CHARSET));
		}
		for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
			File file = entry.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			heads.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ entry.getKey() + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type)
					+ "\r\n\r\n").getBytes(CHARSET));
			bodies.add(file);
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes(CHARSET);
		// The total must equal the bytes written later, because fixed-length mode is set from it.
		// Each part adds its header, its body and 2 for the CRLF after it, plus the closing
		// boundary. One text part with a 100-byte header, a 5-byte value and a 40-byte end gives
		// 100 + 5 + 2 + 40 = 147.
		long total = end.length;
		for (int i = 0; i < heads.size(); i++) {
			Object body = bodies.get(i);
			total += heads.get(i).length + 2
					+ (body instanceof File ? ((File) body).length() : ((byte[]) body).length);
		}
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long current = 0;
		for (int i = 0; i < heads.size(); i++) {
			out.write(heads.get(i));
			current += heads.get(i).length;
			Object body = bodies.get(i);
			if (body instanceof File) {
				InputStream in = new FileInputStream((File) body);
				try {
					// File bytes report progress against the whole request total, counting the
					// headers already written, so onLoading follows the entire upload.
					current = copy(in, out, total, current, true, progress);
				} finally {
					in.close();
				}
			} else {
				out.write((byte[]) body);
				current += ((byte[]) body).length;
			}
			out.write('\r');
			out.write('\n');
			current += 2;
		}
		out.write(end);
		// copy skips its end-of-stream call while uploading, so this single call marks completion
		// after the closing boundary; because current equals total, it passes LoadingCallBack's
		// time throttle.
		progress.callBack(total, total, true);
		out.close();
	}

	/** 复制数据流并回调进度（progress 可为 null），返回复制后的累计字节数 */
	private static long copy(InputStream in, OutputStream out, long total, long current,
			boolean isUploading, EntityCallBack progress) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		// current continues from the caller's offset, so resumed downloads and later multipart
		// parts report cumulative bytes.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			current += read;
			if (progress != null) {
				progress.callBack(total, current, isUploading);
			}
		}
		if (progress != null && !isUploading) {
			// When the length is unknown (-1), the final call uses the byte count as total, which
			// lets LoadingCallBack treat it as done and deliver it.
			progress.callBack(total < 0 ? current : total, current, false);
		}
		return current;
	}

	private static String responseMessage(HttpURLConnection conn, int code) {
		try {
			// The server's reason phrase is preferred; an empty or unreadable one falls back to
			// text such as "HTTP 404".
			String message = conn.getResponseMessage();
			if (message != null && message.length() > 0) {
				return message;
			}
		} catch (IOException e) {
			// 无状态描述时使用状态码
		}
		return "HTTP " + code;
	}

	private static String errorMessage(Exception e) {
		// Falls back to toString when the exception has no message, so strMsg is not null here.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/**
	 * Both helpers capture the result and post it, so user callbacks never run on a pool thread.
	 */
	private <T> void success(final AjaxCallBack<T> callBack, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(result);
			}
		});
	}

	private void failure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** 把传输进度按间隔转给主线程的 onLoading；传输结束（current == total）时一定回调 */
	private class LoadingCallBack implements EntityCallBack {
		private final AjaxCallBack<?> callBack;
		/**
		 * Starting at 0 makes the first call pass the time check, and lastCurrent at -1 keeps the
		 * first call from counting as a repeat.
		 */
		private long lastTime;
		private long lastCurrent = -1;

		LoadingCallBack(AjaxCallBack<?> callBack) {
			this.callBack = callBack;
		}

		@Override
		public void callBack(final long total, final long current, boolean isUploading) {
			long now = System.currentTimeMillis();
			// done requires a known total, so unknown totals (-1) are only throttled. With the 500
			// ms rate, reads 100 ms and 300 ms after the last report are skipped, a read at 600 ms
			// is posted, and a read that reaches total is posted at once unless that byte count
			// was already reported.
			boolean done = total >= 0 && current >= total;
			if (current == lastCurrent || (!done && now - lastTime < LOADING_RATE)) {
				return;
			}
			lastTime = now;
			lastCurrent = current;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(total, current);
				}
			});
		}
	}
}
