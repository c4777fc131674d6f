/*
 * Stand-in for the Amazon store's purchase activity (billing is not rebuilt here). It keeps only
 * the store user, whose preferences file holds the purchases; there is no Amazon account here,
 * so the user is this device's local one.
 */
package com.amazon.iap;

public class PurchaseActivity {
	public static String currentUser = "LocalUser";
}
