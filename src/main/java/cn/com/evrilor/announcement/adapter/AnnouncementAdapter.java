/*
 * Binds ClassDiaryTable records to announcement rows that show a shortened title, a picture, the
 * formatted time, smiley-formatted content and a read or unread style. The image loader, both
 * display option sets and the loading listener come from the caller; the picture uses one option
 * set or the other depending on the record's random-image flag.
 */
package cn.com.evrilor.announcement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.ClassDiaryTable;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * @Description:幼儿园--园所公告 adapter
 */
public class AnnouncementAdapter extends BaseAdapter {
	/**
	 * Replaced by updateList; getDataList returns this same list.
	 */
	private List<ClassDiaryTable> dataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * Options used for every record whose random-image flag is not "0", null included.
	 */
	private DisplayImageOptions optionsRendomImg;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	public AnnouncementAdapter(Context context, List<ClassDiaryTable> dataList,ImageLoader imageLoader,DisplayImageOptions options,ImageLoadingListener listener,DisplayImageOptions optionsRendomImg) {
		mContext = context;
		this.dataList = dataList;
		this.imageLoader =imageLoader;
		this.options =options;
		this.optionsRendomImg = optionsRendomImg;
		this.animateFirstListener =listener;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Returns the live list; callers that change it must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public List<ClassDiaryTable> getDataList() {
		return dataList;
	}

	public void updateList(List<ClassDiaryTable> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
       // The holder is reused from the tag of a recycled row, so its views are looked up once per
       // inflated row.
       Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_garden_announcement, null);
			holder =new Holder();
			holder.announcementTheme = (MyTextView) convertView.findViewById(R.id.garden_announcement_list_title);
			holder.listitem_annoucement_read = (ImageView) convertView.findViewById(R.id.garden_announcement_read);
			holder.announcementImageView = (ImageView) convertView.findViewById(R.id.garden_announcement_list_img);
			holder.announcementDetails =(MyTextView) convertView.findViewById(R.id.garden_announcement_list_content);
			holder.announcementReleaseTime= (MyTextView) convertView.findViewById(R.id.garden_announcement_list_time);
			convertView.setTag(holder);
		} else {
			holder =(Holder) convertView.getTag();
		}
        String title ;
		// Titles longer than 11 characters become their first 10 plus "...": a 12-character title
		// shows 10 characters and the ellipsis, while one of exactly 11 shows in full.
		if(dataList.get(position).getTitle().length()>11){
			title = dataList.get(position).getTitle().substring(0, 10)+ "...";
		}else{
			title = dataList.get(position).getTitle();
		}
		holder.announcementTheme.setText(title);
		
		String picStr = dataList.get(position).getPic();
		// "0" shows the server picture with options; any other value uses the random-image
		// options.
		if ("0".equals(dataList.get(position).getRandomimg())) {
			//显示从服务器下载的图片
			imageLoader.displayImage(picStr, holder.announcementImageView,this.options, this.animateFirstListener);
		} else {
			//显示随机图片
			imageLoader.displayImage(picStr, holder.announcementImageView,this.optionsRendomImg, this.animateFirstListener);
		}
		// The record's time is passed through Utils.formatTime before display.
		holder.announcementReleaseTime.setText(Utils.formatTime(dataList.get(position).getTime()));//发表时间
		holder.announcementDetails.setText(Constant.formatSmiles(dataList.get(position).getContent(), mContext));//记录内容
		
		// "1" greys the title and hides the unread marker, "0" darkens it and shows the marker;
		// any other value leaves the recycled row's previous colour and marker unchanged.
		if ("1".equals(dataList.get(position).getReadstatus())) { //已读
			holder.announcementTheme.setTextColor(mContext.getResources().getColor(R.color.gray_background_36));
			holder.listitem_annoucement_read.setVisibility(View.GONE);
		} else if("0".equals(dataList.get(position).getReadstatus())){ //未读
			holder.announcementTheme.setTextColor(mContext.getResources().getColor(R.color.gray_background_61));			
			holder.listitem_annoucement_read.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Child views of one row, stored as the row's tag.
	 */
	private class Holder{
		private MyTextView announcementTheme;//公告主题
		private MyTextView announcementDetails;//公告详情
		private MyTextView messagePromptNumber;//消息提示数
		private MyTextView announcementReleaseTime;//公告发表时间
		private ImageView announcementImageView;//公告专有图片
		private ImageView listitem_annoucement_read;//园所消息未读显示
	}

}
