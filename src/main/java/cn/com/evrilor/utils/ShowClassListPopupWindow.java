/*
 * Shows a popup list anchored at a fixed point on a view and reports the tapped row back through a
 * Handler. One constructor flattens the class names of every ClassListBean into a string list. The
 * other takes rows as maps plus a key array. showCourseWeekList builds the popup on its first call
 * and toggles it on later calls, choosing the adapter by whether the string list exists. A row tap
 * stores its position in a static field, sends message 15 to the handler and dismisses the popup,
 * so the handler's owner then reads getMpos.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.protocol.ClassListBean;
import cn.com.evrilor.baby_classpackage.protocol.ClassListClassListChildBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Used as a plain helper object: the context passed in must be an Activity, because the window
 * manager is reached through a cast to Activity.
 */
public class ShowClassListPopupWindow extends Activity{

    /**
     * These static fields are shared by every instance, so constructing another popup overwrites
     * the context, handler, anchor view and row data seen by earlier ones.
     */
    private static Context mcontext;
    private static Handler mhandler;
    /**
     * Holds the row last tapped in any popup; it stays at its old value until the next tap.
     */
    private static int mpos;
    private static List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
    /**
     * Only its first element is used, as the map key whose value MySpinnerAdapter shows; it starts
     * empty, so the map form needs at least one key.
     */
    private static String[] itemArray = new String[] {};
    private static List<ClassListBean> bean;
    private static View mview;
    private Handler mOwnHandler;
    /**
     * Created on the first showCourseWeekList call and reused afterwards, so later row-data
     * changes don't reach an already built list.
     */
    private PopupWindow mPopupWindow;
    /**
     * Left null by the map constructor, and that null is what makes showCourseWeekList pick
     * MySpinnerAdapter.
     */
    private ArrayList<String> list_popupwindow;
    private LayoutInflater mInflater;
    /**
     * The message code sent to the caller's handler after a row tap.
     */
    private final static int BACKMSG = 15;

    /**
     * This form shows the class names of the given beans, one per row, in their order; listItem
     * and itemArray are not used by it.
     */
    public ShowClassListPopupWindow(Context context , List<ClassListBean> bean ,Handler handler ,View view) {
        mcontext = context ;
        this.bean = bean ;
        setMhandler(handler);
        mOwnHandler = handler;
        mview = view ;
        mInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list_popupwindow = new ArrayList<String>();
        // Rows follow bean order, then child order: beans holding 2 and 3 classes give positions
        // 0–4. A bean with null data or a null classlist adds no rows.
        for (ClassListBean classListBean : bean) {
            if (classListBean.getData() != null && classListBean.getData().getClasslist() != null) {
                for (ClassListClassListChildBean child : classListBean.getData().getClasslist()) {
                    list_popupwindow.add(child.getClassname());
                }
            }
        }
	}

	public ShowClassListPopupWindow(Context context, List<Map<String, Object>> listItem,
            String[] itemArray , Handler handler, View view) {
        mcontext = context;
        // Assigns the shared static list, so the row data also changes for any other instance
        // built earlier.
        this.listItem = listItem;
        this.itemArray = itemArray;
        this.setMhandler(handler);
        mOwnHandler = handler;
        mview = view ;
        mInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //这是显示popupwindow的方法
    public void showCourseWeekList() {
        // The first call builds and shows the window; later calls only hide it if it is visible or
        // reshow it if it is not.
        if (mPopupWindow == null) {
            LayoutInflater inflater =
                (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View class_works_popopwindow =
                inflater.inflate(R.layout.listitem_choiceclass, null);
            ListView listview = (ListView) class_works_popopwindow.findViewById(R.id.listitem_choiceclass_listview);
            BaseAdapter adapter = list_popupwindow != null ? new ShowClassListAdapter(mcontext, list_popupwindow) : new MySpinnerAdapter(mcontext,listItem);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The position is stored before the message is sent, so the handler can read
                    // it with getMpos when the message arrives.
                    ShowClassListPopupWindow.setMpos(position);
                    mOwnHandler.sendEmptyMessage(BACKMSG);
                    mPopupWindow.dismiss();
                }
            });
            //得到尺寸
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mcontext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width and height are given in dp (80 by 240) and converted with the screen density;
            // passing true makes the window focusable from creation.
            mPopupWindow = new PopupWindow(class_works_popopwindow,
                DisplayUtil.dip2px(80, dm.density),
                DisplayUtil.dip2px(240, dm.density), true);
            // A background is set together with outside-touchable so a touch outside the window
            // closes it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // The first showing sits 5 dp from the left and 185 dp from the top of the anchor's
            // window.
            mPopupWindow.showAtLocation(mview, Gravity.TOP | Gravity.LEFT,
                DisplayUtil.dip2px(5, dm.density), DisplayUtil.dip2px(185, dm.density));
        } else {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mcontext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                // A reshow uses a top offset of 135 dp, not the 185 dp used when the window is
                // first created.
                mPopupWindow.showAtLocation(mview, Gravity.TOP | Gravity.LEFT,
                    DisplayUtil.dip2px(5, dm.density), DisplayUtil.dip2px(135, dm.density));
            }
        }
        // Runs on every path, including right after a dismiss.
        mPopupWindow.update();
    }



    /**
     * Shows one map row per item, using the text stored under itemArray[0].
     */
    private class MySpinnerAdapter extends BaseAdapter {
        private Context mContext;
        private List<Map<String, Object>> dataList;

        public MySpinnerAdapter(Context context, List<Map<String, Object>> list) {
            mContext = context;
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int pos) {
            return dataList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Replaces the backing list and asks the ListView to redraw. It does not change the static
         * listItem.
         */
        public void updateList(List<Map<String, Object>> mList) {
            dataList = mList;
            notifyDataSetChanged();
        }

        private class Holder {
            private MyTextView weekText;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup arg2) {
            Holder mHolder = null;
            // Recycled row views keep their Holder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_spinner, null);
                mHolder = new Holder();
                mHolder.weekText = (MyTextView) convertView.findViewById(R.id.listitem_spinner_textView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }
            // The cast expects a String under that key; a missing key yields null and shows empty
            // text.
            String current = (String) dataList.get(pos).get(itemArray[0]);
            mHolder.weekText.setText(current);
            return convertView;
        }

    }

	/**
	 * Read this after receiving message 15 to learn which row was tapped.
	 */
	public static int getMpos() {
		return mpos;
	}
	public static void setMpos(int mpos) {
		ShowClassListPopupWindow.mpos = mpos;
	}
	public static Handler getMhandler() {
		return mhandler;
	}
	public static void setMhandler(Handler mhandler) {
		ShowClassListPopupWindow.mhandler = mhandler;
	}


    /**
     * Shows one class name per row, and the row index is the position reported through mpos.
     */
    private class ShowClassListAdapter extends BaseAdapter {
        private List<String> list;
        private Context mContext;
        public ShowClassListAdapter(Context context, List<String> list) {
            this.list = list;
            mContext = context;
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

        private class Holder {
            private MyTextView classTextView;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            Holder mHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_showclasslist, null);
                mHolder = new Holder();
                mHolder.classTextView = (MyTextView) convertView
                        .findViewById(R.id.listitem_showclasslist_textview);
                convertView.setTag(mHolder);
            } else {
                mHolder = (Holder) convertView.getTag();
            }
            // The same view-holder reuse as in MySpinnerAdapter: only the text changes when a row
            // view is recycled.
            mHolder.classTextView.setText(list.get(pos));
            return convertView;
        }

    }
}
