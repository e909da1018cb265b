/*
 * Exercises BillingHandler, the object the sandbox activity registers with the engine under that
 * name. Results are not returned to the caller but reported as engine calls, which are read from
 * the "engine" log tag after idling the main looper.
 */
package org.cocos2dx.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private BillingHandler billing;

	@Before
	public void start() {
		Robolectric.buildActivity(sandbox.class).setup();
		billing = (BillingHandler) engine.Engine.registeredObject("BillingHandler");
	}

	/**
	 * Idles first because results reach the engine through queued main-looper work, then keeps
	 * only messages starting with the name, in logged order.
	 */
	private static List<String> engineCalls(String name) {
		SandboxTest.idle();
		return SandboxTest.engineLog().stream().filter(msg -> msg.startsWith(name)).collect(Collectors.toList());
	}

	@Test
	public void billingAvailableOnceConnected() {
		assertTrue(billing.isBillingAvailable());
	}

	@Test
	public void inventoryOwnsNothing() {
		billing.prepareInventory();
		assertEquals(List.of("nativeInventoryPrepared 0 []"), engineCalls("nativeInventoryPrepared"));
	}

	@Test
	public void purchaseComesBackUnpaid() {
		billing.startPurchase("gold");
		assertEquals(List.of("nativePurchaseFinished gold not purchased"), engineCalls("nativePurchaseFinished"));
	}

	@Test
	public void purchaseMadeToGoThroughIsReportedOnce() throws Exception {
		billing.startPurchase("gold");
		// The private field billing is read by reflection and used as the purchases listener; an
		// OK response holding a purchase for gold must give exactly one purchased report and no
		// not-purchased one, since the whole filtered list is compared.
		PurchasesUpdatedListener store = ReflectionHelpers.getField(billing, "billing");
		store.onPurchasesUpdated(BillingClient.BillingResponse.OK, List.of(new Purchase("{\"productId\":\"gold\"}", "")));
		assertEquals(List.of("nativePurchaseFinished gold purchased"), engineCalls("nativePurchaseFinished"));
	}
}
