package com.bribevel.engine.framework;

import android.content.DialogInterface;

import com.amazon.iap.PurchaseObserver;
import com.android.vending.billing.BillingService;

/**
 * Buys the full version. The product IDs are set before each attempt; only a paid answer from the
 * store unlocks it.
 */
public class GeneralIAP
{
	public static String AmazonProductID = "";
	public static String GoogleProductID = "";
	public static String GooglePublicKey = "";
	public static REFramework.IAP_CALLBACK Callback = null;

	/**
	 * The observer answers through PurchaseObserver.Callback, and stays as PurchaseObserver.THIS
	 * for UnlockFullVersion to store the flag.
	 */
	public static void CallAmazonBuy()
	{
		new PurchaseObserver(REFramework.MainActivity).purchase(AmazonProductID);
	}

	public static void BuyMessageBox(String Title, String Message)
	{
		REFramework.MessageBox2(REFramework.MainActivity, Title, Message, "Buy", new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				BillingService.purchase(GooglePublicKey, GoogleProductID, new BillingService.PurchaseListener()
				{
					@Override public void onPurchaseFinished(String ProductID, boolean Paid)
					{
						if(Paid)
							Callback.UnlockFullVersion();
					}
				});
			}
		}, "No thanks", null);
	}
}
