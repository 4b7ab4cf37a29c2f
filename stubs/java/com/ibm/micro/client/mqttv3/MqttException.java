package com.ibm.micro.client.mqttv3;

/**
 * 替身：IBM MQTT 客户端的异常，包着 Paho 抛出的 MqttException（原因码和原因随之保留）。
 */
public class MqttException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * No getReasonCode here; the code stays in the Paho cause.
	 */
	MqttException(org.eclipse.paho.client.mqttv3.MqttException cause) {
		super(cause.getMessage(), cause);
	}

	/** Paho 的安全异常转成 MqttSecurityException，其余转成 MqttException */
	static MqttException of(org.eclipse.paho.client.mqttv3.MqttException e) {
		if (e instanceof org.eclipse.paho.client.mqttv3.MqttSecurityException) {
			return new MqttSecurityException(e);
		}
		return new MqttException(e);
	}
}
