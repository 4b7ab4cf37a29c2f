/*
 * Feeds a list of baby entries into an AdapterView, where each entry is a map from strings to
 * objects. Every row shows a name, a red-flower count and a head image loaded through the supplied
 * ImageLoader. The caller passes the key array that says which map entries hold those values, and
 * replaces the whole list through updateData.
 */
package cn.com.evrilor.baby_mymailbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 好消息宝贝名字列表适配器
 * 
 */
public class GoodNewsBabyListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> dataList;
	/**
	 * Only indices 1, 2 and 5 are read, so the array needs at least six entries or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] key;// 匹配得到的数据的key
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private LayoutInflater mInflater;

	public GoodNewsBabyListAdapter(Context context,
			List<Map<String, Object>> dataList, String[] key,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = context;
		this.dataList = dataList;
		this.key = key;
		this.imageLoader = imageLoader;
		this.options = options;
		this.mInflater = (LayoutInflater) mContext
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

	/**
	 * Swaps in the caller's list reference rather than copying it, then notifies so the attached
	 * view re-reads getCount and getView.
	 */
	public void updateData(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when there is no recycled view to reuse. The Holder stored as its
		// tag keeps the three child lookups from repeating each time the list scrolls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.escrollviewitem_good_news,
					null);
			holder = new Holder();
			holder.babyHeadImage = (ImageView) convertView
					.findViewById(R.id.escrollviewitem_goodnews_babyHead);
			holder.redFlowerCount = (MyTextView) convertView
					.findViewById(R.id.escrollviewitem_goodnews_redflowerCount);
			holder.babyName = (MyTextView) convertView
					.findViewById(R.id.escrollviewitem_goodnews_babyName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// String.valueOf turns a missing key or a null value into the text "null" instead of
		// throwing.
		String name = String.valueOf(dataList.get(position).get(key[1]));// 宝宝名字
		String redStr = String.valueOf(dataList.get(position).get(key[2]));// 红花数量
		String headUrl = String.valueOf(dataList.get(position).get(key[5]));// 宝宝图片
		holder.babyName.setText(name);
		holder.redFlowerCount.setText(redStr);
		imageLoader.displayImage(headUrl, holder.babyHeadImage, options);
		return convertView;
	}

	private class Holder {

		private ImageView babyHeadImage;
		private MyTextView redFlowerCount;
		private MyTextView babyName;

	}

}
