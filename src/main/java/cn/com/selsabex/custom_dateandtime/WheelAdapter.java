package cn.com.selsabex.custom_dateandtime;

/**
 * 具体描述：WheelView中每个item的具体数据适配器
 */
public interface WheelAdapter {

    /**
     * 获取每个Wheel的Item数
     *
     * @return
     */
    public int getItemsCount();

    /**
     * 获取每个相应的Item数据
     *
     * @param index
     * @return
     */
    public String getItem(int index);

    /**
     * 获取每个Wheel上显示的最大数据位数
     *
     * @return
     */
    public int getMaximumLength();

}
