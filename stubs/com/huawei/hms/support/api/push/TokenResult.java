// Stand-in for the HMS push token result; the stand-in HMSAgent never produces one.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
