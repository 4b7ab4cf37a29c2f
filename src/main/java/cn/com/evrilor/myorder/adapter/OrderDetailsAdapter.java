/*
 * Renders an order's goods rows, each with an image, title, attribute text and price read from the
 * item map at key indices 1, 2, 5 and 3. Row views are reused through HolderView. upDataList swaps
 * in a new list and redraws.
 */
package cn.com.evrilor.myorder.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class OrderDetailsAdapter extends BaseAdapter {

	public OrderDetailsAdapter(Context context, List<Map<String, Object>> list,
			String[] key, ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		this.list = list;
		this.key = key;
		this.imageLoader = imageLoader;
		this.options = options;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public void upDataList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private String[] key;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the row its layout params
			// without adding it to the list.
			convertView = inflater.inflate(R.layout.listitem_my_order, parent,
					false);
			holderView = new HolderView();
			holderView.img = (ImageView) convertView
					.findViewById(R.id.listitem_play_my_evaluation_image);
			holderView.title = (MyTextView) convertView
					.findViewById(R.id.listitem_play_my_evaluation_title);
			holderView.attr = (MyTextView) convertView
					.findViewById(R.id.listitem_play_my_evaluation_attr);
			holderView.price = (MyTextView) convertView
					.findViewById(R.id.listitem_play_my_evaluation_price);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		String imageUrl = String.valueOf(list.get(position).get(key[1]));
		if(TextUtils.isEmpty(imageUrl)){imageUrl="";}
		// Loading, empty and failed images follow the display options supplied by the caller.
		imageLoader.displayImage(imageUrl, holderView.img, options);
		String titleStr = String.valueOf(list.get(position).get(key[2]));
		holderView.title.setText(titleStr);
		String attrStr = String.valueOf(list.get(position).get(key[5]));
		if(TextUtils.isEmpty(attrStr)){attrStr="";}
		// Newlines are removed so the attribute text shows as one run.
		attrStr = attrStr.replace("\n", "");
		holderView.attr.setText(attrStr);
		String priceStr = String.valueOf(list.get(position).get(key[3]));
		holderView.price.setText(priceStr);
		return convertView;
	}

	public class HolderView {
		private ImageView img;
		private MyTextView title;
		private MyTextView attr;
		private MyTextView price;
	}

}
