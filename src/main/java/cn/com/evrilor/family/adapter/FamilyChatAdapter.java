/*
 * Feeds a list of chat-conversation records to an Android list, one row per record, each showing
 * an avatar area, name, time, an unread-count badge and the message text. getView chooses the
 * avatar by gid: an empty or "0" gid shows the single head image from headurl, while any other gid
 * shows the gicon if present, or else a composite of up to four member avatars built from the
 * comma-separated guidArr. changeHeadLayout switches which of the four composite layouts is
 * visible for each of these styles. The ImageLoader is not created here; it arrives through
 * setImageLoader and must be set before the first row is drawn.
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
import cn.com.evrilor.family.protocol.FamilyChatListAdapterBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class FamilyChatAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 数据源
	 */
	private List<FamilyChatListAdapterBean> adapterList;

	/**
	 * 加载器
	 */
	private ImageLoader imageLoader;

	/**
	 * Shared singleton that supplies the display options used for every avatar in this adapter.
	 */
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private LayoutInflater adapterInflater;
	private DisplayImageOptions options;


	/**
	 * context must be non-null, since the inflater is fetched from it at once; the avatar options
	 * are built once here and reused for every row.
	 */
	public FamilyChatAdapter(Context context, List<FamilyChatListAdapterBean> adapterList) {
		super();
		this.context = context;
		this.adapterList = adapterList;
		this.adapterInflater = (LayoutInflater) this.context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.options = circleImageViewOptions.getOptionsHead(true);
	}


	/**
	 * getView calls imageLoader with no null check, so this must run before the list asks for any
	 * row.
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// adapterList must be non-null; an empty list simply gives no rows.
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list passed to updateList reorders or
		// drops records.
		return position;
	}

	/**
	 * Swaps in the caller's list reference and asks the list view to redraw every visible row
	 * against it.
	 */
	public void updateList(List<FamilyChatListAdapterBean> adapterList) {
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating happens only when there is no recycled row; the lookups below run once per
			// row view, and their results are cached in the tag.
			convertView = adapterInflater.inflate(R.layout.listitem_private_message,
					null);
			holder = new ViewHolder();
			holder.privateHeadImg = (ImageView) convertView.findViewById(R.id.family_group_img);
			holder.privateName = (MyTextView) convertView.findViewById(R.id.private_name);
			holder.privatePosition = (MyTextView) convertView.findViewById(R.id.private_position);
			holder.privateTime = (MyTextView) convertView.findViewById(R.id.private_time);
			holder.privateSingleNum = (MyTextView) convertView.findViewById(R.id.private_single_num);
			holder.privateContent = (MyTextView) convertView.findViewById(R.id.private_content);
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
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind hides the position field, whatever the reused row showed before.
		holder.privatePosition.setVisibility(View.GONE);
		String uname = adapterList.get(position).getUname();
		String content = adapterList.get(position).getContent();
		String distime = adapterList.get(position).getFormattime();
		String msgNum = adapterList.get(position).getNum();
		String gid = adapterList.get(position).getGid();
		
		// TextUtils.isEmpty also covers a null gid, so missing group ids fall into the personal
		// branch.
		if("0".equals(gid) || TextUtils.isEmpty(gid)){  //gid为0时，表示个人聊天
			String headUrl = adapterList.get(position).getHeadurl();
			// Hides all four composite layouts, because a recycled row may last have shown a group
			// avatar.
			changeHeadLayout(0, holder);
			holder.privateHeadImg.setVisibility(View.VISIBLE);
			imageLoader.displayImage(headUrl, holder.privateHeadImg, options);
		} else {
			String headUrl = adapterList.get(position).getGicon();
			// A group with no gicon gets its avatar built from its member ids instead.
			if(TextUtils.isEmpty(headUrl)){
				holder.privateHeadImg.setVisibility(View.GONE);
				String uidExtend = adapterList.get(position).getGuidArr();
				// Starting from an empty array keeps split from running on a missing guidArr, so
				// that case yields num 0.
				String[] uidArr = new String[0];
				if(!TextUtils.isEmpty(uidExtend)){
					uidArr = uidExtend.split(",");
				}
				// Capped at four slots, and the ids are read from the end of the array backwards;
				// for "a,b,c,d,e" num is 4 and the slots get e, d, c, b, while a is not shown.
				int num = uidArr.length > 4 ? 4 : uidArr.length;
				
				switch (num) {
				case 1:
					// A single member gets a 120x120 avatar in the one-image layout, while the
					// multi-member cases below request 25x25 images.
					String headurl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 120, 120);
					changeHeadLayout(1, holder);
					imageLoader.displayImage(headurl0, holder.groupHeadimgOne, options);
					break;
				case 2:
					headurl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 25, 25);
					String headurl1 = Utils.getAvatarUrl(context, uidArr[uidArr.length-2], 25, 25);
					changeHeadLayout(2, holder);
					// When the last id is the current user's UID, that user's avatar goes on the
					// left; otherwise the second-to-last id goes left and the last goes right.
					if(Constant.UID.equals(uidArr[uidArr.length-1])){
						imageLoader.displayImage(headurl0, holder.groupHeadimgTwoLeft, options);
						imageLoader.displayImage(headurl1, holder.groupHeadimgTwoRight, options);
					} else {
						imageLoader.displayImage(headurl1, holder.groupHeadimgTwoLeft, options);
						imageLoader.displayImage(headurl0, holder.groupHeadimgTwoRight, options);
					}
					break;
				case 3:
					headurl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 25, 25);
					headurl1 = Utils.getAvatarUrl(context, uidArr[uidArr.length-2], 25, 25);
					String headurl2 = Utils.getAvatarUrl(context, uidArr[uidArr.length-3], 25, 25);
					changeHeadLayout(3, holder);
					// Last id goes to the centre slot, the next two to the lower left and lower
					// right.
					imageLoader.displayImage(headurl0, holder.groupHeadimgThreeCentre, options);
					imageLoader.displayImage(headurl1, holder.groupHeadimgThreeLeftDown, options);
					imageLoader.displayImage(headurl2, holder.groupHeadimgThreeRightDown, options);
					break;
				case 4:
					headurl0 = Utils.getAvatarUrl(context, uidArr[uidArr.length-1], 25, 25);
					headurl1 = Utils.getAvatarUrl(context, uidArr[uidArr.length-2], 25, 25);
					headurl2 = Utils.getAvatarUrl(context, uidArr[uidArr.length-3], 25, 25);
					String headurl3 = Utils.getAvatarUrl(context, uidArr[uidArr.length-4], 25, 25);
					changeHeadLayout(4, holder);
					// Four ids fill the slots in order: upper left, upper right, lower left, lower
					// right.
					imageLoader.displayImage(headurl0, holder.groupHeadimgFourLeftUp, options);
					imageLoader.displayImage(headurl1, holder.groupHeadimgFourRightUp, options);
					imageLoader.displayImage(headurl2, holder.groupHeadimgFourLeftDown, options);
					imageLoader.displayImage(headurl3, holder.groupHeadimgFourRightDown, options);
					break;
				// Only reached when num is 0, that is when guidArr was empty; the empty gicon is
				// then given to the one-image slot without calling changeHeadLayout.
				default:
					imageLoader.displayImage(headUrl, holder.groupHeadimgOne, options);
					break;
				}
			} else {
				// A group that has its own gicon shows it in the same single head image a personal
				// chat uses.
				changeHeadLayout(0, holder);
				holder.privateHeadImg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(headUrl, holder.privateHeadImg, options);
			}
		}
		
		holder.privateName.setText(uname);

		// A null or empty count is treated as "0", so the badge is hidden for it as well.
		if ("0".equals(nullProtect(msgNum))) {
			holder.privateSingleNum.setVisibility(View.GONE);		  
		} else {
			holder.privateSingleNum.setVisibility(View.VISIBLE);
		}

		// The raw count is still written even when the badge is hidden.
		holder.privateSingleNum.setText(msgNum);
		holder.privateTime.setText(distime);
		holder.privateContent.setText(Constant.formatSmiles(content, context));

		return convertView;
	}

	/**
	 * Holds the row's child views so they are looked up once per inflated view, not on every bind.
	 */
	private class ViewHolder {

		/** 成员头像 */
		private ImageView privateHeadImg;
		/** 成员姓名 */
		private MyTextView privateName;
		/** 职位 */
		private MyTextView privatePosition;
		/** 发布消息时间 */
		private MyTextView privateTime;
		/** 消息未读数 */
		private MyTextView privateSingleNum;
		/** 成员发布的消息 */
		private MyTextView privateContent;
		/** 一人群聊 */
		private RelativeLayout groupImgOneLayout;  
		private ImageView groupHeadimgOne;
		/** 两人群聊 */
		private RelativeLayout groupImgTwoLayout;  
		private ImageView groupHeadimgTwoLeft;
		private ImageView groupHeadimgTwoRight;
		/** 三人群聊 */
		private RelativeLayout groupImgThreeLayout; 
		private ImageView groupHeadimgThreeCentre;
		private ImageView groupHeadimgThreeLeftDown;
		private ImageView groupHeadimgThreeRightDown;
		/** 四人及四人以上群聊 */
		private RelativeLayout groupImgFourLayout;  
		private ImageView groupHeadimgFourLeftUp;
		private ImageView groupHeadimgFourRightUp;
		private ImageView groupHeadimgFourLeftDown;
		private ImageView groupHeadimgFourRightDown;
	}
	
	/**
	 * num 0 hides every composite layout, and 1 to 4 show only the matching layout; the callers
	 * here pass only 0 to 4.
	 */
	private void changeHeadLayout(int num, ViewHolder holder){
		switch (num) {
		case 0:
			holder.groupImgOneLayout.setVisibility(View.GONE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 1:
			holder.groupImgOneLayout.setVisibility(View.VISIBLE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 2:
			holder.groupImgOneLayout.setVisibility(View.GONE);
			holder.groupImgTwoLayout.setVisibility(View.VISIBLE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 3:
			holder.groupImgOneLayout.setVisibility(View.GONE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.VISIBLE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		case 4:
			holder.groupImgOneLayout.setVisibility(View.GONE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.VISIBLE);
			break;
		// Any other value falls back to the one-image layout, the same as 1.
		default:
			holder.groupImgOneLayout.setVisibility(View.VISIBLE);
			holder.groupImgTwoLayout.setVisibility(View.GONE);
			holder.groupImgThreeLayout.setVisibility(View.GONE);
			holder.groupImgFourLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 假如值为空串,则返回默认值0
	 */
	private String nullProtect(String value) {
		// TextUtils.isEmpty is true for null as well as "", so both return "0".
		return TextUtils.isEmpty(value) ? "0" : value;
	}
}
