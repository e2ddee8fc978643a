/*
 * Holds the app id, OS, API version and language that request builders such as Credit_Request put
 * in each request's common fields, plus static response slots.
 */
package com.drasania.http;

public class HttpMsg
{
    public static final String apiversion = "v1.0";
    public static final String mobileos = "android";
    public static final String language = "0";
    public static String applid = "com.drasania.psi";

    public static String response_cmd;
    public static String response_st;
    public static String response_msg;
}
