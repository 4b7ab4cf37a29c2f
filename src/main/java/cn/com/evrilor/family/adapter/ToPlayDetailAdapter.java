/*
 * Lists users by uid, each row showing an avatar image and a contact name. The uid list is held by
 * reference, replaced by updateList and returned by getDataList. getView recycles rows through a
 * Holder stored in the view tag.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 待参与事件的用户信息adapter
 */
public class ToPlayDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> dataList;
    private LayoutInflater mInflater;
    private ContastUtil contastUtil;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    // circleImageView配置
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
            .getInstance();

    public ToPlayDetailAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.dataList = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contastUtil = new ContastUtil(context);
        // options has no initializer, so this assignment holds even though the field is declared
        // below the constructor; every row's avatar uses these same options.
        options = circleImageViewOptions.getOptionsClickHead(true);
    }

    private DisplayImageOptions options;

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

    public List<String> getDataList() {
        return dataList;
    }

    public void updateList(List<String> uids) {
        // Replaces the list reference rather than its contents, then redraws; getDataList returns
        // this same list afterwards.
        this.dataList = uids;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated and its two views cached in a Holder only when no recycled view is
        // passed in.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gallery_personlist, null);
            holder = new Holder();
            holder.personHeadImage = (ImageView) convertView
                    .findViewById(R.id.gallery_personlist_personHeadImage);
            holder.personName = (MyTextView) convertView
                    .findViewById(R.id.gallery_personlist_personName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 头像获取
        String uid = dataList.get(position);

        // The avatar URL is built from the uid for a 60 by 60 size, and the same uid keys the name
        // lookup below.
        String headUrl = Utils.getAvatarUrl(mContext, uid, 60, 60);
        // The image is requested on every bind, so a recycled row is pointed at the current user's
        // avatar URL.
        imageLoader.displayImage(headUrl, holder.personHeadImage, options);
        holder.personName.setText(contastUtil.getContastInfo(uid, 1));
        return convertView;
    }

    private class Holder {
        private ImageView personHeadImage;
        private MyTextView personName;
    }

}
