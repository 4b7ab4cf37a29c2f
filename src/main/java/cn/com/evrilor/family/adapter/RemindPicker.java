/*
 * Shows one cyclic scroll wheel over a string array and keeps the chosen string. The constructor
 * stores the array, then init builds the wheel with an inner adapter over that same array. Each
 * wheel change stores the item at the new index through setWeek, then hands that string to the
 * registered OnChangeListener, if one is set.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import cn.com.selsabex.custom_dateandtime.OnWheelChangedListener;
import cn.com.selsabex.custom_dateandtime.WheelAdapter;
import cn.com.selsabex.custom_dateandtime.WheelView;

/**
 * 单列滚轮选择器
 */
public class RemindPicker extends LinearLayout {
    private Context context;
    private WheelView weekWheel;
    /**
     * Last selected string, returned by getWeek; it stays "0" until the wheel moves or setWeek is
     * called.
     */
    private String itemAge = "0";
    private OnChangeListener onChangeListener;

    private String[] itemName;


    public RemindPicker(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public RemindPicker(Context context, String[] name) {
        super(context);
        this.context = context;
        // The array has to be stored before init runs, because init passes it straight to the
        // adapter.
        this.itemName = name;
        init(context);
    }

    private void init(Context context) {
        weekWheel = new WheelView(context);
        LinearLayout.LayoutParams lparams_hours = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lparams_hours.setMargins(0, 0, 6, 0);
        weekWheel.setLayoutParams(lparams_hours);
        weekWheel.setAdapter(new RemindWheelAdapter(itemName));
        weekWheel.setVisibleItems(3);
        weekWheel.setCyclic(true);
        weekWheel.setTextSize(20);
        weekWheel.addChangingListener(onWeekChangedListener);
        addView(weekWheel);
    }


    private OnWheelChangedListener onWeekChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // newValue indexes itemName directly: for example, index 2 of a three-item array
            // stores its third string, and the listener then receives that string through getWeek.
            setWeek(itemName[newValue], newValue);
            if (onChangeListener != null) {
                onChangeListener.onChange(getWeek());
            }
        }
    };

    public interface OnChangeListener {
        public void onChange(String week);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }


    /**
     * Only the stored string and the wheel position change here, and nothing checks that index and
     * setWeek belong together, so callers pass a matching pair.
     */
    public void setWeek(String setWeek, int index) {
        this.itemAge = setWeek;
        weekWheel.setCurrentItem(index);
    }

    public String getWeek() {
        return itemAge;
    }


    public class RemindWheelAdapter implements WheelAdapter {
        private String[] num;

        public RemindWheelAdapter(String[] num) {
            this.num = num;
        }


        @Override
        public String getItem(int index) {
            return num[index];
        }

        @Override
        public int getItemsCount() {
            return num.length;
        }

        @Override
        public int getMaximumLength() {
            return 12;
        }

    }

}
