// Stand-in for the IBM MQTT client's exception, carrying the served Paho client's; see MqttClient.
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

	private static final long serialVersionUID = 1L;

	public MqttException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
