/*
 * Binds family member records to rows showing a head image and a name, and reuses rows through the
 * ViewHolder stored in each view's tag. updateData swaps the list and refreshes attached views.
 * getView reads the icon URL and name for the position and fills the recycled or newly inflated
 * row.
 */
package cn.com.evrilor.apater;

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

	private Context mContext;
	private List<FamilyListDataBaseBean> dataList;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * Each adapter keeps its own reference to the loader's shared instance.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	public FamilyAdapter(Context mContext, List<FamilyListDataBaseBean> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The circular head options are fetched once and used for every row with a non-empty icon
		// URL.
		options = circleImageViewOptions.getOptionsClickHead(true);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int item) {
		return dataList.get(item);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after updateData the same id can refer to a different
		// member.
		return position;
	}

	public void updateData(List<FamilyListDataBaseBean> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookup happen only when no recycled row is passed in; otherwise the
		// holder comes back from the tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.send_family_list_item, null);
			holder = new ViewHolder();
			holder.HeadImageView = (ImageView) view
					.findViewById(R.id.escrollviewitem_send_family_img);
			holder.familyNameView = (MyTextView) view
					.findViewById(R.id.escrollviewitem_send_family_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String imgUrl = dataList.get(position).getIcon();
		String nameStr = dataList.get(position).getName();
		// The name is set on every bind, so a recycled row always shows the current member's name.
		holder.familyNameView.setText(nameStr);
		// An empty icon URL cancels any pending load and sets the default head image directly. The image is
		// set in both branches, so a recycled row never keeps the previous person's head.
		if (TextUtils.isEmpty(imgUrl)) {
			imageLoader.cancelDisplayTask(holder.HeadImageView);
			holder.HeadImageView.setImageResource(R.drawable.headimg_normal);
		} else {
			imageLoader.displayImage(imgUrl, holder.HeadImageView, options);
		}
		return view;
	}

	/**
	 * Caches the head image and name views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		private ImageView HeadImageView;
		private MyTextView familyNameView;
	}

}
