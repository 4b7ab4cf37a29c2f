package cn.com.evrilor.family.protocol;

import cn.com.evrilor.baby.protocol.MyDynamicDB;

/**
 * 个人动态缓存表：列与“我的动态”缓存表相同（列名即字段名，表名即类名）
 */
public class PersonDynamicDB extends MyDynamicDB {
}
