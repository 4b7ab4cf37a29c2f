/*
 * Binds a list of work entries to a grid, where each cell shows the work image, its title and the
 * child's name, using either a recycled or a freshly inflated cell. Images go through the
 * process-wide ImageLoader singleton. Each item's rendomimg value chooses between two placeholder
 * sets used while loading, for empty addresses and on failure. upDateList swaps in a whole new
 * list and triggers a redraw.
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
import cn.com.evrilor.baby_classpackage.protocol.PersonWorkShowDB;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 我的作品适配器：作品图片、作品名称和宝贝名字
 */
public class AdapterPersonShow extends BaseAdapter {

	/** 作品集合 */
	private List<PersonWorkShowDB> list;

	private LayoutInflater inflater;

	/**
	 * Taken from getInstance when the adapter is built, so it shares the single loader instance
	 * and its configuration with the rest of the app.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/** 作品默认图（rendomimg 为 "0"） */
	private DisplayImageOptions options;

	/** 作品随机默认图 */
	private DisplayImageOptions optionsRendomimg;

	/**
	 * The list is stored by reference; a null list makes getCount throw, so pass an empty list
	 * when there is nothing to show.
	 */
	public AdapterPersonShow(Context context, List<PersonWorkShowDB> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both option sets cache in memory and on disk, respect EXIF rotation and decode as
		// RGB_565; only the placeholder drawable differs.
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
		// The id is just the position, so it is not stable across a list swap.
		return position;
	}

	/** 更新作品集合 */
	public void upDateList(List<PersonWorkShowDB> list) {
		// The old list is dropped, not merged, before the grid is told to refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A recycled cell keeps its HolderView in its tag, so inflation and view lookups happen
		// only for new cells.
		if (convertView == null) {
			// Uses the same cell layout and view ids as the class work show grid.
			convertView = inflater.inflate(R.layout.griditem_work_show, null);
			holder = new HolderView();
			holder.workImg = (ImageView) convertView.findViewById(R.id.work_show_img);
			holder.workTitle = (MyTextView) convertView.findViewById(R.id.work_show_title_text);
			holder.workAuthor = (MyTextView) convertView.findViewById(R.id.work_show_author_text);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		PersonWorkShowDB work = list.get(position);
		// Only the exact string "0" gives the first placeholder set; null or any other value uses
		// the random one.
		if ("0".equals(work.getRendomimg())) {
			imageLoader.displayImage(work.getPic(), holder.workImg, options);
		} else {
			imageLoader.displayImage(work.getPic(), holder.workImg, optionsRendomimg);
		}
		holder.workTitle.setText(work.getTitle());
		holder.workAuthor.setText(work.getSname());
		return convertView;
	}

	/**
	 * Holds the three child views of one cell so they are looked up once per inflated cell.
	 */
	private class HolderView {
		/** 作品图片 */
		private ImageView workImg;
		/** 作品名称 */
		private MyTextView workTitle;
		/** 宝贝名字 */
		private MyTextView workAuthor;
	}
}
