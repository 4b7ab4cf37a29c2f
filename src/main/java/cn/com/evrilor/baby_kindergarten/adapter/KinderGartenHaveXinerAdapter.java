/*
 * Binds a list of HaveXinerListAdapterBean entries to listitem_have_xiner rows, one row per entry,
 * and reuses inflated rows through a ViewHolder kept in the view tag. The caller builds it with
 * the list and must call setImageLoader before the list asks for rows, because getView hands each
 * logo straight to imageLoader. updateList swaps the whole backing list and triggers a redraw. For
 * each row, the Rensoming flag picks the logo placeholders, the Msgpromop count drives the badge,
 * and a spacer line appears only under the final row.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.HaveXinerListAdapterBean;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

public class KinderGartenHaveXinerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; getCount, getItem and getView all read it, and updateList
	 * replaces it.
	 */
	private List<HaveXinerListAdapterBean> adapterList;
	private LayoutInflater adapterInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	/**
	 * The two option sets differ only in the drawable shown while loading, on failure and for an
	 * empty URI: options uses list_default_diagram1 and optionsRendomimg uses
	 * list_default_diagram2; both cache in memory and on disk and decode as RGB_565.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRendomimg;

	public KinderGartenHaveXinerAdapter(Context context,
			List<HaveXinerListAdapterBean> adapterList) {
		this.context = context;
		this.adapterList = adapterList;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsRendomimg = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Must run before the first getView, since getView calls imageLoader directly; the listener is
	 * passed along with every displayImage call.
	 */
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
		// The position doubles as the id, so ids shift whenever updateList changes the order or
		// length of the list.
		return position;
	}

	public void updateList(List<HaveXinerListAdapterBean> list) {

		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a new row is inflated and has its children looked up; a recycled row returns the
		// ViewHolder stored with setTag.
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.listitem_have_xiner, null);
			holder = new ViewHolder();

			holder.haveXinerLogoImg = (ImageView) convertView
					.findViewById(R.id.have_xiner_logo_img);
			holder.haveXinerNameText = (MyTextView) convertView
					.findViewById(R.id.have_xiner_name_text);
			holder.haveXinerDateText = (MyTextView) convertView
					.findViewById(R.id.have_xiner_date_text);
			holder.haveXinerContentText = (MyTextView) convertView
					.findViewById(R.id.have_xiner_content_text);
			holder.space_kong_line = convertView.findViewById(R.id.space_kong_line);
			holder.haveXinerNum = (MyTextView) convertView.findViewById(R.id.have_xiner_single_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String logoImg = adapterList.get(position).getLogo();
		String name = adapterList.get(position).getName();
		String time = adapterList.get(position).getTime();
		String content = adapterList.get(position).getContent();
		String msgNum = adapterList.get(position).getMsgpromop();
		// The badge is hidden for "0", null or empty and otherwise shows the string as it is, e.g.
		// "3". Both branches set visibility because a recycled row may still carry the previous
		// row's state.
		if("0".equals(msgNum)||TextUtils.isEmpty(msgNum)){
			holder.haveXinerNum.setVisibility(View.GONE);
		}else{
			holder.haveXinerNum.setVisibility(View.VISIBLE);
			holder.haveXinerNum.setText(msgNum);
		}

		// Only the exact string "0" selects the diagram1 placeholders; any other value, null
		// included, uses diagram2.
		if ("0".equals(adapterList.get(position).getRensoming())) {
			imageLoader.displayImage(logoImg, holder.haveXinerLogoImg, options,
					animateFirstListener);
		} else {
			imageLoader.displayImage(logoImg, holder.haveXinerLogoImg,
					optionsRendomimg, animateFirstListener);
		}

		holder.haveXinerNameText.setText(name);
		holder.haveXinerDateText.setText(time);
		holder.haveXinerContentText.setText(content);
		// The spacer shows only under the last row: with five entries, only position 4 gets it,
		// and every other row hides it explicitly.
		if(position!=adapterList.size()-1){
			holder.space_kong_line.setVisibility(View.GONE);
		}else{
			holder.space_kong_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	private class ViewHolder {

		private ImageView haveXinerLogoImg;
		private MyTextView haveXinerNameText;
		private MyTextView haveXinerDateText;
		private MyTextView haveXinerContentText;
		private View space_kong_line;
		private MyTextView haveXinerNum;
	}
}
