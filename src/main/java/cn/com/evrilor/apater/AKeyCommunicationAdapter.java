/*
 * Binds a list of string maps to grid cells, inflating a fresh cell for each call, with a picture
 * chosen by the map's "from" value and a caption from "photo_name". A "from" of "2" shows a fixed
 * drawable, "0" goes through the image loader, and any other value is read as a local file drawn
 * as a circle. Only a cell whose caption equals one fixed label gets a click listener, which
 * passes the clicked view's tag to the hosting activity. updateList swaps the backing list and
 * redraws.
 */
package cn.com.evrilor.apater;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.AKeyCommunicationActivity;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.CircleDrawable;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AKeyCommunicationAdapter extends BaseAdapter {

    /**
     * This empty list is replaced by the constructor's list, so getCount and getView read whatever
     * list was set last.
     */
    private List<Map<String,String>> listData = new ArrayList<Map<String,String>>();;
    private LayoutInflater li;
    private AKeyCommunicationActivity context;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private ImageLoader imageLoader;
    private Resources res ;
    /**
     * Casts the clicked view's tag to String, so a tag of another type throws ClassCastException,
     * then hands it to the activity that built the adapter.
     */
    private View.OnClickListener Listener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            String tag=(String) v.getTag();
            context.listItemClickResult(tag);
        }
    };
    public AKeyCommunicationAdapter(AKeyCommunicationActivity context,
            List<Map<String, String>> listData, DisplayImageOptions options,
            ImageLoadingListener animateFirstListener, ImageLoader imageLoader) {
        super();
        this.context = context;
        res = context.getResources();
        this.li = context.getLayoutInflater();
        this.options = options;
        this.animateFirstListener = animateFirstListener;
        this.imageLoader = imageLoader;
        this.listData = listData;
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map, so callers that need the data must index their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Keeps the caller's reference, so later edits to that list appear on the next redraw.
     */
    public void updateList(List<Map<String,String>> list){
        this.listData = list;
        this.notifyDataSetChanged();
    }
    /**
     * Both are overwritten on every getView call and only refer to the current cell while that
     * call runs.
     */
    private ImageView igv;
    private TextView tv;
    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View v = li.inflate(R.layout.ad_key_gridview, null, true);
        final Map<String,String> map=listData.get(position);
        igv=(ImageView)v.findViewById(R.id.photo_img);
        String from=map.get("from");
        if ("2".equals(from)) {
            igv.setImageResource(R.drawable.add_contact_file);
        }else if ("0".equals(from)) {
            // A missing "photo_img" key throws NullPointerException at toString; an empty value is
            // still handed to the image loader.
            String url = map.get("photo_img").toString();
            if (TextUtils.isEmpty(url)){
                url = "";
            }
            imageLoader.displayImage(url, igv, options, animateFirstListener);
        }else {
            // local file path: decode and show as a circle
            String url = map.get("photo_img").toString();
            // A non-empty value is decoded as a file path; if decoding yields null, the default
            // head image is shown.
            if (!TextUtils.isEmpty(url)){
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            if (bitmap == null){
                igv.setImageResource(R.drawable.headimg_normal);
            }else {
                igv.setImageDrawable(new CircleDrawable(bitmap));
            }
            }else{
                // Reached only when the path is empty, so the loader receives "".
                imageLoader.displayImage(url, igv, options, animateFirstListener);
            }
        }   
        tv=(TextView)v.findViewById(R.id.photo_name);
        tv.setText(map.get("photo_name"));
        // Compares the displayed caption rather than a map key, so only an exact match with this
        // label makes the picture clickable.
        if(tv.getText().toString().equals("添加联系人")){
            igv.setOnClickListener(Listener);
        }
        return v;

    }



}
