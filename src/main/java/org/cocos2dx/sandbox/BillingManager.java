package org.cocos2dx.sandbox;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing for the engine (through BillingHandler). It connects to Google Play billing
 * when made; prepareInventory tells the engine which items are owned, and startPurchase tells
 * it whether the purchase went through. Items are not consumed: what is bought stays owned.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {

	private static final String tag = "BillingManager";

	private sandbox activity;
	private BillingClient billingClient;
	private boolean billingAvailable = false;
	// The sku being bought: a purchase that does not go through is answered without one.
	private String pendingSku = null;

	private native void nativeInventoryPrepared(String[] ownedSkus);
	private native void nativePurchaseFinished(String sku, boolean purchased);

	public BillingManager(sandbox activity) {
		this.activity = activity;
		billingClient = BillingClient.newBuilder(activity).setListener(this).build();
		billingClient.startConnection(this);
	}

	public boolean isBillingAvailable() {
		return billingAvailable;
	}

	public void prepareInventory() {
		ArrayList<String> owned = new ArrayList<String>();
		Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
			for (Purchase purchase : result.getPurchasesList())
				owned.add(purchase.getSku());
		} else {
			Log.d(tag, "owned items not known, response " + result.getResponseCode());
		}
		nativeInventoryPrepared(owned.toArray(new String[owned.size()]));
	}

	public void startPurchase(final String sku) {
		// The billing flow starts an activity, so it runs on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(tag, "purchase " + sku);
				pendingSku = sku;
				BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.INAPP).build();
				int response = billingClient.launchBillingFlow(activity, params);
				if (response != BillingClient.BillingResponse.OK)
					onPurchasesUpdated(response, null);
			}
		});
	}

	@Override
	public void onBillingSetupFinished(int responseCode) {
		Log.d(tag, "billing setup finished, response " + responseCode);
		billingAvailable = responseCode == BillingClient.BillingResponse.OK;
	}

	@Override
	public void onBillingServiceDisconnected() {
		billingAvailable = false;
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
			pendingSku = null;
			for (Purchase purchase : purchases)
				nativePurchaseFinished(purchase.getSku(), true);
		} else if (pendingSku != null) {
			Log.d(tag, "purchase of " + pendingSku + " not made, response " + responseCode);
			nativePurchaseFinished(pendingSku, false);
			pendingSku = null;
		}
	}
}
