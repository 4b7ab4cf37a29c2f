/*
 * Adapter for a grid of kindergartens. Each cell shows the logo and the name, plus a vote count
 * when the status is not "1". Cells are recycled through a ViewHolder stored as the view's tag.
 * Logos go through the shared ImageLoader with one of two display option sets, picked by the
 * rendomimg flag. upDataList swaps in a new list and redraws.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.KinderGartenJsonDataBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 品牌幼儿园广场的网格适配器：标志、名称，未开通的园显示票数
 */
public class BrandKinderGartenAdapter extends BaseAdapter {

	private Context context;
	private List<KinderGartenJsonDataBean> adapterList;
	private LayoutInflater adapterInflater;
	/**
	 * getInstance returns the loader singleton, so its configuration and caches are whatever was
	 * set up for it elsewhere.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AbsListViewBaseActivity.AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRendomimg;

	public BrandKinderGartenAdapter(Context context, List<KinderGartenJsonDataBean> list) {
		this.context = context;
		this.adapterList = list;
		adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both option sets cache in memory and on disk and decode as RGB_565, which uses half the
		// memory per pixel of ARGB_8888. They differ only in the placeholder shown while loading,
		// for an empty URI and on failure.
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

	/** 更新数据 */
	public void upDataList(List<KinderGartenJsonDataBean> list) {
		// The reference is replaced, not copied, so later changes to the caller's list appear on
		// the next redraw.
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list throws here, so the constructor and upDataList must both receive a non-null
		// list.
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the layout's root ignores its own layout params.
			convertView = adapterInflater.inflate(R.layout.griditem_brand_kindergarten, null);
			holder = new ViewHolder();
			holder.logoImg = (ImageView) convertView.findViewById(R.id.brand_kindergarten_logo_img);
			holder.nameText = (MyTextView) convertView.findViewById(R.id.brand_kindergarten_name_text);
			holder.voteText = (MyTextView) convertView.findViewById(R.id.brand_kindergarten_vote_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KinderGartenJsonDataBean bean = adapterList.get(position);
		holder.nameText.setText(bean.getName());
		// 已开通的园进入详情，未开通的园显示票数，点击后投票
		if ("1".equals(bean.getStatus())) {
			// Recycled cells keep their old state, so visibility is set in both branches;
			// otherwise a reused cell could keep the previous item's vote text.
			holder.voteText.setVisibility(View.GONE);
		} else {
			holder.voteText.setVisibility(View.VISIBLE);
			// Example: isvote "1" picks kinder_voted_num_str, and any other value, null included,
			// picks kinder_vote_num_str. Either string is formatted with opennum as its argument.
			int voteStr = "1".equals(bean.getIsvote()) ? R.string.kinder_voted_num_str : R.string.kinder_vote_num_str;
			holder.voteText.setText(context.getString(voteStr, bean.getOpennum()));
		}
		// Only the exact string "0" selects the list_default_diagram1 placeholders; any other
		// value, null included, gets the diagram2 set.
		if ("0".equals(bean.getRendomimg())) {
			imageLoader.displayImage(bean.getLogo(), holder.logoImg, options, animateFirstListener);
		} else {
			imageLoader.displayImage(bean.getLogo(), holder.logoImg, optionsRendomimg, animateFirstListener);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView logoImg;
		private MyTextView nameText;
		private MyTextView voteText;
	}
}
