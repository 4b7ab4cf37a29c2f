/*
 * Contract for models: StartRequest sends a request and releaseJson parses its raw reply.
 */
package cn.com.evrilor.in;

import java.util.Map;

/**
 * 类描述：数据解析类的转发
 */
public interface DataParseInterface {
	public void StartRequest(Map<String, Object> map);

	public void  releaseJson(String result);
}
