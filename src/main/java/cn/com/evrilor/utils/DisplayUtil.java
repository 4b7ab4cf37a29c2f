package cn.com.evrilor.utils;

/**
 * 类说明：dp 与 px 的换算
 */
public class DisplayUtil {

	/** dp 转为 px（四舍五入） */
	public static int dip2px(float dpValue, float density) {
		return (int) (dpValue * density + 0.5f);
	}
}
