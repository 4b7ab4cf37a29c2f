/*
 * Shows kindergartens from MyAttentionAdapterBean objects as list rows with logo, name, full
 * address and a distance label. Each row gets a 报名 sign-up button. The image loader and its
 * listener must be supplied through setImageLoader, and the window manager and location client
 * through setParams, before rows are bound or tapped. Tapping sign-up stores the row's URL in
 * Constant.YELLOW_PAGE_PUBLIC and opens SignUpActivity with the row's name and id. It then stops
 * the location client if it is running.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.SignUpActivity;
import cn.com.evrilor.baby_kindergarten.protocol.MyAttentionAdapterBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.baidu.location.LocationClient;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的关注
public class ChooseKinderGartenAdpater extends BaseAdapter {

	/**
	 * Null until setImageLoader is called; getView uses it on every bind, so it must be set before
	 * the list is shown.
	 */
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRandomimg;
	private LayoutInflater adapterInflater;
	private List<MyAttentionAdapterBean> adapterList;
	private Context context;
	/**
	 * Set by setParams. After the first sign-up click stops it, it is nulled, so later clicks skip
	 * the stop.
	 */
	private LocationClient locationClient = null;
	private XinerWindowManager xinerWindowManager;

	/*
	 * Adapter构造函数
	 * 
	 * @param context Context
	 * 
	 * @param mylistDatas List<MyAttentionAdapterBean>
	 */
	public ChooseKinderGartenAdpater(Context context,
			List<MyAttentionAdapterBean> mylistDatas) {
		// The list reference is kept as given rather than copied.
		this.context = context;
		this.adapterList = mylistDatas;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The two option sets differ only in placeholder drawable. Each caches in memory and on
		// disk and decodes as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsRandomimg = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Must run before the adapter is attached to a list, since getView calls imageLoader without a
	 * null check.
	 */
	public void setImageLoader(ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener) {
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
	}

	/**
	 * The window manager given here is used by the sign-up click to open the next screen.
	 */
	public void setParams(XinerWindowManager xinerWindowManager,
			LocationClient locationClient) {
		this.xinerWindowManager = xinerWindowManager;
		this.locationClient = locationClient;
	}

	/*
	 * ListView 适配
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return adapterList.size();
	}

	/*
	 * 获取该行对应的数据
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	/*
	 * 获取当前行的ID，等于当前位置position
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the backing list and redraws. Clicks on rows bound later read from the new list.
	 */
	public void updateList(List<MyAttentionAdapterBean> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	/*
	 * 将布局xml实例化成View
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder pattern: views are looked up once per inflated row and reused through the tag.
		ViewHolder mviewHolder = null;
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.listitem_choose_kindergarten, null);
			mviewHolder = new ViewHolder();
			mviewHolder.kindergartenLogoImg = (ImageView) convertView
					.findViewById(R.id.kindergarten_logo_img);
			mviewHolder.kindergartenBindingBtn = (MyTextView) convertView
					.findViewById(R.id.kindergarten_binding_btn);
			mviewHolder.kindergartenVoteBtn = (MyTextView) convertView
					.findViewById(R.id.kindergarten_vote_btn);
			mviewHolder.kindergartenVotedBtn = (MyTextView) convertView
					.findViewById(R.id.kindergarten_voted_btn);
			mviewHolder.kindergartenNameStr = (MyTextView) convertView
					.findViewById(R.id.kindergarten_name_str);
			mviewHolder.kindergartenLocationStr = (MyTextView) convertView
					.findViewById(R.id.kindergarten_location_str);
			mviewHolder.kindergartenDistanceStr = (MyTextView) convertView
					.findViewById(R.id.kindergarten_distance_str);
			convertView.setTag(mviewHolder);
		} else {
			mviewHolder = (ViewHolder) convertView.getTag();
		}
		String gartenName = adapterList.get(position).getName();
		String provincename = adapterList.get(position).getProvincename();
		String cityname = adapterList.get(position).getCityname();
		String distname = adapterList.get(position).getDistname();
		String address = adapterList.get(position).getAddress();
		String gartenLogo = adapterList.get(position).getWholelogo();
		String gartenDistance = adapterList.get(position).getDistance();
		// Integer.parseInt throws NumberFormatException when getNameLimit is null or not an
		// integer string, so every bean needs a numeric value here.
		int isBindingStr = Integer.parseInt(adapterList.get(position)
				.getNameLimit());
		// A rendomimg of exactly "0" uses the diagram1 placeholders; anything else uses diagram2.
		if ("0".equals(adapterList.get(position).getRendomimg())) {
			imageLoader.displayImage(gartenLogo, mviewHolder.kindergartenLogoImg,
					options, animateFirstListener);
		} else {
			imageLoader.displayImage(gartenLogo, mviewHolder.kindergartenLogoImg,
					optionsRandomimg, animateFirstListener);
		}
		// Parts are joined with no separator. A null part shows as the text "null" under Java
		// string concatenation.
		String addressStr = provincename + cityname + distname + address;
		{
			// Every row gets the same button state: sign-up shown with text 报名, and both vote
			// buttons hidden.
			mviewHolder.kindergartenBindingBtn.setVisibility(View.VISIBLE);
			mviewHolder.kindergartenBindingBtn.setText("报名");
			mviewHolder.kindergartenVoteBtn.setVisibility(View.GONE);
			mviewHolder.kindergartenVotedBtn.setVisibility(View.GONE);
		}
		mviewHolder.kindergartenNameStr.setText(gartenName);
		mviewHolder.kindergartenLocationStr.setText(addressStr);
		// Distance is taken as metres. Below 100 it shows 小于0.1km; an empty or null value shows
		// 未知. A non-numeric string throws NumberFormatException.
		if (!TextUtils.isEmpty(gartenDistance)) {
			int dist = Integer.parseInt(gartenDistance);
			String distanceStr;
			if (dist < 100) {
				distanceStr = "小于0.1km";
			} else {
				// Rounds to one decimal km: 1234 gives 12.34, which rounds to 12 and then becomes
				// 1.2 for "1.2km"; 150 gives 1.5, which rounds to 2, for "0.2km".
				double dis = (double) Math.round(dist / 100.0) / 10;
				distanceStr = dis + "km";
			}
			mviewHolder.kindergartenDistanceStr.setVisibility(View.VISIBLE);
			mviewHolder.kindergartenDistanceStr.setText(distanceStr);
		} else {
			mviewHolder.kindergartenDistanceStr.setVisibility(View.VISIBLE);
			mviewHolder.kindergartenDistanceStr.setText("未知");
		}
		mviewHolder.kindergartenBindingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is read at click time from the current adapterList through the captured
				// position, so a list swapped by updateList is the one used.
				String nurserId = adapterList.get(position).getId();
				String name = adapterList.get(position).getName();
				String nurseryUrl = adapterList.get(position).getUrl();
				//公告Url
				Constant.YELLOW_PAGE_PUBLIC = nurseryUrl;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", name);
				map.put("nid", nurserId);
				// Tells the opened screen which screen launched it.
				map.put("activityStr", "MyAttentionActivity");
				xinerWindowManager.WindowIntentForWard((Activity) context, SignUpActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						map);
				// Runs after navigation is started. The null and isStarted checks let repeated
				// clicks pass safely once the client is gone.
				if (locationClient != null && locationClient.isStarted()) {
					locationClient.stop();
					locationClient = null;
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the seven child views of one row.
	 */
	private class ViewHolder {
		private ImageView kindergartenLogoImg;
		private MyTextView kindergartenBindingBtn, kindergartenVoteBtn,
				kindergartenVotedBtn, kindergartenNameStr,
				kindergartenLocationStr, kindergartenDistanceStr;
	}
}
