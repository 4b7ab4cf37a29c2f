/*
 * Adapts a list of family maps for a ListView, where each row shows a head image, a post name, a
 * post number and a review-state label. Values are read through indices into familyKey: [0] post
 * number, [2] post name, [3] check state, [4] creator id, [5] head URL, [6] grouping value and [7]
 * new count. A group header appears on row 0 and on each row whose grouping value differs from the
 * previous row's. The header reads as created or joined depending on whether the creator id equals
 * Constant.UID, and only a created family shows a new-count badge. Row views are recycled through
 * a ViewHolder stored as the view tag.
 */
package cn.com.evrilor.family_manage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 
 * 类说明：家族列表适配器
 * 
 */
public class FamilyManageAdapter extends BaseAdapter {
	// 存放列表数据
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	// 存放键值
	private String[] familyKey = new String[] {};

	/**
	 * The holder is shared across getView calls and reassigned on each one, so it only stays valid
	 * for the row currently being bound.
	 */
	private ViewHolder holder = null;
	
	private LayoutInflater adapterInflater;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	public FamilyManageAdapter(Context context,
			List<Map<String, Object>> familyList, String[] familyKey) {
		this.adapterList = familyList;
		this.familyKey = familyKey;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Builds the head display options once, and every row reuses them.
		options = circleImageViewOptions.getOptionsFamilyHead(false);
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

	/** 更新adapter内部的数据集合 */
	public void updateList(List<Map<String, Object>> dataList) {
		this.adapterList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//使用装载器装载family_manage_listitem布局 变为View 
		//这样就不用每次显示Item都findViewByID了
		if(convertView == null){
			// The layout is inflated and its child views are looked up only for a new row;
			// recycled rows get the same holder back from the tag.
			convertView = adapterInflater.inflate(R.layout.family_manage_listitem, null);
			holder = new ViewHolder();
			holder.listitemFamilyText = (MyTextView) convertView.findViewById(R.id.family_post_name);
			holder.listitemHeadImg = (ImageView) convertView.findViewById(R.id.baby_post_head);
			holder.listitemBabyPostText = (MyTextView) convertView.findViewById(R.id.baby_post_name);
			holder.listitemPostNumText = (MyTextView) convertView.findViewById(R.id.baby_post_num);
			holder.listitemCheckState = (MyTextView) convertView.findViewById(R.id.relevance_sataus_text);
			holder.familyNewNum = (MyTextView) convertView.findViewById(R.id.family_new_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		//取出数据并显示出来...
		String babyPost = (String) adapterList.get(position).get(familyKey[2]);
		String postNum = (String) adapterList.get(position).get(familyKey[0]);
		// 得到-1(审核中)和0(拒绝)
		String checkState = (String) adapterList.get(position).get(familyKey[3]);
		String headUrl = (String) adapterList.get(position).get(familyKey[5]);
        
		imageLoader.displayImage(headUrl, holder.listitemHeadImg, options);
		
        String cid = (String) adapterList.get(position).get(familyKey[4]);
        // The badge is hidden first because a recycled view may still show a previous row's count;
        // only the header branches below turn it back on.
        holder.familyNewNum.setVisibility(View.GONE);
        if(position == 0){
        	holder.listitemFamilyText.setVisibility(View.VISIBLE);
        	// The header for the first row is chosen by ownership alone: a creator id equal to the
        	// current UID gives the created-family title plus badge, and anything else gives the
        	// joined-family title.
        	if(Constant.UID.equals((cid))){
        		holder.listitemFamilyText.setText("我创建的家族");
        		String newNum = (String) adapterList.get(position).get(familyKey[7]);
        		// A null, empty or "0" count keeps the badge hidden, and any other string, such as
        		// "3", is shown as is.
        		if(TextUtils.isEmpty(newNum) || "0".equals(newNum)){
        			holder.familyNewNum.setVisibility(View.GONE);
        		} else {
        			holder.familyNewNum.setVisibility(View.VISIBLE);
        			holder.familyNewNum.setText("" + newNum);
        		}
        	} else {
        		holder.listitemFamilyText.setText("我关联的家族");
        	}
        } else {
        	if(position < getCount()){
        		// A group header appears when the value under familyKey[6] differs from the previous
        		// row's, so rows of one family must be next to each other.
        		if(!Objects.equals(adapterList.get(position).get(familyKey[6]), adapterList.get(position - 1).get(familyKey[6]))){
        			// 显示家族名字在前面
                	holder.listitemFamilyText.setVisibility(View.VISIBLE);
                	// The same ownership rule as for row 0 applies to every later row that starts
                	// a new group.
                	if(Constant.UID.equals((cid))){
                		holder.listitemFamilyText.setText("我创建的家族");
                		String newNum = (String) adapterList.get(position).get(familyKey[7]);
                		if(TextUtils.isEmpty(newNum) || "0".equals(newNum)){
                			holder.familyNewNum.setVisibility(View.GONE);
                		} else {
                			holder.familyNewNum.setVisibility(View.VISIBLE);
                			holder.familyNewNum.setText("" + newNum);
                		}
                	} else {
                		holder.listitemFamilyText.setText("我关联的家族");
                	}
        		} else {
        			// The row belongs to the same group as the row above, so its header is hidden;
        			// this also clears a header left visible on a recycled view.
        			holder.listitemFamilyText.setVisibility(View.GONE);
        		}
        	} else {
        		holder.listitemFamilyText.setVisibility(View.GONE);
        	}
        }
		// Example: "-1" shows 审核中 and "0" shows 拒绝; any other value still leaves the label visible
		// but sets empty text, which wipes a label kept from a recycled row.
		if("-1".equals(checkState)){
			holder.listitemCheckState.setVisibility(View.VISIBLE);
			holder.listitemCheckState.setText("审核中");
		} else if("0".equals(checkState)){
			holder.listitemCheckState.setVisibility(View.VISIBLE);
			holder.listitemCheckState.setText("拒绝");
		} else {
			holder.listitemCheckState.setVisibility(View.VISIBLE);
			holder.listitemCheckState.setText("");
		}
		holder.listitemBabyPostText.setText(babyPost);
		holder.listitemPostNumText.setText(postNum);
		return convertView;
	}
	/**
	 * 内存缓冲区中控件
	 */
	class ViewHolder{
		/**
		 * Views found once per inflated row and reused while that row is recycled.
		 */
		private MyTextView listitemFamilyText;
		private ImageView listitemHeadImg;		
		private MyTextView listitemBabyPostText;
		private MyTextView listitemPostNumText;
		private MyTextView listitemCheckState;
		private MyTextView familyNewNum;
	}
}
