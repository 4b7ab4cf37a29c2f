/*
 * Drives a ListView of FamilyContact rows, where each row shows an avatar, a display name, a
 * selection mark and an optional letter index header. getView decides whether to show the header
 * by pairing two SectionIndexer methods: getSectionForPosition turns a row into the character code
 * of its sort letter, and getPositionForSection scans for the first row with that letter. The
 * header is shown only when those two agree on the current row. updateList swaps in a new backing
 * list and asks the view to redraw.
 */
package cn.com.evrilor.family_manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import cn.com.selsabex.contact.familycontact.utils.FamilyContact;
import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class AddNewFamilyMemberAdapter extends BaseAdapter implements SectionIndexer{
    private Context context;
    private List<FamilyContact> list;
    private ViewHolder viewHolder;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	public AddNewFamilyMemberAdapter(Context context, List<FamilyContact> _list){
        this.context = context;
        this.list = _list;
        options = circleImageViewOptions.getOptionsFamilyHead(true);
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
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param _list
     */
    public void updateList(List<FamilyContact> _list){
        this.list = _list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view argument is overwritten, so
        // the holder field only groups this row's views and keeps nothing between calls.
        viewHolder = new ViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.listitem_contact, null);
		view.setDrawingCacheEnabled(false);
		view.setWillNotCacheDrawing(true);
        viewHolder.indexTv = (MyTextView) view.findViewById(R.id.contact_index_text);
        viewHolder.itemTv = (MyTextView) view.findViewById(R.id.contact_name_text);
        viewHolder.itemHead = (ImageView)view.findViewById(R.id.contact_head_image);
        viewHolder.selected = (ImageView)view.findViewById(R.id.contact_selected_mark);

        String isSelect = list.get(position).getIsSelected();
        String headUrl = list.get(position).getImage();
        imageLoader.displayImage(headUrl, viewHolder.itemHead , options);
        // Only the exact string "1" shows the selection mark; any other value, including null,
        // hides it with GONE so it takes no space.
        if("1".equals(isSelect)){
            viewHolder.selected.setVisibility(View.VISIBLE);
        }else{
            viewHolder.selected.setVisibility(View.GONE);
        }
        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if(position == getPositionForSection(section)){
            // Example with sort letters A, A, B: rows 0 and 2 map back to themselves and show
            // headers "A" and "B", while row 1 maps back to row 0 and hides its header.
            viewHolder.indexTv.setVisibility(View.VISIBLE);
            viewHolder.indexTv.setText(list.get(position).getSortLetters());
        }else{
            viewHolder.indexTv.setVisibility(View.GONE);
        }

        viewHolder.itemTv.setText(list.get(position).getShowName());
        return view;
    }

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter, so 'B' gives 66; an empty
		// sort string makes charAt(0) throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first matching row, so each header check costs up to one
		// pass over the list; -1 means no row starts with that letter.
		for (int i = 0; i < getCount(); i++) {
            String sortStr = (list.get(i)).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
	}

	@Override
	public Object[] getSections() {
		// No section array is built; only the two position mappings above are provided.
		return null;
	}

    private class ViewHolder {
        private MyTextView indexTv;
        private MyTextView itemTv;
        private ImageView itemHead;
        private ImageView selected;
    }

}
