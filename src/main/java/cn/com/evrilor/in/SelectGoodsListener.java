/*
 * Callback reporting whether every item is now selected.
 */
package cn.com.evrilor.in;

/**
 * @Description：点击商品的监听
 */
public interface SelectGoodsListener {

	public void allSelect(boolean isAllSelcet);
}
