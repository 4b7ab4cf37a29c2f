/*
 * Routes every HTTP exchange through handle, which merges the query and body fields, derives a key
 * with keyOf, logs the request to the shared list, and answers from test answers, the data
 * directory or the fallbacks. Each sandbox's StubServer wraps the same Object[] state, so reset,
 * answer, requests and last act across the whole JVM.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 替身：应用自己的服务器（NetWorkURL 正式外网分支的 api1、api2、mall、oss、analy 等主机，以及园所服务器）。
 * 一个普通的 HTTP 服务器（JDK com.sun.net.httpserver），监听 127.0.0.1:80，由 stubs/hosts 把主机名指到这里。
 * 每个请求按键取答复：m=X&a=Y → api/X/Y，mod=X&act=Y → garden/X/Y，ctl=X&act=Y → mall/X/Y，其余为去掉开头斜杠的路径；
 * 测试用 answer() 设的答复优先，其次是数据目录中的 &lt;key&gt;.json，都没有时答 {"status":"0","msg":"no data"}。
 * 支付查询（.../syncpayment.php）不读数据目录：除非测试自己设了答复，一律答未支付。
 * GET 数据目录中的其他文件（图片、语音）时原样返回，没有则 404。每个请求都记录下来（方法、路径、表单字段、上传文件名）。
 * Robolectric 每个沙箱各有一份本类，所以服务器和记录放在 System 属性里，全 JVM 只有一个。
 */
public class StubServer {

	/** 一个收到的请求 */
	public static class Request {
		public String method;
		public String path;
		/** 原样的查询串，没有时为 null */
		public String query;
		public String key;
		/** 表单字段（url 编码或 multipart），再加上查询参数 */
		public Map<String, String> form;
		/** 上传的文件名 */
		public List<String> files;

		@Override
		public String toString() {
			return method + " " + key + " " + form + (files.isEmpty() ? "" : " files=" + files);
		}
	}

	private static final String STATE = "stubs.StubServer.state";
	private static final String NO_DATA = "{\"status\":\"0\",\"msg\":\"no data\"}";
	private static final String UNPAID = "{\"status\":\"0\",\"msg\":\"未支付\"}";
	private static final File DEFAULT_DATA = new File("stubs/data");

	private static StubServer instance;

	/** 全 JVM 共用的状态，只用 JDK 类型，各沙箱的类都能读写 */
	private final AtomicReference<File> dataDir;
	private final Map<String, String> answers;
	private final List<Object[]> log;

	@SuppressWarnings("unchecked")
	private StubServer(Object[] state) {
		dataDir = (AtomicReference<File>) state[0];
		answers = (Map<String, String>) state[1];
		log = (List<Object[]>) state[2];
	}

	/** 启动服务器（每个 JVM 只一个，重复调用返回同一个） */
	public static synchronized StubServer start() {
		if (instance == null) {
			synchronized (System.class) {
				Object[] state = (Object[]) System.getProperties().get(STATE);
				if (state == null) {
					state = new Object[] { new AtomicReference<File>(DEFAULT_DATA),
							new ConcurrentHashMap<String, String>(),
							Collections.synchronizedList(new ArrayList<Object[]>()) };
					listen(new StubServer(state));
					System.getProperties().put(STATE, state);
				}
				instance = new StubServer(state);
			}
		}
		return instance;
	}

	/** 监听的地址：stubs/hosts 给服务器主机名的地址（127.0.0.1） */
	static String address() {
		try {
			return InetAddress.getByName("api1.service.example").getHostAddress();
		} catch (IOException e) {
			throw new IllegalStateException("stubs/hosts names no api1.service.example", e);
		}
	}

	private static void listen(StubServer server) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.createContext("/", server::handle);
			http.start();
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on " + address() + ":80", e);
		}
	}

	/** 清空记录和测试答复，改用给定的数据目录（null 为 stubs/data） */
	public void reset(File dataDir) {
		this.dataDir.set(dataDir == null ? DEFAULT_DATA : dataDir);
		answers.clear();
		log.clear();
	}

	/** 设定某个键的答复（优先于数据文件） */
	public void answer(String key, String json) {
		answers.put(key, json);
	}

	/** 至今收到的请求，按先后 */
	public List<Request> requests() {
		List<Request> list = new ArrayList<Request>();
		synchronized (log) {
			for (Object[] entry : log) {
				list.add(toRequest(entry));
			}
		}
		return list;
	}

	/** 该键最近的一个请求，没有时为 null */
	public Request last(String key) {
		synchronized (log) {
			for (int i = log.size() - 1; i >= 0; i--) {
				if (key.equals(log.get(i)[3])) {
					return toRequest(log.get(i));
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Request toRequest(Object[] entry) {
		Request request = new Request();
		request.method = (String) entry[0];
		request.path = (String) entry[1];
		request.query = (String) entry[2];
		request.key = (String) entry[3];
		request.form = new LinkedHashMap<String, String>((Map<String, String>) entry[4]);
		request.files = new ArrayList<String>((List<String>) entry[5]);
		return request;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, String> form = new LinkedHashMap<String, String>();
			List<String> files = new ArrayList<String>();
			parseUrlEncoded(query, form);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type, form, files);
			} else if (body.length > 0) {
				parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
			}
			String key = keyOf(path, form);
			log.add(new Object[] { method, path, query, key, form, files });
			System.out.println("[stub-server] " + method + " " + key + " " + form + (files.isEmpty() ? "" : " files=" + files));

			String json = answers.get(key);
			if (json == null) {
				if (key.endsWith("syncpayment.php")) {
					json = UNPAID;
				} else {
					// The key's .json file wins over the raw file, so a GET of /img/a.png answers
					// with img/a.png.json when that file exists. A 404 goes only to GETs whose
					// last path segment has a non-.php extension; every other miss gets NO_DATA.
					File data = new File(dataDir.get(), key + ".json");
					File plain = new File(dataDir.get(), path);
					if (data.isFile()) {
						json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
					} else if ("GET".equals(method) && plain.isFile()) {
						String mime = URLConnection.guessContentTypeFromName(plain.getName());
						send(exchange, 200, mime == null ? "application/octet-stream" : mime, Files.readAllBytes(plain.toPath()));
						return;
					} else if ("GET".equals(method) && isFilePath(path)) {
						send(exchange, 404, "text/plain", new byte[0]);
						return;
					} else {
						json = NO_DATA;
					}
				}
			}
			send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	/** m=X&a=Y → api/X/Y，mod=X&act=Y → garden/X/Y，ctl=X&act=Y → mall/X/Y，否则为路径 */
	private static String keyOf(String path, Map<String, String> params) {
		// The checks run ctl, then mod, then m, so a request that carries more than one pair takes
		// the first match: ctl=shop&act=list&m=user&a=info gives mall/shop/list. Query fields are
		// merged before body fields, so a body field with the same name overrides the query value.
		if (params.containsKey("ctl") && params.containsKey("act")) {
			return "mall/" + params.get("ctl") + "/" + params.get("act");
		}
		if (params.containsKey("mod") && params.containsKey("act")) {
			return "garden/" + params.get("mod") + "/" + params.get("act");
		}
		if (params.containsKey("m") && params.containsKey("a")) {
			return "api/" + params.get("m") + "/" + params.get("a");
		}
		return path.startsWith("/") ? path.substring(1) : path;
	}

	/** 路径末段带扩展名（.php 除外）时视为取文件 */
	private static boolean isFilePath(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.contains(".") && !name.endsWith(".php");
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells the JDK server to send no body; a length of 0 would mean a chunked
		// body.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseUrlEncoded(String text, Map<String, String> form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** 拆 multipart/form-data：普通字段进 form，文件部分记下文件名（字段值也设为文件名） */
	private static void parseMultipart(byte[] body, String type, Map<String, String> form, List<String> files) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		// ISO-8859-1 keeps one char per byte, so offsets found in the text are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int next = text.indexOf(delimiter, start);
			if (next < 0) {
				break;
			}
			String part = text.substring(start, next);
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd >= 0) {
				String headers = part.substring(0, headerEnd);
				String content = part.substring(headerEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = headerParam(headers, "name");
				String filename = headerParam(headers, "filename");
				if (filename != null) {
					String fileName = utf8(filename);
					files.add(fileName);
					if (name != null) {
						form.put(utf8(name), fileName);
					}
				} else if (name != null) {
					form.put(utf8(name), utf8(content));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String headers, String param) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String item : line.split(";")) {
				item = item.trim();
				if (item.startsWith(param + "=")) {
					String value = item.substring(param.length() + 1);
					if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
						value = value.substring(1, value.length() - 1);
					}
					return value;
				}
			}
		}
		return null;
	}

	private static String utf8(String latin1) {
		return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
