/*
 * Shows one text row for each map in the list, reading the value stored under "mykey" and
 * recycling rows by keeping the text view as the row's tag. There is no update method, so the list
 * given to the constructor stays in use for the whole life of the adapter.
 */
package cn.com.evrilor.baby_classpackage.adapter;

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
 * 教学目标适配器，每行一条目标（键 "mykey"）
 */
public class AdapterTeachingObjectives extends BaseAdapter {

	/** 教学目标集合 */
	private List<Map<String, Object>> list;

	private LayoutInflater inflater;

	/**
	 * The list is kept by reference; changes to it appear only after notifyDataSetChanged is
	 * called.
	 */
	public AdapterTeachingObjectives(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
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
		MyTextView objectiveText;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_teaching_objectives, null);
			objectiveText = (MyTextView) convertView.findViewById(R.id.teaching_objectives_text);
			convertView.setTag(objectiveText);
		} else {
			objectiveText = (MyTextView) convertView.getTag();
		}
		// A map without "mykey" shows the text "null", since String.valueOf prints a null value
		// that way.
		objectiveText.setText(String.valueOf(list.get(position).get("mykey")));
		return convertView;
	}
}
