/*
 * Binds a list of goods awaiting review: each row shows the goods image, its name, a five-heart
 * rating and a comment box, and the user's input is written straight back into that row's map in
 * dataList. The key array passed to the constructor supplies the entry names: index 0 is the image
 * URL, 1 the name, 3 the comment and 4 the rating. getView reads those entries, paints the hearts
 * through setStarNum, and installs click, text and touch listeners that update the same map. After
 * editing, the caller can read ratings and comments from the list it passed in or last gave to
 * updateList. clickPos is shared across rows and remembers which comment box was last touched, so
 * focus can follow that row when views are recycled.
 */
package cn.com.evrilor.myorder.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class EvaluateGoodsAdapter extends BaseAdapter {

    private List<Map<String, Object>> dataList;
    private LayoutInflater mInflater;
    /**
     * Position of the row whose comment box last had a touch released on it, or -1 until that
     * happens; getView uses it to pick which recycled EditText takes focus.
     */
    private int clickPos = -1;
    /**
     * getView reads indexes 0, 1, 3 and 4, so the array given to the constructor needs at least
     * five entries.
     */
    private String[] goodsItems = new String[] {};
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;

    public EvaluateGoodsAdapter(Context context, List<Map<String, Object>> dataList,
                                String[] items, ImageLoader imageLoader,
                                DisplayImageOptions options,
                                ImageLoadingListener animateFirstListener) {
        this.dataList = dataList;
        this.goodsItems = items;
        this.imageLoader = imageLoader;
        this.options = options;
        this.animateFirstListener = animateFirstListener;
        mInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Swaps in a new list reference and rebinds the visible rows; later ratings and comments are
     * written into this new list, not the previous one.
     */
    public void updateList(List<Map<String, Object>> list) {
        this.dataList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;
        // Child views are looked up once, when a row is inflated; a recycled row reuses the Holder
        // kept in its tag. That is why every value below is set again on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_evaluategoods, null);
            holder = new Holder();

            holder.goodsImage = (ImageView) convertView
                .findViewById(R.id.evaluateGoods_imageView);
            holder.goodsTitle = (MyTextView) convertView
                .findViewById(R.id.evaluateGoods_title);
            holder.rankOneLayout = (RelativeLayout) convertView
                .findViewById(R.id.evaluateGoods_reputation1_layout);
            holder.rankOne = (ImageView) convertView
                .findViewById(R.id.evaluateGoods_reputation1);
            holder.rankTwoLayout = (RelativeLayout) convertView
                .findViewById(R.id.evaluateGoods_reputation2_layout);
            holder.rankTwo = (ImageView) convertView
                .findViewById(R.id.evaluateGoods_reputation2);
            holder.rankThreeLayout = (RelativeLayout) convertView
                .findViewById(R.id.evaluateGoods_reputation3_layout);
            holder.rankThree = (ImageView) convertView
                .findViewById(R.id.evaluateGoods_reputation3);
            holder.rankFourLayout = (RelativeLayout) convertView
                .findViewById(R.id.evaluateGoods_reputation4_layout);
            holder.rankFour = (ImageView) convertView
                .findViewById(R.id.evaluateGoods_reputation4);
            holder.rankFiveLayout = (RelativeLayout) convertView
                .findViewById(R.id.evaluateGoods_reputation5_layout);
            holder.rankFive = (ImageView) convertView
                .findViewById(R.id.evaluateGoods_reputation5);
            holder.commentContent = (EditText) convertView
                .findViewById(R.id.evaluateGoods_editText);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        String url = (String) dataList.get(position).get(goodsItems[0]);
        // A missing or empty URL reaches the image loader as an empty string, never as null.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        imageLoader.displayImage(url, holder.goodsImage, options,
            animateFirstListener);
        String goodsName = (String) dataList.get(position).get(goodsItems[1]);
        holder.goodsTitle.setText(goodsName);
        Object storedRank = dataList.get(position).get(goodsItems[4]);
        // The rating may be an Integer written by the click handlers below or another object from
        // the source data, so it is turned into text first; a null entry stays null, which
        // setStarNum treats as zero hearts.
        setStarNum(storedRank == null ? null : String.valueOf(storedRank), holder);

        // Each of the five layouts sets a rating from 1 to 5. A tap repaints the hearts at once
        // and stores the number under goodsItems[4], so a later rebind of this row shows the same
        // count. For example, a tap on the third layout fills hearts one to three and puts 3 in
        // the map.
        holder.rankOneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStarNum("1", holder);
                dataList.get(position).put(goodsItems[4], 1);
            }
        });
        holder.rankTwoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStarNum("2", holder);
                dataList.get(position).put(goodsItems[4], 2);
            }
        });
        holder.rankThreeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStarNum("3", holder);
                dataList.get(position).put(goodsItems[4], 3);
            }
        });
        holder.rankFourLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStarNum("4", holder);
                dataList.get(position).put(goodsItems[4], 4);
            }
        });
        holder.rankFiveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStarNum("5", holder);
                dataList.get(position).put(goodsItems[4], 5);
            }
        });

        // The previous watcher must be removed before setText. Otherwise, filling a recycled box
        // with this row's comment would fire the old watcher and copy the text into the map of the
        // row the view showed before.
        if (holder.commentWatcher != null) {
            holder.commentContent.removeTextChangedListener(holder.commentWatcher);
        }
        // A missing comment shows as an empty box rather than the text left over from whatever row
        // last used this view.
        Object comment = dataList.get(position).get(goodsItems[3]);
        holder.commentContent.setText(comment == null ? "" : comment.toString());
        // A new watcher is created per bind and is tied to this position; it saves the whole text
        // as a String under goodsItems[3] after every change.
        holder.commentWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dataList.get(position).put(goodsItems[3], s.toString());
            }
        };
        holder.commentContent.addTextChangedListener(holder.commentWatcher);

        // The shared typeface is applied only when that field is set; otherwise the box keeps the
        // typeface from its layout.
        if (Constant.CHINESESIMPLIFIED != null) {
            holder.commentContent.setTypeface(Constant.CHINESESIMPLIFIED);
        }
        //当点击content时,让点击的item获取焦点
        holder.commentContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release of a touch records the row. Returning false lets the EditText
                // still handle the event itself, so it takes focus and shows the cursor as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickPos = position;
                }
                return false;
            }
        });
        // Focus is cleared on every bind and given back only to the box now showing clickPos, so a
        // recycled view that held focus for another row loses it. For example, after a touch on
        // row 2's box, clickPos is 2, and whichever view is next bound to position 2 requests
        // focus.
        holder.commentContent.clearFocus();
        if (clickPos != -1) {
            if (clickPos == position) {
                holder.commentContent.requestFocus();
            }
        }

        return convertView;
    }

    /**
     * Fills hearts left to right for a rating from 0 to 5 given as text. Null or empty counts as 0
     * and empties all five; "3" fills the first three and empties the last two. Values outside 0
     * to 5 match no case and leave the backgrounds unchanged.
     */
    private void setStarNum(String rank, Holder holder) {
        rank = TextUtils.isEmpty(rank) ? "0" : rank;
        switch (Integer.parseInt(rank)) {
            case 0:
                holder.rankOne.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankTwo.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankThree.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankFour.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankFive.setBackgroundResource(R.drawable.comment_empty_red_heart);
                break;
            case 1:
                holder.rankOne.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankTwo.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankThree.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankFour.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankFive.setBackgroundResource(R.drawable.comment_empty_red_heart);
                break;
            case 2:
                holder.rankOne.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankTwo.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankThree.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankFour.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankFive.setBackgroundResource(R.drawable.comment_empty_red_heart);
                break;
            case 3:
                holder.rankOne.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankTwo.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankThree.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankFour.setBackgroundResource(R.drawable.comment_empty_red_heart);
                holder.rankFive.setBackgroundResource(R.drawable.comment_empty_red_heart);
                break;
            case 4:
                holder.rankOne.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankTwo.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankThree.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankFour.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankFive.setBackgroundResource(R.drawable.comment_empty_red_heart);
                break;
            case 5:
                holder.rankOne.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankTwo.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankThree.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankFour.setBackgroundResource(R.drawable.comment_red_heart);
                holder.rankFive.setBackgroundResource(R.drawable.comment_red_heart);
                break;
            default:
                break;
        }
    }

    /**
     * Holds one row's child views plus the comment watcher currently attached to its EditText,
     * kept so the next bind can detach it.
     */
    private class Holder {
        private ImageView goodsImage;
        private MyTextView goodsTitle;
        private ImageView rankOne;
        private RelativeLayout rankOneLayout;
        private ImageView rankTwo;
        private RelativeLayout rankTwoLayout;
        private ImageView rankThree;
        private RelativeLayout rankThreeLayout;
        private ImageView rankFour;
        private RelativeLayout rankFourLayout;
        private ImageView rankFive;
        private RelativeLayout rankFiveLayout;
        private EditText commentContent;
        private TextWatcher commentWatcher;
    }
}
