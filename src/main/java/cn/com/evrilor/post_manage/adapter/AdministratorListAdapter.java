/*
 * Fills a list of administrator rows from maps. Each row's name, relation and head image are read
 * under keys that itemArr supplies by index, not under fixed key names. A recycled row reuses the
 * holder kept in its view tag, and updateList swaps the backing list and asks the list view to
 * redraw.
 */
package cn.com.evrilor.post_manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class AdministratorListAdapter extends BaseAdapter {
	/**
	 * Each map is one row, and itemArr holds the map keys; this adapter reads indexes 1 to 4, so
	 * the array needs at least five entries.
	 */
	private List<Map<String, Object>> list;
	private String[] itemArr;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	public AdministratorListAdapter(Context context,
			List<Map<String, Object>> list, String[] itemArr) {
		this.list = list;
		this.itemArr = itemArr;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The head options are built once here and shared by every row this adapter draws.
		options = circleImageViewOptions.getOptionsClickHead(true);
	}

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

	/**
	 * Stores the given list reference itself, and notifyDataSetChanged makes the list view call
	 * getCount and getView again for the new data.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row exists, so the layout is inflated and its
		// children are cached in a ViewHolder tag; reused rows then skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_administrator, null);
			viewHolder = new ViewHolder();
			viewHolder.AdminHeadImg  = (ImageView) convertView.findViewById(R.id.add_admin_headImg);
			viewHolder.AdminName = (MyTextView) convertView.findViewById(R.id.add_admin_name);
			viewHolder.AdminRelation = (MyTextView) convertView.findViewById(R.id.add_admin_relation);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.AdminName.setText((String) list.get(position).get(itemArr[1]));
		// the relation text is stored under a key built from a prefix and the relation value
		viewHolder.AdminRelation.setText((String) list.get(position).get(itemArr[3] + (String) list.get(position).get(itemArr[2])));
		imageLoader.displayImage((String) list.get(position).get(itemArr[4]), viewHolder.AdminHeadImg, options);
		return convertView;
	} 

	private class ViewHolder {
		private ImageView AdminHeadImg;
		private MyTextView AdminName;
		private MyTextView AdminRelation;
	}
}
