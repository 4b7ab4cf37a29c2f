package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

/**
 * 替身：IBM MQTT 客户端的送达凭据，包着 Paho 的 IMqttDeliveryToken。
 */
public class MqttDeliveryToken {

	private final IMqttDeliveryToken token;

	MqttDeliveryToken(IMqttDeliveryToken token) {
		this.token = token;
	}
}
