/*
 * Handles a single in-app purchase through IabHelper. initBillingHelper starts setup, and a
 * successful setup queries the inventory and hands it to the IUpgrade. purchaseItem then launches
 * the buy flow, and the host must forward onActivityResult so the helper can complete it. Outcomes
 * reach the IUpgrade through onUpgradeFinished, and removePurchaseService disposes the helper.
 */
package com.utility;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

/**
 * The purchase of the ad removal: shaped like StoryRemovePurchaseUtility, but with its own SKU and
 * billing helper, so that neither class changes what the other buys or disposes.
 */
public class AdRemovePurchaseUtility implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	public interface IUpgrade {
		void onUpgradeFinished(boolean status, IabResult result, Purchase purchase);

		void onPurchaseDetails(Inventory inventory);

		void onConsumeFinished(boolean status);
	}

	private static final String BASE_64_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Static, so each constructor call replaces the SKU for every instance; onIabPurchaseFinished
	 * compares the bought item against it.
	 */
	public static String SKU = "remove_ads";

	/**
	 * Static, so all instances share one helper, and disposing it through any instance disposes it
	 * for all of them.
	 */
	private static IabHelper billingHelper;
	private IUpgrade iUpgrade;
	private Activity activity;

	public AdRemovePurchaseUtility(Activity context, String sku, IUpgrade upgrade) {
		activity = context;
		iUpgrade = upgrade;
		SKU = sku;
	}

	public void removePurchaseService() {
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
	}

	public void initBillingHelper() {
		billingHelper = new IabHelper(activity, BASE_64_KEY);
		billingHelper.startSetup(this);
	}

	/**
	 * Does nothing before initBillingHelper has run or after removePurchaseService.
	 */
	public void purchaseItem(String sku) {
		if (billingHelper != null)
			billingHelper.launchPurchaseFlow(activity, sku, 123, this);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			Log.d("INAPP_BILLING", "In-app Billing set up " + result);
			billingHelper.queryInventoryAsync((queryResult, inventory) -> {
				if (iUpgrade != null)
					iUpgrade.onPurchaseDetails(inventory);
			});
		} else {
			Log.d("INAPP_BILLING", "Problem setting up In-app Billing: " + result);
			// On a setup failure, the user sees a message and the listener gets
			// onUpgradeFinished(false) with no result and no purchase.
			DialogUtility.showMessageWithOk("Sorry this device doesn't support google inapp purchase", activity);
			if (iUpgrade != null)
				iUpgrade.onUpgradeFinished(false, null, null);
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		// Releases the helper's busy flag so that another asynchronous operation can start.
		billingHelper.flagEndAsync();
		Log.d("INAPP_BILLING", "Purchase finished: " + result);
		if (iUpgrade == null)
			return;
		// A successful purchase of a different SKU produces no callback.
		if (result.isFailure())
			iUpgrade.onUpgradeFinished(false, result, null);
		else if (SKU.equals(purchase.getSku()))
			iUpgrade.onUpgradeFinished(true, result, purchase);
	}

	/** Forwarded from the host's onActivityResult so the helper can complete the purchase flow. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data))
			Log.d("INAPP_BILLING", "onActivityResult handled by IABUtil.");
	}
}
