/*
 * Shows logistics tracking entries, one row per map in dataList, each with a description and a
 * formatted time. itemArray[0] names the time entry and itemArray[1] the description. Row views
 * are reused through Holder, and updateList swaps in a new list and rebinds.
 */
package cn.com.evrilor.myorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import java.util.List;
import java.util.Map;

public class LogisticsAdapter extends BaseAdapter {

    private List<Map<String, Object>> dataList;
    private LayoutInflater mInflater;
    private String[] itemArray = new String[] {};

    public LogisticsAdapter(Context context, List<Map<String, Object>> dataList, String[] items) {
        this.dataList = dataList;
        this.itemArray = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public void updateList(List<Map<String, Object>> list) {
        this.dataList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Only a newly inflated row looks up its two text views; a recycled row reuses the Holder
        // from its tag, and both texts are set again below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_logisticsdetails, null);
            holder = new Holder();

            holder.logisticsInfo = (MyTextView) convertView.findViewById(R.id.logistics_info);
            holder.logisticsTime = (MyTextView) convertView.findViewById(R.id.logistics_time);
            convertView.setTag(holder);
        } else {

            holder = (Holder) convertView.getTag();
        }

        String context = (String) dataList.get(position).get(itemArray[1]);
        holder.logisticsInfo.setText(context);

        // The stored time is cast to String before Utils.formatTime, so this entry must hold text
        // rather than a number.
        String time = (String) dataList.get(position).get(itemArray[0]);
        holder.logisticsTime.setText(Utils.formatTime(time));
        return convertView;
    }

    private class Holder {

        private MyTextView logisticsInfo;
        private MyTextView logisticsTime;
    }
}
