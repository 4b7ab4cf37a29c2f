/*
 * Adapter for a grid of family members, where each row is a map read through a key array. key[5]
 * holds the head image URL, key[2] holds the name, and key[6] holds a check flag: "0" shows the
 * check mark and any other value hides it. getView draws rows from the flags. ShowCheckBox,
 * AllCheckBox and AllCleanCheckBox rewrite the flags in place in the caller's list, then call
 * notifyDataSetChanged so the grid redraws.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class AdapterFamilyList extends BaseAdapter {
	private DisplayImageOptions options;
	// Holds the caller's list itself, not a copy, so flag changes made here are seen by its owner.
	private List<Map<String, Object>> dataList;
	private String[] key;
	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	public AdapterFamilyList(Context context,
			List<Map<String, Object>> family_circle_list,
			String[] family_circle_list_key) {
		// key must have at least seven entries, because getView reads indexes 2, 5 and 6.
		this.key = family_circle_list_key;
		this.dataList = family_circle_list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsFamilyHead(true);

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
		// The position doubles as the id, so ids change when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHelder helder;
		// A recycled view keeps its ViewHelder in its tag, so the findViewById lookups run only
		// when a new row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.girditem_add_group_member,
					null);
			helder = new ViewHelder();
			helder.family_head_img = (ImageView) convertView
					.findViewById(R.id.family_head_img);
			helder.family_name_text = (TextView) convertView
					.findViewById(R.id.family_name_text);
			helder.family_check_img = (ImageView) convertView
					.findViewById(R.id.family_check_img);
			convertView.setTag(helder);
		} else {
			helder = (ViewHelder) convertView.getTag();
		}

		// String.valueOf shows a missing image URL or name as the text "null" rather than
		// throwing; a missing key[6] value, by contrast, throws on toString below.
		imageLoader.displayImage(String.valueOf(dataList.get(position).get(key[5]))
				.trim(), helder.family_head_img, options);
		helder.family_name_text.setText(String.valueOf(dataList.get(position)
				.get(key[2])).trim());
		if ("0".equals(dataList.get(position).get(key[6]).toString())) {
			helder.family_check_img.setVisibility(View.VISIBLE);
		} else {
			helder.family_check_img.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHelder {
		private ImageView family_head_img;
		private TextView family_name_text;
		private ImageView family_check_img;
	}

	/**
	 * @Title: AdapterFamilyList.java
	 * @Description: 刷新CHECKBOX状态
	 * @param mPosition
	 */
	public void ShowCheckBox(int mPosition) {
		// Toggles one row: a flag of "0" becomes "-1", and any other flag becomes "0".
		if ("0".equals(dataList.get(mPosition).get(key[6]).toString())) {
			// CheckBox不勾选
			dataList.get(mPosition).put(key[6], "-1");
		} else {
			// CheckBox勾选
			dataList.get(mPosition).put(key[6], "0");
		}
		notifyDataSetChanged();
	}

	/**
	 * @Title: AdapterFamilyList.java
	 * @Description: 全选
	 */
	public void AllCheckBox() {
		// Sets every row's flag to "0"; AllCleanCheckBox below sets every flag to "-1"; both
		// redraw once after the loop.
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).put(key[6], "0");
		}
		notifyDataSetChanged();
	}

	/**
	 * @Title: AdapterFamilyList.java
	 * @Description: 全不选
	 */
	public void AllCleanCheckBox() {
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).put(key[6], "-1");
		}
		notifyDataSetChanged();
	}

}
