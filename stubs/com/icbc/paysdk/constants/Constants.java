// Stand-in for the ICBC pay SDK's gateway addresses, which a caller may overwrite; the stand-in
// SDK contacts no gateway.
package com.icbc.paysdk.constants;

public class Constants {

	public static String Start_B2C_IP = "";
	public static String PAY_LIST_IP = "";
}
