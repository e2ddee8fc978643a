/*
 * Fixed string identifiers for the kinds of input or result a check item can carry, compared
 * against item type fields elsewhere.
 */
package com.drasania.utils;

public class CheckItemType {
    public static final String result_capture = "picture";
    public static final String result_input = "input";
    public static final String result_barcode = "barcode";
    public static final String result_switch = "switch";
    public static final String result_multiple_choice = "multiple-choice";
    public static final String result_location = "location";
    public static final String result_checkbox = "checkbox";
    public static final String result_select = "select";
    public static final String result_radio = "radio";
    public static final String result_single_choice = "single-choice";
    public static final String result_date = "date";
    public static final String result_time = "time";
    public static final String result_datetime = "datetime";
    public static final String result_signature = "signature";
    public static final String result_range = "range";
    public static final String result_text = "text";
    /**
     * The number kinds use the words integer and decimal as their values, not int and float.
     */
    public static final String result_int = "integer";
    public static final String result_float = "decimal";
    public static final String result_richrange = "richrange";
    public static final String result_freetimeofweek = "freetimeofweek";
    /**
     * The range kinds put the unit first, for example daterange and timerange.
     */
    public static final String result_range_date = "daterange";
    public static final String result_range_datetime = "datetimerange";
    public static final String result_range_time = "timerange";
}
