/*
 * Holds four distinct int result codes, 101, 200, 999 and 9999, as compile-time constants.
 */
package com.drasania.activity;

public class ResultCode {

	public static final int REGISTER_BACK = 200; 
	
	public static final int SETTINGS_RESULTCODE = 101;
	
	public static final int PSI_RESULTCODE_COOKIETIMEOUT = 999;
	
	public static final int LOGOUT_TO_LOGIN = 9999;
	
	
}
