/*
 * Binds family member maps to a simple avatar-and-name row, recycling row views through a Holder
 * stored as the view tag. Each map supplies a uid at memberKey[1] and a display name at
 * memberKey[2]. The avatar URL is not stored in the map; it is built from the uid with
 * Utils.getAvatarUrl at 120 by 120. The caller supplies the ImageLoader, and updateList replaces
 * the list and triggers a redraw.
 */
package cn.com.evrilor.family_manage.adapter;

import android.content.Context;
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

import java.util.List;
import java.util.Map;

/**
 * 家族成员类的适配器
 *
 */
public class FamilymemberAdatper extends BaseAdapter{
	
    private List<Map<String, Object>> dataList;
    private String[] memberKey;
    private LayoutInflater mInflater;
    private Context mContext;
    private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
    
	public FamilymemberAdatper(Context _context,
    		List<Map<String, Object>> list, String[] key, ImageLoader imageLoader){
    	this.mContext = _context;
    	this.dataList = list;
    	this.memberKey = key;
    	this.mInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The loader comes from the caller instead of the singleton lookup used by the other
    	// adapters.
    	this.imageLoader = imageLoader;
    	options = circleImageViewOptions.getOptionsFamilyHead(true);
    }
    
    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    /**
     * Returns the adapter's own list reference rather than a copy, so changes to it affect the
     * rows shown after the next notifyDataSetChanged.
     */
    public List<Map<String, Object>> getDataList(){
    	return dataList;
    }
    
    /** 更新adapter内部的数据集合 */
	public void updateList(List<Map<String, Object>> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	public View getView(int position, View view, ViewGroup parent) {
    	Holder holder;
		// A row is inflated only when no recycled view is given, and later bindings reuse the
		// Holder saved in the tag.
		if(view == null){
			view = mInflater.inflate(R.layout.family_member_listitem, null);
			holder = new Holder();
			holder.memberHead = (ImageView) view.findViewById(R.id.member_head);
			holder.memberName = (MyTextView) view.findViewById(R.id.member_head_text);
			view.setTag(holder);
		} else {
			holder = (Holder)view.getTag();
		}
		
		// The uid is cast to String, while the name below only needs toString, so the name may be
		// any object but must not be null.
		String uid = (String) dataList.get(position).get(memberKey[1]);
        String headUrl = Utils.getAvatarUrl(mContext, uid, 120, 120);
		
		imageLoader.displayImage(headUrl, holder.memberHead, options );
		holder.memberName.setText(dataList.get(position).get(memberKey[2]).toString());
		
        return view;
    }
    
	private class Holder{
		private ImageView memberHead;
		private MyTextView memberName;
	}
}
