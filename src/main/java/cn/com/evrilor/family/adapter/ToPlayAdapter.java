/*
 * Fills a list of pending events, one row per ToPlayTable record, grouped under year-month
 * headers. getView reuses rows through a ViewHolder kept in the view tag and fills them from the
 * record's times, title, expiry flag and starter. A header is shown only when needTitle finds that
 * the row's month differs from the previous row's, so grouping depends on the list's order.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.ToPlayTable;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 待参与的事件adapter
 */
public class ToPlayAdapter extends BaseAdapter {
    /**
     * One holder field is reassigned on every getView call, so it only refers to the row being
     * bound at that moment.
     */
    private ViewHolder holder = null;
    private Context context;
    private List<ToPlayTable> adapterList = new ArrayList<ToPlayTable>();
    private ContastUtil contastUtil;
    private LayoutInflater adapterInflater;

    public ToPlayAdapter(Context context, List<ToPlayTable> list) {
        this.adapterList = list;
        this.context = context;
        contastUtil = new ContastUtil(context);
        adapterInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return adapterList.size();

    }

    @Override
    public Object getItem(int position) {
        return adapterList.get(position);
    }

    public void updateList(List<ToPlayTable> list) {

        // The caller's list is kept by reference, so later changes to it appear on the next
        // refresh.
        adapterList = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no recycled row, a new one is inflated and its views are looked up once and stored
        // in the tag.
        if (convertView == null) {
            convertView = adapterInflater.inflate(R.layout.to_paly_listitem,
                    null);
            holder = new ViewHolder();
            holder.event_reminder_year = (MyTextView) convertView
                    .findViewById(R.id.event_reminder_year);
            holder.event_reminder_day = (MyTextView) convertView
                    .findViewById(R.id.event_reminder_day);
            holder.event_details = (MyTextView) convertView
                    .findViewById(R.id.event_details);
            holder.event_start_time = (MyTextView) convertView
                    .findViewById(R.id.event_start_time);
            holder.name_of_remender = (MyTextView) convertView
                    .findViewById(R.id.name_of_remender);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String uid = adapterList.get(position).getUid();
        String title = adapterList.get(position).getTitle();
        String starttime = adapterList.get(position).getStarttime();
        String endtime = adapterList.get(position).getEndtime();
        adapterList.get(position).getTime();
        String expire = adapterList.get(position).getExpire();
        String strTime = Utils.formatTime(starttime, "yyyy-MM-dd HH:mm");
        String endTime = Utils.formatTime(endtime, "yyyy-MM-dd HH:mm");
        String publishTime = Utils.formatTime(starttime, "yyyy年MM月");
        String dayTime = Utils.formatTime(starttime, "dd");
        String name = contastUtil.getContastInfo(uid, 1);
        holder.event_reminder_year.setText(publishTime);
        // The header text is always set but hidden unless this row starts a new month, so a
        // recycled row never keeps another row's visibility.
        if (needTitle(position)) {
            holder.event_reminder_year.setVisibility(View.VISIBLE);
        } else {
            holder.event_reminder_year.setVisibility(View.GONE);
        }
        holder.event_reminder_day.setText(dayTime);

        // An expire value of "1" marks the event as expired, adding a prefix and a lighter grey;
        // any other value, null included, shows the plain title.
        if ("1".equals(expire)) {
            holder.event_details.setText("  【已过期】" + title);
            holder.event_details.setTextColor(context.getResources().getColor(R.color.gray_background_93));
        } else {
            holder.event_details.setText(title);
            holder.event_details.setTextColor(context.getResources().getColor(R.color.gray_background_36));
        }
        holder.event_start_time.setText(strTime + " 至 " + endTime);
        // A uid equal to Constant.UID is shown as self-started; any other uid shows the contact
        // name looked up for it.
        if (Constant.UID.equals(uid)) {
            holder.name_of_remender.setText("我发起");
        } else {
            holder.name_of_remender.setText(name + "发起");
        }
        return convertView;
    }

    private class ViewHolder {
        private MyTextView event_reminder_year;
        private MyTextView event_reminder_day;
        private MyTextView event_details;
        private MyTextView event_start_time;
        private MyTextView name_of_remender;

    }

    public boolean needTitle(int position) {

        boolean isNeed;
        // The first row always opens a group, and a negative position never gets a header.
        if (position == 0) {
            isNeed = true;
        } else if (position < 0) {
            isNeed = false;
        } else {
            String currentTime = adapterList.get(position).getStarttime();
            String preTime = adapterList.get(position - 1).getStarttime();
            // If either start time is empty, no header is shown, so that row joins the group above
            // it.
            if (TextUtils.isEmpty(currentTime) || TextUtils.isEmpty(preTime)) {
                isNeed = false;
            } else {
                String curDate = Utils.formatTime(currentTime, "yyyy年MM月");
                String preDate = Utils.formatTime(preTime, "yyyy年MM月");
                // For example, start times in March and then April of the same year format to
                // different year-month strings, so the April row gets a header, while two rows in
                // the same month do not.
                isNeed = !curDate.equals(preDate);
            }
        }
        return isNeed;
    }
}
