// Stand-in for the IBM MQTT client's message: the served Paho message (payload bytes); see
// MqttClient.
package com.ibm.micro.client.mqttv3;

public class MqttMessage extends org.eclipse.paho.client.mqttv3.MqttMessage {

	public MqttMessage(byte[] payload) {
		super(payload);
	}
}
