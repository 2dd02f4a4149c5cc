// Stand-in for the Sina Weibo SDK's sign-in callback; see SsoHandler.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

	void onSuccess(Oauth2AccessToken token);

	void cancel();

	void onFailure(WbConnectErrorMessage errorMessage);
}
