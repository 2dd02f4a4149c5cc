// Stand-in for the Sina Weibo SDK's request parameters; see HttpManager.
package com.sina.weibo.sdk.net;

public class WeiboParameters {

	public WeiboParameters(String appKey) {
	}

	public void put(String key, String value) {
	}
}
