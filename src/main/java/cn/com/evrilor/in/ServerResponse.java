/*
 * Callbacks for a request's outcome. type tells which request answered, and either callback may
 * throw JSONException.
 */
package cn.com.evrilor.in;

import org.json.JSONException;

/**
 * 服务器返回数据
 */
public interface ServerResponse {

	public void OnSuccessResponse(String  type) throws JSONException;

	public void OnFailedResponse(int statusCode, String reason, String type)
			throws JSONException;

}
