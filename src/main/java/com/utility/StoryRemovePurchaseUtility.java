/*
 * Wraps an IabHelper to buy and consume one in-app product, and reports results through the
 * IUpgrade callbacks. The caller builds an instance and calls initBillingHelper. On successful
 * setup the inventory is queried and handed to onPurchaseDetails; on failure a dialog is shown and
 * a failed upgrade is reported. purchaseItem starts the purchase flow, and the hosting activity
 * must forward onActivityResult so the helper can finish the flow and call onIabPurchaseFinished.
 * The helper and SKU are static, so every instance shares them.
 */
package com.utility;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

public class StoryRemovePurchaseUtility implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	public interface IUpgrade {
		void onUpgradeFinished(boolean status, IabResult result, Purchase purchase);

		void onPurchaseDetails(Inventory inventory);

		void onConsumeFinished(boolean status);
	}

	private static final String BASE_64_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Each constructor call overwrites this value, so the most recently built instance decides
	 * which SKU onIabPurchaseFinished accepts.
	 */
	public static String SKU="publish_story";

	private StoryRemovePurchaseUtility purchaseUtility;
	private IUpgrade iUpgrade;
	/**
	 * Static, so calling initBillingHelper on any instance replaces the helper for all of them.
	 */
	private static IabHelper billingHelper;
	private Activity activity;

	public StoryRemovePurchaseUtility(Activity context, String sku, IUpgrade upgrade) {
		activity = context;
		iUpgrade = upgrade;
		SKU=sku;
	}

	/**
	 * Always builds a new instance and stores it in this object's field; it never returns an
	 * existing one.
	 */
	public synchronized StoryRemovePurchaseUtility getPurchaseUtilityInstance(Activity context, String sku, IUpgrade upgrade) {
		purchaseUtility = new StoryRemovePurchaseUtility(context, sku, upgrade);
		return purchaseUtility;
	}

	/**
	 * After this, purchaseItem does nothing until initBillingHelper is called again, because it
	 * checks the helper for null.
	 */
	public void removePurchaseService() {
		purchaseUtility = null;
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
	}

	public void initBillingHelper() {
		billingHelper = new IabHelper(activity, BASE_64_KEY);
		billingHelper.startSetup(this);
	}

	private void getPurchaseDetails() {
		// The inventory is passed on without checking the query result.
		billingHelper.queryInventoryAsync((result, inventory) -> {
			if (iUpgrade != null)
				iUpgrade.onPurchaseDetails(inventory);
		});
	}

	public void startConsumePurchase(Purchase purchase) {
		// Reports only whether the consume result succeeded; the purchase in the callback is not
		// used.
		billingHelper.consumeAsync(purchase,
				(purchase1, result) -> iUpgrade.onConsumeFinished(result.isSuccess()));
	}

	/**
	 * Request code 123 is what handleActivityResult later matches to finish this flow.
	 */
	public void purchaseItem(String sku) {
		if (billingHelper != null)
			billingHelper.launchPurchaseFlow(activity, sku, 123, this);
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		billingHelper.flagEndAsync();
		// A failure reports null as the purchase. On success, a callback is sent only when the
		// purchased SKU equals the static SKU; any other SKU produces no callback.
		if (result.isFailure()) {
			dealWithPurchaseFailed(result);
		} else if (SKU.equals(purchase.getSku())) {
			billingHelper.flagEndAsync();
			dealWithPurchaseSuccess(result, purchase);
			Log.d("INAPP_BILLING", "Error purchasing: 1 " + result);
		}
	}

	private void dealWithPurchaseFailed(IabResult result) {
		Log.d("INAPP_BILLING", "Error purchasing: 2 " + result);
		if (iUpgrade != null)
			iUpgrade.onUpgradeFinished(false, result, null);
	}

	private void dealWithPurchaseSuccess(IabResult result, Purchase purchase) {
		Log.d("INAPP_BILLING", "Item purchased: " + result);
		if (iUpgrade != null)
			iUpgrade.onUpgradeFinished(true, result, purchase);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			Log.d("INAPP_BILLING", "In-app Billing set up" + result);
			getPurchaseDetails();
		} else {
			Log.d("INAPP_BILLING", "Problem setting up In-app Billing: " + result);
			dealWithIabSetupFailure();
		}
	}

	/**
	 * Both the result and the purchase are passed as null here, because setup produced no purchase
	 * result.
	 */
	private void dealWithIabSetupFailure() {
		String message = "Sorry this device doesn't support google inapp purchase";
		DialogUtility.showMessageWithOk(message, activity);
		if (iUpgrade != null)
			iUpgrade.onUpgradeFinished(false, null, null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("INAPP_BILLING", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// handleActivityResult returns false when the result does not belong to the billing flow.
		// The log line below calls it a second time to print that value.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d("INAPP_BILLING", "onActivityResult: " + billingHelper.handleActivityResult(requestCode, resultCode, data));
		} else {
			Log.d("INAPP_BILLING", "onActivityResult handled by IABUtil.");
		}
	}
}
