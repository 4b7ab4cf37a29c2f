/*
 * Binds a list of string-keyed row maps to a ListView, each row showing a round avatar with title,
 * name and time text. The key array given to the constructor picks which map entry feeds each
 * view: index 4 gives the uid used to build a 70x70 avatar URL, and indexes 1, 5 and 3 give the
 * three texts. Rows are recycled through a ViewHolder kept in the view's tag, and updateList swaps
 * the backing list and asks the list view to redraw.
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
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubsListAdapter extends BaseAdapter{
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();// 定义存储需要在列表上显示的数据
	private Context context;
	private LayoutInflater adapterInflater;
	/**
	 * Needs at least six entries, since getView reads index 5.
	 */
	private String[] adapterKey;
	/**
	 * Overwritten on every getView call, so it only ever holds the holder of the row bound last.
	 */
	private ViewHolder holder = null;
	private ImageLoader imageLoader;
	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions headOptions;
	
	public SubsListAdapter(Context context,  List<Map<String, Object>> list,String[] key,ImageLoader imageLoader){
		this.context = context;
		this.adapterList = list;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapterKey = key;
		this.imageLoader = imageLoader;
		// Avatar display options are fetched once per adapter and reused for every row.
		headOptions = circleImageViewOptions.getOptionsHead(true);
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
	 * 跟新列表上显示的数据列表
	 * 
	 * @param list
	 */
	public void updateList(List<Map<String, Object>> list) {
		// The given list is kept by reference, so later changes the caller makes to it show on the
		// next redraw.
		adapterList = list;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			//为列表每一项Item获取模板，作为首次显示的视图
			convertView = adapterInflater.inflate(R.layout.subs_listitem,
					null);
			holder = new ViewHolder();// 获取ViewHolder实例对象
			holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
			holder.title_text = (MyTextView) convertView.findViewById(R.id.title_text);
			holder.name_text = (MyTextView) convertView.findViewById(R.id.name_text);
			holder.time_text = (MyTextView) convertView.findViewById(R.id.time_text);
			convertView.setTag(holder);// 关联ViewHolder对象,ViewHolder与convertView绑定
		} else {
			//当列表非首次显示，convertView不为null（从列表顶部滚出屏幕以外的视图会被用来重用，即convertView），此时直接从Tag中获取ViewHolder实例对象
			holder = (ViewHolder) convertView.getTag();
		}
		//获取数据
		String uid =(String)adapterList.get(position).get(adapterKey[4]);
		String imageUrl = Utils.getAvatarUrl(context, uid, 70, 70);
		// A null or empty result becomes "" so displayImage always gets a non-null string.
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl= "";
		}
		// Runs on every bind, recycled views included, so the image view is pointed at this row's
		// avatar rather than keeping the previous row's.
		imageLoader.displayImage(imageUrl, holder.user_head, headOptions);
		
		String title_text =(String)adapterList.get(position).get(adapterKey[1]);
		String name_text =(String)adapterList.get(position).get(adapterKey[5]);
		String time_text = (String)adapterList.get(position).get(adapterKey[3]);
		// All three texts are set on every bind, so a recycled row never keeps text from an
		// earlier row.
		holder.title_text.setText(title_text);
		holder.name_text.setText(name_text);
		holder.time_text.setText(time_text);
		return convertView;
	}
	private class ViewHolder {
		private ImageView user_head ;
		private MyTextView title_text;
		private MyTextView name_text;
		private MyTextView time_text;
		
	}
}
