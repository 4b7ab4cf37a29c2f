/*
 * Supplies teacher avatar-and-name views for a gallery-style list, reading from a list the caller
 * can replace through updateList. Each bind sets both child views back to visible before filling
 * them, because position 0 may hide them and that view can later be recycled for another position.
 * Position 0 is handled separately: a type "0" record whose position name matches the fixed title
 * string shows nothing, and any other record there shows its picture and user name. At other
 * positions, type "0" records show the position name and the rest show the user name.
 */
package cn.com.evrilor.announcement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.TeacherListTable;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class TeachersListDetailsAdapter extends BaseAdapter{
	
	//数据源
	private List<TeacherListTable> dataList;
	/**
	 * Resolved once from the constructor's context and used only to inflate gallery_teacherlist
	 * views.
	 */
	private LayoutInflater myInflater;
	//图片加载组件
	private ImageLoader imageLoader;
	//图片加载选项
	private DisplayImageOptions options;

	public TeachersListDetailsAdapter(Context context,
			List<TeacherListTable> list,
			ImageLoader imageLoader,
			DisplayImageOptions options){
		this.dataList=list;
		this.imageLoader=imageLoader;
		this.options=options;
		this.myInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * 获取数据源
	 * @return  数据源
	 */
	public List<TeacherListTable> getDataList(){
		return dataList;
	}
	
	/**
	 * 更新数据源
	 * @param list
	 */
	public void updateList(List<TeacherListTable> list){
		this.dataList=list;
		// Redraws against the new list reference, which getDataList then returns.
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			convertView=myInflater.inflate(R.layout.gallery_teacherlist, null);
			holder=new Holder();
			holder.teacherHeadImage=(ImageView) convertView.findViewById(R.id.gallery_teahcerlist_teacherHeadImage);
			holder.teacherName=(MyTextView) convertView.findViewById(R.id.gallery_teacherlist_teacherName);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// Positions other than 0 always show both views and choose the caption by type.
		if(position !=0){
			//复用的视图可能被隐藏过
			holder.teacherHeadImage.setVisibility(View.VISIBLE);
			holder.teacherName.setVisibility(View.VISIBLE);
			imageLoader.displayImage(dataList.get(position).getPic(), holder.teacherHeadImage,options);
			//0.为领导班子/1.为老师
			if("0".equals(dataList.get(position).getType())){
				holder.teacherName.setText(dataList.get(position).getPositionname());
			}else{
				holder.teacherName.setText(dataList.get(position).getUname());
			}
		}else{
			// Both conditions must hold for the views to be hidden, so a type "1" record at
			// position 0, for example, goes to the else branch and is shown.
			if("0".equals(dataList.get(position).getType()) && "总园长".equals(dataList.get(position).getPositionname())){
				holder.teacherHeadImage.setVisibility(View.GONE);
				holder.teacherName.setVisibility(View.GONE);
			}else{
				holder.teacherHeadImage.setVisibility(View.VISIBLE);
				holder.teacherName.setVisibility(View.VISIBLE);
				imageLoader.displayImage(dataList.get(position).getPic(), holder.teacherHeadImage,options);
				// At position 0 the user name is shown even for a type "0" record, unlike at other
				// positions, where type "0" uses the position name.
				holder.teacherName.setText(dataList.get(position).getUname());
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the two child views looked up once per inflated view and reused through the view tag.
	 */
	private class Holder{
		private ImageView teacherHeadImage;
		private MyTextView teacherName;
	}
}
