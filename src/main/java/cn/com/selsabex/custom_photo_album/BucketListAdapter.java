/*
 * Lists photo albums straight from the shared static ImageManager.bucketList, so the count, each
 * item and each row are read from that list at call time and the adapter keeps no copy. getView
 * reuses recycled rows through a ViewHolder kept in the view tag. It fills in the album name and
 * image count, then passes the first image's file path to the ImageLoader with one set of display
 * options built in the constructor. The adapter itself never calls notifyDataSetChanged.
 */
package cn.com.selsabex.custom_photo_album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrilor.R;

import com.minerix.xiner.album.multiplechoice.Bucket;
import com.minerix.xiner.album.multiplechoice.ImageManager;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

/**
 * 具体描述：相册列表的适配器，数据为ImageManager.bucketList，每行显示相册第一张图、相册名和图片数
 */
public class BucketListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public BucketListAdapter(Context context, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		// Built once and shared by every row. One placeholder covers loading, empty and failed
		// loads. Images are cached in memory only and decoded as RGB_565, which uses 2 bytes per
		// pixel instead of 4, and EXIF orientation is applied.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return ImageManager.bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		return ImageManager.bucketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in bucketList and not a particular
		// album.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse. The row is inflated against
		// parent without attaching it, so the parent's layout params apply, and the holder is
		// stored in the tag so reused rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_bucketitem, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.bucketitem_cover_imageView);
			holder.name = (TextView) convertView.findViewById(R.id.bucketitem_name_textView);
			holder.count = (TextView) convertView.findViewById(R.id.bucketitem_count_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bucket bucket = ImageManager.bucketList.get(position);
		holder.name.setText(bucket.getName());
		// Shows the image count in parentheses: an album of 12 images shows "(12)".
		holder.count.setText("(" + bucket.getImages().size() + ")");
		String cover = bucket.getImages().isEmpty() ? null : "file://" + bucket.getImages().get(0).get_data();
		imageLoader.displayImage(cover, holder.cover, options);
		return convertView;
	}

	/**
	 * Holds one row's child views so getView can rebind a recycled row without searching for them
	 * again.
	 */
	private static class ViewHolder {
		private ImageView cover;
		private TextView name;
		private TextView count;
	}
}
