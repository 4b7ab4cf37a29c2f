/*
 * Binds a read-only list of albums, given as maps, to rows showing a cover image, a title and a
 * formatted time. Values are read by index from key: key[2] is the title, key[3] the image URL and
 * key[4] the time; entries 0 and 1 are not read here. upDataList swaps the whole list and redraws.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class AdapterPhotosList extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private DisplayImageOptions options;
	/**
	 * Must hold at least five entries, because getView reads key[2] through key[4].
	 */
	private String key[];
	public AdapterPhotosList(Context context, List<Map<String, Object>> listGrid, String key[]) {
		this.list = listGrid;
		this.key = key;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// The id is the position, so it is not stable across list replacement.
		return position;
	}

	public void upDataList(List<Map<String, Object>> list) {
		// The caller's list object itself is kept, so later changes to it appear in the list on
		// the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.listitem_family_photos_list, null);
			// Turns off the drawing cache for the row view; destroyDrawingCache before returning
			// clears any cache left on a recycled row.
			convertView.setWillNotCacheDrawing(true);
			convertView.setDrawingCacheEnabled(false);
			holderView = new HolderView();
			holderView.photoViewImg = (ImageView) convertView
					.findViewById(R.id.photos_list_headimage);
			holderView.titleView = (MyTextView) convertView
					.findViewById(R.id.photos_list_title);
			holderView.timeView = (MyTextView) convertView
					.findViewById(R.id.photos_list_time);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// A missing map value becomes the text "null" through String.valueOf rather than throwing.
		String title = String.valueOf(list.get(position).get(key[2]));
		String imageUrl = String.valueOf(list.get(position).get(key[3]));
		// The raw time value is converted to a string and rendered by Utils.formatTime with the
		// pattern "yyyy-MM-dd HH:mm".
		String timeStr =Utils.formatTime(String.valueOf(list.get(position).get(key[4])),
				"yyyy-MM-dd HH:mm");
		holderView.titleView.setText(title);
		imageLoader.displayImage(imageUrl, holderView.photoViewImg, options);
		holderView.timeView.setText(timeStr);
		convertView.destroyDrawingCache();
		return convertView;
	}

	/**
	 * Holds the three child views looked up once per inflated row and reused through the view's
	 * tag.
	 */
	public class HolderView {
		private ImageView photoViewImg;
		private MyTextView titleView;
		private MyTextView timeView;

	}

}
