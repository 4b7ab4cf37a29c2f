/*
 * Fills a photo grid from a list of string-keyed maps, where each cell shows one image loaded from
 * the map value under the seventh name in the key array. Cells are recycled by storing the
 * ImageView itself as the view's tag. upDateList swaps the list and redraws.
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

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 相册照片宫格适配器，key 为照片数据的键（key[6] 为照片地址）
 */
public class AdapterPhotoAlbumDetail extends BaseAdapter {

	/** 照片集合 */
	private List<Map<String, Object>> list;

	/** 照片数据的键 */
	private String[] key;

	private LayoutInflater inflater;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * A single placeholder set, a flat gray color resource, covers loading, empty and failed
	 * images; there is no rendomimg choice here.
	 */
	private DisplayImageOptions options;

	/**
	 * key must hold at least seven names because getView reads key[6]; a shorter array throws
	 * ArrayIndexOutOfBoundsException on the first cell.
	 */
	public AdapterPhotoAlbumDetail(Context context, List<Map<String, Object>> list, String[] key) {
		this.list = list;
		this.key = key;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2)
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
		// The position serves as the id, so ids change when the list is replaced.
		return position;
	}

	/** 更新照片集合 */
	public void upDateList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView photoImg;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_class_photo_album_detail, null);
			photoImg = (ImageView) convertView.findViewById(R.id.class_photo_album_detail_img);
			// The tag holds the ImageView directly; a one-view cell needs no holder class.
			convertView.setTag(photoImg);
		} else {
			photoImg = (ImageView) convertView.getTag();
		}
		// String.valueOf turns a missing or null entry into the text "null", which is then handed
		// to the loader as the image address.
		imageLoader.displayImage(String.valueOf(list.get(position).get(key[6])), photoImg, options);
		return convertView;
	}
}
