package com.ibm.micro.client.mqttv3;

/**
 * 替身：IBM MQTT 客户端中消息所到的主题（由 MqttClient 从 Paho 回调的主题名生成）。
 */
public class MqttTopic {

	private final String name;

	MqttTopic(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
