/*
 * Binds a grid of babies, each map giving an id, name, head image url and prompt value under the
 * keys listItemArray holds in that order. getView loads the head image through the supplied
 * ImageLoader and marks one cell with a check mark: before any click, the cell whose id equals
 * bid; after setClickPosition, the clicked cell. Other cells show a prompt badge when their prompt
 * value is non-empty and not "0". updateData swaps in a new list and id, and both it and
 * setClickPosition redraw the grid.
 */
package cn.com.evrilor.apater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * 切换宝宝gridview数据适配器
*/
public class SelectBabyGridAdapter extends BaseAdapter {
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;

	private List<Map<String, Object>> dataList = null;
	private LayoutInflater mInflater = null;
	/**
	 * -1 means no cell has been clicked, which lets bidStr decide the check mark in getView.
	 */
	private int mPosition = -1;
	
	private String bidStr = "";
	private int tempPosition = -1;

	private String[] selectBabyArray;

	/**
	 * 适配器的构造函数
	 * @param context 上下文对象
	 * @param data 列表数据
	 * @param listItemArray 列表数据中map对应的key数组
	 * @param bid 选中宝宝的id
	 * @param options ImageLoader参数设置
	 * @param animateFirstListener 监听返回的imageLoader图片数据
	 * @param imageLoader 参数设置
	 * @param code 未使用
	 */
	public SelectBabyGridAdapter(Context context, List<Map<String, Object>> data,
			String[] listItemArray, String bid,DisplayImageOptions options, ImageLoadingListener animateFirstListener, ImageLoader imageLoader, String code) {
		
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		dataList = data;
		selectBabyArray = listItemArray;
		bidStr = bid;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * 刷新宝宝列表数据
	*/
	public void updateData(List<Map<String, Object>> listItem, String bid){
		dataList = listItem;
		bidStr = bid;
		notifyDataSetChanged();
	}

	/**
	 * 取出列表中的数据列表
	 */
	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	/**
	 * 设置宝宝点选效果
	 * @param position
	 */
	public void setClickPosition(int position) {
		this.mPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 取被点选的position
	 */
	public int getPosition() {
		return this.mPosition;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getView is not asked for any.
		return (dataList == null) ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_selectbaby_item,
					null);
			holder = new Holder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.selectBaby_babyImg);
			holder.babyName = (TextView) convertView.findViewById(R.id.selectBaby_name);
			holder.selectBaby_babyImg_gou = (ImageView)convertView.findViewById(R.id.selectBaby_babyImg_gou);
			
			holder.babyPromptImage = (ImageView)convertView.findViewById(R.id.selectBaby_babyImg_prompt_image);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		 
		String name = (String) dataList.get(position).get(selectBabyArray[1]);

		String bindId = (String) dataList.get(position).get(
				selectBabyArray[0]);
		
		holder.babyName.setText(name);
		String headImageUrl = (String) dataList.get(position).get(selectBabyArray[2]);

		// tempPosition only records the last bound position; the image is requested in both
		// branches, so each recycled view gets its own url.
		if(tempPosition != position){
			imageLoader.displayImage(headImageUrl, holder.headImg, options, animateFirstListener);
			tempPosition = position;	
		}else{
			imageLoader.displayImage(headImageUrl, holder.headImg, options, animateFirstListener);
		}
		
		// bidStr.equals runs only while mPosition is -1, and bidStr must then be non-null.
		// Example: bid "7" and no click yet, so the cell with id "7" gets the check mark; after
		// setClickPosition(2) only cell 2 does.
		if (mPosition == -1 && bidStr.equals(bindId)) {
			holder.selectBaby_babyImg_gou.setVisibility(View.VISIBLE);
			holder.babyPromptImage.setVisibility(View.GONE);
		} else {
			if (mPosition == position) {
				holder.selectBaby_babyImg_gou.setVisibility(View.VISIBLE);
				holder.babyPromptImage.setVisibility(View.GONE);
			} else {
				String prompt = (String) dataList.get(position).get(selectBabyArray[3]);
				// Each branch sets both icons, since a recycled cell keeps the visibility of its
				// last use; a prompt of null, "" or "0" hides the badge, while "3" shows it.
				if(TextUtils.isEmpty(prompt) || "0".equals(prompt)){
					holder.babyPromptImage.setVisibility(View.GONE);
				}else{
					holder.babyPromptImage.setVisibility(View.VISIBLE);
				}
				
				holder.selectBaby_babyImg_gou.setVisibility(View.GONE);
			}// 选择其他宝宝
		}
		
		// The shared font is applied only once it has been loaded; otherwise the layout's own font
		// stays.
		if(Constant.CHINESESIMPLIFIED != null){
			holder.babyName.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		return convertView;
	}
	
	/**
	 * Shadows the package Holder with this grid's four views.
	 */
	private class Holder {
		ImageView headImg;
		TextView babyName;
		ImageView selectBaby_babyImg_gou;
		ImageView babyPromptImage;
	}
}
