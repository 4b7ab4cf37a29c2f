/*
 * Adapts a list of maps to list rows, showing the string stored under one key in each row. The
 * public constructor uses "name", while subclasses pass their own key through the protected
 * constructor. Rows reuse their views through a holder kept in the view tag.
 */
package cn.com.evrilor.set_up.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import java.util.List;
import java.util.Map;

/**
 * 使用帮助分类列表适配器：每项显示分类名称（key "name"）
 */
public class UseHelpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/** 每项显示的字段 */
	private String key;

	public UseHelpAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, "name");
	}

	protected UseHelpAdapter(Context context, List<Map<String, Object>> list, String key) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.key = key;
	}

	/** 更新列表数据 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		// Replaces the list reference instead of copying it, then asks the list view to redraw
		// with the new rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view requests no items or views for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_use_help, null);
			holder = new ViewHolder();
			holder.use_help_text = (MyTextView) convertView.findViewById(R.id.use_help_text);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its ViewHolder, so the text view is reused without
			// another findViewById lookup.
			holder = (ViewHolder) convertView.getTag();
		}
		// The value under key is cast to String, so each map must store a String under that key,
		// for example "name" for this class.
		holder.use_help_text.setText((String) list.get(position).get(key));
		return convertView;
	}

	private class ViewHolder {
		private MyTextView use_help_text;
	}
}
