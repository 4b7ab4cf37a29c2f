/*
 * Callback the pull-down list invokes once a pull is released past its threshold.
 */
package cn.com.evrilor.baseui;

/**
 * 
 * 刷新回调接口
 */
public interface OnRefreshListener {
    public void onRefresh();
}
