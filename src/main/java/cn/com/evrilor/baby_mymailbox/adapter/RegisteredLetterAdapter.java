/*
 * Binds RegisteredMailTable rows to a registered-letter list and groups them under date headers.
 * Each row shows a head picture, a formatted time, the content, a read-status image and a category
 * label picked from the numeric module code. needTitle compares a row's titletime with the row
 * before it to decide whether the header shows, so rows that share a titletime get a single header
 * only when they are adjacent. updataList replaces the list wholesale.
 */
package cn.com.evrilor.baby_mymailbox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.RegisteredMailTable;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 
 * 描述: 挂号信的Adapter
 * 
 */
public class RegisteredLetterAdapter extends BaseAdapter {

	private List<RegisteredMailTable> list;
	private LayoutInflater inflater;
	private DisplayImageOptions headOptions;
	private ImageLoader imageLoader;

	public RegisteredLetterAdapter(Context context,
			List<RegisteredMailTable> list, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.list = list;
		this.headOptions = options;
		this.imageLoader = imageLoader;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public void updataList(List<RegisteredMailTable> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String noticTheme;
		String headUrl;
		String headTime;
		String title;

		HolderView holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_registered_letter,
					null);
			holder = new HolderView();
			holder.titleLayout = (MyTextView) convertView
					.findViewById(R.id.registered_letter_week);
			holder.title_imageView = (ImageView) convertView
					.findViewById(R.id.registered_letter_title_imageView);
			holder.title_img1 = (ImageView) convertView
					.findViewById(R.id.registered_letter_title_postage);
			holder.title_img2 = (ImageView) convertView
					.findViewById(R.id.registered_letter_signFor_status);
			// The layout's own drawable is captured once at inflation, before anything changes it,
			// so an unread row can restore it after a recycled view showed the read image.
			holder.title_img2_default = holder.title_img2.getDrawable();
			holder.title_title1 = (MyTextView) convertView
					.findViewById(R.id.registered_letter_title_textView);
			holder.title_time = (MyTextView) convertView
					.findViewById(R.id.registered_letter_title_date);
			holder.title_title2 = (MyTextView) convertView
					.findViewById(R.id.registered_letter_notice_theme);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Status "1" swaps in have_already_read, and "0" restores the saved default and makes it
		// visible. Any other value leaves the image as the recycled view had it.
		if ("1".equals(list.get(position).getReadstatus())) {
			holder.title_img2.setImageResource(R.drawable.have_already_read);
		} else if ("0".equals(list.get(position).getReadstatus())) {
			holder.title_img2.setImageDrawable(holder.title_img2_default);
			holder.title_img2.setVisibility(View.VISIBLE);
		}
		// String.valueOf turns a null field into the text "null", so these reads do not throw on
		// null.
		headUrl = String.valueOf(list.get(position).getPic());
		title = String.valueOf(list.get(position).getTitletime()); // 标题的时间
		headTime = String.valueOf(list.get(position).getTime());// 头像下的时间
		noticTheme = String.valueOf(list.get(position).getContent());
		imageLoader.displayImage(headUrl, holder.title_imageView, headOptions);
		holder.title_time.setText(Utils.formatTime(headTime,
				"yyyy-MM-dd HH:mm"));
		// 议题
		holder.title_title2.setText(noticTheme);
		// 标题
		String type = list.get(position).getModule();
		// A null module skips the label. Otherwise the code must be an integer string, or parseInt
		// throws NumberFormatException. Codes outside 1 to 12 fall to default and leave
		// title_title1 with whatever a recycled view last showed; for example, module "13" changes
		// nothing.
		if (type != null) {
			int noticeType = Integer.parseInt(type);
			switch (noticeType) {
			case 1:
				holder.title_title1.setText("宝宝动态");
				break;
			case 2:
				holder.title_title1.setText("请假");
				break;
			case 3:
				holder.title_title1.setText("活动相册");
				break;
			case 4:
				holder.title_title1.setText("相册图片");
				break;
			case 5:
				holder.title_title1.setText("红花榜");
				break;
			case 6:
				holder.title_title1.setText("课程表");
				break;
			case 7:
				holder.title_title1.setText("视频");
				break;
			case 8:
				holder.title_title1.setText("作品展");
				break;
			case 9:
				holder.title_title1.setText("家长协同");
				break;
			case 10:
				holder.title_title1.setText("园所公告");
				break;
			case 11:
				holder.title_title1.setText("班级公告");
				break;
			case 12:
				holder.title_title1.setText("班级日记");
				break;
			default:
				break;
			}
		}

		// 标题时间
		if (needTitle(position)) {
			holder.titleLayout.setText(title);
			holder.titleLayout.setPadding(10, 10, 10, 10);
		} else {
			holder.titleLayout.setText("");
			holder.titleLayout.setPadding(0, 1, 0, 0);
		}
		return convertView;
	}

	/**
	 * Decides whether a row starts a new date group. Position 0 always does and a negative
	 * position never does. Any other row does only when its titletime and the previous row's are
	 * both non-empty and differ. For example, titletimes "A", "A", "B" give true, false, true, and
	 * an empty titletime on either side gives false.
	 */
	private boolean needTitle(int position) {
		String currentDateStr, previousDateStr;
		boolean flag;
		if (position == 0) {
			flag = true;
		} else if (position < 0) {
			flag = false;
		} else {
			currentDateStr = list.get(position).getTitletime();
			previousDateStr = list.get(position - 1).getTitletime();
			flag = TextUtils.isEmpty(currentDateStr)
					|| TextUtils.isEmpty(previousDateStr) ? false
					: TextUtils.isEmpty(currentDateStr)
							|| TextUtils.isEmpty(previousDateStr) ? false
							: !currentDateStr.equals(previousDateStr); // 说明不是同一天的通知
		}
		return flag;
	}

	public class HolderView {
		MyTextView titleLayout;// 显示挂号信时间
		ImageView title_img1;
		ImageView title_img2;
		android.graphics.drawable.Drawable title_img2_default;
		MyTextView title_title1;
		ImageView title_imageView;
		MyTextView title_title2;
		MyTextView title_time;

	}
}
