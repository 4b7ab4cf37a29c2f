/*
 * Renders private-message rows in listitem_private_message from PrivateMessageAdapterBean objects
 * and reads each field through the bean's getters instead of keyed map lookups. Rows are recycled
 * through a ViewHolder kept in the view tag, and message text goes through Constant.formatSmiles.
 * The caller must call setImageLoader before the list requests rows, because avatars load through
 * that loader. updateList swaps the whole data set and tells the list to redraw.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.PrivateMessageAdapterBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

public class PrivateListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Referenced, not copied; every adapter method reads this list, and updateList replaces it.
	 */
	private List<PrivateMessageAdapterBean> adapterList;
	private LayoutInflater adapterInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;

	public PrivateListAdapter(Context context,
			List<PrivateMessageAdapterBean> adapterList) {
		this.context = context;
		this.adapterList = adapterList;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The avatar options come once from the shared CircleImageViewOptions instance via
		// getOptionsHead(true).
		options = circleImageViewOptions.getOptionsHead(true);
	}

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
		// The id is the position, so ids point to different beans after updateList.
		return position;
	}

	public void updateList(List<PrivateMessageAdapterBean> list) {

		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflate and look up children only for a new row; recycled rows take their ViewHolder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = adapterInflater.inflate(
					R.layout.listitem_private_message, null);
			holder.privateHeadImg = (ImageView) convertView
					.findViewById(R.id.family_group_img);
			holder.privateName = (MyTextView) convertView
					.findViewById(R.id.private_name);
			holder.privatePosition = (MyTextView) convertView
					.findViewById(R.id.private_position);
			holder.privateTime = (MyTextView) convertView
					.findViewById(R.id.private_time);
			holder.privateSingleNum = (MyTextView) convertView
					.findViewById(R.id.private_single_num);
			holder.privateContent = (MyTextView) convertView
					.findViewById(R.id.private_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String uname = adapterList.get(position).getUname();
		String uPosition = adapterList.get(position).getPosition();
		String headUrl = adapterList.get(position).getHeadimg();
		String content = adapterList.get(position).getContent();
		String distime = adapterList.get(position).getDistime();
		String num = adapterList.get(position).getNum();

		// The listener from setImageLoader goes with each request, and imageLoader must already be
		// set when this line runs.
		imageLoader.displayImage(headUrl, holder.privateHeadImg, options,
				animateFirstListener);
		holder.privateName.setText(uname);
		holder.privatePosition.setText(uPosition);
		// The badge is hidden for a null, empty or "0" count, since nullProtect turns the first
		// two into "0", and shown for any other count such as "5". Both branches set visibility so
		// a recycled row never keeps an old badge.
		if("0".equals(nullProtect(num))){
			holder.privateSingleNum.setVisibility(View.GONE);
		}else{
			holder.privateSingleNum.setVisibility(View.VISIBLE);
		}
		holder.privateSingleNum.setText(num);
		holder.privateTime.setText(distime);
		// formatSmiles receives the context as well as the text, and its result becomes the row's
		// content.
		holder.privateContent.setText(Constant.formatSmiles(content, context));
		return convertView;
	}

	/**
	 * Treats a missing or empty count as "0" for the badge test only; the text set on the badge is
	 * the unchanged value.
	 */
	private String nullProtect(String value){
		return TextUtils.isEmpty(value)?"0":value;
	}
	public class ViewHolder {
		private ImageView privateHeadImg;
		private MyTextView privateName;
		private MyTextView privatePosition;
		private MyTextView privateTime;
		private MyTextView privateSingleNum;
		private MyTextView privateContent;
	}
}
