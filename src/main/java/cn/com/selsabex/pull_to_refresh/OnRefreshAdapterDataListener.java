package cn.com.selsabex.pull_to_refresh;

/**
 * 下拉刷新数据
 */
public interface OnRefreshAdapterDataListener {
	
	//listview向下拉动出发刷新数据
	public void refreshData();
}
