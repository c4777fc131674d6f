/*
 * Stand-in for the Amazon store's purchase observer (billing is not rebuilt here). Every purchase
 * is answered unpaid; only a test's own call to setAnswersPaid makes it answer paid.
 */
package com.amazon.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribevel.engine.framework.REFramework;

public class PurchaseObserver {
	public static REFramework.IAP_CALLBACK Callback = null;
	public static PurchaseObserver THIS = null;
	static boolean AnswersPaid = false;

	final Context context;

	public PurchaseObserver(Context context) {
		this.context = context;
		THIS = this;
	}

	public static void setAnswersPaid(boolean paid) {
		AnswersPaid = paid;
	}

	/** An editor on the current user's preferences. */
	public SharedPreferences.Editor getSharedPreferencesEditor() {
		return context.getSharedPreferences(PurchaseActivity.currentUser, 0).edit();
	}

	public void purchase(String sku) {
		Log.i("PurchaseObserver", "purchase " + sku + (AnswersPaid ? ": paid" : ": not paid"));
		if (AnswersPaid) {
			Callback.UnlockFullVersion();
		}
	}
}
