/*
 * Shows diary records from a DiaryListTable list in listitem_grow_diary rows, recycling views
 * through a ViewHolder. Each row shows the content text, a picture, a voice marker, the day and
 * the time. needTitle shows a year-month header where the month changes from the row above. The
 * ImageLoader and its listener arrive later through setImageLoader, and that call must come before
 * the first getView. updateList swaps the list reference and redraws.
 */
package cn.com.evrilor.baby.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DiaryListTable;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 成长日记adapter
 */
public class GrowDiaryAdapter extends BaseAdapter {

    /**
     * Stays null until setImageLoader runs; getView dereferences it for every row.
     */
    protected ImageLoader imageLoader;

    private Context context;
    private List<DiaryListTable> adapterList;
    private LayoutInflater adapterInflater;
    /**
     * Both option sets cache and decode the same way. They differ only in the placeholder for an
     * empty URI: diagram1 for options, diagram2 for optionsRandom.
     */
    private DisplayImageOptions options,optionsRandom;
    private ImageLoadingListener animateFirstListener;
    public GrowDiaryAdapter(final Context context, final List<DiaryListTable> list) {
        this.context = context;
        this.adapterList = list;
        adapterInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_default_diagram2) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.list_default_diagram1)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.list_default_diagram2) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
        optionsRandom = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_default_diagram2) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.list_default_diagram2)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.list_default_diagram2) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
    }


    /**
     * Must run before the adapter is attached, since the constructor leaves the loader and
     * listener unset.
     */
    public void setImageLoader(ImageLoader imageLoader, ImageLoadingListener animateFirstListener) {
        this.imageLoader = imageLoader;
        this.animateFirstListener=animateFirstListener;
    }

    @Override
    public int getCount() {
        return adapterList.size() ;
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
     * 更新list的接口
     * @param notilist
     */
    public void updateList(List<DiaryListTable> notilist){
        // Keeps the given list by reference, not a copy. notifyDataSetChanged then rebinds the
        // visible rows.
        this.adapterList=notilist;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = adapterInflater.inflate(R.layout.listitem_grow_diary, null);
            holder = new ViewHolder();
            holder.growDiaryTitleLayout = (RelativeLayout) convertView.findViewById(R.id.grow_diary_title_layout);
            holder.growDiaryTitleYear = (MyTextView) convertView.findViewById(R.id.grow_diary_title_year);
            holder.growDiaryDayText = (MyTextView) convertView.findViewById(R.id.grow_diary_day_text);
            holder.growDiaryContent = (MyTextView) convertView.findViewById(R.id.grow_diary_content);
            holder.growDiaryTime = (MyTextView) convertView.findViewById(R.id.grow_diary_time);
            holder.growDiaryVoiceImg=(ImageView) convertView.findViewById(R.id.grow_diary_voice_img);
            holder.growDiaryImage = (ImageView) convertView.findViewById(R.id.grow_diary_image);
            holder.growDiaryPicImg=(ImageView) convertView.findViewById(R.id.grow_diary_pic_img);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        String content = adapterList.get(position).getContent();//显示的文本说说
        String time = adapterList.get(position).getTime();
        String pic = adapterList.get(position).getPic();//大块的图片
        String voice=adapterList.get(position).getVoice();//声音
        String Randomimg=adapterList.get(position).getRandomimg();

        // These three exact placeholder strings are drawn in orange as plain text. Any other
        // content is black and passes through smiley formatting.
        if("[图片]".equals(content)||"[语音]".equals(content)||"[图片][语音]".equals(content)){
            holder.growDiaryContent.setTextColor(context.getResources().getColor(R.color.orange_backgroup_ff));
            holder.growDiaryContent.setText(content);
        }else{
            holder.growDiaryContent.setTextColor(context.getResources().getColor(R.color.black_text_color));
            holder.growDiaryContent.setText(ExpressionConstant.formatSmiles(content, context));
        }

        final ViewHolder holderPic=holder;
        // A Randomimg of "0" picks options; any other value, including null, picks optionsRandom.
        if("0".equals(Randomimg)){
            imageLoader.displayImage(pic,holderPic.growDiaryImage ,options,animateFirstListener);
        }else{
            imageLoader.displayImage(pic,holderPic.growDiaryImage ,optionsRandom,animateFirstListener);
        }

        // The voice icon shows only for a non-empty voice value, and is reset on every bind
        // because rows are recycled.
        if(TextUtils.isEmpty(voice)){
            holder.growDiaryVoiceImg.setVisibility(View.GONE);
        }else{
            holder.growDiaryVoiceImg.setVisibility(View.VISIBLE);
        }

        // All three labels come from the same time string. For example, one time yields the header
        // "yyyy年MM月", the day "dd" and the time "HH:mm".
        String yaerMonth = Utils.formatTime(time, "yyyy年MM月");
        String dayText = Utils.formatTime(time, "dd");
        String timeText = Utils.formatTime(time, "HH:mm");

        if(needTitle(position)){
            holder.growDiaryTitleLayout.setVisibility(View.VISIBLE);
            holder.growDiaryTitleYear.setText(yaerMonth);
        }else{
            holder.growDiaryTitleLayout.setVisibility(View.GONE);
        }

        holder.growDiaryTime.setText(timeText);
        holder.growDiaryDayText.setText(dayText);

        return convertView;
    }

    /**
     * Position 0 always gets a header. A later row gets one when its "yyyy年MM月" text differs from
     * the previous row's, so each month is headed once if the list is date-ordered. An empty time
     * on either row gives no header.
     */
    public boolean needTitle(int position){

        boolean result;
        if(position==0){
            result=true;
        }else if(position<0){
            result=false;
        }else{

            String curtime=adapterList.get(position).getTime();
            String firtime=adapterList.get(position-1).getTime();

            if(TextUtils.isEmpty(curtime)||TextUtils.isEmpty(firtime)){
                result=false;
            }else{
                String curTitleTime=Utils.formatTime(curtime, "yyyy年MM月");
                String firTitleTime=Utils.formatTime(firtime, "yyyy年MM月");
                result=!curTitleTime.equals(firTitleTime);
            }
        }
        return result;

    }

    /**
     * Stored in each row's tag so getView looks its views up only when it inflates a new row.
     */
    public class ViewHolder{
        private RelativeLayout growDiaryTitleLayout;
        private MyTextView growDiaryTitleYear;//年份和月份
        private MyTextView growDiaryDayText;//天数
        private MyTextView growDiaryContent;//文本说说内容
        private MyTextView growDiaryTime;//发布时间

        private ImageView growDiaryImage;//说说的图片
        private ImageView growDiaryPicImg;//图片的遮罩
        private ImageView  growDiaryVoiceImg;//语音
    }
}
