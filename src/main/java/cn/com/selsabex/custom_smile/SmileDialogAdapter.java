/*
 * Feeds smile icons, given as drawable resource ids, to a grid. One constructor takes a whole
 * array; the other takes one page of twenty from a list and appends a delete key as its last cell.
 * getView inflates the item layout only when no view is recycled, keeps its children in a holder,
 * and shows either the icon or, for that last cell, the delete layout.
 */
package cn.com.selsabex.custom_smile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  表情适配器
 */
@SuppressLint("NewApi")
public class SmileDialogAdapter extends BaseAdapter {

	private Context mContext;
	public SmileDialogAdapter(Context context,Integer[] smilesIds2) {
		super();
		mContext = context;
		smilesIds = smilesIds2;
		lstDate = new ArrayList<Integer>();
		for (int i = 0; i < smilesIds2.length; i++) {
			lstDate.add(smilesIds2[i]);
		}
	}
	private List<Integer> lstDate;
	/**
	 * Set only by the paging constructor; when true, the final position is the delete key rather
	 * than an icon.
	 */
	private boolean hasDelKey;
	
	
	/**
	 * 表情区分页数
	 * @param context 上下文对象
	 * @param smileDate 表情数据
	 * @param section 第好多页
	 */
	public SmileDialogAdapter(Context context, List<Integer> smileDate ,int section) {
		mContext = context;
		lstDate = new ArrayList<Integer>();
		// Page section covers indices section*20 up to but not including (section+1)*20, cut short
		// at the list end; with 45 items, section 1 gives 20..39 and section 2 gives 40..44. A
		// section past the end yields only the delete key.
		for(int index = section *20 ; index < smileDate.size() && index<(section+1)*20; index++){
			lstDate.add(smileDate.get(index));
		}
		//需要添加删除的键
		lstDate.add(R.drawable.del_btn_normal);
		hasDelKey = true;
	}
	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private Integer[] smilesIds;
	/**
	 * 动态更新view 数据
	 * @param smilesIds2
	 */
	public void updateData(Integer[] smilesIds2){
		smilesIds = smilesIds2;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.smile_dialog_item, null);
			holder.smiles_item_imageview = (ImageView) convertView.findViewById(R.id.smiles_item_imageview);
			holder.smilesItemDelLayout = (RelativeLayout) convertView.findViewById(R.id.smiles_item_del_layout);
			convertView.setTag(holder);
		}
		// Read back from the tag on every call so recycled and new views take the same path.
		holder = (ViewHolder) convertView.getTag();

		//如果是最后一个删除键
		if(hasDelKey && position == lstDate.size()-1){
			holder.smiles_item_imageview.setVisibility(View.INVISIBLE);
			holder.smilesItemDelLayout.setVisibility(View.VISIBLE);
		}else{
			holder.smiles_item_imageview.setVisibility(View.VISIBLE);
			holder.smilesItemDelLayout.setVisibility(View.INVISIBLE);
			// The bitmap is decoded from the resource id on every bind.
			holder.smiles_item_imageview.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), lstDate.get(position)));
		}
		
		return convertView;
	}
	
	/**
	 * 优化出来的内部类容器
	 */
	private final class ViewHolder {
		public ImageView smiles_item_imageview;
		public RelativeLayout smilesItemDelLayout;
	}
}
