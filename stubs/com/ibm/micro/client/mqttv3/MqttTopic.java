// Stand-in for the IBM MQTT client's topic, the topic a message arrived on; see MqttClient.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {

	private final String name;

	public MqttTopic(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
