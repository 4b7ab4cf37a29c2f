package com.ibm.micro.client.mqttv3;

import java.nio.charset.StandardCharsets;

/**
 * 替身：IBM MQTT 客户端收到的一条消息（内容取自 Paho 的消息）。PushService 用 String.valueOf(message) 读内容。
 */
public class MqttMessage {

	private final byte[] payload;

	MqttMessage(byte[] payload) {
		this.payload = payload;
	}

	/** 消息内容（UTF-8） */
	@Override
	public String toString() {
		return new String(payload, StandardCharsets.UTF_8);
	}
}
