/*
 * Binds a list of FusionListTable feed records to rows of listitem_fusion_fragment, and each row
 * keeps its views in a ViewHodler stored in the view tag. getView uses the record's module code to
 * choose the name, the banner and the photo-count display. It sizes the large picture, then loads
 * it and the avatar through the shared ImageLoader. needTitle decides whether a row shows a date
 * header: only when its month-day differs from the previous row's. The list is held by reference,
 * and upDataList swaps it and triggers a redraw.
 */
package cn.com.evrilor.baby.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.data_base.FusionListTable;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态的列表适配器
 */
public class DusionApater extends BaseAdapter {

	/**
	 * Must be an Activity whenever a record has a non-zero aspect ratio, because getView casts it
	 * to read the window width.
	 */
	private Context context;
	/**
	 * Kept as the caller's reference, not a copy; getCount, getView and needTitle all read it.
	 */
	private List<FusionListTable> list;
	private LayoutInflater mInflater;//布局加载
	private ImageLoader imageLoader;//网络图片加载
	private ImageLoadingListener animateFirstListener;
	/**
	 * options drives the large picture; headOptions, passed in as optionsRendomImg, drives the
	 * avatar.
	 */
	private DisplayImageOptions options,headOptions;
	/**
	 * Only ever compared with "allbaby"; on a match, modules 5, 1 and 8 show the baby name looked
	 * up by bid instead of the uploader name.
	 */
	private String code;

	public DusionApater(Context context, List<FusionListTable> list ,ImageLoader imageLoader ,DisplayImageOptions options,ImageLoadingListener animateFirstListener,DisplayImageOptions optionsRendomImg,String code) {
		this.code=code;
		this.context=context;
		this.list=list;
		this.imageLoader=imageLoader;
		this.options=options;
		this.animateFirstListener=animateFirstListener;
		this.headOptions=optionsRendomImg;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		return list.size() ;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a record after upDataList.
		return position;
	}

	/**
	 * 更新list的接口
	 * @param notilist
	 */
	public void upDataList(List<FusionListTable> notilist){
		// notifyDataSetChanged makes the ListView call getCount and getView again against the new
		// list.
		this.list=notilist;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if(convertView==null){
			// A null parent means the inflater does not apply layout params from the parent
			// ViewGroup.
			convertView = mInflater.inflate(R.layout.listitem_fusion_fragment, null);
			holder=new ViewHodler();
			//每年的年份与宝宝出生的第几天
			holder.fusion_lititem_years_layout=(RelativeLayout) convertView.findViewById(R.id.fusion_onlititem_years_layout);
			holder.fusion_lititem_years=(MyTextView) convertView.findViewById(R.id.fusion_lititem_years);//年份
			holder.fusion_lititem_baby_borndays=(MyTextView) convertView.findViewById(R.id.fusion_lititem_baby_borndays);//宝宝出生天数

			holder.fusion_lititem_heanImg=(ImageView) convertView.findViewById(R.id.fusion_lititem_heanImg);//用户头像
			holder.fusion_lititem_name=(MyTextView) convertView.findViewById(R.id.fusion_lititem_name);//用户姓名
			holder.fusion_lititem_time=(MyTextView) convertView.findViewById(R.id.fusion_lititem_time);//动态发布的时间
			holder.fusion_lititem_imgNum=(MyTextView) convertView.findViewById(R.id.fusion_lititem_imgNum);//同一个人同一天上传照片的数量

			holder.big_img_layout=(RelativeLayout) convertView.findViewById(R.id.big_img_layout);
			holder.fusion_lititem_bigImg=(ImageView) convertView.findViewById(R.id.fusion_lititem_bigImg);//大图的显示，包括说说里有图片
			holder.fusion_lititem_bigImg_bg=(ImageView) convertView.findViewById(R.id.fusion_lititem_bigImg_bg);//大图的加载背景显示图

			holder.fusion_lititem_content=(MyTextView) convertView.findViewById(R.id.fusion_lititem_content);//动态文字的显示，

			holder.red_layout=(RelativeLayout) convertView.findViewById(R.id.red_layout);

			holder.fusion_red_imgNum_right=(MyTextView) convertView.findViewById(R.id.fusion_red_imgNum_right);
			holder.fusion_red_imgNum_left=(MyTextView) convertView.findViewById(R.id.fusion_red_imgNum_left);
			holder.fusion_lititem_title=(MyTextView) convertView.findViewById(R.id.fusion_lititem_title);

			holder.item_line_spacing_bottom=(RelativeLayout) convertView.findViewById(R.id.item_line_spacing_bottom);//最底部留白处的RL
			holder.item_line_spacing=(RelativeLayout) convertView.findViewById(R.id.item_line_spacing);//大动态文本内容显示的上面留白

			// Recycled rows reuse this holder, so each branch below must set visibility both ways
			// or a row keeps the last record's state.
			convertView.setTag(holder);
		}else{
			holder=(ViewHodler)convertView.getTag();
		}

		String times = list.get(position).getTime();

		// This month-day label is shown only when needTitle reports a new day.
		String years=Utils.formatTime(times, "MM月dd日");//月份和天数是显示的
		String times_ = Utils.formatTime(times, "HH:mm");
		holder.fusion_lititem_time.setText(times_);

		if("5".equals(list.get(position).getModule())){//红色柱形图提醒条
			if("allbaby".equals(code)){//全部宝宝，显示宝宝名
				String nameBaby = Utils.getBabyNameForId(context, list.get(position).getBid());
				holder.fusion_lititem_name.setText(nameBaby);
			}else{
				holder.fusion_lititem_name.setText(list.get(position).getUname());//名称
			}
			holder.fusion_lititem_title.setVisibility(View.GONE);//中间的模块名称说明，根据模块来，隐藏
			holder.fusion_lititem_imgNum.setVisibility(View.GONE);//隐藏上传的照片数量

			holder.red_layout.setVisibility(View.VISIBLE);
			// An explain of "1" shows only the right counter; any other value shows both counters.
			if ("1".equals(list.get(position).getExplain())) {//宝宝动态不会5+新图片，只显示新动态
				holder.fusion_red_imgNum_right.setVisibility(View.VISIBLE);
				holder.fusion_red_imgNum_left.setVisibility(View.GONE);
			}else{//家长 动态会有新的动态，新图片
				holder.fusion_red_imgNum_right.setVisibility(View.VISIBLE);
				holder.fusion_red_imgNum_left.setVisibility(View.VISIBLE);
			}
		}else if("1".equals(list.get(position).getModule())||"30".equals(list.get(position).getModule())){
			if("1".equals(list.get(position).getModule())){//是否显示关系，班主任不显示关系，家长显示关系
				if("allbaby".equals(code)){//全部宝宝，显示宝宝名
					String nameBaby = Utils.getBabyNameForId(context, list.get(position).getBid());
					holder.fusion_lititem_name.setText(nameBaby);
				}else{
					holder.fusion_lititem_name.setText(list.get(position).getUname());//名称
				}
			}else{
				//显示宝宝的昵称加关系
				String susname = Utils.getBabyNameForId(context, list.get(position).getBid());
				// If the baby-name lookup returns empty, the uploader name is used and the
				// relation is dropped.
				if(TextUtils.isEmpty(susname)){//获取宝宝名失败的话，就显示用户名称
					susname=list.get(position).getUname();
				}else{
					String relation = list.get(position).getRelation();
					if(TextUtils.isEmpty(relation)){
						relation="";
					}
					// The baby name and the relation are joined with no separator; a missing
					// relation becomes "".
					susname=susname+relation;
				}
				holder.fusion_lititem_name.setText(susname);//名称
			}
			holder.red_layout.setVisibility(View.GONE);
			holder.fusion_lititem_title.setVisibility(View.GONE);//中间的模块名称说明，根据模块来，隐藏

			try {
				// Example: explain "3" shows the badge reading "3", while "1" or "0" hides it.
				int numberPic =Integer.valueOf(list.get(position).getExplain());
				if(numberPic<=1){
					holder.fusion_lititem_imgNum.setVisibility(View.GONE);
				}else{
					holder.fusion_lititem_imgNum.setVisibility(View.VISIBLE);
					holder.fusion_lititem_imgNum.setText(list.get(position).getExplain());//说明，比如说上传照片说量
				}
			} catch (Exception e) {
				// A null or non-numeric explain lands here and leaves the badge visibility
				// unchanged.
				e.fillInStackTrace();
			}
		}else if("8".equals(list.get(position).getModule())){//单宝班级周报提醒

			if("allbaby".equals(code)){//全部宝宝，显示宝宝名
				String nameBaby = Utils.getBabyNameForId(context, list.get(position).getBid());
				holder.fusion_lititem_name.setText(nameBaby);
			}else{
				holder.fusion_lititem_name.setText(list.get(position).getUname());//名称
			}
			holder.red_layout.setVisibility(View.GONE);
			holder.fusion_lititem_imgNum.setVisibility(View.GONE);

			holder.fusion_lititem_title.setVisibility(View.VISIBLE);//中间的模块名称说明，根据模块来，显示
			// Module 8 shows explain as title text rather than as a count.
			holder.fusion_lititem_title.setText(list.get(position).getExplain());
		}


		String content = list.get(position).getContent();//显示的文本说说
		// Null or empty content hides the text view; otherwise smiley codes are formatted into the
		// text.
		if(TextUtils.isEmpty(content)){
			holder.fusion_lititem_content.setVisibility(View.GONE);
		}else{
			holder.fusion_lititem_content.setVisibility(View.VISIBLE);
			holder.fusion_lititem_content.setText(Constant.formatSmiles(content, context));
		}
		holder.item_line_spacing.setVisibility(View.VISIBLE);//动态文本内容显示的上面留白

		String imgurl =list.get(position).getPic();//大块的图片
		// With no picture the count badge is hidden as well, overriding whatever the module branch
		// set.
		if(TextUtils.isEmpty(imgurl)){
			holder.fusion_lititem_bigImg.setVisibility(View.GONE);//大图
			holder.fusion_lititem_imgNum.setVisibility(View.GONE);
			holder.big_img_layout.setVisibility(View.GONE);
		}else{
			holder.fusion_lititem_bigImg.setVisibility(View.VISIBLE);
			holder.big_img_layout.setVisibility(View.VISIBLE);

			Double aspectRatio = list.get(position).getAspectRatio();//添加图片比例适配
			// A known ratio sizes the image exactly: the width is the screen width and the height
			// is width / ratio. For example, 1080 / 1.5 gives 720. The placeholder background and
			// minimum height are cleared so that a recycled row does not keep them.
			if(0!=aspectRatio){
				holder.big_img_layout.setBackgroundResource(0);
				holder.big_img_layout.setMinimumHeight(0);
				int phoenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
				// Casting to int truncates, so 1080 / 1.7 gives 635.
				int heightCen = (int) (phoenWidth/aspectRatio);
				RelativeLayout.LayoutParams layoutPara = new RelativeLayout.LayoutParams(phoenWidth, heightCen);
				holder.fusion_lititem_bigImg.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.fusion_lititem_bigImg.setLayoutParams(layoutPara);
				holder.fusion_lititem_bigImg.setBottom(heightCen);
				holder.fusion_lititem_bigImg.measure(phoenWidth, heightCen);
			}else{
				// A zero ratio means unknown size: the image matches the width and wraps its
				// height. The tinted background with a 300-unit minimum height reserves space
				// until the bitmap arrives.
				RelativeLayout.LayoutParams layoutPara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				holder.fusion_lititem_bigImg.setLayoutParams(layoutPara);

				holder.big_img_layout.setBackgroundColor(context.getResources().getColor(R.color.orange_background_f4e4d4));
				float density = context.getResources().getDisplayMetrics().density;
				int dip = Utils.DisplayUtil.dip2px(300, density);
				holder.big_img_layout.setMinimumHeight(dip);
			}

			// A final copy lets the listener reach this row's loading background. The background
			// is visible while loading or after a failure, and hidden on success.
			final ViewHodler holderImg = holder;
			imageLoader.displayImage(imgurl,holder.fusion_lititem_bigImg ,options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holderImg.fusion_lititem_bigImg_bg.setVisibility(View.VISIBLE);//设置图片的背景图
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holderImg.fusion_lititem_bigImg_bg.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holderImg.fusion_lititem_bigImg_bg.setVisibility(View.GONE);
				}
			});
		}

		String headImgUrl=list.get(position).getHeadimg();//头像用第三方库
		// The avatar always goes through the loader, even with an empty URL, so the placeholder
		// from headOptions replaces a recycled row's avatar.
		imageLoader.displayImage(headImgUrl, holder.fusion_lititem_heanImg ,headOptions,animateFirstListener);//姓名下面的每条记录的头像参数是要从网络获取的

		// The header shows the month-day and the days since Constant.BIRTHDAY. Both that value and
		// the record time are parsed as longs, so a non-numeric value throws here.
		if(needTitle(position)){
			holder.fusion_lititem_years.setText(years);

			String borndate = Utils.ComputingTime(Long.valueOf(Constant.BIRTHDAY), Long.valueOf(list.get(position).getTime()));
			holder.fusion_lititem_baby_borndays.setText(borndate);
			holder.fusion_lititem_years_layout.setVisibility(View.VISIBLE);
		}else{
			holder.fusion_lititem_years_layout.setVisibility(View.GONE);
		}

		// The last row shows the bottom spacing. It also rewrites the born-days text even when its
		// header is hidden.
		if(position==list.size()-1){
			String borndate = Utils.ComputingTime(Long.valueOf(Constant.BIRTHDAY), Long.valueOf(list.get(position).getTime()));
			holder.fusion_lititem_baby_borndays.setText(borndate);
			holder.item_line_spacing_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.item_line_spacing_bottom.setVisibility(View.GONE);
		}

		// Built fresh on every bind and captured by the click listener together with position,
		// which is also reassigned on every bind. A recycled avatar therefore opens the record now
		// bound to it.
		final Map<String, Object> map = new HashMap<String, Object>();

		// Source "1" sends the uid as rid with groupid "10". Every other source sends it as cuid
		// with groupid "3" and empty rid and uPosition.
		if("1".equals(list.get(position).getSource())){//私聊

			map.put("rid", list.get(position).getUid());
			map.put("uname", list.get(position).getUname());
			map.put("groupid", "10");//自定义的私聊id

		}else{
			//cuid和groupid合起来可以确定唯一的头像
			map.put("rid","");
			map.put("uname", list.get(position).getUname());
			map.put("uPosition", "");
			map.put("cuid", list.get(position).getUid());
			map.put("groupid", "3");

		}

		//头像的点击事件
		holder.fusion_lititem_heanImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking an avatar whose uid equals Constant.UID does nothing.
				if(Constant.UID.equals(list.get(position).getUid())){//和自己聊天

				}else{
					// Only source "2" opens PrivateChatDialogActivity; source "1" and any other
					// source open FamilyChatDialogActivity.
					if("2".equals(list.get(position).getSource())){//班级群发
						Utils.justPage(context,PrivateChatDialogActivity.class, map);
					}else{
						Utils.justPage(context,FamilyChatDialogActivity.class, map);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's views so getView looks them up once per inflated row.
	 */
	private class ViewHodler{
		private MyTextView fusion_lititem_years;//年份
		private MyTextView fusion_lititem_baby_borndays;//出生天数

		private RelativeLayout fusion_lititem_years_layout;//年份,月份和天数的布局
		private RelativeLayout item_line_spacing_bottom;//最后一个模块的花瓣
		private RelativeLayout item_line_spacing;//动态文本内容显示的上面留白

		private RelativeLayout big_img_layout;//图片背景的布局，用来设置背景属性
		private RelativeLayout red_layout;//最上面的红色rl

		private MyTextView fusion_lititem_name;//用户姓名
		private MyTextView fusion_lititem_time;//时间
		private MyTextView fusion_lititem_content;//说说的内容
		private MyTextView fusion_red_imgNum_right;//最上面的色条
		private MyTextView fusion_red_imgNum_left;
		private MyTextView fusion_lititem_imgNum;//上传照片的数量
		private MyTextView fusion_lititem_title;//几个模块的内容区别


		private ImageView fusion_lititem_heanImg;//头像
		private ImageView fusion_lititem_bigImg_bg;//大图的加载背景显示图
		private ImageView fusion_lititem_bigImg;//说说的图片
	}



	/**
	 * Position 0 always gets a header. A later row gets one only if its "MM月dd日" text differs from
	 * the row above's. For example, two posts on the same day share one header. An empty time on
	 * either row suppresses the header.
	 */
	private boolean needTitle(int position){
		boolean result ;
		if(position==0){
			result=true;
		}else if(position<0){
			result=false;
		}else{
			String timecur = list.get(position).getTime().toString();
			String timeFir = list.get(position-1).getTime().toString();
			if(TextUtils.isEmpty(timecur)||TextUtils.isEmpty(timeFir)){
				result=false;
			}else{
				String yearcur=Utils.formatTime(timecur, "MM月dd日");
				String yearFir=Utils.formatTime(timeFir, "MM月dd日");
				result=!yearcur.equals(yearFir);
			}
		}
		return result;
	}
}
