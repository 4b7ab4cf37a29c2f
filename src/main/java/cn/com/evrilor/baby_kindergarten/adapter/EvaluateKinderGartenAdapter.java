/*
 * Shows message-wall entries from a list of maps as notes, each with a coloured background and
 * thumbtack, the author's name joined to the text, and a date. The caller's key array supplies the
 * map keys at positions 2, 4, 6, 7 and 8: name, content, time, thumbtack colour and note colour.
 * Each colour entry is an index into six drawables, and a missing one is picked at random. Rows
 * are recycled through a holder kept in the view's tag.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import java.util.List;
import java.util.Map;

public class EvaluateKinderGartenAdapter extends BaseAdapter {
    private Context mContext;
    private String[] key;
    private List<Map<String, Object>> dataList;

    public EvaluateKinderGartenAdapter(Context context,
                                       List<Map<String, Object>> list, String[] key) {
        this.mContext = context;
        this.dataList = list;
        this.key = key;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference and redraws; getCount then reads the new list's size.
     */
    public void upDataList(List<Map<String, Object>> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_leavemessagewall, null);
            holder = new Holder();
            holder.thumbtack = (ImageView) convertView
                    .findViewById(R.id.listitem_leavemessagewall_thumbtack);
            holder.content = (MyTextView) convertView
                    .findViewById(R.id.listitem_leavemessagewall_content);
            holder.time = (MyTextView) convertView
                    .findViewById(R.id.listitem_leavemessagewall_time);
            holder.background = (RelativeLayout) convertView
                    .findViewById(R.id.listitem_leavemessagewall_background);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A missing or null value is treated as an empty string, so it takes the random branch.
        Object wallValue = dataList.get(position).get(key[8]);
        String colorWall = wallValue == null ? "" : String.valueOf(wallValue);
        // Stored colour text is parsed as a base-10 int, so non-numeric text throws
        // NumberFormatException here.
        int color_wall;
        if(TextUtils.isEmpty(colorWall)){
            // Math.random()*5 truncated gives 0 to 4, so a random pick never lands on note_5; only
            // a stored "5" does. Nothing is saved back, so a random colour can change each time
            // the row is rebound.
            color_wall = (int)(Math.random()*5);
        }else{
            color_wall = Integer.parseInt(colorWall);
        }
        switch (color_wall) {
            case 0:
                holder.background.setBackgroundResource(R.drawable.note_0);
                break;
            case 1:
                holder.background.setBackgroundResource(R.drawable.note_1);
                break;
            case 2:
                holder.background.setBackgroundResource(R.drawable.note_2);
                break;
            case 3:
                holder.background.setBackgroundResource(R.drawable.note_3);
                break;
            case 4:
                holder.background.setBackgroundResource(R.drawable.note_4);
                break;
            case 5:
                holder.background.setBackgroundResource(R.drawable.note_5);
                break;
            // Negative or above-5 values, for example a stored "7", fall back to note_0.
            default:
                holder.background.setBackgroundResource(R.drawable.note_0);
                break;
        }

        Object nailValue = dataList.get(position).get(key[7]);
        String colorNail = nailValue == null ? "" : String.valueOf(nailValue);
        int color_nail;
        if(TextUtils.isEmpty(colorNail)){
            color_nail = (int)(Math.random()*5);
        }else {
            color_nail = Integer.parseInt(colorNail);
        }

        // Values above 5 become 0 before the switch. Negative ones still reach the default, so
        // both end as color_0.
        if (color_nail>5){
            color_nail = 0;
        }
        switch (color_nail) {
            case 0:
                holder.thumbtack.setBackgroundResource(R.drawable.color_0);
                break;
            case 1:
                holder.thumbtack.setBackgroundResource(R.drawable.color_1);
                break;
            case 2:
                holder.thumbtack.setBackgroundResource(R.drawable.color_2);
                break;
            case 3:
                holder.thumbtack.setBackgroundResource(R.drawable.color_3);
                break;
            case 4:
                holder.thumbtack.setBackgroundResource(R.drawable.color_4);
                break;
            case 5:
                holder.thumbtack.setBackgroundResource(R.drawable.color_5);
                break;

            default:
                holder.thumbtack.setBackgroundResource(R.drawable.color_0);
                break;
        }

        // String.valueOf gives "null" for a missing entry, so a row without a name reads "null:"
        // followed by the content.
        String sname = String.valueOf(dataList.get(position).get(key[2]))
                .trim();
        String content = String.valueOf(dataList.get(position).get(key[4]))
                .trim();
        String time = String.valueOf(dataList.get(position).get(key[6]))
                .trim();

        // Name and content are joined as "name:content" and passed through formatSmiles together.
        holder.content.setText(Constant.formatSmiles(
                sname + ":" + content, mContext));
        // Only the date part is shown, using the pattern yyyy-MM-dd.
        holder.time.setText(Utils.formatTime(time,
                "yyyy-MM-dd"));

        return convertView;
    }

    /**
     * Holds the four views found once per inflated row, so recycled rows reuse them.
     */
    private class Holder {
        private ImageView thumbtack;
        private MyTextView content;
        private MyTextView time;
        private RelativeLayout background;
    }
}
