/*
 * Binds a list of MySubscibeTable objects to rows showing an avatar, a name and a title, read
 * through the objects' getters rather than map keys. Rows are inflated once and reused via a
 * ViewHolder stored as the view tag. Avatars load through the shared ImageLoader with the head
 * options from CircleImageViewOptions. updateList replaces the list and asks for a redraw.
 */
package cn.com.evrilor.happy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.happy.protocol.MySubscibeTable;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 我的订阅
 * 
 */
public class MySubscibeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each element supplies one row; getItem returns the element itself.
	 */
	private List<MySubscibeTable> adapterList;
	private LayoutInflater adapterInflater;
	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String[] adapterKey;
	public MySubscibeAdapter(Context context, List<MySubscibeTable> list,
			String[] key, ImageLoader imageLoader) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新adapter
	 * 
	 * @param list
	 */
	public void updateList(List<MySubscibeTable> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.listitem_my_subscibe, null);
			holder = new ViewHolder();
			holder.mySubscibeImg = (ImageView)convertView.findViewById(R.id.my_subscibe_img);
			holder.mySubscibeName = (MyTextView)convertView.findViewById(R.id.my_subscibe_name);
			holder.mySubscibePosition = (MyTextView)convertView.findViewById(R.id.my_subscibe_position);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty head URL is replaced by "", so the loader gets a non-null string.
		String imageUrl =  adapterList.get(position).getHeadUrl();
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "";
		}
		imageLoader.displayImage(imageUrl, holder.mySubscibeImg, options);
		String name = adapterList.get(position).getUname();
		// The item's title is what fills the position text view.
		String posi =  adapterList.get(position).getTitle();
		holder.mySubscibeName.setText(name);
		holder.mySubscibePosition.setText(posi);
		return convertView;
	}

	private class ViewHolder {
		private ImageView mySubscibeImg;
		private MyTextView mySubscibeName;
		private MyTextView mySubscibePosition;
	}
}
