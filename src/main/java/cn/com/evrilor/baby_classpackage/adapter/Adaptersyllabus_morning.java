/*
 * Binds a list of maps to ListView rows, where each row shows a course title and a course
 * description from the item's map. The keys used to read the two values come from weekContentKey,
 * and an empty or missing value is shown as a single space. Rows are recycled through a view
 * holder kept in the view's tag. updataList swaps in a new backing list and tells the ListView to
 * redraw.
 */
package cn.com.evrilor.baby_classpackage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import java.util.List;
import java.util.Map;

public class Adaptersyllabus_morning extends BaseAdapter {
    /**list集合*/
    private List<Map<String, Object>> list;

    /**LayoutInflater对象*/
    private LayoutInflater inflater;

    /**课程和课程介绍在数据中对应的键*/
    private String[] weekContentKey;

    /**构造函数*/

    public Adaptersyllabus_morning(Context context, List<Map<String, Object>> list, String[] weekContentKey) {
        this.list = list;
        // getView reads index 0 as the course key and index 1 as the details key, so this array
        // needs at least two entries.
        this.weekContentKey = weekContentKey;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * Stores the caller's list reference itself, then notifyDataSetChanged makes the ListView call
     * getCount and getView again against it.
     */
    public void updataList(List<Map<String, Object>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A row view is inflated and its two text views are looked up only when no recycled view
        // is offered; recycled views get their holder back from the tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_schedule_morning, null);
            holder = new HolderView();
            holder.course_text = (MyTextView) convertView.findViewById(R.id.course_text);
            holder.course_details_text = (MyTextView) convertView.findViewById(R.id.course_details_text);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        /**课程和课程介绍*/
        String course_textStr = " ";
        String course_details_textStr = " ";
        // TextUtils.isEmpty is true for null, so a missing key keeps the " " default; a non-String
        // value would fail the cast with ClassCastException.
        if (!TextUtils.isEmpty((String) list.get(position).get(weekContentKey[0]))) {
            course_textStr = (String) list.get(position).get(weekContentKey[0]);
        }
        if (!TextUtils.isEmpty((String) list.get(position).get(weekContentKey[1]))) {
            course_details_textStr = (String) list.get(position).get(weekContentKey[1]);
        }
        holder.course_text.setText(course_textStr);
        holder.course_details_text.setText(course_details_textStr);
        return convertView;
    }

    public class HolderView {
        /**课程*/
        private MyTextView course_text;

        /**课程介绍*/
        private MyTextView course_details_text;
    }

}
