/*
 * Supplies the rows of a list of family entries, each showing the entry's name and a head image.
 * getView recycles inflated rows through a ViewHolder kept as the row's tag, so the child views
 * are looked up only when a new row is inflated. An entry with no icon URL gets a bundled default
 * image. The other entries load through the shared ImageLoader, using display options built once
 * in the constructor.
 */
package cn.com.selsabex.view_larger_image;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {
	private List<FamilyListDataBaseBean> dataList;

	private Context mContext;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;

	public FamilyAdapter(Context context, List<FamilyListDataBaseBean> list) {
		mContext = context;
		dataList = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsFamilyHead(true);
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
		// The row position doubles as the id, so an id names a place in the list, not a particular
		// family.
		return position;
	}

	/**
	 * The backing list is replaced, not merged, and the attached view rebuilds its rows; getCount
	 * and getView read whichever list was set last.
	 */
	public void updateData(List<FamilyListDataBaseBean> list) {
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FamilyAdapter.ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.send_family_list_item, null);
			holder = new FamilyAdapter.ViewHolder();
			holder.HeadImageView = (ImageView) convertView.findViewById(R.id.escrollviewitem_send_family_img);
			holder.familyNameView = (MyTextView) convertView.findViewById(R.id.escrollviewitem_send_family_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// TextUtils.isEmpty is true for both null and "", so either one takes the default-image
		// branch. Every bound row gets an image here, so a recycled row never keeps the previous
		// entry's picture.
		String imgUrl = dataList.get(position).getIcon();
		String nameStr = dataList.get(position).getName();
		holder.familyNameView.setText(nameStr);
		if (TextUtils.isEmpty(imgUrl)) {
			holder.HeadImageView.setImageResource(R.drawable.headimg_normal);
		} else {
			imageLoader.displayImage(imgUrl, holder.HeadImageView, options);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView HeadImageView;
		private MyTextView familyNameView;
	}
}
