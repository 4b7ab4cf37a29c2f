/*
 * Feeds a list of group beans to a list view, one row per group showing its name and a picture.
 * When the group has its own icon URL, that image fills the single image view; otherwise the row
 * builds a composite from up to four member avatars taken from the comma-separated member uid
 * string. getView picks a member count, calls changeHeadLayout to show the matching one of four
 * layout containers, then loads each avatar URL into its slot through the shared image loader.
 * updateList swaps in a new backing list and asks the view to redraw.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.AddressGroupAdapterBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 通讯录群组适配器
 * 
 */
public class AddressGroupAdapter extends BaseAdapter {

	/**
	 * Backing rows; the reference is stored as given, so changes the caller makes to the same list
	 * show up on the next redraw.
	 */
	private List<AddressGroupAdapterBean> adapterList;
	private LayoutInflater adapterInflater;
	private Context context;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	/**
	 * Built once from getOptionsHead(true) and used for every image load in this adapter, both
	 * group icons and member avatars.
	 */
	private DisplayImageOptions options;

	public AddressGroupAdapter(Context context, List<AddressGroupAdapterBean> list) {
		this.context = context;
		this.adapterList = list;
		this.adapterInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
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
	 * Replaces the list reference without copying it and triggers a redraw; getCount and getView
	 * read the new list from then on.
	 */
	public void updateList(List<AddressGroupAdapterBean> list) {
		this.adapterList = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Builds the row for one group: an icon when one is set, otherwise a member-avatar collage,
	 * followed by the group name.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and the passed-in view is ignored, so each holder
		// here is new and fully filled before return.
		ViewHolder holder = new ViewHolder();
		convertView = adapterInflater.inflate(R.layout.listitem_address_group, null);
		convertView.setDrawingCacheEnabled(false);
		convertView.setWillNotCacheDrawing(true);
		holder.groupImage = (ImageView) convertView.findViewById(R.id.address_group_image);
		holder.groupName = (MyTextView) convertView.findViewById(R.id.address_group_name);

		holder.groupImgOneLayout = (RelativeLayout) convertView.findViewById(R.id.family_group_img_one_layout);
		holder.groupHeadimgOne = (ImageView) convertView.findViewById(R.id.family_group_headimg_one);

		holder.groupImgTwoLayout = (RelativeLayout) convertView.findViewById(R.id.family_group_img_two_layout);
		holder.groupHeadimgTwoLeft = (ImageView) convertView.findViewById(R.id.family_group_headimg_two_left);
		holder.groupHeadimgTwoRight = (ImageView) convertView.findViewById(R.id.family_group_headimg_two_right);

		holder.groupImgThreeLayout = (RelativeLayout) convertView.findViewById(R.id.family_group_img_three_layout);
		holder.groupHeadimgThreeCentre = (ImageView) convertView.findViewById(R.id.family_group_headimg_three_centre);
		holder.groupHeadimgThreeLeftDown = (ImageView) convertView.findViewById(R.id.family_group_headimg_three_leftDown);
		holder.groupHeadimgThreeRightDown = (ImageView) convertView.findViewById(R.id.family_group_headimg_three_rightDown);

		holder.groupImgFourLayout = (RelativeLayout) convertView.findViewById(R.id.family_group_img_four_layout);
		holder.groupHeadimgFourLeftUp = (ImageView) convertView.findViewById(R.id.family_group_headimg_four_leftUp);
		holder.groupHeadimgFourRightUp = (ImageView) convertView.findViewById(R.id.family_group_headimg_four_rightUp);
		holder.groupHeadimgFourLeftDown = (ImageView) convertView.findViewById(R.id.family_group_headimg_four_leftDown);
		holder.groupHeadimgFourRightDown = (ImageView) convertView.findViewById(R.id.family_group_headimg_four_rightDown);

		String name = adapterList.get(position).getGname();
		String gimage = adapterList.get(position).getGicon();

		// Three outcomes: an icon URL shows only the single image; no icon but a member list shows
		// the collage; neither shows the single image fed the empty icon string.
		if (TextUtils.isEmpty(gimage)) {
			holder.groupImage.setVisibility(View.GONE);
			String uidExtend = adapterList.get(position).getUidarr();
			if (!TextUtils.isEmpty(uidExtend)) {
				// Split drops trailing empty pieces, so a string of only commas gives a length of
				// zero and reaches the default branch.
				String[] uidArr = uidExtend.split(",");
				
				int num;
				// The count is capped at four slots. For example "a,b,c,d,e,f" gives num 4 and
				// uses f, e, d, c in that order.
				if(uidArr.length > 4){
					num = 4;
				}else{
					num = uidArr.length;
				}
				
				String headUrl0,headUrl1,headUrl2,headUrl3;
				
				// Slots are filled from the end of the array backwards: headUrl0 is always the
				// last uid, headUrl1 the one before it, and so on.
				switch (num) {
				case 1:
					// A lone member gets a 120 by 120 avatar request; the multi-member cases ask
					// for 25 by 25 because each slot is smaller.
					headUrl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 120, 120);
					changeHeadLayout(1, holder);
					imageLoader.displayImage(headUrl0, holder.groupHeadimgOne, options);
					break;
				case 2:
					headUrl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 25, 25);
					headUrl1 = Utils.getAvatarUrl(context, uidArr[uidArr.length-2], 25, 25);
					changeHeadLayout(2, holder);

					// If the last uid is the current user, that avatar goes on the left; otherwise
					// the order flips so the second-to-last uid is on the left and the last on the
					// right.
					if(Constant.UID.equals(uidArr[uidArr.length-1])){
						imageLoader.displayImage(headUrl0, holder.groupHeadimgTwoLeft, options);
						imageLoader.displayImage(headUrl1, holder.groupHeadimgTwoRight, options);
					}else{
						imageLoader.displayImage(headUrl1, holder.groupHeadimgTwoLeft, options);
						imageLoader.displayImage(headUrl0, holder.groupHeadimgTwoRight, options);
					}
					
					break;
				case 3:
					headUrl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 25, 25);
					headUrl1 = Utils.getAvatarUrl(context, uidArr[uidArr.length-2], 25, 25);
					headUrl2 = Utils.getAvatarUrl(context, uidArr[uidArr.length-3], 25, 25);
					changeHeadLayout(3, holder);
					imageLoader.displayImage(headUrl0, holder.groupHeadimgThreeCentre, options);
					imageLoader.displayImage(headUrl1, holder.groupHeadimgThreeLeftDown, options);
					imageLoader.displayImage(headUrl2, holder.groupHeadimgThreeRightDown, options);
					break;
				case 4:
					headUrl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 25, 25);
					headUrl1 = Utils.getAvatarUrl(context, uidArr[uidArr.length-2], 25, 25);
					headUrl2 = Utils.getAvatarUrl(context, uidArr[uidArr.length-3], 25, 25);
					headUrl3 = Utils.getAvatarUrl(context, uidArr[uidArr.length-4], 25, 25);
					changeHeadLayout(4, holder);
					imageLoader.displayImage(headUrl0, holder.groupHeadimgFourLeftUp, options);
					imageLoader.displayImage(headUrl1, holder.groupHeadimgFourRightUp, options);
					imageLoader.displayImage(headUrl2, holder.groupHeadimgFourLeftDown, options);
					imageLoader.displayImage(headUrl3, holder.groupHeadimgFourRightDown, options);
					break;

				// Only reached when num is zero; the layout containers are left as inflated and
				// the empty icon string is handed to the one-avatar slot.
				default:
					imageLoader.displayImage(gimage, holder.groupHeadimgOne, options);
					break;
				}
			} else {
				// No icon and no member list: the single image view is shown and given the empty
				// icon string, so what appears depends on the loader's options for such input.
				holder.groupImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(gimage, holder.groupImage, options);
			}

		} else {
			holder.groupImage.setVisibility(View.VISIBLE);
			imageLoader.displayImage(gimage, holder.groupImage, options);
		}

		holder.groupName.setText(name);

		// Drawing cache was disabled above; this clears any cache before the row is handed back.
		convertView.destroyDrawingCache();

		return convertView;
	}

	/**
	 * 根据群组成员数量显示不同的头像布局
	 * @param num
	 * @param holder
	 */
	private void changeHeadLayout(int num,ViewHolder holder){
		
		// Shows exactly one of the four avatar containers and hides the other three; any count
		// outside 1 to 4 falls back to the one-avatar layout.
		switch (num) {
		case 1:		//布局一
			holder.groupImgOneLayout.setVisibility(View.VISIBLE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 2:		//布局二
			holder.groupImgOneLayout.setVisibility(View.GONE);
			holder.groupImgTwoLayout.setVisibility(View.VISIBLE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 3:		//布局三
			holder.groupImgOneLayout.setVisibility(View.GONE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.VISIBLE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 4:		//布局四
			holder.groupImgOneLayout.setVisibility(View.GONE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.VISIBLE);
			break;

		default:	//布局一
			holder.groupImgOneLayout.setVisibility(View.VISIBLE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Groups the row's views; the four avatar layouts hold one, two, three or four image slots
	 * named by their position in the collage.
	 */
	private class ViewHolder {
		private ImageView groupImage;
		private MyTextView groupName;

		private RelativeLayout groupImgOneLayout,groupImgTwoLayout,groupImgThreeLayout,groupImgFourLayout;		//组头像布局
		private ImageView groupHeadimgOne;		//头像布局一
		private ImageView groupHeadimgTwoLeft, groupHeadimgTwoRight;	//头像布局二
		private ImageView groupHeadimgThreeCentre, groupHeadimgThreeLeftDown, groupHeadimgThreeRightDown;	//头像布局三
		private ImageView groupHeadimgFourLeftUp, groupHeadimgFourRightUp, groupHeadimgFourLeftDown, groupHeadimgFourRightDown;	//头像布局四

	}
}
