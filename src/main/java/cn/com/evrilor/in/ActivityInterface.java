/*
 * Two setup steps, building views and loading data, that implementing screens provide.
 */
package cn.com.evrilor.in;

public interface ActivityInterface {

	public void initView();

	public void initData();
}
