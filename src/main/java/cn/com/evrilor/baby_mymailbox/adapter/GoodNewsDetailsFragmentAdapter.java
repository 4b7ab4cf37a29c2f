/*
 * Binds teacher messages to the same row layout as GoodNewsDetailsAdapter, with one addition:
 * tapping a teacher's head image hands that teacher's details to Utils.justPage together with
 * PrivateChatDialogActivity. Each row is a map from strings to objects, read through the caller's
 * key array at index 2 and indices 4 to 9. updataList replaces the whole list. The context must be
 * an Activity, because getView reads display metrics from its window, and the same context is
 * passed on by the click handler.
 */
package cn.com.evrilor.baby_mymailbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodNewsDetailsFragmentAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Map<String, Object>> dataList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Index 2 and indices 4 through 9 are read, so at least ten keys are required.
	 */
	private String[] datakey;
	private LayoutInflater mInflater;
	
	
	public GoodNewsDetailsFragmentAdapter(Context context,
			List<Map<String, Object>> dataList, String[] key,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = context;
		this.dataList = dataList;
		this.datakey = key;
		this.imageLoader = imageLoader;
		this.options = options;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	
	public void updataList(List<Map<String, Object>> dataList){
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		String time;
		int redNum;
		
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_good_news_detail,
					null);
			holder.teacherHeadImg = (ImageView) convertView
					.findViewById(R.id.listitem_goodnewdetails_imageView);
			
			holder.teacherName = (MyTextView) convertView
					.findViewById(R.id.listitem_goodnewdetails_teacherName);
			holder.releaseTime = (MyTextView) convertView
					.findViewById(R.id.listitem_goodnewdetails_releaseTime);
			holder.secondRedFlower = (ImageView) convertView
					.findViewById(R.id.listitem_goodnewdetails_imageView_redflower_second);
			holder.details = (MyTextView) convertView
					.findViewById(R.id.listitem_goodnewdetails_details);
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.listitem_goodnewdetails_main_layout);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// Padding of dip2px(10, density) is applied on every bind, equally on all four sides.
		holder.mainLayout.setPadding(Utils.DisplayUtil.dip2px(10.0F, dm.density),
				Utils.DisplayUtil.dip2px(10.0F, dm.density), Utils.DisplayUtil.dip2px(10.0F, dm.density),
				Utils.DisplayUtil.dip2px(10.0F, dm.density));

		holder.teacherHeadImg.setImageResource(R.drawable.list_default_diagram2);
		holder.teacherHeadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map carries the row's values at datakey[2] and datakey[9], the teacher name
				// from datakey[4], and the fixed strings "老师" and "3". These values are read from
				// dataList when the tap happens, so a list swapped in by updataList is what the
				// click sees.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("rid", (String) dataList.get(position).get(datakey[2]));
				map.put("uname", (String) dataList.get(position).get(datakey[4]));
				map.put("uPosition", "老师");
				map.put("cuid", (String) dataList.get(position).get(datakey[9]));
				map.put("groupid", "3");
				Utils.justPage(mContext, PrivateChatDialogActivity.class, map);				
			}
		});
		// The default drawable set just above shows until this load replaces it, so a recycled row
		// does not keep showing the previous teacher's head while loading.
		imageLoader.displayImage((String)dataList.get(position).get(datakey[8]), holder.teacherHeadImg, options);

		time = String.valueOf(dataList.get(position).get(datakey[7]));
		holder.releaseTime.setText(Utils.formatTime(time, "MM-dd HH:mm"));
		// A non-String value throws ClassCastException, and non-numeric text throws
		// NumberFormatException. Only exactly 2 makes the second flower visible.
		redNum = Integer.parseInt((String) dataList.get(position)
				.get(datakey[5]));
		if (2 == redNum) {
			holder.secondRedFlower.setVisibility(View.VISIBLE);
		} else {
			holder.secondRedFlower.setVisibility(View.GONE);
		}
		holder.details.setText((String) dataList.get(position)
				.get(datakey[6]));
		holder.teacherName.setText((String) dataList.get(position).get(
				datakey[4]));
		
		return convertView;
	}
	
	private class Holder {

		private ImageView teacherHeadImg;
		private ImageView secondRedFlower;
		private MyTextView details;
		private MyTextView teacherName;
		private MyTextView releaseTime;

		private RelativeLayout mainLayout;
	}

}
