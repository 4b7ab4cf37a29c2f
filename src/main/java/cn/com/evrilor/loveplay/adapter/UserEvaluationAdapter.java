/*
 * Fills a comment list in which each row is a map read through the caller's key array: index 0 is
 * the commenter's name, 2 a time string, 3 the comment text and 1 a star count drawn as five heart
 * icons. getView inflates or recycles a row, stores its views in the shared holder field, fills
 * the texts and then calls setStarNum, which paints the hearts through that same field. The time
 * is passed to Utils.formatTime with the pattern MM-dd HH:mm. updateList swaps the backing list
 * and triggers a redraw.
 */
package cn.com.evrilor.loveplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Title: 用户评论列表
 * </p>
 * 
 */
public class UserEvaluationAdapter extends BaseAdapter {
	// 适配器填充数据的List
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	// 视图容器
	private ViewHolder holder = null;

	/**
	 * Needs at least four keys, since getView reads indices 0 to 3.
	 */
	private String[] userEvaluationKey = new String[] {};

	private LayoutInflater adapterInflater;

	public UserEvaluationAdapter(Context context, List<Map<String, Object>> list,
			String[] userEvaluationKey) {
		super();
		this.adapterList = list;
		this.userEvaluationKey = userEvaluationKey;
		adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public void updateList(List<Map<String, Object>> list) {
		adapterList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.user_evaluation_listitem, null);
			// The holder is kept in a field rather than a local because setStarNum reads it after
			// getView has set it for the current row; calling setStarNum at any other moment would
			// paint whichever row was bound last.
			holder = new ViewHolder();

			holder.observer_name = (MyTextView) convertView.findViewById(R.id.observer_name);
			holder.recovery_time = (MyTextView) convertView.findViewById(R.id.recovery_time);
			holder.observer_context = (MyTextView) convertView.findViewById(R.id.observer_context);

			// The five heart icons are separate views, filled from one to five by setStarNum.
			holder.goodCommentOne = (ImageView) convertView.findViewById(R.id.good_reputation1);
			holder.goodCommentTwo = (ImageView) convertView.findViewById(R.id.good_reputation2);
			holder.goodCommentThree = (ImageView) convertView.findViewById(R.id.good_reputation3);
			holder.goodCommentFour = (ImageView) convertView.findViewById(R.id.good_reputation4);
			holder.goodCommentFive = (ImageView) convertView.findViewById(R.id.good_reputation5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String observer_name = (String) adapterList.get(position).get(userEvaluationKey[0]);
		holder.observer_name.setText(observer_name);

		String times = (String) adapterList.get(position).get(userEvaluationKey[2]);
		// Only the display pattern is chosen here; parsing the stored time string is left to
		// Utils.formatTime.
		holder.recovery_time.setText(Utils.formatTime(times, "MM-dd HH:mm"));

		String observer_context = (String) adapterList.get(position).get(userEvaluationKey[3]);
		holder.observer_context.setText(observer_context);

		// The star count arrives as a string and is parsed inside setStarNum.
		String starNum = (String) adapterList.get(position).get(userEvaluationKey[1]);
		// 设置星
		setStarNum(starNum);
		return convertView;
	}

	/**
	 * Turns a star count of 0 to 5 into that many filled hearts followed by empty ones; for
	 * example, "3" fills hearts one to three and leaves four and five empty. A null or empty count
	 * is treated as "0", so all five stay empty, and a non-numeric string makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private void setStarNum(String starNum) {
		if (TextUtils.isEmpty(starNum)) {
			starNum = "0";
		}
		// 好评
		switch (Integer.parseInt(starNum)) {

		// Each case sets all five icons, not only the filled ones, so a reused row with a count
		// from 0 to 5 drops the hearts of its previous item.
		case 0:

			holder.goodCommentOne.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentTwo.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentThree.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 1:
			holder.goodCommentOne.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentTwo.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentThree.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 2:
			holder.goodCommentOne.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentTwo.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentThree.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 3:
			holder.goodCommentOne.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentTwo.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentThree.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
			holder.goodCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 4:
			holder.goodCommentOne.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentTwo.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentThree.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentFour.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
			break;
		case 5:
			holder.goodCommentOne.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentTwo.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentThree.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentFour.setBackgroundResource(R.drawable.red_heart);
			holder.goodCommentFive.setBackgroundResource(R.drawable.red_heart);
			break;
		}
	}

	private class ViewHolder {
		private MyTextView observer_name, recovery_time, observer_context;
		private ImageView goodCommentOne;
		private ImageView goodCommentTwo;
		private ImageView goodCommentThree;
		private ImageView goodCommentFour;
		private ImageView goodCommentFive;
	}
}
