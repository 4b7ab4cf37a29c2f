/*
 * Binds a list of cached class albums to a grid: for each position it inflates or reuses a cell,
 * loads the cover through the supplied ImageLoader, and fills in the photo count, the title and a
 * formatted date. The caller owns the list reference and swaps it through upDateList, which then
 * tells the grid to redraw. Each album's rendomimg value picks which of two placeholder sets is
 * shown while the cover loads, when its address is empty, or when loading fails.
 */
package cn.com.evrilor.baby_classpackage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.protocol.ClassPhotoAlbumDB;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 班级相册列表适配器：封面、照片数、相册名称和更新时间
 */
public class AdapterClassPhotoAlbum extends BaseAdapter {

	/** 相册集合 */
	private List<ClassPhotoAlbumDB> list;

	/**
	 * Obtained once in the constructor from the given Context's layout inflater service.
	 */
	private LayoutInflater inflater;

	/**
	 * Passed in by the constructor, so the caller decides which loader instance and configuration
	 * serve the covers.
	 */
	private ImageLoader imageLoader;

	/** 封面默认图（rendomimg 为 "0"） */
	private DisplayImageOptions options;

	/** 封面随机默认图 */
	private DisplayImageOptions optionsRendomimg;

	/**
	 * The list is kept by reference, not copied, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public AdapterClassPhotoAlbum(Context context, List<ClassPhotoAlbumDB> list, ImageLoader imageLoader) {
		this.list = list;
		this.imageLoader = imageLoader;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both option sets differ only in their placeholder drawable: both cache in memory and on
		// disk, honour EXIF orientation and decode as RGB_565, which uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsRendomimg = new DisplayImageOptions.Builder()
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
		// The position doubles as the id, so ids shift whenever the list is reordered or replaced.
		return position;
	}

	/** 更新相册集合 */
	public void upDateList(List<ClassPhotoAlbumDB> list) {
		// Replaces the reference rather than merging, then notifies so the grid asks again for
		// getCount and getView.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Only a new cell is inflated and searched for its views; a recycled cell already carries
		// its HolderView in its tag.
		if (convertView == null) {
			// With a null parent, the layout parameters on the item layout's root are not applied
			// by the grid.
			convertView = inflater.inflate(R.layout.griditem_fragment_class_photo, null);
			holder = new HolderView();
			holder.albumImg = (ImageView) convertView.findViewById(R.id.class_photo_album_img);
			holder.albumCount = (MyTextView) convertView.findViewById(R.id.class_photo_album_count);
			holder.albumTitle = (MyTextView) convertView.findViewById(R.id.class_photo_album_title);
			holder.albumTime = (MyTextView) convertView.findViewById(R.id.class_photo_album_time);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		ClassPhotoAlbumDB album = list.get(position);
		// Only the exact string "0" selects the first placeholder set; null or any other value,
		// such as "1", falls through to the random set.
		if ("0".equals(album.getRendomimg())) {
			imageLoader.displayImage(album.getPic(), holder.albumImg, options);
		} else {
			imageLoader.displayImage(album.getPic(), holder.albumImg, optionsRendomimg);
		}
		// piccount is appended as text, so "12" shows as "12张" and a null count shows as "null张".
		holder.albumCount.setText(album.getPiccount() + "张");
		holder.albumTitle.setText(album.getTitle());
		// Utils.formatTime turns the raw time into the yyyy-MM-dd pattern; how it parses the input
		// is decided there.
		holder.albumTime.setText(Utils.formatTime(album.getTime(), "yyyy-MM-dd"));
		return convertView;
	}

	/**
	 * Caches the four child views of one cell so that a recycled cell skips the findViewById
	 * lookups.
	 */
	private class HolderView {
		/** 封面 */
		private ImageView albumImg;
		/** 照片数 */
		private MyTextView albumCount;
		/** 相册名称 */
		private MyTextView albumTitle;
		/** 更新时间 */
		private MyTextView albumTime;
	}
}
