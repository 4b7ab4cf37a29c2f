/*
 * Binds a grid of family entries from maps keyed by listItemArray in the order id, name, head
 * image url, prompt, reusing the baby cell layout. Head images load through the supplied
 * ImageLoader with circular options taken from CircleImageViewOptions at construction, not with
 * the options argument. One cell gets the check mark: before any click, the one whose id equals
 * bid; after setClickPosition, the clicked one. Other cells show a prompt badge only for a
 * non-empty prompt other than "0". updateData and setClickPosition both redraw the grid.
 */
package cn.com.evrilor.apater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * 切换家庭号数据适配器
*/
public class SelectFamilyGridAdapter extends BaseAdapter {

	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	
	private List<Map<String, Object>> dataList = null;
	private Context mContext;
	private LayoutInflater mInflater = null;
	
	/**
	 * -1 stands for no click yet, so the bid match picks the checked cell until setClickPosition
	 * is called.
	 */
	private int mPosition = -1;
	
	private String bidStr = "";
	private String code;
	/**
	 * Field initializers run in textual order, so this singleton is set before familyOptions below
	 * reads its family head options.
	 */
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	
	/**
	 * Last bound position; it is recorded but does not change which image is loaded.
	 */
	private int tempPosition = -1;
	// 取出圆图片的参数
	private DisplayImageOptions familyOptions = circleImageViewOptions.getOptionsFamilyHead(true);

	private String[] selectBabyArray;

	/**
	 * 适配器的构造函数
	 * @param context 上下文对象
	 * @param data 列表数据
	 * @param listItemArray 列表数据中map对应的key数组
	 * @param bid 选中项的id
	 * @param options 未使用
	 * @param animateFirstListener 监听返回的imageLoader图片数据
	 * @param imageLoader 参数设置
	 * @param code 保存的代码
	 */
	public SelectFamilyGridAdapter(Context context, List<Map<String, Object>> data,
			String[] listItemArray, String bid, DisplayImageOptions options ,ImageLoadingListener animateFirstListener, ImageLoader imageLoader, String code) {
		
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		dataList = data;
		mContext=context;
		selectBabyArray = listItemArray;
		bidStr = bid;
		this.code = code;
		
		// bid is kept as given; getView calls equals on it while no cell is clicked, so it must
		// then be non-null.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * 刷新列表数据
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
	 * 设置点选效果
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
		// A null list gives zero cells, so getView is not asked for any; getItem still expects a
		// list.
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
			holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.selectBaby_background);
			holder.selectBaby_babyImg_gou = (ImageView)convertView.findViewById(R.id.selectBaby_babyImg_gou);
			
			holder.babyPromptImage = (ImageView)convertView.findViewById(R.id.selectBaby_babyImg_prompt_image);
			
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		
		String name = (String) dataList.get(position).get(selectBabyArray[1]);

		String bindId = (String) dataList.get(position).get(selectBabyArray[0]);
		
		holder.babyName.setText(name);
		
		// Both branches load the image, so a repeat call for the same position with another row
		// view never leaves that view with a stale picture.
		String headImageUrl = (String) dataList.get(position).get(selectBabyArray[2]);
		if(tempPosition != position){
			imageLoader.displayImage(headImageUrl, holder.headImg, familyOptions, animateFirstListener);
			tempPosition = position;
		}else{
			imageLoader.displayImage(headImageUrl, holder.headImg, familyOptions, animateFirstListener);
		}
		
		// Example: bid "5" and mPosition -1, so the cell with id "5" is checked; after
		// setClickPosition(0) only cell 0 is checked, even if its id is not "5".
		if (mPosition == -1 && bidStr.equals(bindId)) {
			holder.selectBaby_babyImg_gou.setVisibility(View.VISIBLE);
			
			holder.babyPromptImage.setVisibility(View.GONE);
			
		} else {
			if (mPosition == position) {
				holder.selectBaby_babyImg_gou.setVisibility(View.VISIBLE);
				
				holder.babyPromptImage.setVisibility(View.GONE);
			} else {
				String msgPrompt = (String) dataList.get(position).get(selectBabyArray[3]);
				// The badge shows only for a non-null, non-empty prompt other than "0"; each path
				// sets both icons because recycled cells keep their last visibility.
				if(!TextUtils.isEmpty(msgPrompt) && !"0".equals(msgPrompt)){
					holder.babyPromptImage.setVisibility(View.VISIBLE);
				}else{
					holder.babyPromptImage.setVisibility(View.GONE);
				}
				
				holder.selectBaby_babyImg_gou.setVisibility(View.GONE);
			}// 选择其他项
		}
		
		// The shared font is set only when it has been loaded; otherwise the layout's font stays.
		if(Constant.CHINESESIMPLIFIED != null){
			holder.babyName.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		
		return convertView;
	}
	
	/**
	 * Local holder shadowing the package Holder, adding the background layout view.
	 */
	private class Holder {
		ImageView headImg;
		TextView babyName;
		RelativeLayout relativeLayout;
		ImageView selectBaby_babyImg_gou;
		ImageView babyPromptImage;
	}
}
