/*
 * Binds map rows to grid items for choosing babies, where each item shows a round head image, a
 * name and a check mark. A row gives its name under adapterkey[1], its image URL under
 * adapterkey[2] and a selection flag under adapterkey[3], so the key array needs at least four
 * entries. The image is loaded through the loader and listener supplied by setImageLoader, which
 * has to be called before the first item is drawn. A changed flag in the maps shows only after a
 * redraw, such as the one updateList triggers.
 */
package cn.com.evrilor.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class PublistToListAdapter extends BaseAdapter {
	private List<Map<String, Object>> adapterList;
	private String[] adapterkey;
	private LayoutInflater adapterInflater;
	private DisplayImageOptions options;
	
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	

	private Context context;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	public PublistToListAdapter(Context context,
			List<Map<String, Object>> adapterList, String[] adapterkey) {
		this.adapterkey = adapterkey;
		this.adapterList = adapterList;
		this.context = context;
		this.adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options=circleImageViewOptions.getOptionsHead(true);
	}
	
	/**
	 * The loader stays null until this runs, so getView throws a NullPointerException if the grid
	 * draws first.
	 */
	public void setImageLoader(ImageLoader imageLoader,ImageLoadingListener animateFirstListener){
		this.imageLoader=imageLoader;
		this.animateFirstListener=animateFirstListener;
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
	 * Stores the given list itself, then notifies the grid so every visible item is rebound from
	 * it.
	 */
	public void updateList(List<Map<String, Object>> list) {
		adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.girditem_select_baby_list,	null);
			viewHolder = new ViewHolder();
			viewHolder.babyListHeadImg = (ImageView) convertView.findViewById(R.id.baby_list_head_image);
			viewHolder.babyListName = (MyTextView) convertView.findViewById(R.id.baby_list_name);
			viewHolder.babyListCheckImg = (ImageView) convertView.findViewById(R.id.baby_list_check_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		String name = (String) adapterList.get(position).get(
				adapterkey[1]);
		String headimgurl = (String) adapterList.get(position).get(adapterkey[2]);
		imageLoader.displayImage(headimgurl, viewHolder.babyListHeadImg,options,animateFirstListener);
		
		
		String check = (String) adapterList.get(position).get(adapterkey[3]);
		viewHolder.babyListName.setText(name);
		// Comparing from the literal also handles a missing flag: "1" shows the check, while "0"
		// or null hides it. Both branches set the visibility because a recycled item may still
		// carry the previous row's state.
		if ("1".equals(check)) {
			viewHolder.babyListCheckImg.setVisibility(View.VISIBLE);
			
		} else {
			viewHolder.babyListCheckImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView babyListHeadImg;
		private MyTextView babyListName;
		private ImageView babyListCheckImg;
	}
}
