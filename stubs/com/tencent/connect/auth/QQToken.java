// Stand-in for the QQ open SDK's token holder; no QQ session ever exists here (see
// com.tencent.tauth.Tencent), so it holds nothing.
package com.tencent.connect.auth;

public class QQToken {
}
