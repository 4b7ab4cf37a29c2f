/*
 * Binds a list of ClassDiaryDB entries to diary rows grouped under month headers. getView reuses
 * rows through the ViewHodler tag. It fills the content, day and time from each entry, marks
 * unread entries and picks a placeholder set for the right-hand picture. needTitle compares an
 * entry's month with the previous entry's month, so a header appears on the first row of each run
 * of same-month entries. Entries from one month share a header only when they are adjacent in the
 * list.
 */
package cn.com.evrilor.baby_classpackage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.protocol.ClassDiaryDB;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class AdapterClassDiary extends BaseAdapter {

	/**
	 * Held by reference and replaced by upDataList; getCount and getItem read it directly, so any
	 * change to it needs notifyDataSetChanged.
	 */
	private List<ClassDiaryDB> list;
	private LayoutInflater inflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The two option sets differ only in their loading, empty and failure placeholder, and
	 * getRendomimg picks between them per row.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRendomimg;

	public AdapterClassDiary(Context mcontext, List<ClassDiaryDB> mlist) {
		context = mcontext;
		list = mlist;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Memory and disk caching, with RGB_565 at two bytes per pixel to keep the bitmaps small.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsRendomimg = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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

		// The id is the position, not a stable entry id.
		return position;
	}

	/**
	 * 更新数据源
	 * 
	 * @param mlist
	 */
	public void upDataList(List<ClassDiaryDB> mlist) {
		list = mlist;
		notifyDataSetChanged();
	}

	// 设置布局
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView != null) {
			convertView.refreshDrawableState();
			convertView.destroyDrawingCache();
			convertView.willNotCacheDrawing();
		}

		// A fresh row is inflated with no parent, and its views are looked up once and kept in the
		// holder.
		if (convertView == null) { // 加载布局
			convertView = this.inflater.inflate(R.layout.listitem_class_diary,
					null);
			hodler = new ViewHodler();
			hodler.class_diary_title = (MyTextView) convertView
					.findViewById(R.id.class_diary_title);
			hodler.class_diary_right_img = (ImageView) convertView
					.findViewById(R.id.class_diary_right_img);
			hodler.class_diary_content = (MyTextView) convertView
					.findViewById(R.id.class_diary_content);
			hodler.class_diary_leftdate_textView = (MyTextView) convertView
					.findViewById(R.id.class_diary_leftdate_textView);
			hodler.class_diary_time = (MyTextView) convertView
					.findViewById(R.id.class_diary_time);
			hodler.img_right2 = convertView.findViewById(R.id.img_right2);
			hodler.img_right3 = convertView.findViewById(R.id.img_right3);
			hodler.class_diary_read = (ImageView) convertView
					.findViewById(R.id.class_diary_read);
			hodler.showTitle = (MyTextView) convertView
					.findViewById(R.id.class_diary_title);
			// The holder is stored as the tag so that recycled rows skip the findViewById calls.
			convertView.setTag(hodler); // 优化listview

		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		String imageUrl = list.get(position).getPic();

		// The second icon depends on the voice field, while the third is always hidden.
		hodler.img_right3.setVisibility(View.GONE);
		// Any voice value other than "0" shows the voice icon.
		if (list.get(position).getVoice().equals("0")) { // 没有语音
			hodler.img_right2.setVisibility(View.GONE);
		} else {
			hodler.img_right2.setVisibility(View.VISIBLE);
		}

		String content = list.get(position).getContent();
		// The three placeholder texts are shown in orange as they are. Other text is gray and goes
		// through formatSmiles; the ""+ prefix turns a null content into "null".
		if ("[图片]".equals(content) || "[语音]".equals(content) || "[图片][语音]".equals(content)) {
			hodler.class_diary_content.setTextColor(context.getResources().getColor(R.color.orange_backgroup_ff));
			hodler.class_diary_content.setText(content);
		} else {
			hodler.class_diary_content.setTextColor(context.getResources().getColor(R.color.gray_background_61));
			hodler.class_diary_content.setText(Constant.formatSmiles(""+content, context));
		}

		// One time string feeds three formats: the year and month for the header, and the day and
		// hour:minute for the row.
		String time = list.get(position).getTime(); // 获取时间
		// 获取日志所在的年月
		String years = Utils.formatTime(time, "yyyy年MM月");
		String day = Utils.formatTime(time, "dd");
		String times = Utils.formatTime(time, "HH:mm");
		hodler.class_diary_time.setText(times);
		hodler.class_diary_leftdate_textView.setText(day);

		// A read status of "1" hides the unread mark and "0" shows it. Any other value leaves
		// whatever the recycled row had.
		if ("1".equals(list.get(position).getReadstatus())) {
			hodler.class_diary_read.setVisibility(View.GONE);
		} else if ("0".equals(list.get(position).getReadstatus())) {
			hodler.class_diary_read.setVisibility(View.VISIBLE);
			hodler.class_diary_read.setBackgroundResource(R.drawable.have_no_read);
		}

		// Every branch sets visibility explicitly, because a recycled row may still carry the
		// previous row's header state.
		if (needTitle(position)) {
			hodler.class_diary_title.setText(years);
			hodler.class_diary_title.setVisibility(View.VISIBLE);
			hodler.showTitle.setVisibility(View.VISIBLE);
		} else {
			hodler.class_diary_title.setVisibility(View.GONE);
			hodler.showTitle.setVisibility(View.GONE);
		}

		/** 加载右侧图片，按是否为随机图选择默认图 */
		if ("0".equals(list.get(position).getRendomimg())) {
			// A random-image flag of "0" uses the diagram1 placeholders, and any other value uses
			// diagram2.
			imageLoader.displayImage(imageUrl, hodler.class_diary_right_img,
					options);
		} else {
			imageLoader.displayImage(imageUrl, hodler.class_diary_right_img,
					optionsRendomimg);
		}
		return convertView;
	}

	// 用于判断是否需要显示年月标题
	private boolean needTitle(int position) {
		// 第一个元素，必须添加日期标题
		if (position == 0) {
			// The first row always starts a month block.
			return true;
		}
		// position 无效，不显示日期标题
		if (position < 0) {
			return false;
		}

		// 比较当前位置的元素与前一位置的元素，对应年月是否一致
		String prStr = list.get(position).getTime();
		// Safe because position is at least 1 here.
		String aStr = list.get(position - 1).getTime();
		// 如果一致，表示都在同一月份块中，无需显示标题
		// 如果不一致，当前位置元素要显示标题

		String currentMonthTime = Utils.formatTime(prStr, "yyyy-MM");
		String previousMonthTime = Utils.formatTime(aStr, "yyyy-MM");
		// If either time cannot be formatted to a month, no header is shown.
		if (TextUtils.isEmpty(currentMonthTime)
				|| TextUtils.isEmpty(previousMonthTime)) {
			return false;
		}
		// A header appears only when the two "yyyy-MM" strings differ, so same-month neighbours
		// share the header of the first entry in the run.
		return currentMonthTime != null && previousMonthTime != null
				&& !currentMonthTime.equals(previousMonthTime) ? true : false;
	}

	/**
	 * Caches the row's child views; a fresh one is built for each inflated row and reused through
	 * the view tag.
	 */
	private class ViewHodler {
		private MyTextView class_diary_title;
		private MyTextView class_diary_content;
		private ImageView class_diary_right_img;
		private View img_right2;
		private ImageView class_diary_read;
		private View img_right3;
		private MyTextView class_diary_time;
		private MyTextView class_diary_leftdate_textView;
		private MyTextView showTitle;
	}
}
