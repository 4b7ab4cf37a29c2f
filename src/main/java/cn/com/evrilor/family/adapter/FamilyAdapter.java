/*
 * Supplies the four pages of the family screen: dynamics, chat, housework and smart home, with
 * page titles taken from the given tab texts. The dynamics and housework tabs show a no-family
 * page instead when no family id is set or the have-family flag is not "1". Creating any page
 * other than dynamics first stops voice playback in the dynamics fragment. The public fields keep
 * the most recent fragment built for each page so other code can reach them.
 */
package cn.com.evrilor.family.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.com.evrilor.family.fragment.FamilyChatFragment;
import cn.com.evrilor.family.fragment.FamilyDynamicFragment;
import cn.com.evrilor.family.fragment.FamilySmartEHomeFragment;
import cn.com.evrilor.family.fragment.HouseworkFragment;
import cn.com.evrilor.family.fragment.NoFamilyDynamicFragment;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.VisibleHintPagerAdapter;

/**
 * 家庭页Fragment适配器
 * 
 */
public class FamilyAdapter extends VisibleHintPagerAdapter {
	public FamilyChatFragment familyChatFragment;
	public FamilySmartEHomeFragment familySmartEHomeFragment;
	public FamilyDynamicFragment familyDynamicFragment;
	public HouseworkFragment houseworkFragment;
	public NoFamilyDynamicFragment noFamilyDynamicFragment;

	private String[] TAB_CONTENT;
	private Context context;

	public FamilyAdapter(FragmentManager fm, Context context, String[] TAB_CONTENT) {
		super(fm);
		this.context = context;
		this.TAB_CONTENT = TAB_CONTENT;
	}

	/**
	 * Builds a new fragment each time it is asked; positions other than 0 to 3 return null.
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		switch (position) {
		case 0: // 动态

			// A user counts as in a family only when the family id is non-empty and the flag
			// equals "1".
			if (TextUtils.isEmpty(Constant.FAMILYID) || !"1".equals(Constant.ISHAVEFAMILY)) {
				fragment = noFamilyDynamicFragment = new NoFamilyDynamicFragment(context);
			} else {
				fragment = familyDynamicFragment = new FamilyDynamicFragment(context);
			}
			break;
		case 1: // 聊天

			stopVoicePlay();
			fragment = familyChatFragment = new FamilyChatFragment(context);
			break;
		case 2: // 家务
			stopVoicePlay();
			if (TextUtils.isEmpty(Constant.FAMILYID) || !"1".equals(Constant.ISHAVEFAMILY)) {
				fragment = noFamilyDynamicFragment = new NoFamilyDynamicFragment(context);
			} else {
				fragment = houseworkFragment = new HouseworkFragment(context);
			}

			break;
		case 3: // 智能

			stopVoicePlay();
			fragment = familySmartEHomeFragment = new FamilySmartEHomeFragment(context);
			break;
		}
		return fragment;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any position inside the tab array, and the title is upper-cased.
		return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return TAB_CONTENT.length;
	}

	/**
	 * Runs when either the family id is set or the flag is "1"; it creates a dynamics fragment if
	 * none exists yet, only so that stopVoicPlay can be called on it.
	 */
	private void stopVoicePlay() {
		if (!TextUtils.isEmpty(Constant.FAMILYID) || "1".equals(Constant.ISHAVEFAMILY)) {
			if (familyDynamicFragment == null) {
				familyDynamicFragment = new FamilyDynamicFragment(context);
			}
			familyDynamicFragment.stopVoicPlay();
		}

	}
}
