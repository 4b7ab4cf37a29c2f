/*
 * Shows collected items as rows of listitem_my_collection, each with an image, a description and a
 * price taken from a map by key index. The list can be swapped later through upDataList, which
 * redraws the rows. Image fetching goes to the supplied ImageLoader with its options and listener.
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
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class CollectionAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Indices read: 2 description, 3 image URL, 4 price.
	 */
	private String[] key;
	private ImageLoadingListener animateFirstListener;

	public CollectionAdapter(Context context,
			List<Map<String, Object>> listGrid, String[] key,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.list = listGrid;
		this.key = key;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		inflater = (LayoutInflater) context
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

	/**
	 * Replaces the backing list reference and calls notifyDataSetChanged, so the ListView asks
	 * getCount and getView again against the new list.
	 */
	public void upDataList(List<Map<String, Object>> list) {
		this.list = list;

		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false keeps the row root's layout
			// parameters and leaves attaching the row to the ListView.
			convertView = inflater.inflate(R.layout.listitem_my_collection,
					parent, false);
			holderView = new HolderView();
			holderView.img = (ImageView) convertView
					.findViewById(R.id.listitem_my_collection_image);
			holderView.contentView = (MyTextView) convertView
					.findViewById(R.id.listitem_my_collection_content);
			holderView.priceView = (MyTextView) convertView
					.findViewById(R.id.listitem_my_collection_price);

			// 放到一个容器中
			convertView.setTag(holderView);
		} else {
			// else中直接取
			holderView = (HolderView) convertView.getTag();
		}

		// Values go through String.valueOf rather than a cast, so non-String values such as
		// numbers show as their text. A missing key yields the text null, not an empty string, so
		// the emptiness check only catches a real empty string.
		String imgUrl = String.valueOf(list.get(position).get(key[3]));
		if (TextUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		}

		imageLoader.displayImage(imgUrl, holderView.img, options,
				animateFirstListener);

		String contentStr = String.valueOf(list.get(position).get(key[2]));
		holderView.contentView.setText(contentStr);

		String price = String.valueOf(list.get(position).get(key[4]));
		holderView.priceView.setText(price);

		return convertView;
	}

	public class HolderView {
		private ImageView img;
		private MyTextView contentView;
		private MyTextView priceView;
	}
}
