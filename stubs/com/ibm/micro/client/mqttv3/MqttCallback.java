// Stand-in for the IBM MQTT client's callback; see MqttClient.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {

	void connectionLost(Throwable cause);

	void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;

	void deliveryComplete(MqttDeliveryToken token);
}
