/*
 * Fills a grid of teacher cells, each with an avatar loaded by the shared ImageLoader and a text
 * caption. The caller passes in the loader, display options and listener, and every cell reuses
 * them. updateList replaces the list and redraws, and getDataList hands back the same list the
 * adapter reads. The caption depends on the record's type: type "0" shows the position name and
 * other types show the user name, with a typeface set on every bind.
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
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 校内公告教师展开Grideview适配器
 *
 */
public class TeacherListAdatper extends BaseAdapter {
	
	//数据源
	private List<TeacherListTable> dataList;
	//图片加载组件
	private ImageLoader imageLoader;
	//图片选项
	private DisplayImageOptions options;
	//加载监听
	private ImageLoadingListener animateFirstListener;
	/**
	 * Obtained once from the constructor's context, and the context itself is not kept.
	 */
	private LayoutInflater mInflater;
	
	public TeacherListAdatper(Context context,
			List<TeacherListTable> list,
			ImageLoader imageLoader,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener){
		this.dataList=list;
		this.imageLoader=imageLoader;
		this.options=options;
		this.animateFirstListener=animateFirstListener;
		this.mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// All later getCount, getItem and getView calls read this new reference, and getDataList
		// returns it.
		this.dataList=list;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.griditem_allteacherlist, null);
			holder=new Holder();
			//教师头像
			holder.teacherHeadImage=(ImageView) convertView.findViewById(R.id.girditem_teacherHeadImag);
			//教师姓名/职位
			holder.teacherName=(MyTextView) convertView.findViewById(R.id.griditem_teacherName);
			// Storing the holder as the tag lets recycled cells skip both findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		//加载图片教师头像
		imageLoader.displayImage(dataList.get(position).getPic(), holder.teacherHeadImage,options,animateFirstListener);
		
		//0为领导班子/1为老师
		if("0".equals(dataList.get(position).getType())){
			//如果是总园长设置字体
			if(position==0){
				//总园长特殊处理
				holder.teacherName.setTypeface(Constant.ENGLISHSIMPLIFIED);
			}else{
				holder.teacherName.setTypeface(Constant.CHINESESIMPLIFIED);
			}
			holder.teacherName.setText(dataList.get(position).getPositionname());
		}else{
			holder.teacherName.setText(dataList.get(position).getUname());
			holder.teacherName.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		return convertView;
	}
	
	/**
	 * Per-cell cache of the avatar and caption views, filled once when the cell is inflated.
	 */
	private class Holder{
		//教师头像
		private ImageView teacherHeadImage;
		//教师姓名/职位
		private MyTextView teacherName;
	}
}
