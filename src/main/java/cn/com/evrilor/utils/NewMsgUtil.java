package cn.com.evrilor.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.MessagePromptTable;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 类说明：新消息提示数。
 * 提示存于 MessagePromptTable，每行对应当前用户（code）的一个宝宝、家族、幼儿园或用户本人（bfid，bfmode 1/2/3/4），
 * 每种提示一个字段，按提示编号（mode）读写。
 */
public class NewMsgUtil {

	/** 宝宝 */
	private static final String TYPE_BABY = "1";
	/** 家族 */
	private static final String TYPE_FAMILY = "2";
	/** 幼儿园 */
	private static final String TYPE_NURSERY = "3";
	/** 用户本人 */
	private static final String TYPE_USER = "4";

	/** 新成员申请数 */
	private static final int MODE_MANAGE = 30;
	/** 新成员申请人 uid（逗号分隔） */
	private static final int MODE_APPLY_UID = 31;

	/** 园所消息（宝宝页“幼儿园”）包含的字段 */
	private static final String[] GARDEN_FIELDS = { "express", "gardennotice", "mybox", "classnotice", "registmail",
			"workshow", "massage", "classdriay", "redfflower", "noticeboard", "btrends", "actphoto", "accompany",
			"baby" };
	/** 家务（家族页“家务”）包含的字段 */
	private static final String[] HOUSE_FIELDS = { "fgoPlay", "fphoto", "fmicroDiary", "fbirthday", "fgoodArticle" };

	private DatabaseManager dataBase;

	public NewMsgUtil(Context context) {
		dataBase = new DatabaseManager(context);
	}

	/** 提示编号对应的字段 */
	private static String fieldName(int mode) {
		switch (mode) {
		case 1:
			return "express";
		case 2:
			return "gardennotice";
		case 3:
			return "mybox";
		case 4:
			return "classnotice";
		case 5:
			return "registmail";
		case 6:
			return "workshow";
		case 7:
			return "massage";
		case 8:
			return "haveXiner";
		case 9:
			return "ftrends";
		case 10:
			return "fgoPlay";
		case 11:
			return "fphoto";
		case 12:
			return "fmicroDiary";
		case 13:
			return "fbirthday";
		case 14:
			return "babydiary";
		case 15:
			return "classdriay";
		case 16:
			return "redfflower";
		case 17:
			return "noticeboard";
		case 20:
			return "btrends";
		case 21:
			return "fgoodArticle";
		case 22:
			return "subscibe";
		case 23:
			return "happy";
		case 24:
			return "funsion";
		case 25:
			return "actphoto";
		case 26:
			return "accompany";
		case MODE_MANAGE:
			return "bfManage";
		case MODE_APPLY_UID:
			return "applyUid";
		default:
			return null;
		}
	}

	private static String getField(MessagePromptTable table, String name) {
		try {
			Field field = MessagePromptTable.class.getDeclaredField(name);
			field.setAccessible(true);
			return (String) field.get(table);
		} catch (Exception e) {
			return null;
		}
	}

	private static void setField(MessagePromptTable table, String name, String value) {
		try {
			Field field = MessagePromptTable.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(table, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MessagePromptTable findRow(String code, String id, String type) {
		try {
			List<MessagePromptTable> list = dataBase.getDBObj().findAllByWhere(MessagePromptTable.class,
					"code = " + Utils.quote(code) + " and bfid = " + Utils.quote(id) + " and bfmode = "
							+ Utils.quote(type));
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private List<MessagePromptTable> findRows(String type) {
		try {
			return dataBase.getDBObj().findAllByWhere(MessagePromptTable.class,
					"code = " + Utils.quote(Constant.UID) + " and bfmode = " + Utils.quote(type));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void saveRow(MessagePromptTable row, boolean isNew) {
		try {
			if (isNew) {
				dataBase.getDBObj().save(row);
			} else {
				dataBase.getDBObj().update(row, "code = " + Utils.quote(row.getCode()) + " and bfid = "
						+ Utils.quote(row.getBfid()) + " and bfmode = " + Utils.quote(row.getBfmode()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int sum(MessagePromptTable row, String[] fields) {
		int total = 0;
		for (String name : fields) {
			total += toInt(getField(row, name));
		}
		return total;
	}

	/** 某种提示的新消息数（mode 31 为申请人 uid） */
	public String getNewMsg(int mode, String id, String type) {
		String name = fieldName(mode);
		MessagePromptTable row = findRow(Constant.UID, id, type);
		if (name == null || row == null) {
			return mode == MODE_APPLY_UID ? "" : "0";
		}
		String value = getField(row, name);
		if (TextUtils.isEmpty(value)) {
			return mode == MODE_APPLY_UID ? "" : "0";
		}
		return value;
	}

	/** 清除某种提示 */
	public void ClearMessage(int mode, String id, String type) {
		String name = fieldName(mode);
		MessagePromptTable row = findRow(Constant.UID, id, type);
		if (name == null || row == null) {
			return;
		}
		setField(row, name, mode == MODE_APPLY_UID ? "" : "0");
		if (mode == MODE_MANAGE) {
			setField(row, "applyUid", "");
		}
		saveRow(row, false);
	}

	/** 家族（或邮局）的新成员申请数 */
	public String getPostFamilyNewNum(String id, String type) {
		return getNewMsg(MODE_MANAGE, id, type);
	}

	/** 全部幼儿园的信儿数 */
	public String getHaveXinerNum() {
		int total = 0;
		List<MessagePromptTable> rows = findRows(TYPE_NURSERY);
		if (rows != null) {
			for (MessagePromptTable row : rows) {
				total += toInt(row.getHaveXiner());
			}
		}
		return String.valueOf(total);
	}

	/** 宝宝/家族切换列表中是否有提示："1" 有，"0" 没有 */
	public String getBFCurPrompt(String id, String type) {
		MessagePromptTable row = findRow(Constant.UID, id, type);
		if (row != null && "1".equals(row.getBfCurlist())) {
			return "1";
		}
		return "0";
	}

	/** 清除宝宝/家族切换列表中的提示 */
	public void clearBfCurPrompt(String id, String type) {
		MessagePromptTable row = findRow(Constant.UID, id, type);
		if (row != null) {
			row.setBfCurlist("0");
			saveRow(row, false);
		}
	}

	/** 全部邮局的新成员申请数 */
	public int getManageNum() {
		int total = 0;
		List<MessagePromptTable> rows = findRows(TYPE_BABY);
		if (rows != null) {
			for (MessagePromptTable row : rows) {
				total += toInt(row.getBfManage());
			}
		}
		return total;
	}

	/** 宝宝的园所消息数 */
	public String getGartenNum(String bid) {
		MessagePromptTable row = findRow(Constant.UID, bid, TYPE_BABY);
		return String.valueOf(row == null ? 0 : sum(row, GARDEN_FIELDS));
	}

	/** 全部宝宝的提示数 */
	public String getBabyAllPromptNum() {
		int total = 0;
		List<MessagePromptTable> rows = findRows(TYPE_BABY);
		if (rows != null) {
			for (MessagePromptTable row : rows) {
				total += sum(row, GARDEN_FIELDS) + toInt(row.getBabydiary()) + toInt(row.getFunsion())
						+ toInt(row.getBfManage());
			}
		}
		return String.valueOf(total);
	}

	/** 全部家族的提示数（含家族聊天未读） */
	public String getFamilyPromptNum() {
		int total = toInt(getFamilyTotalNum());
		List<MessagePromptTable> rows = findRows(TYPE_FAMILY);
		if (rows != null) {
			for (MessagePromptTable row : rows) {
				total += sum(row, HOUSE_FIELDS) + toInt(row.getFtrends()) + toInt(row.getBfManage());
			}
		}
		return String.valueOf(total);
	}

	/** 乐学页的提示数（信儿、订阅、轻阅读） */
	public String getHappyPromptNum() {
		int total = toInt(getHaveXinerNum());
		MessagePromptTable row = findRow(Constant.UID, Constant.UID, TYPE_USER);
		if (row != null) {
			total += toInt(row.getHappy()) + toInt(row.getSubscibe());
		}
		return String.valueOf(total);
	}

	/** 家族的家务提示数 */
	public String getHouseTitle(String fid) {
		MessagePromptTable row = findRow(Constant.UID, fid, TYPE_FAMILY);
		return String.valueOf(row == null ? 0 : sum(row, HOUSE_FIELDS));
	}

	/** 家族聊天未读总数 */
	public String getFamilyTotalNum() {
		int total = 0;
		try {
			List<FamilyChatListTable> list = dataBase.getDBObj().findAllByWhere(FamilyChatListTable.class,
					"myuid = " + Utils.quote(Constant.UID));
			if (list != null) {
				for (FamilyChatListTable chat : list) {
					total += toInt(chat.getMsgnum());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(total);
	}

	/** 加一条提示 */
	private void addPrompt(String code, String id, String type, int mode, int num, String applyUid) {
		String name = fieldName(mode);
		if (name == null || TextUtils.isEmpty(code) || TextUtils.isEmpty(id)) {
			return;
		}
		MessagePromptTable row = findRow(code, id, type);
		boolean isNew = row == null;
		if (isNew) {
			row = new MessagePromptTable();
			row.setCode(code);
			row.setBfid(id);
			row.setBfmode(type);
		}
		if (mode == MODE_APPLY_UID) {
			mode = MODE_MANAGE;
			name = fieldName(MODE_MANAGE);
		}
		setField(row, name, String.valueOf(toInt(getField(row, name)) + num));
		if (mode == MODE_MANAGE && !TextUtils.isEmpty(applyUid)) {
			String uids = row.getApplyUid();
			row.setApplyUid(TextUtils.isEmpty(uids) ? applyUid : uids + "," + applyUid);
		}
		row.setBfCurlist("1");
		saveRow(row, isNew);
	}

	/**
	 * 保存推送的新消息提示。body：module 提示编号，type 1 宝宝/2 家族/3 幼儿园/4 用户，
	 * id 宝宝/家族/幼儿园 id（缺省为消息的 bid，用户为 uid），num 条数（缺省 1），uid 新成员申请人
	 */
	public void saveMsgNum(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject body = jsonObject.getJSONObject("data").getJSONObject("body");
			String code = jsonObject.optString("rid", "");
			if (TextUtils.isEmpty(code)) {
				code = Constant.UID;
			}
			int mode = toInt(body.optString("module", "0"));
			String type = body.optString("type", TYPE_BABY);
			String id = body.optString("id", "");
			if (TextUtils.isEmpty(id)) {
				id = TYPE_USER.equals(type) ? code : jsonObject.optString("bid", "");
			}
			int num = body.has("num") ? toInt(body.optString("num")) : 1;
			addPrompt(code, id, type, mode, num, body.optString("uid", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 收到幼儿园老师的私信：宝宝的私信数加一 */
	public void setPrivateBabyData(String rid, String bid) {
		String code = TextUtils.isEmpty(rid) ? Constant.UID : rid;
		if (TextUtils.isEmpty(bid)) {
			return;
		}
		MessagePromptTable row = findRow(code, bid, TYPE_BABY);
		boolean isNew = row == null;
		if (isNew) {
			row = new MessagePromptTable();
			row.setCode(code);
			row.setBfid(bid);
			row.setBfmode(TYPE_BABY);
		}
		row.setBaby(String.valueOf(toInt(row.getBaby()) + 1));
		row.setBfCurlist("1");
		saveRow(row, isNew);
	}
}
