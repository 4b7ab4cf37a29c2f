package com.ibm.micro.client.mqttv3;

/**
 * 替身：IBM MQTT 客户端的安全异常（连接被拒：用户名密码或权限不对），包着 Paho 的 MqttSecurityException。
 */
public class MqttSecurityException extends MqttException {

	private static final long serialVersionUID = 1L;

	MqttSecurityException(org.eclipse.paho.client.mqttv3.MqttException cause) {
		super(cause);
	}
}
