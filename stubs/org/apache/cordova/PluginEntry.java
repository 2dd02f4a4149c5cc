// Stand-in for Apache Cordova's plugin entry from config.xml; see ConfigXmlParser.
package org.apache.cordova;

public class PluginEntry {
}
