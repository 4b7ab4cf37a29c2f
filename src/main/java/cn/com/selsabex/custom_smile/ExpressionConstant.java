/*
 * Maps emoticon codes written in text to drawable resources and draws them in place. Two parallel
 * arrays pair each code with its drawable by index, and a static block builds a lookup map from
 * them when the class loads. formatSmiles scans a string with a regex for code-shaped substrings
 * and covers each known one with an ImageSpan, leaving the characters unchanged. A substring that
 * fits the pattern but is not in the map stays as plain text.
 */
package cn.com.selsabex.custom_smile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.com.evrilor.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情常量：表情图片、表情代码（如 [@smile001]，11 个字符）及其对应关系
 */
public class ExpressionConstant {

	/** 表情图片，顺序与 SMILES_STRS 一致（每页 20 个，共 105 个） */
	public static final Integer[] SMILES_IDS = {
			R.drawable.smile_001, R.drawable.smile_002, R.drawable.smile_003, R.drawable.smile_004, R.drawable.smile_005,
			R.drawable.smile_006, R.drawable.smile_007, R.drawable.smile_008, R.drawable.smile_009, R.drawable.smile_010,
			R.drawable.smile_011, R.drawable.smile_012, R.drawable.smile_013, R.drawable.smile_014, R.drawable.smile_015,
			R.drawable.smile_016, R.drawable.smile_017, R.drawable.smile_018, R.drawable.smile_019, R.drawable.smile_020,
			R.drawable.smile_021, R.drawable.smile_022, R.drawable.smile_023, R.drawable.smile_024, R.drawable.smile_025,
			R.drawable.smile_026, R.drawable.smile_027, R.drawable.smile_028, R.drawable.smile_029, R.drawable.smile_030,
			R.drawable.smile_031, R.drawable.smile_032, R.drawable.smile_033, R.drawable.smile_034, R.drawable.smile_035,
			R.drawable.smile_036, R.drawable.smile_037, R.drawable.smile_038, R.drawable.smile_039, R.drawable.smile_040,
			R.drawable.smile_041, R.drawable.smile_042, R.drawable.smile_043, R.drawable.smile_044, R.drawable.smile_045,
			R.drawable.smile_046, R.drawable.smile_047, R.drawable.smile_048, R.drawable.smile_049, R.drawable.smile_050,
			R.drawable.smile_051, R.drawable.smile_052, R.drawable.smile_053, R.drawable.smile_054, R.drawable.smile_055,
			R.drawable.smile_056, R.drawable.smile_057, R.drawable.smile_058, R.drawable.smile_059, R.drawable.smile_060,
			R.drawable.smile_061, R.drawable.smile_062, R.drawable.smile_063, R.drawable.smile_064, R.drawable.smile_065,
			R.drawable.smile_066, R.drawable.smile_067, R.drawable.smile_068, R.drawable.smile_069, R.drawable.smile_070,
			R.drawable.smile_071, R.drawable.smile_072, R.drawable.smile_073, R.drawable.smile_074, R.drawable.smile_075,
			R.drawable.smile_076, R.drawable.smile_077, R.drawable.smile_078, R.drawable.smile_079, R.drawable.smile_080,
			R.drawable.smile_081, R.drawable.smile_082, R.drawable.smile_083, R.drawable.smile_084, R.drawable.smile_085,
			R.drawable.smile_086, R.drawable.smile_087, R.drawable.smile_088, R.drawable.smile_089, R.drawable.smile_090,
			R.drawable.smile_091, R.drawable.smile_092, R.drawable.smile_093, R.drawable.smile_094, R.drawable.smile_095,
			R.drawable.smile_096, R.drawable.smile_097, R.drawable.smile_098, R.drawable.smile_099, R.drawable.smile_100,
			R.drawable.smile_101, R.drawable.smile_102, R.drawable.smile_103, R.drawable.smile_104, R.drawable.smile_105 };

	/** 表情代码，顺序与 SMILES_IDS 一致 */
	public static final String[] SMILES_STRS = {
			"[@smile001]", "[@smile002]", "[@smile003]", "[@smile004]", "[@smile005]",
			"[@smile006]", "[@smile007]", "[@smile008]", "[@smile009]", "[@smile010]",
			"[@smile011]", "[@smile012]", "[@smile013]", "[@smile014]", "[@smile015]",
			"[@smile016]", "[@smile017]", "[@smile018]", "[@smile019]", "[@smile020]",
			"[@smile021]", "[@smile022]", "[@smile023]", "[@smile024]", "[@smile025]",
			"[@smile026]", "[@smile027]", "[@smile028]", "[@smile029]", "[@smile030]",
			"[@smile031]", "[@smile032]", "[@smile033]", "[@smile034]", "[@smile035]",
			"[@smile036]", "[@smile037]", "[@smile038]", "[@smile039]", "[@smile040]",
			"[@smile041]", "[@smile042]", "[@smile043]", "[@smile044]", "[@smile045]",
			"[@smile046]", "[@smile047]", "[@smile048]", "[@smile049]", "[@smile050]",
			"[@smile051]", "[@smile052]", "[@smile053]", "[@smile054]", "[@smile055]",
			"[@smile056]", "[@smile057]", "[@smile058]", "[@smile059]", "[@smile060]",
			"[@smile061]", "[@smile062]", "[@smile063]", "[@smile064]", "[@smile065]",
			"[@smile066]", "[@smile067]", "[@smile068]", "[@smile069]", "[@smile070]",
			"[@smile071]", "[@smile072]", "[@smile073]", "[@smile074]", "[@smile075]",
			"[@smile076]", "[@smile077]", "[@smile078]", "[@smile079]", "[@smile080]",
			"[@smile081]", "[@smile082]", "[@smile083]", "[@smile084]", "[@smile085]",
			"[@smile086]", "[@smile087]", "[@smile088]", "[@smile089]", "[@smile090]",
			"[@smile091]", "[@smile092]", "[@smile093]", "[@smile094]", "[@smile095]",
			"[@smile096]", "[@smile097]", "[@smile098]", "[@smile099]", "[@smile100]",
			"[@smile101]", "[@smile102]", "[@smile103]", "[@smile104]", "[@smile105]" };

	/** 表情代码 → 表情图片 */
	public static final Map<String, Integer> SMILES_MAP = new HashMap<String, Integer>();
	static {
		// Indexes SMILES_IDS with the same i as SMILES_STRS, so both arrays must keep the same
		// order. A shorter SMILES_IDS makes class loading fail, a longer one leaves extra
		// drawables unmapped, and a duplicated code keeps the later drawable.
		for (int i = 0; i < SMILES_STRS.length; i++) {
			SMILES_MAP.put(SMILES_STRS[i], SMILES_IDS[i]);
		}
	}

	/** 表情代码的格式 */
	private static final Pattern SMILES_PATTERN = Pattern.compile("\\[@smile\\d{3}\\]");

	/** 将文字中的表情代码显示为表情图片 */
	public static CharSequence formatSmiles(String content, Context context) {
		// Null input returns an empty string, so callers always get a CharSequence.
		if (content == null) {
			return "";
		}
		// Spans are added onto this copy, so the text keeps its original characters for copying or
		// length counts.
		SpannableString spannable = new SpannableString(content);
		Matcher matcher = SMILES_PATTERN.matcher(content);
		// find moves left to right without overlaps. In "hi[@smile001]!" the span covers indices 2
		// to 13, the 11 characters of the code.
		while (matcher.find()) {
			Integer id = SMILES_MAP.get(matcher.group());
			if (id == null) {
				continue;
			}
			// An ImageSpan sizes itself from its drawable's bounds, so bounds are set to the
			// intrinsic size. Without them the image would take no space. A drawable is loaded for
			// every match.
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// ALIGN_BOTTOM lines the image's bottom up with the text line's bottom.
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
