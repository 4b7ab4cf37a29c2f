/*
 * Builds the rows of a leave-request history list, one row per LeaveRecordAdapterBean. getView
 * fills each recycled or new row with an avatar, the student and requester names, the record time,
 * the leave period, the reason and the approval state. The image loader and its listener come from
 * setImageLoader and must be set before the first row is drawn. updateList replaces the backing
 * list and triggers a redraw.
 */
package cn.com.evrilor.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.protocol.LeaveRecordAdapterBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;

public class LeaveRecordAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private Context context;
    private LayoutInflater adapterInflater;
    private List<LeaveRecordAdapterBean> adapterList;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

    public LeaveRecordAdapter(Context context, List<LeaveRecordAdapterBean> adapterList) {
        this.context = context;
        this.adapterList = adapterList;
        this.adapterInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Avatar display options are fetched once and shared by every row.
        options = circleImageViewOptions.getOptionsHead(true);
    }

    /**
     * Both values are used in every getView call, so this must run before the list is shown.
     */
    public void setImageLoader(ImageLoader imageLoader, ImageLoadingListener animateFirstListener) {
        this.imageLoader = imageLoader;
        this.animateFirstListener = animateFirstListener;
    }

    @Override
    public int getCount() {
        return this.adapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.adapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list reference without copying it and redraws the visible rows from it.
     */
    public void updateList(List<LeaveRecordAdapterBean> adapterList) {
        this.adapterList = adapterList;
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder caches the seven child views in the row's tag, so a recycled row is refilled
        // without looking up its views again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.adapterInflater.inflate(R.layout.listitem_leave_record, null);
            holder.leaveRecordHeadImg = (ImageView) convertView.findViewById(R.id.leave_record_head_img);
            holder.babyName = (MyTextView) convertView.findViewById(R.id.leave_record_head_name);
            holder.leaveRecordHeadName = (MyTextView) convertView.findViewById(R.id.leave_initiate_name);
            holder.leaveTimeDuration = (MyTextView) convertView.findViewById(R.id.leave_time_type);
            holder.leaveReasonType = (MyTextView) convertView.findViewById(R.id.leave_course_date);
            holder.leaveStartTimeDate = (MyTextView) convertView.findViewById(R.id.leave_start_time_date);
            holder.replyResult = (MyTextView) convertView.findViewById(R.id.leave_reply_result);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row uses the same Constant.BID, so every row shows the same avatar, requested at
        // 120 by 120.
        String sid = Constant.BID;
        final String headUrl = Utils.getAvatarUrl(context, sid, 120, 120);
        this.imageLoader.displayImage(headUrl,holder.leaveRecordHeadImg,options, animateFirstListener);
        holder.babyName.setText(adapterList.get(position).getSname());
        holder.leaveRecordHeadName.setText(adapterList.get(position).getUname());
        // The record time, the start time and the end time are all formatted with the pattern
        // yyyy-MM-dd HH:mm.
        String time = Utils.formatTime(adapterList.get(position).getTime(), "yyyy-MM-dd HH:mm");
        holder.leaveTimeDuration.setText(time);
        String strTime = adapterList.get(position).getStarttime();
        String endTime = adapterList.get(position).getEndtime();
        String strtime = Utils.formatTime(strTime, "yyyy-MM-dd HH:mm");
        String endtime = Utils.formatTime(endTime, "yyyy-MM-dd HH:mm");
        // The period is shown as the start text, the "至" separator, then the end text.
        holder.leaveStartTimeDate.setText(strtime + " 至 " + endtime);
        String reason = adapterList.get(position).getContent();
        // Drop a trailing comma from the reason list
        if (reason.endsWith(",")) {
            // Only one trailing comma is removed, so "a,b," becomes "a,b" and "a,," becomes "a,".
            reason = reason.substring(0, reason.length() - 1);
        }
        holder.leaveReasonType.setText(reason);
        String status = adapterList.get(position).getStatus();
        String affirmname = adapterList.get(position).getAffirmname();
        // Status "1" shows the approver name with a confirmed label. Status "0" shows a pending
        // label without a name. Any other value, including null, shows the approver name with a
        // rejected label.
        if ("1".equals(status)) {
            holder.replyResult.setText(affirmname + "已确认");
        } else if ("0".equals(status)) {
            holder.replyResult.setText("审批中");
        } else {
            holder.replyResult.setText(affirmname + "已拒绝");
        }
        return convertView;
    }

    /**
     * Holds a row's child views so that getView can refill them directly.
     */
    public class ViewHolder {
        ImageView leaveRecordHeadImg;
        MyTextView babyName;
        MyTextView leaveRecordHeadName;
        MyTextView leaveTimeDuration;
        MyTextView leaveReasonType;
        MyTextView leaveStartTimeDate;
        MyTextView replyResult;
    }
}
