// Stand-in for the IBM MQTT client's topic, handed to MqttCallback.messageArrived; see MqttClient.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {
}
