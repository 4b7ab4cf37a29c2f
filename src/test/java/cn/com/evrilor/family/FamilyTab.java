package cn.com.evrilor.family;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyActivity;

import com.viewpagerindicator.TabPageIndicator;

import org.robolectric.Robolectric;

/** 主界面的家庭页（MainActivity 建的 FamilyActivity）放在一个宿主 Activity 上 */
public final class FamilyTab {

	private FamilyTab() {
	}

	/** 主界面的家庭页：宿主 Activity 上放 MainActivity 给 FamilyActivity 的那几个控件 */
	public static FragmentActivity open() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout root = new LinearLayout(host);
		root.setOrientation(LinearLayout.VERTICAL);
		TabPageIndicator tabs = new TabPageIndicator(host, null);
		tabs.setId(R.id.family_top_tab);
		root.addView(tabs);
		for (int id : new int[] { R.id.chat_msg_image, R.id.house_work_image, R.id.family_dynamic_msg_image }) {
			ImageView badge = new ImageView(host);
			badge.setId(id);
			root.addView(badge);
		}
		LinearLayout shade = new LinearLayout(host);
		shade.setId(R.id.bottom_shadow_bottom);
		root.addView(shade);
		ViewPager pager = new ViewPager(host);
		pager.setId(R.id.family_content_viewpager);
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1600));
		host.setContentView(root);
		new FamilyActivity(host, root, host.getSupportFragmentManager());
		FamilyScreens.idle(0);
		return host;
	}

	/** 切到家庭页的第 n 个标签 */
	public static void tab(Activity host, int n) {
		((ViewPager) host.findViewById(R.id.family_content_viewpager)).setCurrentItem(n);
		FamilyScreens.idle(0);
	}

}
