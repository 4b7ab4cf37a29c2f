/*
 * Binds PostCardTable rows to a postcard list. Each row shows a formatted time, a voice indicator,
 * a picture loaded with one of two display option sets, a read marker and the content text. The
 * read status picks the content colour and whether the unread marker shows. Placeholder texts for
 * pictures and voice are shown literally, while other text goes through
 * ExpressionConstant.formatSmiles with the context. upDateList replaces the list reference.
 */
package cn.com.evrilor.baby_mymailbox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.PostCardTable;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 明信片 Adapter
 * 
 * 
 */
public class PostCardAdapter extends BaseAdapter {
    private Context context;
    private List<PostCardTable> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Used instead of options for any row whose rendomimg is not the string "0", including null.
     */
    private DisplayImageOptions optionsRendomImg;
    private LayoutInflater inflater;

    public PostCardAdapter(Context context, List<PostCardTable> list, ImageLoader imageLoader,
                           DisplayImageOptions options, DisplayImageOptions optionsRendomImg) {
        this.context = context;
        this.list = list;
        this.imageLoader = imageLoader;
        this.options = options;
        this.optionsRendomImg = optionsRendomImg;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void upDateList(List<PostCardTable> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        String fTime;
        String picStr = null;
        String content = null;
        String voiceStr=null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_post_card, null);
            holder = new ViewHolder();

            holder.right_img = (ImageView) convertView.findViewById(R.id.post_card_right_img);
            holder.content = (MyTextView) convertView.findViewById(R.id.post_card_content);
            holder.time = (MyTextView) convertView.findViewById(R.id.post_card_time);
            holder.read = (ImageView) convertView.findViewById(R.id.post_card_read);
            holder.img_right1=convertView.findViewById(R.id.img_right1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // String.valueOf converts whatever getTime returns, so Utils.formatTime receives a String
        // to format with the yyyy-MM-dd HH:mm pattern.
        fTime = String.valueOf(list.get(position).getTime());
        holder.time.setText(Utils.formatTime(fTime, "yyyy-MM-dd HH:mm"));
        voiceStr=list.get(position).getVoice();//判断是否显示语音
        // Both branches set visibility explicitly, so a recycled row never keeps the voice icon of
        // the card it showed before. Both null and empty voice hide it.
        if (!TextUtils.isEmpty(voiceStr)){
            holder.img_right1.setVisibility(View.VISIBLE);
        }else {
            holder.img_right1.setVisibility(View.GONE);
        }
        picStr = list.get(position).getPic();//明信片添加随机亲爱的老师头像
        // Writing the check as "0".equals means a null rendomimg falls to the else branch instead
        // of throwing.
        if ("0".equals(list.get(position).getRendomimg())) {
            imageLoader.displayImage(picStr, holder.right_img, options);
        } else {
            imageLoader.displayImage(picStr, holder.right_img, optionsRendomImg);
        }
        content = list.get(position).getContent();
        // Read ("1") hides the marker and uses gray_background_61. Unread ("0") shows have_no_read
        // and uses gray_background_36. Any other status, including null, changes neither the
        // marker nor the content, so a recycled view keeps the previous card's values.
        if ("1".equals(list.get(position).getReadstatus())) {
            holder.read.setVisibility(View.GONE);
            // The three placeholder strings are shown as they are, in the orange colour, skipping
            // smiley formatting.
            if ("[图片]".equals(content) || "[语音]".equals(content)|| "[图片][语音]".equals(content)) {
                holder.content.setTextColor(context.getResources().getColor(R.color.orange_backgroup_ff));
                holder.content.setText(content);
            } else {
                holder.content.setTextColor(context.getResources().getColor(R.color.gray_background_61));
                // Any other text is handed to ExpressionConstant.formatSmiles with the context
                // before display.
                holder.content.setText(ExpressionConstant.formatSmiles(content, context));
            }

        } else if ("0".equals(list.get(position).getReadstatus())) {
            holder.read.setVisibility(View.VISIBLE);
            holder.read.setBackgroundResource(R.drawable.have_no_read);
            if ("[图片]".equals(content) || "[语音]".equals(content)|| "[图片][语音]".equals(content)) {
                holder.content.setTextColor(context.getResources().getColor(R.color.orange_backgroup_ff));
                holder.content.setText(content);
            } else {
                holder.content.setTextColor(context.getResources().getColor(R.color.gray_background_36));
                holder.content.setText(ExpressionConstant.formatSmiles(content, context));
            }

        }
        return convertView;
    }

    class ViewHolder {
        private ImageView right_img;
        private View img_right1;
        private MyTextView content;
        private MyTextView time;
        private ImageView read;
    }
}
