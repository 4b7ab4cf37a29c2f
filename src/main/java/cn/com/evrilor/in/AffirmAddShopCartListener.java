/*
 * Callback fired when the add-to-cart dialog is confirmed, passing a map that describes the click.
 */
package cn.com.evrilor.in;

import java.util.Map;

/**
 * 普通商品添加购物车弹窗监听
 */
public interface AffirmAddShopCartListener {

	public void affirmAdd(Map<String, Object> clickMap);
}
