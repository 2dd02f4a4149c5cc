// Stand-in for the Sina Weibo SDK's access token; no sign-in succeeds here (see SsoHandler), so
// none is ever made.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	public String getUid() {
		return null;
	}

	public String getToken() {
		return null;
	}
}
