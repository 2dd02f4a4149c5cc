// Stand-in for the Sina Weibo SDK's sign-in error; see SsoHandler.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
