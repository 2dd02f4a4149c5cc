// Stand-in for the ICBC pay SDK's API factory; see com.icbc.paysdk.ICBCAPI.
package com.icbc.icbcfactory;

import android.content.Context;

import com.icbc.paysdk.ICBCAPI;

public class ICBCPAPIFactory {

	public ICBCAPI createICBCAPI(Context context) {
		return new ICBCAPI();
	}

	public void releaseICBCAPI(Context context) {
	}
}
