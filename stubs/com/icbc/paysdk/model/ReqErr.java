// Stand-in for the ICBC pay SDK's request error; see com.icbc.paysdk.ICBCAPI.
package com.icbc.paysdk.model;

public class ReqErr {
}
