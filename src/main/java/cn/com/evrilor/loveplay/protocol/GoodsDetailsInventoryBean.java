/*
 * Stock-check reply whose data holds one stock count as a String; parse it, for example "3" to 3,
 * before comparing it with a wanted quantity.
 */
package cn.com.evrilor.loveplay.protocol;

/** 商品库存 */
public class GoodsDetailsInventoryBean {
	private String status;// 状态
	private String msg;// 提示信息
	private GoodsDetailsInventoryDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public GoodsDetailsInventoryDataBean getData() {
		return data;
	}

	/** 库存数据 */
	public static class GoodsDetailsInventoryDataBean {
		private String goods_number;// 库存数量

		public String getGoods_number() {
			return goods_number;
		}
	}
}
