/*
 * Starts a single in-memory moquette broker per JVM, guarded by a System property so that each
 * sandbox copy shares it. Publishes through one Paho client, created on first use and reconnected
 * whenever it is disconnected.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

/**
 * 替身：推送用的 MQTT 消息服务器（NetWorkURL 的 im 主机）。moquette 0.17 监听 127.0.0.1:1883，
 * 允许匿名和任意用户名密码，不落盘。publish() 用一个 Paho 客户端把消息发到服务器上，由它转给订阅者。
 * Robolectric 每个沙箱各有一份本类，所以“已启动”记在 System 属性里，全 JVM 只启动一次。
 */
public class StubBroker {

	private static final String STARTED = "stubs.StubBroker.server";
	private static MqttClient publisher;

	/** 启动消息服务器（重复调用无害） */
	public static void start() {
		synchronized (System.class) {
			if (System.getProperties().get(STARTED) != null) {
				return;
			}
			Properties props = new Properties();
			props.setProperty("host", StubServer.address());
			props.setProperty("port", "1883");
			props.setProperty("allow_anonymous", "true");
			props.setProperty("persistence_enabled", "false");
			props.setProperty("telemetry_enabled", "false");
			Server server = new Server();
			try {
				server.startServer(new MemoryConfig(props));
			} catch (Exception e) {
				throw new IllegalStateException("cannot start the MQTT broker on " + StubServer.address() + ":1883", e);
			}
			System.getProperties().put(STARTED, server);
		}
	}

	/** 向某个主题发布一条消息（QoS 1） */
	public static synchronized void publish(String topic, String payload) {
		start();
		try {
			if (publisher == null) {
				publisher = new MqttClient("tcp://" + StubServer.address() + ":1883", "stub-publisher-" + System.nanoTime() % 100000,
						new MemoryPersistence());
			}
			if (!publisher.isConnected()) {
				MqttConnectOptions options = new MqttConnectOptions();
				options.setCleanSession(true);
				publisher.connect(options);
			}
			publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
		} catch (MqttException e) {
			throw new IllegalStateException("cannot publish to " + topic, e);
		}
	}
}
