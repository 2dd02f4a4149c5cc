// Stand-in for Apache Cordova's preferences from config.xml; see ConfigXmlParser.
package org.apache.cordova;

public class CordovaPreferences {
}
