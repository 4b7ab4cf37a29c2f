/*
 * Converts Chinese text through pinyin4j with one shared lowercase, toneless format. toPinyin
 * handles a single character and yields null when there is no reading. getSpell keeps whole
 * readings and lowercases everything else. getChineseInitials keeps only first letters and drops
 * characters that have no reading and are not ASCII letters or digits.
 */
package cn.com.selsabex.contact.familycontact.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 具体描述：汉字转拼音（pinyin4j），多音字取第一个读音
 */
public class SpellHelper {

	/** 小写、不带声调、ü写作v */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 获取一个汉字的拼音，不是汉字时返回null */
	private static String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// A null or empty result leads to the null return, which both public methods treat as
			// a character without a reading.
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// This exception comes only from an invalid combination of format options. It is
			// printed, and the character then falls back as if it had no reading.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取全拼（小写），汉字转成拼音，其它字符原样转小写，如"张三"得"zhangsan"，"Tom李"得"tomli"
	 */
	public static String getSpell(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder spell = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String pinyin = toPinyin(c);
			spell.append(pinyin != null ? pinyin : String.valueOf(c).toLowerCase());
		}
		return spell.toString();
	}

	/**
	 * 获取首字母（大写），每个汉字取拼音首字母，字母和数字原样保留（字母转大写），
	 * 其它字符去掉，如"张三"得"ZS"，"Tom李"得"TOML"，全是符号时得空串
	 */
	public static String getChineseInitials(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder initials = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String pinyin = toPinyin(c);
			if (pinyin != null && pinyin.length() > 0) {
				initials.append(pinyin.charAt(0));
			} else if (Character.isLetterOrDigit(c) && c < 128) {
				initials.append(c);
			}
		}
		// Upper-casing once at the end covers both the pinyin initials and the kept ASCII letters.
		return initials.toString().toUpperCase();
	}
}
