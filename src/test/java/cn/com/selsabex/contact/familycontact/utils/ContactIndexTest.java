/*
 * Tests the contact index pieces. SpellHelper turns names into lower-case pinyin and upper-case
 * initials, and AddFamilyUtils builds a letter-and-spelling index from FamilyContact objects and
 * reorders the list by it. SideBar maps a touch's y position to a letter. The contact helper takes
 * each sort letter from the first character of the spelling, the same letter the index groups
 * under.
 */
package cn.com.selsabex.contact.familycontact.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pinyin spelling and initials, the contact order built from them, and the letter bar. */
@RunWith(RobolectricTestRunner.class)
public class ContactIndexTest {

	/**
	 * A blank first entry plus A to Z gives 27 entries, so on the 270-pixel bar each gets a
	 * 10-pixel band.
	 */
	private static final String[] LETTERS = { " ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	@Test
	public void spellingIsLowerCasePinyinAndInitialsAreUpperCase() {
		assertEquals("zhangsan", SpellHelper.getSpell("张三"));
		assertEquals("ZS", SpellHelper.getChineseInitials("张三"));
		// Latin letters pass through lower-cased in the spelling. In the initials each Latin
		// letter is kept and upper-cased, while spaces and punctuation are dropped, so Tom 李!
		// gives TOML.
		assertEquals("tomli", SpellHelper.getSpell("Tom李"));
		assertEquals("TOML", SpellHelper.getChineseInitials("Tom 李!"));
		// 吕 spells as lv, with v standing for ü.
		assertEquals("lv", SpellHelper.getSpell("吕"));
		assertEquals("", SpellHelper.getChineseInitials("~!"));
	}

	private static FamilyContact contact(String name, String uid) {
		FamilyContact contact = new FamilyContact();
		contact.setShowName(name);
		contact.setUid(uid);
		// substring(0, 1) needs a spelling of at least one letter, so names used here must produce
		// one.
		contact.setSortLetters(SpellHelper.getSpell(name).substring(0, 1).toUpperCase());
		return contact;
	}

	@Test
	public void contactsAreOrderedByTheirSpellingUnderTheirInitial() {
		List<FamilyContact> persons = new ArrayList<FamilyContact>(Arrays.asList(contact("张三", "1"),
				contact("李四", "2"), contact("anna", "3"), contact("王五", "4")));

		String[] index = AddFamilyUtils.sortPinYinIndex(persons);
		// The index alternates a letter header with the spellings under it, ordered by letter.
		assertArrayEquals(new String[] { "A", "anna", "L", "lisi", "W", "wangwu", "Z", "zhangsan" }, index);

		List<FamilyContact> sorted = AddFamilyUtils.sortList(index, persons);
		List<String> uids = new ArrayList<String>();
		for (FamilyContact contact : sorted) {
			uids.add(contact.getUid());
		}
		// Contacts come back in index order (uids 3, 2, 4, 1) and keep their sort letter.
		assertEquals(Arrays.asList("3", "2", "4", "1"), uids);
		assertEquals("Z", sorted.get(3).getSortLetters());
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void touchingTheBarSelectsTheLetterUnderTheFinger() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SideBar sideBar = new SideBar(activity, null);
		TextView dialog = new TextView(activity);
		dialog.setVisibility(View.INVISIBLE);
		List<String> letters = new ArrayList<String>();
		sideBar.setTextView(dialog, LETTERS);
		sideBar.setOnTouchingLetterChangedListener(letters::add);
		sideBar.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		sideBar.layout(0, 0, 20, 270);

		// 27个字母各占10像素
		touch(sideBar, MotionEvent.ACTION_DOWN, 25);
		// y 25 falls in the band from 20 to 30, index 2, which is B after the blank and A.
		assertEquals("B", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// y 28 is still B and adds no callback, y 265 is Z in the last band, and y 400 is past the
		// end and reports nothing, so the listener sees only B then Z.
		touch(sideBar, MotionEvent.ACTION_MOVE, 28);
		touch(sideBar, MotionEvent.ACTION_MOVE, 265);
		touch(sideBar, MotionEvent.ACTION_MOVE, 400);
		assertEquals(Arrays.asList("B", "Z"), letters);

		touch(sideBar, MotionEvent.ACTION_UP, 400);
		assertEquals(View.INVISIBLE, dialog.getVisibility());
		// y 125 is index 12, which is L; the listener reports it on a new touch.
		touch(sideBar, MotionEvent.ACTION_DOWN, 125);
		assertEquals(Arrays.asList("B", "Z", "L"), letters);
	}
}
