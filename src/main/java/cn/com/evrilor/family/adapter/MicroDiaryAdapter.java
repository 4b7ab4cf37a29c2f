/*
 * Shows diary entries as a timeline, and each row shows its content, a picture, a voice marker,
 * the day of month and the time. A month header appears on a row only when needTitle finds that
 * its year-month differs from the previous row's, or when it is the first row. Same-month entries
 * therefore share one header only if the list is already ordered so they sit next to each other.
 * setImageLoader must be called before getView, because the picture is loaded through that loader.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DiaryListTable;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

/** 成长记录微日记界面 */
public class MicroDiaryAdapter extends BaseAdapter {
	private Context context;
	private List<DiaryListTable> adapterList;// 适配器数据集合
	private LayoutInflater adapterInflater;// inflater
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	

	public MicroDiaryAdapter(Context context, List<DiaryListTable> list) {
		this.context = context;
		adapterList = list;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One placeholder covers loading, empty URL and failure. RGB_565 uses two bytes per pixel
		// instead of ARGB_8888's four, and results are cached in memory and on disk, with EXIF
		// orientation applied.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram2) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.list_default_diagram2) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnLoading(R.drawable.list_default_diagram2) // 设置图片在下载期间显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/** imageloader */
	public void setImageLoader(ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener) {
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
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

	/** 更新数据 */
	public void updateList(List<DiaryListTable> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycling a row reuses its ViewHolder from the tag, so every field below is reset on
		// each call.
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.listitem_grow_diary, null);
			holder = new ViewHolder();
			
			holder.microTitleLayout = (RelativeLayout)convertView.findViewById(R.id.grow_diary_title_layout);
			holder.microTitleYear = (MyTextView)convertView.findViewById(R.id.grow_diary_title_year);
			holder.microDayText = (MyTextView)convertView.findViewById(R.id.grow_diary_day_text);
			
			holder.microContent = (MyTextView) convertView
					.findViewById(R.id.grow_diary_content);
			holder.microTime = (MyTextView) convertView
					.findViewById(R.id.grow_diary_time);
			holder.microName = (MyTextView) convertView
					.findViewById(R.id.grow_diary_name);
			holder.microVoiceImg = (ImageView) convertView
					.findViewById(R.id.grow_diary_voice_img);
			holder.microImage = (ImageView) convertView
					.findViewById(R.id.grow_diary_image);
			holder.microPicImg = (ImageView) convertView
					.findViewById(R.id.grow_diary_pic_img);
			holder.microMoreImg = (ImageView) convertView
					.findViewById(R.id.grow_diary_more_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content = adapterList.get(position).getContent();
		String time = adapterList.get(position).getMytime();
		String picUrl = adapterList.get(position).getPic();
		String voice = adapterList.get(position).getVoice();
		// The family name and right arrow are always hidden in this list.
		holder.microName.setVisibility(View.GONE);// 家人名字不显示
		holder.microMoreImg.setVisibility(View.GONE);// 右边箭头不显示
		// Content that is exactly one of these three bracketed labels is shown in orange as plain
		// text. Any other content goes through smiley formatting and is shown in black.
		if ("[图片]".equals(content) || "[语音]".equals(content) || "[图片][语音]".equals(content)) {
			holder.microContent.setTextColor(context.getResources().getColor(R.color.orange_backgroup_ff));
			holder.microContent.setText(content);
		} else {
			holder.microContent.setTextColor(context.getResources().getColor(R.color.black_text_color));
			holder.microContent.setText(ExpressionConstant.formatSmiles(
					content, context));
		}
		// An empty or missing picUrl falls back to the list placeholder through
		// showImageForEmptyUri.
		imageLoader.displayImage(picUrl, holder.microImage, options,animateFirstListener); // 加载图片
		holder.microPicImg.setVisibility(View.GONE);
		// The voice marker shows only for a non-empty voice value.
		if (TextUtils.isEmpty(voice)) {
			holder.microVoiceImg.setVisibility(View.GONE);
		} else {
			holder.microVoiceImg.setVisibility(View.VISIBLE);
		}
		// One timestamp gives three strings: the header's year and month, the day of month, and
		// hours:minutes.
		String titleTime = Utils.formatTime(time, "yyyy年MM月");
		String leftMonth = Utils.formatTime(time, "dd");
		String rightTime = Utils.formatTime(time, "HH:mm");
		
		// The header is shown or hidden on every call, so a recycled row never keeps the previous
		// entry's header.
		if(needTitle(position)){
			holder.microTitleLayout.setVisibility(View.VISIBLE);
			holder.microTitleYear.setText(titleTime);
		}else{
			holder.microTitleLayout.setVisibility(View.GONE);
		}
		
		holder.microTime.setText(rightTime);
		holder.microDayText.setText(leftMonth);
		
		return convertView;
	}

	/**
	 * Position 0 always gets a header, and other rows compare their year-month with the previous
	 * entry's. Example: entries dated in March, March and April give headers at 0 and 2 only. A
	 * missing time on either row gives no header.
	 */
	public boolean needTitle(int position) {
		if (position == 0) {
			return true;
		}
		// Returns before any list access, so a negative position never reaches the lookup of the
		// previous entry.
		if (position < 0) {
			return false;
		}
		String currentTime = adapterList.get(position).getMytime();
		String preTime = adapterList.get(position - 1).getMytime();
		if (TextUtils.isEmpty(currentTime) || TextUtils.isEmpty(preTime)) {
			return false;
		}
		String curDate = Utils.formatTime(currentTime, "yyyy年MM月");
		String preDate = Utils.formatTime(preTime, "yyyy年MM月");
		// Both dates use the same pattern as the header text, so "different" means a different
		// calendar month or year.
		if (!curDate.equals(preDate)) {
			return true;
		}
		return false;
	}

	/**
	 * Caches each row's views; the last three hold the month header, its text and the day-of-month
	 * label.
	 */
	public class ViewHolder {
		private MyTextView microContent;// 文本内容
		private MyTextView microTime;// 时间
		private MyTextView microName;// 用户名
		private ImageView microVoiceImg;// 语音图片
		private ImageView microImage;// 图片原图
		private ImageView microPicImg;// 图片
		private ImageView microMoreImg;// 更多
		
		private RelativeLayout microTitleLayout;
		private MyTextView microTitleYear;
		private MyTextView microDayText;
	}
}
