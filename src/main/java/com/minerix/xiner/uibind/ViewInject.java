package com.minerix.xiner.uibind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：id 为控件的资源 id，其余为事件处理方法名（在注入对象上按名字查找的 public 方法）。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** 控件 id */
	int id();

	/** 点击事件方法名，方法签名为 m(View) */
	String click() default "";

	/** 列表项点击方法名，方法签名为 m(AdapterView, View, int, long) */
	String itemClick() default "";

	/** 列表项长按方法名，方法签名为 boolean 或 void m(AdapterView, View, int, long) */
	String itemLongClick() default "";
}
