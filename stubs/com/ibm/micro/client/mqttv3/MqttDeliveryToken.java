// Stand-in for the IBM MQTT client's delivery token, handed to MqttCallback.deliveryComplete; see
// MqttClient.
package com.ibm.micro.client.mqttv3;

public class MqttDeliveryToken {
}
