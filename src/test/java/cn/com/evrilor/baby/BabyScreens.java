package cn.com.evrilor.baby;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.type;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.testing.Screens;
import cn.com.evrilor.utils.Constant;

import stubs.StubServer;

/** The baby part's own steps: its user's session, local rows, and the login that leads to the main screen. */
public final class BabyScreens {

	private BabyScreens() {
	}

	/** A logged-in normal user 501 whose current baby is 77 (朵朵), bound to the test kindergarten. */
	public static void session() {
		Screens.login("501", "at-501");
		Screens.baby("77", "朵朵");
		Constant.BOXNUMBER = "100077";
		Constant.RELATIONNAME = "妈妈";
		Constant.BIRTHDAY = "1362700800";
		Constant.CID = "501";
		Constant.ADMIN = "0";
		Constant.GARDENID = "9";
		Constant.GARDENNAME = "阳光幼儿园";
		Constant.FAMILYID = "5001";
		Constant.FAMILY_NAME = "朵朵一家";
		app().getSharedPreferences("user_data", 0).edit().putString("gardenId", "9").putString("boxnumber", "100077")
				.commit();
	}

	/** Stores a baby of the user in the local baby table, the way the login's baby list does. */
	public static void baby(String bid, String name, String nurseryurl) {
		BabyListDataBaseBean baby = new BabyListDataBaseBean();
		baby.setBid(bid);
		baby.setBname(name);
		baby.setUid("501");
		baby.setStatus("1");
		baby.setNurseryurl(nurseryurl);
		db().save(baby);
	}

	/** Stores a family of the user in the local family table. */
	public static void family(String fid, String name) {
		FamilyListDataBaseBean family = new FamilyListDataBaseBean();
		family.setFid(fid);
		family.setName(name);
		family.setStatus("1");
		family.setIcon("");
		db().save(family);
	}

	/** Logs in through the login screen with the given baby list answer and returns the main screen. */
	public static MainActivity main(StubServer server, String babyListData) {
		server.answer("api/users/authorize", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"token\":\"tk-501\"}}");
		server.answer("api/users/accessToken", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"accesstoken\":\"at-501\","
				+ "\"expires\":\"2000000000\",\"uid\":\"501\",\"username\":\"lily_mom\",\"telephone\":\"\"}}");
		server.answer("api/baby/getList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":" + babyListData + "}");
		server.answer("api/baby/select", "{\"status\":\"1\",\"msg\":\"ok\"}");
		LoginXinerActivity login = open(LoginXinerActivity.class);
		type(login, R.id.login_account, "lily_mom");
		type(login, R.id.login_PSword, "secret123");
		tap(login, R.id.login_button);
		return open(started(MainActivity.class));
	}
}
