/*
 * Binds GardenAnnouncementListDB records to announcement rows, each showing a shortened title, a
 * picture, a formatted time, smiley-formatted content and a read or unread style. The caller
 * supplies the image loader, both display option sets and the loading listener; each record's
 * random-image flag chooses which option set loads its picture.
 */
package cn.com.evrilor.announcement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.GardenAnnouncementListDB;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * @Description:园所公告 adapter
 */
public class GardenAnnouncementAdapter extends BaseAdapter {
	/**
	 * Swapped by updateList and handed out unchanged by getDataList.
	 */
	private List<GardenAnnouncementListDB> dataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * Applied to any record whose getRandomImg is not "0", including a null value.
	 */
	private DisplayImageOptions optionsRendomImg;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	public GardenAnnouncementAdapter(Context context, List<GardenAnnouncementListDB> dataList,ImageLoader imageLoader,DisplayImageOptions options,ImageLoadingListener listener,DisplayImageOptions optionsRendomImg) {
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
	 * Returns the list the adapter draws from; after changing it, call notifyDataSetChanged.
	 */
	public List<GardenAnnouncementListDB> getDataList() {
		return dataList;
	}

	public void updateList(List<GardenAnnouncementListDB> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
       // A recycled convertView brings its holder back through getTag, so findViewById runs only
       // when a row is inflated.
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
		// A title over 11 characters is cut to 10 and given "...": 15 characters become 10 plus
		// the ellipsis, but an 11-character title stays whole.
		if(dataList.get(position).getTitle().length()>11){
			title = dataList.get(position).getTitle().substring(0, 10)+ "...";
		}else{
			title = dataList.get(position).getTitle();
		}
		holder.announcementTheme.setText(title);//公告主题
		
		String picStr = dataList.get(position).getPic();
		// Only "0" loads the server picture with options; every other value takes
		// optionsRendomImg.
		if ("0".equals(dataList.get(position).getRandomImg())) {
			//显示从服务器下载的图片
			imageLoader.displayImage(picStr, holder.announcementImageView,this.options, this.animateFirstListener);
		} else {
			//显示随机图片
			imageLoader.displayImage(picStr, holder.announcementImageView,this.optionsRendomImg, this.animateFirstListener);
		}
		// Displays the record time after Utils.formatTime converts it.
		holder.announcementReleaseTime.setText(Utils.formatTime(dataList.get(position).getTime()));//发表时间
		holder.announcementDetails.setText(Constant.formatSmiles(dataList.get(position).getContent(), mContext));//记录内容
		
		// Read ("1") gives a grey title and no marker, unread ("0") a darker title with the
		// marker; other values keep whatever the recycled row showed before.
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
	 * Per-row view references, attached to the row through setTag.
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
