/*
 * Holds three groups of server endpoints (company LAN, mapped external test, public production)
 * and copies one group into the static fields of Constant when NetSwitch is called. The group is
 * chosen by a local constant inside NetSwitch, so changing environment means editing that line and
 * rebuilding. The per-environment values are instance fields, so callers get the shared instance
 * through getInstance and then call NetSwitch on it. Code that reads the affected Constant fields
 * sees the selected group only after NetSwitch has run.
 */
package cn.com.evrilor.utils;

/**
 * 类说明：切换各网络环境的服务器地址
 */

public class NetWorkURL {
	
	/**
	 * Lazily created shared instance. It is null until the first getInstance call and is never
	 * reset afterwards.
	 */
	private static NetWorkURL netWorkURL;
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private NetWorkURL(){
		
	}
	//单例模式
	public static synchronized NetWorkURL getInstance(){
		// The method is synchronized on the class, so the null check and the creation happen as
		// one step. Two threads making the first call together still receive the same object.
		if(netWorkURL == null) {
			netWorkURL = new NetWorkURL();
		} 
		return netWorkURL;
	}

	/*---数据总控制开关---*/
	public static final int NET_INTERNAL = 1;	//公司内部
	public static final int NET_MAPPING = 2;	//外网映射测试
	public static final int NET_EXTERNAL = 3;	//正式外网
	/**
	 * Assigns all the endpoint fields of Constant from the group picked by NET_SWITCH. Each call
	 * writes the same values again, so calling it more than once gives the same result as calling
	 * it once.
	 */
	public void NetSwitch(){

		// Compile-time selector, so only one case ever runs. A value matching none of the three
		// codes leaves every Constant field untouched, because the switch has no default branch.
		final int NET_SWITCH = NET_EXTERNAL;				//开关选择
		switch(NET_SWITCH){
			case NET_INTERNAL:
				Constant.HEADQUARTERS_INTERFACE 						= INTERNAL_HEADQUARTERS_INTERFACE;
				Constant.NEWMAINHOST 									= INTERNAL_NEWMAINHOST;
				Constant.PICTUREHOST_UPLOAD 							= INTERNAL_PICTUREHOST_UPLOAD;
				Constant.PICTUREHOST 					 				= INTERNAL_PICTUREHOST;
				Constant.MAINACTIVITY_BABYHEADIMG_UPLOAD 				= INTERNAL_MAINACTIVITY_BABYHEADIMG_UPLOAD;
				Constant.POSTNUMBER 									= INTERNAL_POSTNUMBER;
				Constant.PC_SHARE_URL 									= INTERNAL_PC_SHARE_URL;
				Constant.SHARE_TARGETURL_PRE 							= INTERNAL_SHARE_TARGETURL_PRE;
				Constant.START_UPLOAD 									= INTERNAL_START_UPLOAD;
				Constant.DATA_UPLOAD 									= INTERNAL_DATA_UPLOAD;
				Constant.MQTT_HOST 										= INTERNAL_MQTT_HOST;
				Constant.MQTT_BROKER_PORT_NUM 							= INTERNAL_MQTT_BROKER_PORT_NUM;
				// Only this branch assigns GARDENURLNAME, and it uses the same source as
				// GARDENURLNEWNAME. In the other two modes GARDENURLNAME keeps whatever value it
				// had before.
				Constant.GARDENURLNAME                                  = INTERNAL_GARDENURLNEWNAME;
				Constant.GARDENURLNEWNAME                               = INTERNAL_GARDENURLNEWNAME;
				Constant.SUPERIORPRODUCT_HOSTADDRESS					= INTERNAL_SUPERIORPRODUCT_HOSTADDRESS;
				Constant.SUPERIORPRODUCT_PAYMENT_HOST					= INTERNAL_SUPERIORPRODUCT_PAYMENT_HOST;
				break;
			case NET_MAPPING:
				Constant.HEADQUARTERS_INTERFACE 						= MAPPING_HEADQUARTERS_INTERFACE;
				Constant.NEWMAINHOST 									= MAPPING_NEWMAINHOST;
				Constant.PICTUREHOST_UPLOAD 							= MAPPING_PICTUREHOST_UPLOAD;
				Constant.PICTUREHOST 					 				= MAPPING_PICTUREHOST;
				Constant.MAINACTIVITY_BABYHEADIMG_UPLOAD 				= MAPPING_MAINACTIVITY_BABYHEADIMG_UPLOAD;
				Constant.POSTNUMBER 									= MAPPING_POSTNUMBER;
				Constant.PC_SHARE_URL 									= MAPPING_PC_SHARE_URL;
				Constant.SHARE_TARGETURL_PRE 							= MAPPING_SHARE_TARGETURL_PRE;
				Constant.START_UPLOAD 									= MAPPING_START_UPLOAD;
				Constant.DATA_UPLOAD 									= MAPPING_DATA_UPLOAD;
				Constant.MQTT_HOST 										= MAPPING_MQTT_HOST;
				Constant.MQTT_BROKER_PORT_NUM 							= MAPPING_MQTT_BROKER_PORT_NUM;
				Constant.GARDENURLNEWNAME                               = MAPPING_GARDENURLNEWNAME;
				Constant.SUPERIORPRODUCT_HOSTADDRESS					= MAPPING_SUPERIORPRODUCT_HOSTADDRESS;
				Constant.SUPERIORPRODUCT_PAYMENT_HOST					= MAPPING_SUPERIORPRODUCT_PAYMENT_HOST;
				break;
			case NET_EXTERNAL:
				Constant.HEADQUARTERS_INTERFACE 						= EXTERNAL_HEADQUARTERS_INTERFACE;
				Constant.NEWMAINHOST 									= EXTERNAL_NEWMAINHOST;
				Constant.PICTUREHOST_UPLOAD 							= EXTERNAL_PICTUREHOST_UPLOAD;
				Constant.PICTUREHOST 					 				= EXTERNAL_PICTUREHOST;
				Constant.MAINACTIVITY_BABYHEADIMG_UPLOAD 				= EXTERNAL_MAINACTIVITY_BABYHEADIMG_UPLOAD;
				Constant.POSTNUMBER 									= EXTERNAL_POSTNUMBER;
				Constant.PC_SHARE_URL 									= EXTERNAL_PC_SHARE_URL;
				Constant.SHARE_TARGETURL_PRE 							= EXTERNAL_SHARE_TARGETURL_PRE;
				Constant.START_UPLOAD 									= EXTERNAL_START_UPLOAD;
				Constant.DATA_UPLOAD 									= EXTERNAL_DATA_UPLOAD;
				Constant.MQTT_HOST 										= EXTERNAL_MQTT_HOST;
				Constant.MQTT_BROKER_PORT_NUM 							= EXTERNAL_MQTT_BROKER_PORT_NUM;
				Constant.GARDENURLNEWNAME                               = EXTERNAL_GARDENURLNEWNAME;
				Constant.SUPERIORPRODUCT_HOSTADDRESS					= EXTERNAL_SUPERIORPRODUCT_HOSTADDRESS;
				Constant.SUPERIORPRODUCT_PAYMENT_HOST					= EXTERNAL_SUPERIORPRODUCT_PAYMENT_HOST;
				break;
		}
	}	
	/**
	 * Final instance fields are set when getInstance constructs the object, so they already hold
	 * their values when NetSwitch reads them. Each group has the same fifteen names, differing
	 * only in the INTERNAL_, MAPPING_ or EXTERNAL_ prefix. A new endpoint therefore needs a field
	 * in every group plus an assignment in every case.
	 */
	public final String INTERNAL_HEADQUARTERS_INTERFACE					= "http://192.168.10.225/appcenter3.0/api.php?";
	public final String INTERNAL_NEWMAINHOST								= "http://192.168.10.225/appcenter3.0/api.php?";
	public final String INTERNAL_PICTUREHOST_UPLOAD							= "http://192.168.10.225:8081/";												//图片上传服务器
	public final String INTERNAL_PICTUREHOST								= "http://192.168.10.225:8081/";												//图片获取服务器
	/**
	 * A short token rather than a URL. It is identical in all three groups, so switching
	 * environment does not change it.
	 */
	public final String INTERNAL_MAINACTIVITY_BABYHEADIMG_UPLOAD	 		= "oss";																	//上传babyhead图片
	public final String INTERNAL_POSTNUMBER								= "http://192.168.10.225:8081";
	public final String INTERNAL_PC_SHARE_URL								= "http://192.168.10.225:8081/pcThumb?";									//PC端分享图片地址
	public final String INTERNAL_SHARE_TARGETURL_PRE						= "http://192.168.10.225/appcenter3.0/Wap/index.php?m=Share&a=detail";		//分享跳转链接头
	public final String INTERNAL_START_UPLOAD								= "http://192.168.10.225:8080/dataReport/appStartReport";					//启动上传
	public final String INTERNAL_DATA_UPLOAD								= "http://192.168.10.225:8080/dataReport/appOperatingReport";				//数据上传
	/**
	 * A bare host name with no scheme or port. The broker port is kept as a separate int, so the
	 * broker address is this host combined with the matching PORT_NUM field.
	 */
	public final String INTERNAL_MQTT_HOST									= "192.168.10.225";															//MQTT消息服务器的地址
	public final int INTERNAL_MQTT_BROKER_PORT_NUM							= 1883;																		//MQTT 消息服务器Broker port
	public final String INTERNAL_GARDENURLNEWNAME                           = "http://192.168.10.225:8089";
	public final String INTERNAL_SUPERIORPRODUCT_HOSTADDRESS				= "http://192.168.10.225/appmall/rpc/index.php?";
	public final String INTERNAL_SUPERIORPRODUCT_PAYMENT_HOST				= "http://192.168.10.225/appmall/rpc/";
	/**
	 * Mapped test group. Its PC_SHARE_URL and POSTNUMBER entries hold the same values as the
	 * INTERNAL_ group, while the other entries use the mapped host and its ports.
	 */
	public final String MAPPING_NEWMAINHOST                                 = "http://203.0.113.10:9003/appcenter3.0/api.php?";
	public final String MAPPING_HEADQUARTERS_INTERFACE                      = "http://203.0.113.10:9003/appcenter3.0/api.php?";
	public final String MAPPING_PICTUREHOST_UPLOAD                          = "http://203.0.113.10:9005/";
	public final String MAPPING_PICTUREHOST                                 = "http://203.0.113.10:9005/";
	public final String MAPPING_MAINACTIVITY_BABYHEADIMG_UPLOAD             = "oss";
	public final String MAPPING_PC_SHARE_URL                                = "http://192.168.10.225:8081/pcThumb?";
	public final String MAPPING_SHARE_TARGETURL_PRE                         = "http://203.0.113.10:9003/appcenter3.0/Wap/index.php?m=Share&a=detail";
	public final String MAPPING_POSTNUMBER                                  = "http://192.168.10.225:8081";
	public final String MAPPING_START_UPLOAD                                = "http://203.0.113.10:9009/dataReport/appStartReport";
	public final String MAPPING_DATA_UPLOAD                                 = "http://203.0.113.10:9009/dataReport/appOperatingReport";
	public final String MAPPING_GARDENURLNEWNAME                            = "http://203.0.113.10:9006";
	public final String MAPPING_MQTT_HOST                                   = "203.0.113.10";
	public final int MAPPING_MQTT_BROKER_PORT_NUM                           = 9004;
	public final String MAPPING_SUPERIORPRODUCT_HOSTADDRESS                 ="http://203.0.113.10:9003/appmall/rpc/index.php?";
	public final String MAPPING_SUPERIORPRODUCT_PAYMENT_HOST				= "http://203.0.113.10:9003/appmall/rpc/";
	/**
	 * Production group, which is the one the current NET_SWITCH value copies into Constant.
	 */
	public final String EXTERNAL_NEWMAINHOST                                = "http://api1.service.example/api.php?";
	public final String EXTERNAL_HEADQUARTERS_INTERFACE                     = "http://api1.service.example/api.php?";
	public final String EXTERNAL_PICTUREHOST_UPLOAD                         = "http://oss.service.example/";
	public final String EXTERNAL_PICTUREHOST                                = "http://oss.service.example/";
	public final String EXTERNAL_MAINACTIVITY_BABYHEADIMG_UPLOAD            = "oss";
	public final String EXTERNAL_PC_SHARE_URL                               = "http://oss.service.example/pcThumb?";
	public final String EXTERNAL_SHARE_TARGETURL_PRE                        = "http://h5.service.example/index.php?m=Share&a=detail";
	public final String EXTERNAL_POSTNUMBER                                 = "http://oss.service.example";
	public final String EXTERNAL_START_UPLOAD                               = "http://analy.service.example/dataReport/appStartReport";
	public final String EXTERNAL_DATA_UPLOAD                                = "http://analy.service.example/dataReport/appOperatingReport";
	public final String EXTERNAL_GARDENURLNEWNAME                           = "http://api2.service.example";
	public final String EXTERNAL_MQTT_HOST                                  = "im.service.example";
	/**
	 * Same broker port as the internal group; only the host differs.
	 */
	public final int EXTERNAL_MQTT_BROKER_PORT_NUM                          = 1883;
	public final String EXTERNAL_SUPERIORPRODUCT_HOSTADDRESS                = "http://mall.service.example/rpc/index.php?";
	public final String EXTERNAL_SUPERIORPRODUCT_PAYMENT_HOST				= "http://mall.service.example/rpc/";
}
