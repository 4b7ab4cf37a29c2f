/*
 * Lists category names, one text row per map, with the name read from key index 1. Rows are
 * recycled through a Holder tag that caches the single text view.
 */
package cn.com.evrilor.loveplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {

	private List<Map<String, Object>> dataList; // 数据列表
	private LayoutInflater mInflater;
	/**
	 * Only index 1 is read, so at least two keys are required.
	 */
	private String[] categoryKey = new String[]{};

	public CategoryAdapter(Context context, List<Map<String, Object>> dataList,
			String[] categoryKey) {
		this.dataList = dataList;
		this.categoryKey = categoryKey;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_city_category,
					null);
			holder = new Holder();
			holder.cityText = (MyTextView) convertView
					.findViewById(R.id.listitem_city_item);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its cached text view, and the text is overwritten below for
			// the new position.
			holder = (Holder) convertView.getTag();
		}

		// The value is cast to String, so any other type in the map throws ClassCastException.
		String cityName = (String) dataList.get(position).get(categoryKey[1]);
		holder.cityText.setText(cityName);

		return convertView;
	}

	private class Holder {
		private MyTextView cityText; // 分类标题
	}
}
