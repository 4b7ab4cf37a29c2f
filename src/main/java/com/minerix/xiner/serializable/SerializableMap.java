package com.minerix.xiner.serializable;

import java.io.Serializable;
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

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
