/*
 * Stores strings and serialized objects as one file per key under the app's cache directory, each
 * named by the key's MD5 as 32 hex digits. Every put goes through write, which puts an 8-byte
 * expiry time in milliseconds before the payload (0 means never). Every get goes through read,
 * which checks that time, deletes an expired file and returns the remaining bytes. Strings are
 * stored as UTF-8 and objects with Java serialization.
 */
package com.minerix.xiner.cache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件缓存：每个 key 存为应用缓存目录下 XinerCache 中的一个文件（文件名为 key 的 MD5），
 * 可带保存时间（秒），过期后读取返回 null 并删除该文件。
 */
public class XinerCache {

	private static final String CACHE_DIR = "XinerCache";
	/** 不过期 */
	private static final long NEVER = 0;

	private final File cacheDir;

	private XinerCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/** 获取应用的缓存对象 */
	public static XinerCache get(Context context) {
		return new XinerCache(new File(context.getCacheDir(), CACHE_DIR));
	}

	/** 获取缓存占用的字节数 */
	public static long getACacheLength(Context context) {
		// Sums the sizes of the files directly in the cache directory without creating an
		// instance; a missing directory makes listFiles return null, giving 0.
		File[] files = new File(context.getCacheDir(), CACHE_DIR).listFiles();
		long length = 0;
		if (files != null) {
			for (File file : files) {
				length += file.length();
			}
		}
		return length;
	}

	/** 保存字符串，不过期 */
	public void put(String key, String value) {
		write(key, NEVER, bytes(value));
	}

	/** 保存字符串，saveTime 秒后过期 */
	public void put(String key, String value, int saveTime) {
		write(key, expireAt(saveTime), bytes(value));
	}

	/** 保存对象，不过期 */
	public void put(String key, Serializable value) {
		write(key, NEVER, serialize(value));
	}

	/** 保存对象，saveTime 秒后过期 */
	public void put(String key, Serializable value, int saveTime) {
		write(key, expireAt(saveTime), serialize(value));
	}

	/** 读取字符串，没有或已过期时返回 null */
	public String getAsString(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** 读取对象，没有、已过期或无法还原时返回 null */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** 删除 key 的缓存 */
	public boolean remove(String key) {
		return file(key).delete();
	}

	/** 清空缓存 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static long expireAt(int saveTime) {
		// saveTime is widened to long before multiplying, so large values don't overflow int; e.g.
		// 60 gives now + 60000 ms, and 0 gives now, which is not NEVER and expires almost at once.
		return System.currentTimeMillis() + saveTime * 1000L;
	}

	private static byte[] bytes(String value) {
		try {
			return value.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] serialize(Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** 文件内容：过期时间（毫秒，0 为不过期）+ 数据 */
	private void write(String key, long expireAt, byte[] data) {
		// The directory may not exist before the first write; if it still can't be made, opening
		// the file fails into the catch below.
		cacheDir.mkdirs();
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeLong(expireAt);
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write deletes the file so a later read does not find a truncated entry.
			file(key).delete();
		}
	}

	private byte[] read(String key) {
		File file = file(key);
		if (!file.isFile()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				long expireAt = in.readLong();
				// Expiry is checked only here, so a stale file stays on disk until it is read,
				// removed or cleared.
				if (expireAt != NEVER && System.currentTimeMillis() > expireAt) {
					in.close();
					file.delete();
					return null;
				}
				// The payload length is the file length minus the 8-byte expiry header written by
				// writeLong.
				byte[] data = new byte[(int) file.length() - 8];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private File file(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes(key));
			// %032x keeps leading zeros, so every file name is exactly 32 hex digits.
			return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
