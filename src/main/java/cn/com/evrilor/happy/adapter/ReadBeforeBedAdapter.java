/*
 * Lists bedtime-reading entries from maps read at key positions 1 to 4: a cover image, content
 * text, a comment count and a time. The time is reformatted to a month-day hour-minute display.
 * Rows are inflated once and reused through a ViewHolder kept as the view tag. All rows share one
 * set of image options built in the constructor. updateList replaces the list and calls
 * notifyDataSetChanged.
 */
package cn.com.evrilor.happy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 睡 前 伴 读
 * 
 */
public class ReadBeforeBedAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private Context context;
	/**
	 * This initial empty list is replaced by the constructor argument, so getCount relies on the
	 * caller passing a non-null list.
	 */
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	private LayoutInflater adapterInflater;
	/**
	 * Shared field reassigned on every getView call; it only refers to the row currently being
	 * bound.
	 */
	private ViewHolder holder = null;
	private ImageLoader imageLoader;
	private String[] adapterKey;
	private DisplayImageOptions options;

	public ReadBeforeBedAdapter(Context context,
			List<Map<String, Object>> list, String[] key, ImageLoader imageLoader) {
		this.context = context;
		this.adapterList = list;
		this.imageLoader = imageLoader;
		this.adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.adapterKey = key;
		// A single placeholder drawable covers the loading, empty-URI and failure states, with
		// memory and disk caching and 2-byte-per-pixel RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新adapter
	 * 
	 * @param list
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.read_before_bed_listitem, null);
			holder = new ViewHolder();
			holder.read_image = (ImageView) convertView
					.findViewById(R.id.read_image);
			holder.read_content = (MyTextView) convertView
					.findViewById(R.id.read_content);
			holder.comment_num = (MyTextView) convertView
					.findViewById(R.id.comment_num);
			holder.time_text = (MyTextView) convertView
					.findViewById(R.id.time_text);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Index 3 holds the image URL; null or empty becomes "" so the loader gets a non-null
		// string.
		String imageUrl = (String) adapterList.get(position).get(
				adapterKey[3]);
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "";
		}
		imageLoader.displayImage(imageUrl, holder.read_image, options);
		// Index 1 is the content, 4 the comment count and 2 the raw time, so the key array needs
		// at least five entries.
		String read_content = (String) adapterList.get(position).get(
				adapterKey[1]);
		String comment_num = (String) adapterList.get(position).get(
				adapterKey[4]);
		String titleTime = (String) adapterList.get(position).get(
				adapterKey[2]);
		// The raw value is reformatted by Utils.formatTime to the "MM-dd HH:mm" pattern, for
		// example month 03, day 14 at 09:05 shown as "03-14 09:05".
		titleTime = Utils.formatTime(titleTime, "MM-dd HH:mm");
		holder.read_content.setText(read_content);
		// Unlike the story adapter, the count is always shown as given, including "0".
		holder.comment_num.setText(comment_num);
		holder.time_text.setText(titleTime);

		return convertView;
	}

	private class ViewHolder {
		private ImageView read_image;
		private MyTextView read_content;
		private MyTextView comment_num;
		private MyTextView time_text;
	}
}
