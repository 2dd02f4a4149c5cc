// Stand-in for the QQ open SDK's error object; see Tencent.
package com.tencent.tauth;

public class UiError {
}
