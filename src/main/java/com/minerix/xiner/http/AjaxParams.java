/*
 * Collects text and file parameters in insertion order. XinerHttp reads both maps directly: when
 * hasFiles is false it sends urlParams as a form body through getParamString, and otherwise it
 * writes both maps as multipart parts.
 */
package com.minerix.xiner.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文本参数按表单（UTF-8）提交；含文件参数时整体改为 multipart 上传。
 */
public class AjaxParams {

	final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	/** 添加文本参数（key 或 value 为 null 时不提交） */
	public void put(String key, String value) {
		if (key != null && value != null) {
			// A repeated key replaces the old value but keeps its first position in the order.
			urlParams.put(key, value);
		}
	}

	/** 添加上传文件，文件不存在时抛出 FileNotFoundException */
	public void put(String key, File file) throws FileNotFoundException {
		// The file is checked before the key, so a missing file throws even when the key is null,
		// while a null key with an existing file is dropped silently.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}

	/** 是否含有文件参数 */
	boolean hasFiles() {
		return !fileParams.isEmpty();
	}

	/** 获取 application/x-www-form-urlencoded 格式的参数串 */
	String getParamString() {
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (result.length() > 0) {
					result.append('&');
				}
				// URLEncoder turns a space into '+', so key "a b" with value "x&y" becomes
				// "a+b=x%26y"; with no parameters the result is an empty string.
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
	}
}
