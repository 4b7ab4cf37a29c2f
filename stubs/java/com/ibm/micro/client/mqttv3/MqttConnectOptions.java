package com.ibm.micro.client.mqttv3;

/**
 * 替身：IBM MQTT 客户端的连接选项，交给 Paho 1.2.5 的 MqttConnectOptions。只有 PushService 用到的成员。
 */
public class MqttConnectOptions {

	final org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

	/** 断开后是否清除会话 */
	public void setCleanSession(boolean cleanSession) {
		options.setCleanSession(cleanSession);
	}

	/** 连接超时（秒） */
	public void setConnectionTimeout(int connectionTimeout) {
		options.setConnectionTimeout(connectionTimeout);
	}

	/** 心跳间隔（秒） */
	public void setKeepAliveInterval(int keepAliveInterval) {
		options.setKeepAliveInterval(keepAliveInterval);
	}

	/** 用户名 */
	public void setUserName(String userName) {
		options.setUserName(userName);
	}

	/** 密码 */
	public void setPassword(char[] password) {
		options.setPassword(password);
	}
}
