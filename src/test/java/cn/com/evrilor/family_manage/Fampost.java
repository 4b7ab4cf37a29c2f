package cn.com.evrilor.family_manage;

import static cn.com.evrilor.testing.Screens.db;

import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;

/** The family-manage, post-office and happy-learning tests' own rows in the local tables. */
public final class Fampost {

	private Fampost() {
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
}
