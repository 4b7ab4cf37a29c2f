package com.minerix.xiner.http;

/**
 * 网络请求回调：所有方法都在主线程调用，默认什么也不做，子类按需重写。
 *
 * @param <T> 成功结果的类型（表单请求为 String，下载为 File）
 */
public abstract class AjaxCallBack<T> {

	/** 传输进度：count 为总字节数（未知时为 -1），current 为已传输字节数 */
	public void onLoading(long count, long current) {
	}

	/** 请求成功 */
	public void onSuccess(T t) {
	}

	/** 带线程标识的上传成功：threadId 为发起 post 时传入的标识 */
	public void onUploadSuccess(String json, String threadId) {
	}

	/**
	 * 请求失败：无网络时 strMsg 为 "NetworkNotConnect"；服务器返回错误时 errorNo 为 HTTP 状态码，
	 * 连接或读写出错时 errorNo 为 0。
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
