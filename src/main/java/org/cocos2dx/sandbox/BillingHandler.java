/*
 * Forwards billing availability checks, inventory preparation and purchase starts to the
 * BillingManager it wraps, adding no logic of its own.
 */
package org.cocos2dx.sandbox;

public class BillingHandler {
	
	private BillingManager billing;
	
	public BillingHandler(BillingManager context) {
		billing = context;
	}
	
	public boolean isBillingAvailable() {
		return billing.isBillingAvailable();
	}
	
	public void prepareInventory() {
		billing.prepareInventory();
	}
	
	public void startPurchase(String sku) {
		billing.startPurchase(sku);
	}
	
}
