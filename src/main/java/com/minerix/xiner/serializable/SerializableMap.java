/*
 * Carries a string-keyed map inside a Serializable wrapper; setMap stores a deep copy made by
 * serializing the map and reading it back, and getMap returns that copy itself.
 */
package com.minerix.xiner.serializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 可序列化的 Map 容器，用于在 Intent 中传递参数。
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * 存一份打包（序列化）后的副本，如同 Intent 交出时被打包：调用方之后再清空或修改自己的 Map 及其中的列表，
	 * 对方收到的参数不变
	 */
	@SuppressWarnings("unchecked")
	public void setMap(Map<String, Object> map) {
		if (map == null) {
			this.map = null;
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Copying into a HashMap first makes the stored map a HashMap, so the order of a
			// caller's LinkedHashMap is not kept. Every key and value must be Serializable, or
			// writing fails and ends as IllegalStateException.
			out.writeObject(new HashMap<String, Object>(map));
			out.close();
			this.map = (Map<String, Object>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
					.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("参数无法打包", e);
		}
	}
}
