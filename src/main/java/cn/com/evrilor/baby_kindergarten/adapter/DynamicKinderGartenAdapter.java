/*
 * Binds a list of maps, one per post, to rows holding a text body, a formatted time, a voice
 * marker and a thumbnail. The caller's key array names the map entries at positions 1, 3, 5, 6 and
 * 7: content, time, picture list, voice list and a placeholder flag. Images go through the shared
 * ImageLoader instance with one of two option sets built once in the constructor. Rows are
 * recycled through a holder kept in the view's tag.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class DynamicKinderGartenAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;
    /**
     * key is the caller's array of map keys. picKey names the entry read from the first picture
     * map.
     */
    private String[] key, picKey = { "attachment" };
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsRandomimg;

    public DynamicKinderGartenAdapter(Context context,
                                      List<Map<String, Object>> list, String[] key) {
        super();
        this.context = context;
        this.list = list;
        this.key = key;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both option sets cache in memory and on disk and decode as RGB_565. They differ only in
        // the drawable shown while loading, for an empty address and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_default_diagram1)
                .showImageForEmptyUri(R.drawable.list_default_diagram1)
                .showImageOnFail(R.drawable.list_default_diagram1).cacheInMemory(
                        true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsRandomimg = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_default_diagram2)
                .showImageForEmptyUri(R.drawable.list_default_diagram2)
                .showImageOnFail(R.drawable.list_default_diagram2).cacheInMemory(
                        true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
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
     * Swaps in a new list reference and redraws. The adapter keeps the caller's list, so getCount
     * follows that list's current size.
     */
    public void upDataList(List<Map<String, Object>> list) {
        this.list = list;
        notifyDataSetChanged();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.listitem_yellowpages_dynamic, null);
            holderView = new HolderView();

            holderView.dynamic_img = (ImageView) convertView
                    .findViewById(R.id.listitem_yellowpages_dynamic_img);
            holderView.content = (MyTextView) convertView
                    .findViewById(R.id.listitem_yellowpages_dynamic_content);
            holderView.time = (MyTextView) convertView
                    .findViewById(R.id.listitem_yellowpages_dynamic_time);

            holderView.small_play = (ImageView) convertView
                    .findViewById(R.id.listitem_yellowpages_dynamic_paly_small);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // String.valueOf turns a missing entry into the text "null" rather than throwing, before
        // trimming.
        String contentStr = String.valueOf(list.get(position).get(key[1]))
                .trim();
        String timeStr = String.valueOf(list.get(position).get(key[3])).trim();
        holderView.content.setText(Constant
                .formatSmiles(contentStr, context));
        holderView.time.setText(Utils.formatTime(timeStr,
                "yyyy-MM-dd HH:mm"));

        // The voice entry is cast unchecked and must be a list. Any non-empty list shows the small
        // play icon; an empty one hides it.
        List<Map<String, Object>> mVoiceList = (List<Map<String, Object>>) list
                .get(position).get(key[6]);

        if (mVoiceList.size() > 0) {
            holderView.small_play.setVisibility(View.VISIBLE);
        } else {
            holderView.small_play.setVisibility(View.GONE);
        }
        List<Map<String, Object>> mPicList = (List<Map<String, Object>>) list
                .get(position).get(key[5]);
        // Stays an empty string when the picture list is missing or empty. Otherwise it is the
        // first picture's attachment value.
        String picStr = "";
        if (mPicList != null) {
            if (mPicList.size() > 0) {
                picStr = String.valueOf(mPicList.get(0).get(picKey[0]));
            }
        }

        // equals matches only a String "0". An Integer 0 or any other value picks the second
        // option set, so the placeholder depends on how the flag was stored.
        if ("0".equals(list.get(position).get(key[7]))) {
            imageLoader.displayImage(picStr, holderView.dynamic_img,
                    options);

        } else {
            imageLoader.displayImage(picStr, holderView.dynamic_img,
                    optionsRandomimg);

        }

        return convertView;
    }

    public class HolderView {
        private MyTextView content, time;
        private ImageView dynamic_img, small_play;

    }
}
