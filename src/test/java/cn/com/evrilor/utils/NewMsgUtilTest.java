/*
 * Feeds pushed JSON prompts into NewMsgUtil through saveMsgNum, then reads the counts back by
 * module, garden, baby and family, clears some of them, and checks the rest. Before each test,
 * setUp logs in user 501, and the final check depends on that.
 */
package cn.com.evrilor.utils;

import static cn.com.evrilor.testing.Screens.login;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 推送的新消息提示：按宝宝/家族记数，汇总到各页的角标，看过后清零 */
@RunWith(RobolectricTestRunner.class)
public class NewMsgUtilTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		login("501", "at-501");
	}

	/**
	 * Wraps a body object in the push envelope; rid matches the user logged in by setUp and bid is
	 * b1, the baby that modules 15 and 24 are later read under.
	 */
	private static String push(String body) {
		return "{\"uid\":\"9\",\"rid\":\"501\",\"bid\":\"b1\",\"notify\":\"0\",\"data\":{\"identy\":\"1\",\"title\":\"t\",\"body\":"
				+ body + "}}";
	}

	@Test
	public void pushedPromptsAreCountedSummedAndCleared() {
		NewMsgUtil util = new NewMsgUtil(context);
		// Each module 15 push without num adds one, giving the 2 read back. The module 24 push
		// carries num 3 and is expected to count as 3, not 1.
		util.saveMsgNum(push("{\"module\":\"15\",\"type\":\"1\"}"));
		util.saveMsgNum(push("{\"module\":\"15\",\"type\":\"1\"}"));
		util.saveMsgNum(push("{\"module\":\"24\",\"type\":\"1\",\"num\":\"3\"}"));
		// Type 2 prompts are keyed by the family id f4. The two module 30 pushes carry different
		// uids, which come back joined as 77,78 when read under module 31.
		util.saveMsgNum(push("{\"module\":\"9\",\"type\":\"2\",\"id\":\"f4\"}"));
		util.saveMsgNum(push("{\"module\":\"30\",\"type\":\"2\",\"id\":\"f4\",\"uid\":\"77\"}"));
		util.saveMsgNum(push("{\"module\":\"30\",\"type\":\"2\",\"id\":\"f4\",\"uid\":\"78\"}"));
		util.setPrivateBabyData("501", "b1");

		assertEquals("2", util.getNewMsg(15, "b1", "1"));
		assertEquals("3", util.getNewMsg(24, "b1", "1"));
		assertEquals("0", util.getNewMsg(15, "b2", "1"));
		// 园所：班级日记 2 + 私信 1；时光轴不算园所
		assertEquals("3", util.getGartenNum("b1"));
		// 6 matches the garden count 3 plus module 24's 3.
		assertEquals("6", util.getBabyAllPromptNum());
		assertEquals("1", util.getBFCurPrompt("b1", "1"));
		assertEquals("1", util.getNewMsg(9, "f4", "2"));
		assertEquals("2", util.getPostFamilyNewNum("f4", "2"));
		assertEquals("77,78", util.getNewMsg(31, "f4", "2"));
		// The family total 3 equals module 9's 1 plus the 2 from getPostFamilyNewNum.
		assertEquals("3", util.getFamilyPromptNum());

		// Clearing only touches the named module and key, so module 24 stays at 3. Clearing module
		// 30 also empties the uid list read under module 31.
		util.ClearMessage(15, "b1", "1");
		util.ClearMessage(30, "f4", "2");
		util.clearBfCurPrompt("b1", "1");
		assertEquals("0", util.getNewMsg(15, "b1", "1"));
		assertEquals("3", util.getNewMsg(24, "b1", "1"));
		assertEquals("", util.getNewMsg(31, "f4", "2"));
		assertEquals("0", util.getBFCurPrompt("b1", "1"));
		assertEquals("1", util.getGartenNum("b1"));

		// 其他用户的提示不算在内
		login("502", "at-502");
		// A fresh NewMsgUtil created after logging in as 502 sees none of 501's prompts.
		assertEquals("0", new NewMsgUtil(context).getBabyAllPromptNum());
	}
}
