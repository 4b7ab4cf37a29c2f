/*
 * Renders a chat conversation. A message goes on the right when its uid equals Constant.UID and on
 * the left otherwise, with the matching avatar and a time label. The right avatar address is
 * computed once in the constructor from Constant.UID, and the left one is passed in. Both load
 * through the ImageLoader and listener given by setImageLoader, which must run before the first
 * getView. Rows are not recycled; every call inflates a fresh view.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.HaveXinerDialogAdapterBean;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HaveXinerDialogAdapter extends BaseAdapter {

    private List<HaveXinerDialogAdapterBean> adapterList = new ArrayList<HaveXinerDialogAdapterBean>();
    private LayoutInflater inflater;
    private String rightHead = "";
    /**
     * Avatar address for the other party, used on every left-hand row.
     */
    private String leftHead;

    //加载圆角图片需要
    private ImageLoadingListener animateFirstListener;
    private ImageLoader imageLoader;
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
    private DisplayImageOptions options;
    private Context context;

    public HaveXinerDialogAdapter(Context context, List<HaveXinerDialogAdapterBean> list, String leftHead) {
        this.context = context;
        this.context = context;
        this.adapterList = list;
        this.leftHead = leftHead;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once at a 120 by 120 size from Constant.UID, so a later change to UID does not
        // reach this adapter.
        rightHead = Utils.getAvatarUrl(context,Constant.UID,120,120);
        // The same circular head options serve both avatars.
        options = circleImageViewOptions.getOptionsHead(true);
    }

    /**
     * Supplies the loader and listener used by getView; until this is called, imageLoader is null.
     */
    public void setImageLoader(ImageLoader imageLoader,ImageLoadingListener listener){
        this.imageLoader = imageLoader;
        this.animateFirstListener = listener;
    }


    @Override
    public int getCount() {
        return adapterList.size();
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
     * Replaces the message list and redraws. Time gaps are then recomputed against the new list's
     * neighbours.
     */
    public void upDateList(List<HaveXinerDialogAdapterBean> list) {
        this.adapterList = list;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each row costs an inflate. The drawing-cache calls below turn
        // caching off for the new view.
        View view = null;

        if (Constant.UID.equals(adapterList.get(position).getUid())) {
            view = inflater.inflate(R.layout.listitem_have_xiner_chatright, null);
            view.setDrawingCacheEnabled(false);
            view.setWillNotCacheDrawing(true);
            MyTextView contentTextview = (MyTextView) view.findViewById(R.id.have_xiner_right_textView);
            MyTextView haveXinerRightTimetext = (MyTextView) view.findViewById(R.id.have_xiner_right_timetext);
            ImageView haveXinerRightHeadImg = (ImageView) view.findViewById(R.id.have_xiner_right_head_img);

            imageLoader.displayImage(rightHead,haveXinerRightHeadImg,options,animateFirstListener);

            // The first message always shows its time. A later one shows it only when its time
            // exceeds the previous message's by more than 1800, whichever side that message was
            // on. For times "1000" then "2900" the gap of 1900 shows the label; "1000" then "2500"
            // hides it. Times are parsed with Integer.valueOf, so non-numeric text throws
            // NumberFormatException.
            if (position == 0) {
                haveXinerRightTimetext.setVisibility(View.VISIBLE);
                haveXinerRightTimetext.setText(Utils.formatTime(adapterList.get(position).getTime(), "HH:mm"));
            } else {
                String oldTime = adapterList.get(position - 1).getTime();
                String time = adapterList.get(position).getTime();
                if ((Integer.valueOf(time) - Integer.valueOf(oldTime)) > 30 * 60) {
                    haveXinerRightTimetext.setVisibility(View.VISIBLE);
                    haveXinerRightTimetext.setText(Utils.formatTime(time, "HH:mm"));
                } else {
                    haveXinerRightTimetext.setVisibility(View.GONE);
                }
            }

            contentTextview.setText(adapterList.get(position).getContent());
        } else {
            view = inflater.inflate(R.layout.listitem_have_xiner_chatleft, null);
            view.setDrawingCacheEnabled(false);
            view.setWillNotCacheDrawing(true);
            MyTextView contentTextview = (MyTextView) view.findViewById(R.id.have_xiner_left_textView);
            MyTextView haveXinerLeftTimetext = (MyTextView) view.findViewById(R.id.have_xiner_left_timetext);
            ImageView haveXinerLeftHeadImg = (ImageView) view.findViewById(R.id.have_xiner_left_head_img);

            imageLoader.displayImage(leftHead,haveXinerLeftHeadImg,options,animateFirstListener);
            // Same time-label rule as the right-hand branch, again comparing with the preceding
            // message whatever its sender.
            if (position == 0) {
                haveXinerLeftTimetext.setVisibility(View.VISIBLE);
                haveXinerLeftTimetext.setText(Utils.formatTime(adapterList.get(position).getTime(), "HH:mm"));
            } else {
                String oldTime = adapterList.get(position - 1).getTime();
                String time = adapterList.get(position).getTime();
                if ((Integer.valueOf(time) - Integer.valueOf(oldTime)) > 30 * 60) {
                    haveXinerLeftTimetext.setVisibility(View.VISIBLE);
                    haveXinerLeftTimetext.setText(Utils.formatTime(time, "HH:mm"));
                } else {
                    haveXinerLeftTimetext.setVisibility(View.GONE);
                }
            }
            contentTextview.setText(adapterList.get(position).getContent());
        }
        view.destroyDrawingCache();
        return view;
    }

}
