/*
 * Shared setup steps for the family tests: a logged-in session whose user is also the family
 * creator, small picture files, local address-book and family rows, and a host activity holding
 * the views the family tab looks up. All state goes through Screens (login, app, db, idle) and
 * static fields on Constant. Each test's setUp therefore calls login before opening screens that
 * read this state.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.idle;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.FamilyActivity;
import cn.com.evrilor.testing.Screens;
import cn.com.evrilor.utils.Constant;

import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/** 家庭部分自己的步骤：登录的家族创建者、本地的联系人和家族、主界面的家庭页 */
public final class FamilyScreens {

	/** 登录的用户、他的家族 */
	public static final String UID = "501";
	/**
	 * UID and FID double as the expected values when tests check the uid and family-id fields the
	 * screens send.
	 */
	public static final String FID = "5001";

	private FamilyScreens() {
	}

	/** 普通用户登录后的会话：在家族 5001（朵朵一家）中，是家族创建者 */
	public static void login() {
		// The session is set in three places: Screens.login, the user_data preferences (fid and
		// bid), and static Constant fields. FAMILY_CREATE_ID equals UID, so this user counts as
		// the creator.
		Screens.login(UID, "at-501");
		app().getSharedPreferences("user_data", 0).edit().putString("fid", FID).putString("bid", "77").commit();
		Constant.BID = "77";
		Constant.FAMILYID = FID;
		Constant.ISHAVEFAMILY = "1";
		Constant.FAMILY_NAME = "朵朵一家";
		Constant.FAMILY_CREATE_ID = UID;
	}

	/** 缓存目录里的一张本地照片，返回它的路径 */
	public static String picture(String name) throws IOException {
		// Writes four bytes so the file exists and is non-empty; reusing a name within a test
		// overwrites the earlier file.
		File picture = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		return picture.getPath();
	}

	/** 通讯录里的一个家人 */
	public static void contact(String uid, String showname) {
		// uidcode is set to the logged-in UID, tying the contact to this user. username mirrors
		// showname, and the other names are empty.
		AddressContactsTable row = new AddressContactsTable();
		row.setUid(uid);
		row.setShowname(showname);
		row.setUsername(showname);
		row.setNickname("");
		row.setFnotename("");
		row.setUidcode(UID);
		db().save(row);
	}

	/** 本地缓存的一个家族 */
	public static void family(String fid, String name) {
		// Family rows get status "1" and creator cid UID. fanilynum is "2008" prefixed to the fid,
		// for example "20085001" for 5001.
		FamilyListDataBaseBean row = new FamilyListDataBaseBean();
		row.setFid(fid);
		row.setName(name);
		row.setStatus("1");
		row.setCid(UID);
		row.setFanilynum("2008" + fid);
		row.setIcon("");
		row.setAttachment("");
		db().save(row);
	}

	/** 主界面的家庭页：宿主 Activity 上放 MainActivity 给 FamilyActivity 的那几个控件 */
	public static FragmentActivity familyTab() {
		// A bare FragmentActivity, built and set up by Robolectric, serves as host. Its vertical
		// root holds the tab indicator, three badge ImageViews, a shadow layout and the pager.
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
		// The pager gets a fixed 1600 px height rather than wrap_content.
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1600));
		host.setContentView(root);
		// FamilyActivity is constructed with the host, the root and the support fragment manager.
		// The instance is not kept, and idle(0) runs before the host is returned.
		new FamilyActivity(host, root, host.getSupportFragmentManager());
		idle(0);
		return host;
	}

	/** 切到家庭页的第 n 个标签 */
	public static void tab(Activity host, int n) {
		((ViewPager) host.findViewById(R.id.family_content_viewpager)).setCurrentItem(n);
		// idle(0) runs after the page switch, before the caller continues.
		idle(0);
	}
}
