/*
 * Backs a city picker list from a list of maps, showing each map's "pName" value in one text view
 * per row. The row count is cached in dateSize, so it is set in the constructor and refreshed only
 * through updataData. Changes made directly to the list are not counted until then.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.R;

import java.util.List;
import java.util.Map;

public class CityAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> dateList;
    /**
     * Cached row count returned by getCount. A null list handed to updataData gives zero rows.
     */
    private int dateSize;
    /**
     * Only index 0 ("pName") is read, as the text shown for a row.
     */
    private String[] provinceArray = {"pName","pId"};


    public CityAdapter(Context context, List<Map<String, Object>> date) {
        dateList = date;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateSize = dateList.size();
    }

    @Override
    public int getCount() {
        return dateSize;
    }

    @Override
    public Object getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list, recomputes the cached count and asks the list view to redraw. All
     * three branches give the list's size, except null, which gives 0.
     */
    public void updataData(List<Map<String, Object>> data){
        dateList = data;
        if (dateList == null){
            dateSize = 0;
        }else if (dateList.size() == 1){
            dateSize = 1;
        }else{
            dateSize = dateList.size();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Holder holder;
        if (convertView == null) {
            // Inflating with the parent and false takes the row's layout parameters from the list
            // without attaching it. The holder caches the text view so recycled rows skip
            // findViewById.
            convertView = mInflater.inflate(
                    R.layout.listitem_select_city, parent, false);
            holder = new Holder();

            holder.cityName = ((TextView) convertView
                    .findViewById(R.id.select_textView_city));

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        holder.cityName.setText((String) dateList.get( position).get(provinceArray[0]));

        return convertView;
    }

    class Holder {
        TextView cityName;
        RelativeLayout mainRelativeLayout;
    }
}
