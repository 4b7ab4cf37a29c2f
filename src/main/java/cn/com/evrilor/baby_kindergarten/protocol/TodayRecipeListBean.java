/*
 * Holds a week of recipes as seven lists, one per weekday; each item is a meal with a main course,
 * a snack and pictures. The class has getters only, so an unset day reads as null.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 一周的食谱：w1（星期一）至 w7（星期日），每天依次为早、中、晚三餐
 */
public class TodayRecipeListBean {

	private List<RecipeWeeKBean> w1;// 星期一
	private List<RecipeWeeKBean> w2;// 星期二
	private List<RecipeWeeKBean> w3;// 星期三
	private List<RecipeWeeKBean> w4;// 星期四
	private List<RecipeWeeKBean> w5;// 星期五
	private List<RecipeWeeKBean> w6;// 星期六
	private List<RecipeWeeKBean> w7;// 星期日

	/** 获取星期一的食谱 */
	public List<RecipeWeeKBean> getW1() {
		// Meals are read by position; if a day's list is shorter than three, get(2) throws
		// IndexOutOfBoundsException.
		return w1;
	}

	/** 获取星期二的食谱 */
	public List<RecipeWeeKBean> getW2() {
		return w2;
	}

	/** 获取星期三的食谱 */
	public List<RecipeWeeKBean> getW3() {
		return w3;
	}

	/** 获取星期四的食谱 */
	public List<RecipeWeeKBean> getW4() {
		return w4;
	}

	/** 获取星期五的食谱 */
	public List<RecipeWeeKBean> getW5() {
		return w5;
	}

	/** 获取星期六的食谱 */
	public List<RecipeWeeKBean> getW6() {
		return w6;
	}

	/** 获取星期日的食谱 */
	public List<RecipeWeeKBean> getW7() {
		return w7;
	}

	/**
	 * 一餐：正餐、点心和图片
	 */
	public static class RecipeWeeKBean {

		private String meal;// 正餐
		private String dessert;// 点心
		private List<PicBean> pic;// 图片

		/** 获取正餐 */
		public String getMeal() {
			return meal;
		}

		/** 获取点心 */
		public String getDessert() {
			return dessert;
		}

		/** 获取图片 */
		public List<PicBean> getPic() {
			// Pictures are of type PicBean, which extends AttachBean without adding members, so it
			// carries exactly AttachBean's data.
			return pic;
		}

		/**
		 * 一餐的图片
		 */
		public static class PicBean extends AttachBean {
		}
	}
}
