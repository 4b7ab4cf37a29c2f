/*
 * Lists accounts that can be subscribed to, each row showing an image, a name, a position text and
 * either an add control or a subscribed mark chosen by a "0" or "1" status in the row map. Tapping
 * the add control sends the row's uid and index through a new SubmitSubscibeModel. On success the
 * row's status becomes "1", the list redraws, and the row is stored through CacheUtil as a
 * MySubscibeTable record. On failure the server message is shown as a toast. Key indexes 0 to 6
 * select uid, image URL, name, intro, subs, title/position text and status.
 */
package cn.com.evrilor.happy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.happy.model.SubmitSubscibeModel;
import cn.com.evrilor.happy.protocol.MySubscibeTable;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SubscibeNumAdapter extends BaseAdapter implements ServerResponse{
	private List<Map<String, Object>> adapterList;// 定义存储需要在列表上显示的数据
	private Context context;
	private LayoutInflater adapterInflater;
	/**
	 * Must hold at least seven keys, since index 6 is read for the status.
	 */
	private String[] adapterKey;
	private ImageLoader imageLoader;
	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;
	public SubscibeNumAdapter(Context context, List<Map<String, Object>> list,
			String[] key, ImageLoader imageLoader) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
		// Built once here and used only by upDataMySubscibe.
		cacheUtil = new CacheUtil(0, 1, context);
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
	/**
	 * 跟新列表上显示的数据列表
	 * 
	 * @param list
	 */
	public void updateList(List<Map<String, Object>> list) {
		// The list is kept by reference; OnSuccessResponse passes the same list back just to
		// trigger a redraw.
		adapterList = list;
		notifyDataSetChanged();
	}
	private ViewHolder holder = null;
	/**
	 * Shared by all rows and overwritten on each bind; it is only read inside the getView call
	 * that set it.
	 */
	private String status;
	private CacheUtil cacheUtil;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.listitem_my_subscibe, null);
			holder = new ViewHolder();// 获取ViewHolder实例对象
			holder.subscibeImg = (ImageView) convertView
					.findViewById(R.id.my_subscibe_img);
			holder.subscibeName = (MyTextView) convertView
					.findViewById(R.id.my_subscibe_name);
			holder.subscibePosition = (MyTextView) convertView
					.findViewById(R.id.my_subscibe_position);
			holder.subscibeButton = (MyTextView) convertView
					.findViewById(R.id.subscibe_button);
			holder.haveSubscibedButton = (MyTextView) convertView
					.findViewById(R.id.have_subscibed_button);
			
			holder.subscibeLayout = (RelativeLayout) convertView.findViewById(R.id.subscibe_layout);
			holder.subscibeAddLayout = (RelativeLayout) convertView.findViewById(R.id.subscibe_add_layout);
			
			convertView.setTag(holder);// 关联ViewHolder对象,ViewHolder与convertView绑定
		} else {
			// 当列表非首次显示，convertView不为null（从列表顶部滚出屏幕以外的视图会被用来重用，即convertView），此时直接从Tag中获取ViewHolder实例对象
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取图片地址
		String imageUrl = (String) adapterList.get(position).get(adapterKey[1]);
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}
		// 加载图片
		imageLoader.displayImage(imageUrl, holder.subscibeImg, options);
		//获取数据
		final String uid = (String) adapterList.get(position).get(adapterKey[0]);
		String name = (String) adapterList.get(position).get(adapterKey[2]);
		String posi = (String) adapterList.get(position).get(adapterKey[5]);
		status = (String) adapterList.get(position).get(adapterKey[6]);
		
		// Forced visible on every bind so a recycled row always shows its content area.
		holder.subscibeLayout.setVisibility(View.VISIBLE);
		holder.subscibeName.setText(name);
		holder.subscibePosition.setText(posi);
		// Only "1" and "0" change the controls; any other value, null included, leaves them as the
		// recycled view last had them.
		if("1".equals(status)){
			holder.haveSubscibedButton.setVisibility(View.VISIBLE);
			holder.subscibeAddLayout.setVisibility(View.GONE);
		}else if("0".equals(status)){
			holder.subscibeAddLayout.setVisibility(View.VISIBLE);
			holder.haveSubscibedButton.setVisibility(View.GONE);
		}
		// Captured by the click listener together with uid, so a tap acts on the row bound when
		// this listener was set.
		final int mPosition = position;
		// Each bind replaces the listener, so a recycled row's control always acts on the row it
		// currently shows.
		holder.subscibeAddLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each request gets its own listener, which puts its model back in this field
				// before OnSuccessResponse reads mPosition, so every reply resolves its own row.
				final SubmitSubscibeModel model = new SubmitSubscibeModel(context);
				submitSubscibeModel = model;
				submitSubscibeModel.addResponseListener(new ServerResponse() {
					@Override
					public void OnFailedResponse(int errorNo, String strMsg, String code)
							throws JSONException {
						SubscibeNumAdapter.this.OnFailedResponse(errorNo, strMsg, code);
					}

					@Override
					public void OnSuccessResponse(String code) throws JSONException {
						submitSubscibeModel = model;
						SubscibeNumAdapter.this.OnSuccessResponse(code);
					}
				});
				// The request carries the row index; OnSuccessResponse later takes the index from
				// the model's mPosition field, not from this closure.
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("uid", uid);
				paramsMap.put("mPosition", mPosition);
				
				submitSubscibeModel.StartRequest(paramsMap);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView subscibeImg;
		private MyTextView subscibeName;
		private MyTextView subscibePosition;
		private MyTextView subscibeButton;
		private MyTextView haveSubscibedButton;
		private RelativeLayout subscibeLayout;
		private RelativeLayout subscibeAddLayout;
	}

	/**
	 * Points at the model of the most recent request and is reassigned by each success listener
	 * before it delegates to OnSuccessResponse.
	 */
	private SubmitSubscibeModel submitSubscibeModel;
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The row's status is not changed on failure, so the add control stays visible and the tap
		// can be retried.
		Utils.showToast(context, strMsg);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Marks the row subscribed in the shared list, then redraws so that row switches from the
		// add control to the subscribed mark.
		adapterList.get(submitSubscibeModel.mPosition).put(adapterKey[6], "1");
		updateList(adapterList);
		
		// The cache write runs after the list update, and saveCache exceptions are caught inside,
		// so the toast below still shows.
		upDataMySubscibe(submitSubscibeModel.mPosition);
		
		Utils.showToast(context, submitSubscibeModel.resultBean.getMsg());
	}
	/**
	 * 新增订阅
	 * @param mPosition 位置
	 */
	public void upDataMySubscibe(int mPosition) {
		// Reads six fields from one row: keys 0, 5, 2, 1, 3 and 4 give uid, title, uname, headUrl,
		// intro and subs. For example, index 2 stores row 2, and its title is the same entry shown
		// as that row's position text.
		String uid = (String)adapterList.get(mPosition).get(adapterKey[0]);
		String title = (String)adapterList.get(mPosition).get(adapterKey[5]);
		String uname = (String)adapterList.get(mPosition).get(adapterKey[2]);
		String headUrl = (String)adapterList.get(mPosition).get(adapterKey[1]);
		String intro = (String)adapterList.get(mPosition).get(adapterKey[3]);
		String subs = (String)adapterList.get(mPosition).get(adapterKey[4]);
		
		MySubscibeTable mySubscibeTabl = new MySubscibeTable();
		mySubscibeTabl.setUid(uid);
		mySubscibeTabl.setTitle(title);
		mySubscibeTabl.setUname(uname);
		mySubscibeTabl.setHeadUrl(headUrl);
		mySubscibeTabl.setIntro(intro);
		mySubscibeTabl.setSubs(subs);
		try {
			// Saved with Constant.EXPIRATION_TIME; an exception is printed and dropped, so the row
			// stays shown as subscribed.
			cacheUtil.saveCache(mySubscibeTabl, Constant.EXPIRATION_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
