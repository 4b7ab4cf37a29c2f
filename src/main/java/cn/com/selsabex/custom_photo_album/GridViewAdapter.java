/*
 * Shows a grid of images from a caller-supplied list. Each cell loads its file through the
 * ImageLoader and sets a mark drawable: the selected one when the image is in the chosen list, the
 * unselected one otherwise. The caller drives both lists. updateList swaps the images and
 * setMarkChangeByImage swaps the chosen set, and each calls notifyDataSetChanged so visible cells
 * are rebound. Both lists are kept by reference, so later edits to them appear on the next rebind.
 */
package cn.com.selsabex.custom_photo_album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 具体描述：相册详情的图片网格适配器，已选中的图片右上角显示选中标记
 */
public class GridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Images> images;
	/**
	 * Starts empty so getView can call contains before any selection has been set.
	 */
	private List<Images> chosen = new ArrayList<Images>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public GridViewAdapter(Context context, List<Images> images, ImageLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.images = images;
		this.imageLoader = imageLoader;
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

	/** 按选中的图片刷新选中标记 */
	public void setMarkChangeByImage(List<Images> chosen) {
		// A null argument becomes a fresh empty list, so the contains call in getView never meets
		// null.
		this.chosen = chosen != null ? chosen : new ArrayList<Images>();
		notifyDataSetChanged();
	}

	/** 换一组图片 */
	public void updateList(List<Images> images) {
		// Must not be null, because getCount calls size() on it.
		this.images = images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_imageitem, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.gridview_imageitem_image);
			holder.mark = (ImageView) convertView.findViewById(R.id.gridview_imageitem_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Images image = images.get(position);
		imageLoader.displayImage("file://" + image.get_data(), holder.image, options);
		// Membership uses List.contains, so it depends on how Images defines equality, and each
		// cell bind scans the whole chosen list.
		holder.mark.setImageResource(chosen.contains(image) ? R.drawable.bucket_selected : R.drawable.bucket_unselect);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView image;
		private ImageView mark;
	}
}
