package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK, for local runs and tests. This is billing, and nothing is paid here:
 * pay answers that the user cancelled (resultStatus 6001). Only a test's own call to answerNextPayPaid()
 * makes the next pay answer paid (resultStatus 9000); nothing in the app or its start calls it.
 */
public class PayTask {

	private static boolean nextPayPaid = false;

	/**
	 * The activity is ignored; Alipay's SDK shows its payment over it.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: the next pay, and only that one, answers paid. */
	public static synchronized void answerNextPayPaid() {
		nextPayPaid = true;
	}

	private static synchronized boolean takeNextPayPaid() {
		boolean paid = nextPayPaid;
		nextPayPaid = false;
		return paid;
	}

	public String pay(String payInfo) {
		if (takeNextPayPaid()) {
			return "resultStatus={9000};result={" + payInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户中途取消}";
	}
}
