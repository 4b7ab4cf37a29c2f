package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 替身：IBM MQTT 客户端（com.ibm.micro.client.mqttv3）的 MqttClient，薄薄一层，交给 Paho 1.2.5
 * （org.eclipse.paho.client.mqttv3.MqttClient）去做。只有 PushService 用到的成员。
 */
public class MqttClient {

	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	/** 创建客户端；persistence 为 null 时用内存保存 */
	public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId,
					persistence == null ? new MemoryPersistence() : persistence);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.of(e);
		}
	}

	/** 连接服务器 */
	public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
		try {
			client.connect(options.options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.of(e);
		}
	}

	/** 是否已连接 */
	public boolean isConnected() {
		return client.isConnected();
	}

	/** 订阅多个主题，各有各的 QoS */
	public void subscribe(String[] topicFilters, int[] qos) throws MqttSecurityException, MqttException {
		try {
			client.subscribe(topicFilters, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.of(e);
		}
	}

	/** 退订一个主题 */
	public void unsubscribe(String topicFilter) throws MqttException {
		try {
			client.unsubscribe(topicFilter);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.of(e);
		}
	}

	/** 断开连接 */
	public void disconnect() throws MqttException {
		try {
			client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw MqttException.of(e);
		}
	}

	/** 设置回调：把 Paho 的回调转成本包的 messageArrived(MqttTopic, MqttMessage) 和 deliveryComplete(MqttDeliveryToken) */
	public void setCallback(final MqttCallback callback) {
		if (callback == null) {
			client.setCallback(null);
			return;
		}
		client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
				// Only the payload carries over; the QoS and retained flag of the Paho message are
				// dropped.
				callback.messageArrived(new MqttTopic(topic), new MqttMessage(message.getPayload()));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(new MqttDeliveryToken(token));
			}
		});
	}
}
