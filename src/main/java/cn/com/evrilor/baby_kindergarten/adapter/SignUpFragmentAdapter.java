/*
 * A pager adapter that supplies the tabs of the sign-up screen for one nursery. Each page is built
 * as a new fragment from the nursery id, name, source and position given to the constructor. Tab
 * titles and the page count both come from TAB_CONTENT.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.evrilor.baby_kindergarten.fragment.InformationSubmitFragment;
import cn.com.evrilor.baby_kindergarten.fragment.NoticeFragment;
import cn.com.evrilor.baby_kindergarten.fragment.ObligateDegreeFragment;
import cn.com.evrilor.baby_kindergarten.fragment.RegulationsFragment;
import cn.com.evrilor.utils.Utils;

@SuppressLint("DefaultLocale")
public class SignUpFragmentAdapter extends FragmentStatePagerAdapter {

	private String[] TAB_CONTENT;
	private Context context;
	private String nurseryid;
	private String nurseryName;
	private String source;
	private int mPosition;


	public SignUpFragmentAdapter(FragmentManager fm, Context context, String[] TAB_CONTENT, String nurseryid, String nurseryName, String source, int mPosition) {
		super(fm);
		this.context = context;
		this.TAB_CONTENT = TAB_CONTENT;
		this.nurseryid = nurseryid;
		this.nurseryName = nurseryName;
		this.source = source;
		this.mPosition = mPosition;
	}

	


	@Override
	public Fragment getItem(int position) {
		// Only positions 0 to 3 produce a fragment and any other position returns null, so
		// TAB_CONTENT should hold no more than four titles. The keyboard is hidden each time a
		// page is created.
		Fragment fragment = null;
		switch (position) {
		case 0:
			Utils.hideKeyboard(context);
			fragment = new InformationSubmitFragment(context, nurseryid, nurseryName, source, mPosition);
			break;
		case 1:
			Utils.hideKeyboard(context);
			fragment = new NoticeFragment(context, nurseryid);
			break;
		case 2:
			Utils.hideKeyboard(context);
			fragment = new RegulationsFragment(context, nurseryid);
			break;
		case 3:
			Utils.hideKeyboard(context);
			fragment = new ObligateDegreeFragment(context, nurseryid, source, nurseryName);
			break;
		}

		return fragment;
	}





	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index in range, although with getCount equal to the array length it
		// never changes the index. toUpperCase uses the default locale, which is why the lint
		// warning is suppressed.
		return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return TAB_CONTENT.length;
	}

}
