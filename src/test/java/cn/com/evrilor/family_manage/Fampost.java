package cn.com.evrilor.family_manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.com.evrilor.baby.BabyScreens;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.testing.Session;
import cn.com.evrilor.testing.Wait;
import cn.com.evrilor.utils.Constant;

import java.io.File;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Shared steps of the family-manage, post-office and happy-learning tests (the rest comes from BabyScreens). */
public final class Fampost {

	private Fampost() {
	}

	/** A logged-in normal user 501, with the picture folder the login screen makes. */
	public static void session() {
		Session.login(BabyScreens.app(), "501", "at-501");
		new File(Constant.STORAGE_IMAGE_PATH_STR).mkdirs();
	}

	/** A family row in the local family table, as the login's family list stores it. */
	public static void family(String fid, String boxnum, String name, String cid, String status) {
		FamilyListDataBaseBean family = new FamilyListDataBaseBean();
		family.setFid(fid);
		family.setFanilynum(boxnum);
		family.setName(name);
		family.setCid(cid);
		family.setStatus(status);
		family.setIcon("");
		db().save(family);
	}

	/** A post-office (baby) row in the local baby table, as the login's baby list stores it. */
	public static void baby(String bid, String bname, String boxnum, String status, String cid, String admin) {
		BabyListDataBaseBean baby = new BabyListDataBaseBean();
		baby.setBid(bid);
		baby.setBname(bname);
		baby.setBoxnum(boxnum);
		baby.setStatus(status);
		baby.setCid(cid);
		baby.setAdmin(admin);
		baby.setUid("501");
		baby.setRelation("妈妈");
		baby.setNurserystatus("0");
		db().save(baby);
	}

	public static <T> List<T> rows(Class<T> table) {
		return db().findAll(table);
	}

	private static com.minerix.xiner.database.XinerDatabase db() {
		return new DatabaseManager(BabyScreens.app()).getDBObj();
	}

	/** Waits for the share the Umeng stand-in hands to ACTION_SEND and returns it. */
	public static Intent shared() {
		return startedAction(Intent.ACTION_SEND);
	}

	/** Waits until an intent with the action is started (skipping others) and returns it. */
	public static Intent startedAction(String action) {
		final Intent[] found = new Intent[1];
		Wait.until(() -> {
			Intent next;
			while ((next = shadowOf(BabyScreens.app()).getNextStartedActivity()) != null) {
				if (action.equals(next.getAction())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Whether the server got a request with the key whose query holds the text. */
	public static boolean asked(StubServer server, String key, String query) {
		for (StubServer.Request request : server.requests()) {
			if (key.equals(request.key) && request.query != null && request.query.contains(query)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the view with the id in the latest dialog. */
	public static void tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		BabyScreens.tap((View) dialog.getWindow().getDecorView().findViewById(id));
	}
}
