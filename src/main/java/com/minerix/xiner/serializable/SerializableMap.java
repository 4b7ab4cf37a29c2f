package com.minerix.xiner.serializable;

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

	/** 存一份副本：Intent 交出时即被打包，调用方之后再清空自己的 Map 也不影响对方收到的参数 */
	public void setMap(Map<String, Object> map) {
		this.map = map == null ? null : new HashMap<String, Object>(map);
	}
}
