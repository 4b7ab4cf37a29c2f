/*
 * Shows family members as selectable head images with names, and a tap toggles a member's
 * selection. The selection lives in each SendFamilyBean's isSelect field as "1" or "0". A tap
 * changes the bean in the adapter's list and redraws, so whoever holds that list can read the
 * chosen members from it. Images load through the shared ImageLoader singleton, so no loader setup
 * is needed.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.SendFamilyBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Uses the process-wide loader instance, unlike adapters that receive a loader through a
	 * setter.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions headOptions;
	private Context mContext;
	private List<SendFamilyBean> dataList;
	private LayoutInflater mInflater;

	public ImageAdapter(Context context, List<SendFamilyBean> dataList) {
		this.mContext = context;
		this.dataList = dataList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headOptions = circleImageViewOptions.getOptionsFamilyHead(true);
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
	 * 修改更新数据源dataList，并通知数据改变
	 * 
	 * @param dataList
	 */
	public void updateData(List<SendFamilyBean> dataList) {
		// Replaces the list reference rather than copying it, so later taps toggle flags on the
		// caller's beans.
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	private class Holder {
		private RelativeLayout HeadView;
		private ImageView HeadImageView;
		private View isSelectView;
		private MyTextView familyNameView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a new view is inflated only when none is offered, and its Holder is
		// kept in the view's tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.send_family_list_item,
					null);
			holder = new Holder();
			holder.HeadView = (RelativeLayout) convertView
					.findViewById(R.id.escrollviewitem_send_family_RelativeLayout);
			holder.HeadImageView = (ImageView) convertView
					.findViewById(R.id.escrollviewitem_send_family_img);
			holder.isSelectView = convertView
					.findViewById(R.id.escrollviewitem_send_family_select);
			holder.familyNameView = (MyTextView) convertView
					.findViewById(R.id.escrollviewitem_send_family_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String imgUrl = String.valueOf(dataList.get(position).getImgUrl());
		String nameStr = dataList.get(position).getName();
		// Only the exact string "1" shows the selected mark; null, empty and "0" all hide it.
		if ("1".equals(dataList.get(position).getIsSelect())) {
			holder.isSelectView.setVisibility(View.VISIBLE);
		} else {
			holder.isSelectView.setVisibility(View.GONE);
		}
		holder.familyNameView.setText(nameStr);
		// An empty URL shows the bundled default head; anything else goes to the loader with the
		// family head options.
		if (TextUtils.isEmpty(imgUrl)) {
			holder.HeadImageView.setImageResource(R.drawable.headimg_normal);
		} else {
			imageLoader.displayImage(imgUrl, holder.HeadImageView, headOptions);
		}
		final int mPosition = position;
		holder.HeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty flag counts as "0", so the first tap on a fresh bean selects it:
				// null becomes "0" and then "1".
				String selected = dataList.get(mPosition).getIsSelect();
				if(TextUtils.isEmpty(selected)){
					selected = "0";
				}
				if ("1".equals(selected)) {
					dataList.get(mPosition).setIsSelect("0");
				} else {
					dataList.get(mPosition).setIsSelect("1");
				}
				// Redraws every visible row so the selected mark follows the changed flag.
				ImageAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
