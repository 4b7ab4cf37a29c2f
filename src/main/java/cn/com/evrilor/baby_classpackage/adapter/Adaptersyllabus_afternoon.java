/*
 * Lists afternoon courses from string-keyed maps: weekContentKey[0] names the course entry and
 * weekContentKey[1] its description. Each row reuses or inflates a cell, then writes both texts,
 * using a single space when an entry is null or empty. updataList replaces the list and redraws.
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

/**
 * 下午课程适配器：每行显示课程和课程介绍，键由 weekContentKey 给出
 */
public class Adaptersyllabus_afternoon extends BaseAdapter {
    /**list集合*/
    private List<Map<String, Object>> list;

    /**LayoutInflater对象*/
    private LayoutInflater inflater;

    /**课程和课程介绍在数据中对应的键*/
    private String[] weekContentKey;

    /**构造函数*/

    public Adaptersyllabus_afternoon(Context context, List<Map<String, Object>> list, String[] weekContentKey) {
        // weekContentKey needs at least two names, since getView reads indexes 0 and 1.
        this.list = list;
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
        // The id is the position, so it is not tied to a course.
        return position;
    }

    /** 更新课程集合 */
    public void updataList(List<Map<String, Object>> list) {
        // Replaces the list reference, then notifies the view to rebuild its rows.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_schedule_afternoon, null);
            holder = new HolderView();
            holder.course_text = (MyTextView) convertView.findViewById(R.id.course_afternoon_text);
            holder.course_details_text = (MyTextView) convertView.findViewById(R.id.course_afternoon_details_text);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        /**课程和课程介绍*/
        String course_textStr = " ";
        // Both texts default to one space, and a null or empty entry keeps that space, so a
        // recycled row's previous course text is always overwritten.
        String course_details_textStr = " ";
        // The cast expects a String, and any other value type throws ClassCastException. With keys
        // {"course", "details"} and the map {course: "Art", details: ""}, the row shows "Art" and
        // a one-space description.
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

    /**
     * Holds the two text views of one row so a recycled row skips the lookups.
     */
    public class HolderView {
        /**课程*/
        private MyTextView course_text;

        /**课程介绍*/
        private MyTextView course_details_text;
    }

}
