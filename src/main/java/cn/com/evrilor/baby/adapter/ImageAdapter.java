/*
 * Shows a grid or list of picture thumbnails for a diary entry, with one cell that can act as an
 * "add image" button. Each row is a map, and the value under "image" chooses how the cell is
 * drawn. An Integer value shows the button, and tapping it sends a broadcast so another component
 * can open the picture chooser. A String value is treated as a picture location and handed to the
 * image loader. setImageLoader has to be called before any picture row is drawn.
 */
package cn.com.evrilor.baby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter{
    private Context mContext;
    private String path = "";
    private ViewHolder holder;
    private List<Map<String,Object>> dataList;
    private LayoutInflater mInflater;
    /**
     * The single drawable used as the background of the add-image cell.
     */
    private Integer[] mImageIds = { R.drawable.write_diary_addimage_button };
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
    /**
     * getView reads only the first key, "image", from each row map.
     */
    private String[] imageInfoArray = new String[] {"image", "id", "prePath"};
    
    
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
    public ImageAdapter(Context mContext,List<Map<String,Object>> dataList) {
        this.mContext = mContext;
        this.dataList=dataList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once and reused for every picture cell, so all thumbnails share the same rounded
        // display options.
        options=circleImageViewOptions.getRoundFigureOptions(mContext, true, 5);
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * The id is just the position, so ids are not stable across updateData calls.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Swaps in the caller's list reference without copying it, then asks the attached view to
     * redraw every visible cell through getView.
     */
    public void updateData(List<Map<String, Object>> dataList) {
        this.dataList = dataList;

        this.notifyDataSetChanged();
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when there is no recycled view, and its holder is kept in
        // the view tag so later calls skip findViewById.
        if (convertView == null) {  
            convertView = mInflater.inflate(R.layout.write_dairy_add_photo, null);               
            holder = new ViewHolder();
            holder.addPhoto = (ImageView) convertView.findViewById(R.id.gallery_photoListItem);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object object= dataList.get(position).get(imageInfoArray[0]);
        // An Integer entry marks the "add image" button; anything else is a picture path
        if (object instanceof Integer) {
            // Clears any picture left by a recycled photo cell so that only the button background
            // shows.
            holder.addPhoto.setImageDrawable(null);
            holder.addPhoto.setBackgroundResource(mImageIds[0]);
            holder.addPhoto.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Rapid repeated taps are ignored, so one tap sends at most one chooser
                    // broadcast.
                    if(!Utils.isFastDoubleClick()){
                    Intent intent = new Intent();
                    intent.setAction("cn.com.whtxiner.write_diary_choose_pic");
                    mContext.sendBroadcast(intent);
                    }  
                }
            });
        }else{
            path = (String) object;
            // A recycled view may have been the add-image cell, so its background, click listener
            // and clickable state are reset before the photo is shown.
            holder.addPhoto.setBackgroundResource(0);
            holder.addPhoto.setOnClickListener(null);
            holder.addPhoto.setClickable(false);
            try {
                File picFile = new File(path);
                if (picFile.exists()) {
                    imageLoader.displayImage("file://" + path, holder.addPhoto,options);
                } else {
                    imageLoader.displayImage(path, holder.addPhoto,options);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }  
        }   
        return convertView; 
    }
    private class ViewHolder{
        ImageView addPhoto;
    }
}
