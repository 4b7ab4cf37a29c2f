/*
 * Shows a list of rows whose text comes from each map's "pName" entry, with one row highlighted in
 * white and the rest in gray. The caller supplies the list in the constructor or through
 * updataData, which also refreshes the cached row count. updataBgColor picks the highlighted row,
 * and both methods trigger a redraw that runs getView again.
 */
package cn.com.evrilor.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.R;

import java.util.List;
import java.util.Map;

/*
 * 群组查询幼儿园列表适配器
 */
public class GroupSearchKindergartenAdapter extends BaseAdapter {

	//内容集合
	private List<Map<String, Object>> dateList;
	/**
	 * Row count cached from the list; getCount returns this rather than the list's current size,
	 * so list changes take effect only through updataData.
	 */
	private int dateSize = 0;
	private LayoutInflater mInflater = null;
	
	private Context context;
	//控件背景切换
	private int bg_position;
	
	//传递过来列表集合中对应的key值
	private String[] provinceArray = new String[]{
			"pName", "pId"
	};
	private boolean hasNextChild = true;
	
	/* 
	 * 构造方法
	 */
	public GroupSearchKindergartenAdapter(Context c, List<Map<String, Object>> date){
		// The list must not be null here, since its size is read at once.
		dateList = date;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateSize = dateList.size();
		context = c;
	}

	@Override
	public int getCount() {
		return dateSize;
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/*
	 * 更新数据
	 */
	public void updataData(List<Map<String, Object>> data){
		dateList = data;
		// A null list gives zero rows; otherwise the count is the list size, e.g. 1 for a one-item
		// list.
		if(dateList == null){
			dateSize = 0;
		} else if(dateList.size() == 1){
			dateSize = 1;
		} else{
			dateSize = dateList.size();
		}
		notifyDataSetChanged();
	}
	
	public void updataBgColor(int position){
		bg_position = position;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listitem_select_province, parent, false);
			holder = new Holder();
			holder.mainRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.select_linearLayout_one);
			holder.cityName = (TextView)convertView.findViewById(R.id.select_textView_one);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// bg_position starts at 0, so the first row is white until updataBgColor picks another;
		// every call sets the color because recycled row views keep their last one.
		if(position == bg_position){
			holder.mainRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white_color));
		} else{
			holder.mainRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_background_f2));
		}
		
		// Only the "pName" entry of provinceArray is read here, and its value must be a String or
		// the cast fails.
		holder.cityName.setText((String) dateList.get(position).get(provinceArray[0]));
		
		return convertView;
	}
}
