/*
 * Drives CDGooglePurchaseGlue against a BillingStore that sells one in-app product and one
 * subscription. setUp connects the glue, registers both SKUs and requests the item list, so every
 * test starts with a listed catalogue. A purchase goes through startTransaction; QueryPurchases
 * then fills the owned list that alreadyOwnSKU reads, and consumePurchase or acknowledgePurchase
 * finish it. Each outcome is checked in the calls Engine recorded.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// The engine's part in purchases (job 23): it makes the glue, calls it, and reads what it was handed.
@RunWith(RobolectricTestRunner.class)
public class PurchaseGlueTest {
	private StaticLibLoader game;
	private BillingStore store;
	private CDGooglePurchaseGlue glue;

	@Before
	public void setUp() {
		game = Engine.launchGame();
		store = BillingStore.of(game);
		// Prices are given in micros, so 990000 shows as $0.99 and 4990000 as $4.99 in the
		// listing.
		store.addProduct("coins.100", ProductType.INAPP, "100 coins", "A bag of coins", 990000, "USD");
		store.addProduct("vip.monthly", ProductType.SUBS, "VIP", "Monthly VIP", 4990000, "USD");
		glue = new CDGooglePurchaseGlue();
		glue.onCreate(game, null);
		glue.initGlue();
		// Idling after initGlue and again after requestItemList means each test begins only after
		// both have answered.
		Engine.idle();
		glue.addKnownSKU("coins.100");
		glue.addKnownSKU("vip.monthly");
		glue.requestItemList();
		Engine.idle();
	}

	// Buys the product in a flow the user pays, then lets QueryPurchases fill the owned list.
	private Purchase buy(String sku, String transactionId) {
		// payNextFlow decides the next flow's outcome. A flow started without it comes back with
		// response 1, as the second test shows.
		store.payNextFlow(Purchase.PurchaseState.PURCHASED);
		glue.startTransaction(sku, transactionId, "");
		Engine.idle();
		// alreadyOwnSKU reads the list that QueryPurchases filled, so the query has to run first.
		glue.QueryPurchases();
		Engine.idle();
		return glue.alreadyOwnSKU(sku);
	}

	@Test
	public void catalogueIsListedAndAPaidItemIsDeliveredAndConsumed() {
		assertTrue(glue.canMakePurchase());
		assertEquals("deliverBoolean(9, true)", Engine.last("deliverBoolean"));
		glue.iterateItemList();
		List<String> items = Engine.calls("deliverPurchaseItemDescription");
		assertEquals(2, items.size());
		// INAPP is listed as CONSUMABLE and SUBS as SUBSCRIPTION, with an empty field between the
		// SKU and the title.
		assertTrue(items.contains("deliverPurchaseItemDescription(A bag of coins, CONSUMABLE, $0.99, coins.100, , 100 coins, 990000, USD)"));
		assertTrue(items.contains("deliverPurchaseItemDescription(Monthly VIP, SUBSCRIPTION, $4.99, vip.monthly, , VIP, 4990000, USD)"));
		assertEquals("deliverBoolean(10, true)", Engine.last("deliverBoolean"));

		store.payNextFlow(Purchase.PurchaseState.PURCHASED);
		// startTransaction returns the transaction id it was given. For an SKU the catalogue lacks
		// it returns "", and nothing is delivered.
		assertEquals("t1", glue.startTransaction("coins.100", "t1", "player-7"));
		Engine.idle();
		assertTrue(Engine.last("deliverObject").startsWith("deliverObject(34, Purchase {"));
		String response = Engine.last("deliverPurchaseResponse");
		// The response payload is JSON that carries the purchase token, the transaction id and the
		// package name.
		assertTrue(response, response.startsWith("deliverPurchaseResponse(0, t1, coins.100, {\"purchaseToken\":"));
		assertTrue(response.contains("\"transactionID\":\"t1\"") && response.contains("\"packageName\":\"com.dorralio.nbasupercard\""));

		glue.QueryPurchases();
		Engine.idle();
		// The lookup with "COINS.100" finds coins.100, so SKU matching ignores case.
		Purchase bought = glue.alreadyOwnSKU("COINS.100");
		glue.consumePurchase(bought, false, 1);
		Engine.idle();
		// The consumption response echoes the purchase's string form along with the false and the
		// 1 passed in.
		assertEquals("deliverConsumptionResponse(0, 1, coins.100, " + bought + ", false, 1)", Engine.last("deliverConsumptionResponse"));
	}

	@Test
	public void cancelledPendingAndUnknownPurchases() {
		glue.QueryPurchases();
		Engine.idle();
		// A query with nothing owned still answers, with deliverString(4, "").
		assertEquals(List.of("deliverString(4, )"), Engine.calls("deliverString"));

		glue.startTransaction("coins.100", "t1", "");
		Engine.idle();
		assertEquals("deliverPurchaseResponse(1, t1, coins.100, )", Engine.last("deliverPurchaseResponse"));

		store.payNextFlow(Purchase.PurchaseState.PENDING);
		glue.startTransaction("coins.100", "t2", "");
		Engine.idle();
		// A pending purchase is answered with code 9 and an empty payload.
		assertEquals("deliverPurchaseResponse(9, t2, coins.100, )", Engine.last("deliverPurchaseResponse"));

		int before = Engine.calls().size();
		assertEquals("", glue.startTransaction("gems.5", "t3", ""));
		Engine.idle();
		assertEquals(before, Engine.calls().size());
	}

	@Test
	public void anItemStillOwnedIsDeliveredFromHistoryAndConsumed() {
		buy("coins.100", "t1");
		// With the first purchase still owned and unconsumed, a second attempt with no paid flow
		// queued is answered from history: a PurchaseHistoryRecord object and code 7 with an empty
		// transaction id. The third attempt gets the plain code 1.
		glue.startTransaction("coins.100", "t2", "");
		Engine.idle();
		assertTrue(Engine.last("deliverObject").startsWith("deliverObject(34, PurchaseHistoryRecord {"));
		assertTrue(Engine.last("deliverPurchaseResponse").startsWith("deliverPurchaseResponse(7, , coins.100, {\"purchaseToken\":"));

		glue.startTransaction("coins.100", "t3", "");
		Engine.idle();
		assertEquals("deliverPurchaseResponse(1, t3, coins.100, )", Engine.last("deliverPurchaseResponse"));
	}

	@Test
	public void acknowledgedSubscriptionsAreEntitlementsOnceAndGppItemsComeBack() {
		store.addProduct("pack.gpp.gold", ProductType.INAPP, "Gold pack", "Gold", 1990000, "USD");
		glue.addKnownSKU("pack.gpp.gold");
		glue.requestItemList();
		Engine.idle();
		glue.acknowledgePurchase(buy("vip.monthly", "t1"), false, 1);
		glue.acknowledgePurchase(buy("pack.gpp.gold", "t2"), false, 2);
		Engine.idle();
		int before = Engine.calls("deliverPurchaseResponse").size();
		glue.QueryPurchases();
		Engine.idle();
		glue.QueryPurchases();
		Engine.idle();
		List<String> responses = Engine.calls("deliverPurchaseResponse");
		// Two queries after acknowledging add exactly two responses in all, and the last one is
		// for pack.gpp.gold with its transaction id t2.
		assertEquals(before + 2, responses.size());
		assertTrue(Engine.last("deliverPurchaseResponse").startsWith("deliverPurchaseResponse(0, t2, pack.gpp.gold, "));

		glue.requestEntitlements();
		// requestEntitlements delivers exactly one Purchase object and names only vip.monthly,
		// then ends with deliverBoolean(14, true).
		assertEquals(1, Engine.calls().stream().filter(c -> c.startsWith("deliverObject(72, Purchase {")).count());
		assertEquals(List.of("deliverString(13, vip.monthly)"), Engine.calls("deliverString"));
		assertEquals("deliverBoolean(14, true)", Engine.last("deliverBoolean"));
	}

	@Test
	public void aStoppedBillingServiceIsReportedAndAnswersNothing() {
		// A stopped service reports deliverBoolean(11, false). After that canMakePurchase is false
		// and an item-list request delivers nothing.
		store.stopService();
		Engine.idle();
		assertEquals("deliverBoolean(11, false)", Engine.last("deliverBoolean"));
		assertFalse(glue.canMakePurchase());
		int before = Engine.calls().size();
		glue.requestItemList();
		Engine.idle();
		assertEquals(before, Engine.calls().size());
	}
}
