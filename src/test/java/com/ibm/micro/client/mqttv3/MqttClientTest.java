package com.ibm.micro.client.mqttv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.StubBroker;

/** A message published through the broker reaches the app-facing MqttCallback, the way PushService connects. */
public class MqttClientTest {

	@Test
	public void publishedMessageReachesCallback() throws Exception {
		StubBroker.start();
		final BlockingQueue<String> arrived = new ArrayBlockingQueue<String>(4);
		MqttClient client = new MqttClient("tcp://im.service.example:1883", "mqtt-wrapper-test-0001", null);
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(false);
		options.setConnectionTimeout(10);
		options.setKeepAliveInterval(60);
		options.setUserName("YOUR_MQTT_USERNAME");
		options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
		client.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
			}

			@Override
			public void messageArrived(MqttTopic topic, MqttMessage message) {
				arrived.add(topic + " " + String.valueOf(message));
			}

			@Override
			public void deliveryComplete(MqttDeliveryToken token) {
			}
		});
		client.connect(options);
		assertTrue(client.isConnected());
		client.subscribe(new String[] { "broadcast", "wrapper_079603" }, new int[] { 1, 2 });

		StubBroker.publish("wrapper_079603", "{\"mod\":\"1\",\"content\":\"你好\"}");

		assertEquals("wrapper_079603 {\"mod\":\"1\",\"content\":\"你好\"}", arrived.poll(10, TimeUnit.SECONDS));
		client.unsubscribe("wrapper_079603");
		client.disconnect();
	}
}
