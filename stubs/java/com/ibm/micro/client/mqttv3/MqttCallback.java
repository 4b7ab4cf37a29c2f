package com.ibm.micro.client.mqttv3;

/**
 * 替身：IBM MQTT 客户端的回调接口（MqttClient 把 Paho 的回调转到这里）。
 */
public interface MqttCallback {

	/** 连接断开 */
	void connectionLost(Throwable cause);

	/** 收到消息 */
	void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;

	/** 消息已送达 */
	void deliveryComplete(MqttDeliveryToken token);
}
