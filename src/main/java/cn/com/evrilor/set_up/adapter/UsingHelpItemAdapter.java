/*
 * Reuses the help list adapter unchanged, except that each row shows the map's "title" value
 * instead of "name".
 */
package cn.com.evrilor.set_up.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 使用帮助问题列表适配器：每项显示问题标题（key "title"）
 */
public class UsingHelpItemAdapter extends UseHelpAdapter {

	public UsingHelpItemAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, "title");
	}
}
