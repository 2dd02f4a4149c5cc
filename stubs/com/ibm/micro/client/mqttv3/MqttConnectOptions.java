// Stand-in for the IBM MQTT client's connect options: the served Paho options as they are; see
// MqttClient.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {
}
