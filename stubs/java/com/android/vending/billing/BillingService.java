/*
 * Stand-in for Google Play billing (billing is not rebuilt here). Every purchase is answered
 * unpaid; only a test's own call to setAnswersPaid makes it answer paid.
 */
package com.android.vending.billing;

import android.util.Log;

public class BillingService {
	public interface PurchaseListener {
		void onPurchaseFinished(String productID, boolean paid);
	}

	static boolean AnswersPaid = false;

	public static void setAnswersPaid(boolean paid) {
		AnswersPaid = paid;
	}

	public static void purchase(String publicKey, String productID, PurchaseListener listener) {
		Log.i("BillingService", "purchase " + productID + (AnswersPaid ? ": paid" : ": not paid"));
		listener.onPurchaseFinished(productID, AnswersPaid);
	}
}
