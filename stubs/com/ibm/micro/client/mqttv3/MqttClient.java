// Stand-in for the IBM WebSphere MQ Telemetry client (com.ibm.micro.client.mqttv3), the members
// PushService uses. It works for real by handing on to the served Eclipse Paho client (in-memory
// persistence), translating Paho's callback, messages and exceptions into these classic types.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {

	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	public MqttClient(String serverURI, String clientId) throws MqttException {
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void setCallback(final MqttCallback callback) {
		client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
				// Only the payload passes and the topic is nameless; the IBM client also gives the
				// topic name and QoS.
				callback.messageArrived(new MqttTopic(), new MqttMessage(message.getPayload()));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(new MqttDeliveryToken());
			}
		});
	}

	public void connect(MqttConnectOptions options) throws MqttException {
		try {
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void subscribe(String topicFilter, int qos) throws MqttException {
		try {
			client.subscribe(topicFilter, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void disconnect() throws MqttException {
		try {
			client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}
}
