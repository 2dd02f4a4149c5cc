// Stand-in for Apache Cordova's config.xml reader (org.apache.cordova.ConfigXmlParser). This app
// ships no config.xml and the stand-in runs no Cordova plugins, so parsing finds nothing: empty
// preferences and no plugin entries.
package org.apache.cordova;

import android.content.Context;

import java.util.ArrayList;

public class ConfigXmlParser {

	private final CordovaPreferences preferences = new CordovaPreferences();
	private final ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();

	public void parse(Context context) {
	}

	public CordovaPreferences getPreferences() {
		return preferences;
	}

	public ArrayList<PluginEntry> getPluginEntries() {
		return pluginEntries;
	}
}
