/*
 * Puts two storage backends behind one API. cacheType 0 keeps entities in a DatabaseManager, and
 * cacheType 1 keeps keyed strings or map lists in a XinerCache; any other value leaves both null,
 * so every later call shows the "参数有误" toast and does nothing. For the database, dataBaseType 0
 * writes through getDBObj. Type 1 writes through getListDBObj and also records an expiry, in epoch
 * seconds, as a TimeManagementTable row named after the entity's simple class name. Reads in type
 * 1 check the newest such row against the clock; once it has expired they delete the class's rows
 * and return null instead of data.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.TimeManagementTable;

import com.minerix.xiner.cache.XinerCache;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 缓存工具类
 * */
public class CacheUtil {
	/**
	 * This is non-null only when cacheType is 0, and cache is non-null only when it is 1. Methods
	 * for the other backend therefore just show the toast.
	 */
	private cn.com.evrilor.data_base.DatabaseManager dataBase;
	private XinerCache cache;
	private int dataBaseType;//数据库存储方式  0为一般缓存   1为实体缓存
	private int cacheType;//判断缓存选取方式 0为数据库方式 1为缓存
	private Context context;
	
	/**
	 * 构造方法传参缓存类型
	 * @param cacheType 0数据库方式 1为缓存方式
	 * @param dataBaseType 数据库为实体方式 1为单表方式  表名则为类名
	 * @param context
	 * */
	public CacheUtil(int cacheType,int dataBaseType,Context context) {
		this.dataBaseType=dataBaseType;
		this.cacheType=cacheType;
		this.context=context;
		init();
	}
	
	/**
	 * 初始化  并根据存储类型选择缓存 
	 * */
	private void init(){
		
		if(cacheType>1&&cacheType<0){//判断参数值   如果有误默认为数据库缓存
			cacheType=0;
		}
		if(dataBaseType>1&&dataBaseType<-1){//判断参数值   如果有误默认为0
			dataBaseType=0;
		}
		
		// Only the chosen backend is created; the other field stays null.
		switch (cacheType) {
			case 0:
				dataBase = new cn.com.evrilor.data_base.DatabaseManager(context);
				break;
			case 1:
				cache= XinerCache.get(context);
				break;
	
			default:
				break;
		}
	}
	
	/**保存在数据库中
	 * @param object 为要存储的实体类数据  object
	 * @param expirationTime 数据过期时间  单位为秒
	 * */
	public void saveCache(Object object,int expirationTime) {
		if(dataBase==null||object==null||expirationTime<0){
			Utils.showToast(context, "参数有误");
			return;
		}
		// getClass().toString() gives "class " plus the full name, so for a.b.UserInfo this keeps
		// "UserInfo". That is the name the getCache methods later match.
		String className=object.getClass().toString();
		int postion=className.lastIndexOf(".");
		className=className.substring(postion+1);
		switch (dataBaseType) {
			case 0:
				dataBase.getDBObj().save(object);
				break;
			case 1:
				dataBase.getListDBObj().save(object);
				TimeManagementTable timeManagementTable=new TimeManagementTable();
				timeManagementTable.setClassName(className);
				// The expiry is absolute. Saved at second 1000 with expirationTime 60, the row
				// holds "1060".
				timeManagementTable.setExpirationTime(String.valueOf((int)((System.currentTimeMillis()/1000)+expirationTime)));
				dataBase.getDBObj().save(timeManagementTable);
				break;
			default:
				break;
		}
	}
	
	/**数据缓存在缓存中
	 * @param objList 为要存储的map<String,Object>集合     key存储的关键字   xiner
	 * @param key 为存储的map集合字符串的键
	 * @param expirationTime 存储时间   单位为秒
	 * */
	public void saveCache(List<Map<String,Object>> objList,String key,int expirationTime) {
		if(cache==null||objList==null||TextUtils.isEmpty(key)||expirationTime<0){
			Utils.showToast(context, "参数有误");
			return;
		}
		// The cast needs the concrete list to implement Serializable, or it throws
		// ClassCastException.
		cache.put(key, (Serializable) objList, expirationTime);
	}
	
	/**数据缓存在缓存中
	 * @param objList 为要存储的map<String,Object>键值对集合     key存储的关键字   xiner
	 * @param key 为存储的key
	 * */
	public void saveCache(List<Map<String,Object>> objList,String key) {
		if(cache==null||objList==null||TextUtils.isEmpty(key)){
			Utils.showToast(context, "参数有误");
			return;
		}
		// Stored without an expiry argument.
		cache.put(key, (Serializable) objList);
	}
	
	/**数据缓存在缓存中
	 * @param putString 为map<String,Object>集合转成字符串    put:存入,String：字符串   必须传入存储过期时间   key存储的关键字   xiner
	 * @param key 为map<String,Object>集合字符串的键
	 * @param expirationTime 存储时间   单位为秒
	 * */
	public void saveCacheForString(String putString,String key,int expirationTime) {
		if(cache==null||TextUtils.isEmpty(putString)||TextUtils.isEmpty(key)){
			Utils.showToast(context, "参数有误");
			return;
		}
		cache.put(key, putString,expirationTime);
	}
	
	/**数据缓存在缓存中
	 * @param putString 为map<String,Object>集合转成字符串    put:存入,String：字符串 key存储的关键字   xiner 不加过期时间则为时间无限
	 * @param key 为存储的key
	 * */
	public void saveCache(String putString,String key) {
		if(cache==null||TextUtils.isEmpty(putString)||TextUtils.isEmpty(key)){
			Utils.showToast(context, "参数有误");
			return;
		}
		cache.put(key,putString);
	}
	
	/**获得缓存中的数据   默认存储为键值对
	 * @param key 缓存的键
	 * @return  返回List集合
	 * */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> getCache(String key) {
		if(cache==null||TextUtils.isEmpty(key)){
			Utils.showToast(context, "参数有误");
			return null;
		}
		// The unchecked cast assumes the key was written by a list saveCache. A non-list value
		// throws ClassCastException here, while a list of another element type fails only when the
		// caller reads elements.
		return (List<Map<String,Object>>)cache.getAsObject(key);
	}
	
	/**获得缓存中的字符串
	 * @param key 缓存的键
	 * @return  返回字符串
	 * */
	public String getCacheForString(String key) {
		if(cache==null||TextUtils.isEmpty(key)){
			Utils.showToast(context, "参数有误");
			return null;
		}
		return cache.getAsString(key);
	}
	
	/**获得缓存中的数据
	 * @param object 为要存储的实体类数据  object 例如：UserInfo.class
	 * @param tableObject 为要存储实例化的对象  例如：new UserInfo()   如果对象为类的集合则传入类的实体  例如：new UserInfo()
	 * @return  返回List集合
	 * */
	public List getCache(Class<?> object,Object tableObject) {
		if(dataBase==null||object==null||tableObject==null){
			Utils.showToast(context, "参数有误");
			return null;
		}else {
			List objs = null;
			// The expiry rows are named after tableObject's class, not the object argument. It
			// must be the same class that was passed to saveCache.
			String className=tableObject.getClass().toString();
			int postion=className.lastIndexOf(".");
			className=className.substring(postion+1);
			switch (dataBaseType) {
				case 0:
					// Type 0 has no expiry, so everything stored for the class is returned.
					objs = dataBase.getDBObj().findAll(object);
				break;
				case 1:
					String name ="className="+Utils.quote(className);
					List<TimeManagementTable> timeManagementTables=dataBase.getDBObj().findAllByWhere(TimeManagementTable.class,name);
					// With no expiry row, the default "0" counts as expired, so a class never
					// saved in type 1 reads as null.
					String expirationTime="0";
					int timeArraySize=0;
					if(timeManagementTables!=null&&timeManagementTables.size()>0){
						// The last row the query returns is the one whose expiry is used.
						timeArraySize=timeManagementTables.size()-1;
						expirationTime=timeManagementTables.get(timeArraySize).getExpirationTime();
						if(TextUtils.isEmpty(expirationTime)){
							expirationTime="0";
						}
					}
					// Example: with a row of "1060", a read at second 1059 returns the list. A
					// read at 1060 or later deletes all rows of the class and returns null.
					if((System.currentTimeMillis()/1000)>=Integer.valueOf(expirationTime)){
						dataBase.getListDBObj().deleteAll(object);
						// timeArraySize is the row count minus one, so the expiry rows themselves
						// are deleted only when there are seven or more.
						if(timeArraySize>5){
							dataBase.getListDBObj().deleteByWhere(TimeManagementTable.class, name);
						}
					}else {
						objs = dataBase.getListDBObj().findAll(object);
					}
				break;
				default:
				break;
			}
			return objs;
		}
	}
	
	/**获得缓存中的数据
	 * @param object 为要存储的实体类数据  object 例如：UserInfo.class
	 * @param tableObject 为要存储实例化的对象  例如：new UserInfo()   如果对象为类的集合则传入类的实体  例如：new UserInfo()
	 * @param strWhere 缓存中的条件  
	 * @return  返回List集合
	 * */
	public List getCacheForWhere(Class<?> object,Object tableObject,String strWhere) {
		if(dataBase==null||object==null||tableObject==null||TextUtils.isEmpty(strWhere)){
			Utils.showToast(context, "参数有误");
			return null;
		}else {
			List objs = null;
			String className=tableObject.getClass().toString();
			int postion=className.lastIndexOf(".");
			className=className.substring(postion+1);
			switch (dataBaseType) {
			case 0:
				// Same flow as getCache, but stored rows are filtered by strWhere. The expiry
				// check still applies to the whole class, not only to the matching rows.
				objs = dataBase.getDBObj().findAllByWhere(object,strWhere);
				break;
			case 1:
				String name="className="+Utils.quote(className);
				List<TimeManagementTable> timeManagementTables=dataBase.getDBObj().findAllByWhere(TimeManagementTable.class,name);
				String expirationTime="0";
				int timeArraySize=0;
				if(timeManagementTables!=null&&timeManagementTables.size()>0){
					timeArraySize=timeManagementTables.size()-1;
					expirationTime=timeManagementTables.get(timeArraySize).getExpirationTime();
					if(TextUtils.isEmpty(expirationTime)){
						expirationTime="0";
					}
				}
				if((System.currentTimeMillis()/1000)>=Integer.valueOf(expirationTime)){
					dataBase.getListDBObj().deleteAll(object);
					if(timeArraySize>5&&name!=null){
						dataBase.getListDBObj().deleteByWhere(TimeManagementTable.class, name);
					}
				}else {
					objs = dataBase.getListDBObj().findAllByWhere(object,strWhere);
				}
				break;
			default:
				break;
			}
			return objs;
		}
	}
	
	/**获得缓存中的数据
	 * @param object 为要存储的实体类数据  object 例如：UserInfo.class
	 * @param tableObject 为要存储实例化的对象  例如：new UserInfo()   如果对象为类的集合则传入类的实体  例如：new UserInfo()
	 * @param strWhere 缓存中的条件  
	 * @param orderType 排列方式 如例如：ID DESC
	 * @return  返回List集合
	 * */
	public List getForWhereOrder(Class<?> object,Object tableObject,String strWhere,String orderType) {
		if(dataBase==null||object==null||tableObject==null||TextUtils.isEmpty(strWhere)){
			Utils.showToast(context, "参数有误");
			return null;
		}else {
			List objs=null;
			String className=tableObject.getClass().toString();
			int postion=className.lastIndexOf(".");
			className=className.substring(postion+1);
			switch (dataBaseType) {
			case 0:
				// orderType goes straight into the query, for example "ID DESC". In type 1 the
				// expiry handling matches getCache.
				objs = dataBase.getDBObj().findAllByWhere(object,strWhere,orderType);
				break;
			case 1:
				
				String name="className="+Utils.quote(className);
				List<TimeManagementTable> timeManagementTables=dataBase.getDBObj().findAllByWhere(TimeManagementTable.class,name);
				String expirationTime="0";
				int timeArraySize=0;
				if(timeManagementTables!=null&&timeManagementTables.size()>0){
					timeArraySize=timeManagementTables.size()-1;
					expirationTime=timeManagementTables.get(timeArraySize).getExpirationTime();
					if(TextUtils.isEmpty(expirationTime)){
						expirationTime="0";
					}
				}
				if((System.currentTimeMillis()/1000)>=Integer.valueOf(expirationTime)){
					dataBase.getListDBObj().deleteAll(object);
					if(timeArraySize>5){
						dataBase.getListDBObj().deleteByWhere(TimeManagementTable.class, name);
					}
				}else {
					objs = dataBase.getListDBObj().findAllByWhere(object,strWhere,orderType);
				}
				
				break;
			default:
				break;
			}
			return objs;
		}
	}
	
	/**删除所有缓存
	 * */
	public void dalateAllCache() {
		// For the database, only type 1 can be cleared, by dropping all list tables; type 0 just
		// shows a toast. For the key cache, every entry is cleared.
		switch (cacheType) {
		case 0:
			if(dataBase==null){
				Utils.showToast(context, "参数有误");
			}else {
				switch (dataBaseType) {
					case 1:
						dataBase.dropAllListTable();
						break;
					default:
						Utils.showToast(context, "你选择的是不可删除的数据库");
					break;
				}
			}
			break;
		case 1:
			if(cache==null){
				Utils.showToast(context, "参数有误");
			}else {
				cache.clear();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**删除数据库中的缓存  以类为单位
	 * @param object 为要存储的实体类数据  object 例如：UserInfo.class
	 * */
	public void dalateCacheForlist(Class<?> object) {
		if(dataBase==null||object==null){
			Utils.showToast(context, "参数有误");
		}else {
			// Any exception from deleteAll is swallowed, so the caller gets no sign of failure.
			try {
				// Every dataBaseType other than 1 deletes through getDBObj, including values
				// outside 0 and 1.
				switch (dataBaseType) {
				case 1:
					dataBase.getListDBObj().deleteAll(object);
					break;
				default:
					dataBase.getDBObj().deleteAll(object);
					break;
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**删除缓存中的缓存   根据传入的key来删除缓存   删除则为删除对应key的缓存中的数据   相当于删除集合
	 * @param key 要删除的缓存的键
	 * */
	public void dalateCacheForlist(String key) {
		if(cache==null){
			Utils.showToast(context, "参数有误");
		}else {
			cache.remove(key);
		}
	}
	
	/**删除缓存中的缓存   根据条件来删除缓存
	 * @param object 为要存储的实体类数据  object 例如：UserInfo.class
	 * @param where 删除条件
	 * */
	public void dalateCacheForWhere(Class<?> object,String where) {
		if(dataBase==null||object==null||TextUtils.isEmpty(where)){
			Utils.showToast(context, "参数有误");
		}else {
			// As in dalateCacheForlist, only type 1 uses the list store; every other type uses
			// getDBObj.
			switch (dataBaseType) {
			case 1:
				dataBase.getListDBObj().deleteByWhere(object,where);
				break;
			default:
				dataBase.getDBObj().deleteByWhere(object,where);
				break;
			}
		}
	}
	
	/**删除/更新缓存中的缓存   根据条件来删除/更新缓存
	 * @param updateObject 要更新的对象
	 * @param where 更新条件
	 * */
	public void updataCache(Object updateObject,String where) {
		if(dataBase==null||updateObject==null||TextUtils.isEmpty(where)){
			Utils.showToast(context, "参数有误");
		}else {
			// dataBaseType values other than 0 and 1 update nothing.
			switch (dataBaseType) {
				case 0:
					dataBase.getDBObj().update(updateObject, where);
					break;
				case 1:
					dataBase.getListDBObj().update(updateObject, where);
					break;
				default:
					
					break;
			}
		}
	}
	
	/**删除/更新缓存中的缓存   根据条件来删除/更新缓存
	 * @param updateObject 要更新的对象
	 * @param wheres 更新条件
	 * */
	public void updataCache(Object updateObject,List<NameValuePair> wheres) {
		if(dataBase==null||updateObject==null||wheres==null){
			Utils.showToast(context, "参数有误");
		}else {
			switch (dataBaseType) {
				case 0:
					dataBase.getDBObj().update(updateObject, wheres);
					break;
				case 1:
					dataBase.getListDBObj().update(updateObject, wheres);
					break;
				default:
					
					break;
			}
		}
	}
	
	/**删除/更新缓存中的缓存   根据条件来删除/更新缓存
	 * @param objList 更新的数据集合
	 * @param key 更新数据存储的key
	 * */
	public void updataCache(List<Map<String,Object>> objList,String key) {
		if(objList==null||TextUtils.isEmpty(key)){
			Utils.showToast(context, "参数有误");
		}else {
			// The key is removed first, then stored again with no expiry. If cache is null, both
			// calls only show the toast.
			dalateCacheForlist(key);
			saveCache(objList,key);//保存缓存
		}
	}
	
	/**删除/更新缓存中的缓存   根据条件来删除/更新缓存
	 * @param objList 更新的数据集合
	 * @param key 更新数据存储的key
	 * @param expirationTime 存储时间   单位为秒
	 * */
	public void updataCache(List<Map<String,Object>> objList,String key,int expirationTime) {
		if(objList==null||TextUtils.isEmpty(key)||expirationTime<0){
			Utils.showToast(context, "参数有误");
		}else {
			dalateCacheForlist(key);
			// Same replacement as above, but the new entry expires after expirationTime seconds.
			saveCache(objList,key,expirationTime);
		}
	}
	
	
	
}
