/*
 * Binds a list of map rows to family list items that each show a round head image and a name. Each
 * row gives its image URL under key[0] and its name under key[1]. getView reuses recycled rows
 * through a HolderView kept in each view's tag, and it sends the image to the shared ImageLoader
 * with family-head options fetched once in the constructor. upDataList swaps the backing list and
 * asks the list view to redraw.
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

import java.util.List;
import java.util.Map;

public class MyFamilyListAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private String[] key;
	private DisplayImageOptions options;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	public MyFamilyListAdapter(Context ctx, List<Map<String, Object>> list,String[] mKey) {
		this.list = list;
		key=mKey;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The options are built once here, and every image load in getView reuses them.
		options=circleImageViewOptions.getOptionsFamilyHead(true);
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
		return position;
	}
	/**
	 * Stores the given list itself rather than a copy, so later changes to the caller's list
	 * appear on the next redraw.
	 */
	public void upDataList(List<Map<String, Object>> newlist) {
		list = newlist;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hd = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_family_dynamic_praise,
					null);// 绑定item的布局文件
			hd = new HolderView();
			hd.headImgView = (ImageView) convertView
					.findViewById(R.id.family_dynamic_praise_headImage);// 绑定头像
			hd.nameView = (MyTextView) convertView.findViewById(R.id.family_dynamic_praise_baby_name);
			hd.timeView = (MyTextView) convertView.findViewById(R.id.family_dynamic_praise_time);
			convertView.setTag(hd);

		} else {
			hd = (HolderView) convertView.getTag();// 获取item布局中的试图组件
		}
		// The time field is hidden on every bind, including recycled rows.
		hd.timeView.setVisibility(View.GONE);
		// String.valueOf turns a missing name into the text "null" instead of throwing.
		String name=String.valueOf(list.get(position).get(key[1]));
		String url=String.valueOf(list.get(position).get(key[0]));
		imageLoader.displayImage(url, hd.headImgView, options);
		
		hd.nameView.setText(name);

		return convertView;
	}
	public class HolderView {
		ImageView headImgView;
		MyTextView nameView;
		MyTextView timeView;
	}
}
