/*
 * Shows mailbox members in the administrator row layout: a name, a relation line and a round head
 * image per row. Each value comes from a row map under a key picked by index from itemArr. Views
 * are recycled through a holder kept in the view tag, and updateList replaces the data and
 * triggers a redraw.
 */
package cn.com.evrilor.post_manage.adapter;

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

public class MailBoxManageAdapter extends BaseAdapter {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private List<Map<String, Object>> list;
	/**
	 * Map keys are read at indexes 1, 3, 6 and 7, so this array needs at least eight entries.
	 */
	private String[] itemArr;
	private LayoutInflater inflater;
	public MailBoxManageAdapter (Context context ,List<Map<String, Object>> list,String[] itemArr){
		this.list = list;
		this.itemArr = itemArr;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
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
	 * Keeps the caller's list reference rather than a copy, then makes the list view redraw every
	 * visible row from it.
	 */
	public void updateList(List<Map<String, Object>> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			// Uses the administrator row layout and its view ids, so that layout must keep all
			// three ids used below.
			convertView = inflater.inflate(R.layout.listitem_administrator, null);
			viewHolder = new ViewHolder();
			viewHolder.addAdminHeadImg = (ImageView)convertView.findViewById(R.id.add_admin_headImg);
			viewHolder.addAdminName = (MyTextView)convertView.findViewById(R.id.add_admin_name);
			viewHolder.addAdminRelation = (MyTextView)convertView.findViewById(R.id.add_admin_relation);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.addAdminName.setText((String) list.get(position).get(itemArr[6]));
		// The two values are joined with no separator, so "A" and "B" give "AB"; by Java string
		// concatenation, a missing value is joined as the text null.
		viewHolder.addAdminRelation.setText((String) list.get(position).get(itemArr[1])+(String) list.get(position).get(itemArr[3]));
		imageLoader.displayImage((String) list.get(position).get(itemArr[7]), viewHolder.addAdminHeadImg, options);
		return convertView;
	}
	
	 private class ViewHolder {

			private ImageView addAdminHeadImg;

			private MyTextView addAdminName;

			private MyTextView addAdminRelation;
	 }
	
}
