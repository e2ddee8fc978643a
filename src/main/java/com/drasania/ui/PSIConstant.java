/*
 * Holds string tags naming PSI actions: check-in, check-out, outlet image, inventory and material
 * submissions, own, competitor, total and plain sell submissions, and IMEI and sales searches. It
 * also holds one fixed IEMI value.
 */
package com.drasania.ui;

/**
 * psi action tag
 */
public class PSIConstant {
	// action tag
	public static final String PSI_ACTION_CHECKIN = "PSI_ACTION_CHECKIN";
	/**
	 * Each tag's value equals its constant name, so a tag can be logged or compared as plain text.
	 */
	public static final String PSI_ACTION_CHECKOUT = "PSI_ACTION_CHECKOUT";
	public static final String PSI_ACTION_OUTLET_IMAGE = "PSI_ACTION_OUTLET_IMAGE";
	public static final String PSI_ACTION_SUBMIT_OWNINVENTORY = "PSI_ACTION_SUBMIT_OWNINVENTORY";	
	public static final String PSI_ACTION_SUBMIT_MANAGEMATERIAL = "PSI_ACTION_SUBMIT_MANAGEMATERIAL";
	public static final String PSI_ACTION_SUBMIT_OWNSELL = "PSI_ACTION_SUBMIT_OWNSELL";	
	public static final String PSI_ACTION_SUBMIT_COMPSELL = "PSI_ACTION_SUBMIT_COMPSELL";	
	public static final String PSI_ACTION_SEARCH_IMEI="PSI_ACTION_SEARCH_IMEI";
	public static final String PSI_ACTION_SUBMIT_IMEI="PSI_ACTION_SUBMIT_IMEI";
	public static final String PSI_ACTION_SUBMIT_SELL="PSI_ACTION_SUBMIT_SELL";
	
	public static final String PSI_ACTION_SUBMIT_TOTALSELL="PSI_ACTION_SUBMIT_TOTALSELL";
	public static final String PSI_ACTION_SEARCH_SALES="PSI_ACTION_SEARCH_SALES";
	
	public static final String PSI_NULL_IEMI="0000000000000";
}
