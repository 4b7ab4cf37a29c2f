/*
 * Binds each WallTable message record to a note-style list row for the message wall. The
 * constructor resolves the layout inflater once, and updateList swaps in a new list and triggers a
 * redraw. After that, getCount, getItem and getView all read that same list by position. getView
 * reuses rows through a Holder stored as the view tag. It then picks a note background from the
 * record's wall-colour code and a thumbtack drawable from its nail-colour code via
 * Constant.LEAVE_WORDS_SIGN_MAP, and fills in the text and date.
 */
package cn.com.evrilor.announcement.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.WallTable;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import java.util.List;

/**
 * 留言墙界面适配器
 *
 */
public class LeaveMessageWallAdapter extends BaseAdapter{
	
	//上下文
	private Context mContext;
	//数据源
	private List<WallTable> dataList;
	/**
	 * Resolved from the context in the constructor and used for every row inflated in getView.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * 构造
	 * @param context	上下文
	 * @param list		数据源
	 */
	public LeaveMessageWallAdapter(Context context,List<WallTable> list){
		mContext=context;
		dataList=list;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 更新显示数据
	 * @param inList  新数据
	 */
	public void updateList(List<WallTable> inList) {
		// The new list reference is used directly from now on, so getCount and getView read it on
		// the redraw that notifyDataSetChanged requests.
		dataList=inList;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder= null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.listitem_leavemessagewall, null);
			holder=new Holder();
			holder.thumbtack= (ImageView) convertView.findViewById(R.id.listitem_leavemessagewall_thumbtack);
			holder.leaveMessageContent=(MyTextView) convertView.findViewById(R.id.listitem_leavemessagewall_content);
			holder.leaveMessageTime=(MyTextView) convertView.findViewById(R.id.listitem_leavemessagewall_time);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.listitem_leavemessagewall_background);
			// The holder is kept as the tag so that a recycled row in the else branch skips the
			// four findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		/**
		 * 留言墙色块皮肤
		 */
		int color_wall;
		String colorWall = dataList.get(position).getColor_wall();
		// A null or empty colour code falls back to 0, while a non-numeric string makes parseInt
		// throw NumberFormatException, which is not caught here.
		if (TextUtils.isEmpty(colorWall)) {
			color_wall = 0;
		} else {
			color_wall = Integer.parseInt(colorWall);
		}
		
		// Codes 0 to 5 select note_0 to note_5, and any other number, for example 9 or -1, gets
		// note_0 just like code 0.
		switch (color_wall) {
		case 0 : 
			holder.background.setBackgroundResource(R.drawable.note_0);
			break;
		case 1 : 
			holder.background.setBackgroundResource(R.drawable.note_1);
			break;
		case 2 : 
			holder.background.setBackgroundResource(R.drawable.note_2);
			break;
		case 3 : 
			holder.background.setBackgroundResource(R.drawable.note_3);
			break;
		case 4 : 
			holder.background.setBackgroundResource(R.drawable.note_4);
			break;
		case 5 : 
			holder.background.setBackgroundResource(R.drawable.note_5);
			break;
		default :
			holder.background.setBackgroundResource(R.drawable.note_0);
			break;
		}
		
		
		/**
		 * 留言墙色钉皮肤
		 */
		int color_nail;
		String colorNail = dataList.get(position).getColor_nail();
		if (TextUtils.isEmpty(colorNail)) {
			color_nail = 0;
		} else {
			color_nail = Integer.parseInt(colorNail);
		}
		// As with the wall colour, an empty nail code becomes key 0, and the int code is boxed to
		// look up the thumbtack drawable in the shared map.
		holder.thumbtack.setBackgroundResource(Constant.LEAVE_WORDS_SIGN_MAP.get(color_nail));
		
		String sname = dataList.get(position).getSname();
		// Sender name and user name are joined with no separator, then ": " and the content, so
		// "A", "B" and "hi" give "AB: hi" before Constant.formatSmiles processes it.
		holder.leaveMessageContent.setText(Constant.formatSmiles(sname + dataList.get(position).getUname() + ": " + dataList.get(position).getContent(), mContext));
		
		String time = dataList.get(position).getTime();
		if (!TextUtils.isEmpty(time)) {
			// Only a non-empty time is formatted, showing just month and day.
			holder.leaveMessageTime.setText(Utils.formatTime(time, "MM-dd"));
		}
		
		return convertView;
	}
	
	/**
	 * Caches one inflated row's child views so each bind reuses them instead of looking them up
	 * again.
	 */
	private class Holder{
		//图钉
		private ImageView thumbtack;
		//留言内容
		private MyTextView leaveMessageContent;
		//留言时间
		private MyTextView leaveMessageTime;
		private RelativeLayout background;
	}

}
