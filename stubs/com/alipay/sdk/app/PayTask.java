package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipay-sdk), which is not available.
 * No payment is made: pay() answers "user cancelled" (unpaid) unless a test sets another status.
 */
public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
		// Ignores orderInfo; Alipay fills memo and result.
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
