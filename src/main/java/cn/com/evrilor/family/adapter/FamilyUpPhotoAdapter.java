/*
 * Shows one image cell per map in dataList, reading each map's value under key[0]. An Integer
 * value becomes the add-photo button drawn as a background. Any other value is treated as a local
 * file path and loaded through the shared ImageLoader with rounded-corner options.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class FamilyUpPhotoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> dataList;
	/**
	 * Only key[0] is read, so the array must hold at least one entry.
	 */
	private String[] key;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;

	public FamilyUpPhotoAdapter(Context context,
			List<Map<String, Object>> dataList, String[] key) {
		this.dataList = dataList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // LayoutInflater
																	// 布局载入器
		this.key = key;
		// The options are built once with a corner setting of 5 and reused for every loaded photo.
		options = circleImageViewOptions.getRoundFigureOptions(context, true, 5);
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
	 * Replaces the list reference and redraws; the maps are read again on the next getView.
	 */
	public void updateData(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.galleryitem_upload_photos_detail,
					null);
			holder = new ViewHolder();
			holder.addPhoto = (ImageView) convertView
					.findViewById(R.id.upload_gallery_photoListItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 值为资源id时显示添加按钮，否则为本地图片路径
		Object url = dataList.get(position).get(key[0]);
		if (url instanceof Integer) {
			// Cancelling stops a load still pending from this view's earlier use, which could
			// otherwise paint a photo over the add button. Clearing the drawable lets the
			// background show through.
			imageLoader.cancelDisplayTask(holder.addPhoto);
			holder.addPhoto.setImageDrawable(null);
			holder.addPhoto.setBackgroundResource(R.drawable.add_photo_file);
		} else {
			String headImgUrl = String.valueOf(dataList.get(position).get(
					key[0]));
			if (!TextUtils.isEmpty(headImgUrl)) {
				imageLoader.displayImage("file://" + headImgUrl,
								holder.addPhoto, options);
			} else {
				holder.addPhoto.setImageResource(R.drawable.list_default_diagram2);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView addPhoto;
	}

}
