/*
 * Extends the state-saving fragment pager adapter so that when the primary page changes, the old
 * primary fragment gets setUserVisibleHint(false) and the new one gets true. The base class then
 * does its own primary-item handling.
 */
package cn.com.evrilor.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * 类说明：分页适配器，切换到某页时通知它可见、上一页不可见：各页在 setUserVisibleHint(true) 时才开始加载，
 * 而所用版本的 FragmentStatePagerAdapter 只设置菜单可见，不发这个通知
 */
public abstract class VisibleHintPagerAdapter extends FragmentStatePagerAdapter {

	/** 当前可见的页面 */
	private Fragment primaryFragment;

	public VisibleHintPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Comparing with the stored fragment means that repeated calls for the same page send no
		// duplicate hints.
		if (fragment != primaryFragment) {
			if (primaryFragment != null) {
				primaryFragment.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setUserVisibleHint(true);
			}
			primaryFragment = fragment;
		}
		super.setPrimaryItem(container, position, object);
	}
}
