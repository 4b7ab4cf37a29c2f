/*
 * Displays a read-only list of evaluations, one row per map in list. Each row shows the goods
 * image, title, attributes, evaluation text, formatted time and a count of filled hearts. The key
 * array passed to the constructor names these map entries in that order, indexes 0 to 5. getView
 * reuses row views through HolderView, reads every entry with String.valueOf and hands the heart
 * count to setRedHeartNum. No row is editable, so list is only read.
 */
package cn.com.evrilor.myorder.adapter;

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

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class EvaluationAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    /**
     * getView reads indexes up to 5, so this array needs at least six entries.
     */
    private String[] key;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;

    public EvaluationAdapter(Context context, List<Map<String, Object>> listGrid, String[] key, ImageLoader imageLoader, DisplayImageOptions options, ImageLoadingListener animateFirstListener){
        this.list = listGrid;
        this.key = key;
        this.imageLoader = imageLoader;
        this.options = options;
        this.animateFirstListener = animateFirstListener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Replaces the list reference and triggers a rebind of the visible rows; the old list is no
     * longer read.
     */
    public void upDataList(List<Map<String, Object>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;

        // Child views are looked up only when a row is inflated; a recycled row takes them from
        // its tag. Every text and the image below are therefore set again on each call.
        if (convertView == null) {
            // Inflating with the parent but without attaching resolves the row's layout parameters
            // against the list, while leaving the list to attach the view itself.
            convertView = inflater.inflate(R.layout.listitem_play_my_evaluation, parent,false);
            holderView = new HolderView();
            holderView.img = (ImageView) convertView.findViewById(R.id.listitem_play_my_evaluation_image);
            holderView.title = (MyTextView) convertView.findViewById(R.id.listitem_play_my_evaluation_title);
            holderView.attribute = (MyTextView) convertView.findViewById(R.id.listitem_play_my_evaluation_goodsAttribute);
            holderView.evaluation_content = (MyTextView) convertView.findViewById(R.id.listitem_play_my_evaluation_evaluation_content);
            holderView.time = (MyTextView) convertView.findViewById(R.id.listitem_play_my_evaluation_time);
            holderView.heart1 = convertView.findViewById(R.id.listitem_play_my_evaluation_red_heart1);
            holderView.heart2 = convertView.findViewById(R.id.listitem_play_my_evaluation_red_heart2);
            holderView.heart3 = convertView.findViewById(R.id.listitem_play_my_evaluation_red_heart3);
            holderView.heart4 = convertView.findViewById(R.id.listitem_play_my_evaluation_red_heart4);
            holderView.heart5 = convertView.findViewById(R.id.listitem_play_my_evaluation_red_heart5);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        //商品图片
        String urlStr = String.valueOf(list.get(position).get(key[0]));

        // An empty URL string is replaced by an empty literal before it goes to the image loader.
        urlStr = TextUtils.isEmpty(urlStr)?"":urlStr;
        imageLoader.displayImage(urlStr, holderView.img, options, animateFirstListener);

        //标题
        String title = String.valueOf(list.get(position).get(key[1]));
        holderView.title.setText(title);
        //商品属性
        String attribute = String.valueOf(list.get(position).get(key[2]));
        holderView.attribute.setText(attribute);
        //评价内容
        String evaluation_contentStr = String.valueOf(list.get(position).get(key[3]));
        holderView.evaluation_content.setText(evaluation_contentStr);
        //时间
        String time = String.valueOf(list.get(position).get(key[4]));
        // The raw time text goes through Utils.formatTime before display; the stored value is not
        // changed.
        holderView.time.setText(Utils.formatTime(time));
        //红心个数
        int heartNum = Integer.parseInt(String.valueOf(list.get(position).get(key[5])));
        setRedHeartNum(holderView, heartNum);


        return convertView;
    }

    /**
     * Sets the backgrounds of the five heart views so the first heartNum are filled and the rest
     * are empty. For example, 2 fills heart1 and heart2 and empties heart3 to heart5. A count
     * outside 0 to 5 matches no case and changes nothing.
     */
    private void setRedHeartNum(HolderView holderView, int heartNum) {

        switch (heartNum) {
            case 0:
                holderView.heart1.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart2.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart3.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart4.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart5.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 1:
                holderView.heart1.setBackgroundResource(R.drawable.red_heart);
                holderView.heart2.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart3.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart4.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart5.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 2:
                holderView.heart1.setBackgroundResource(R.drawable.red_heart);
                holderView.heart2.setBackgroundResource(R.drawable.red_heart);
                holderView.heart3.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart4.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart5.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 3:
                holderView.heart1.setBackgroundResource(R.drawable.red_heart);
                holderView.heart2.setBackgroundResource(R.drawable.red_heart);
                holderView.heart3.setBackgroundResource(R.drawable.red_heart);
                holderView.heart4.setBackgroundResource(R.drawable.red_heart_empty);
                holderView.heart5.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 4:
                holderView.heart1.setBackgroundResource(R.drawable.red_heart);
                holderView.heart2.setBackgroundResource(R.drawable.red_heart);
                holderView.heart3.setBackgroundResource(R.drawable.red_heart);
                holderView.heart4.setBackgroundResource(R.drawable.red_heart);
                holderView.heart5.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 5:
                holderView.heart1.setBackgroundResource(R.drawable.red_heart);
                holderView.heart2.setBackgroundResource(R.drawable.red_heart);
                holderView.heart3.setBackgroundResource(R.drawable.red_heart);
                holderView.heart4.setBackgroundResource(R.drawable.red_heart);
                holderView.heart5.setBackgroundResource(R.drawable.red_heart);
                break;
            default:
                break;
        }
    }

    /**
     * Holds one row's child views so they are looked up once per inflated row; the hearts are
     * plain Views because only their backgrounds change.
     */
    public class HolderView {
        //商品图片
        private ImageView img;
        //商品标题
        private MyTextView title;
        //商品属性
        private MyTextView attribute;
        //评价内容
        private MyTextView evaluation_content;
        //评价时间
        private MyTextView time;
        //评价商品红心
        private View heart1;
        private View heart2;
        private View heart3;
        private View heart4;
        private View heart5;
    }
}
