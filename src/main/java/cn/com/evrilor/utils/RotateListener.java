/*
 * Callback that receives a direction string when a rotation ends.
 */
package cn.com.evrilor.utils;

/**
 * 类说明：旋转时显示
 */
public interface RotateListener {
	void showEndRotate(String direction);
}
