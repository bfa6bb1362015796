/*
 * Drives AdjustGlue and checks two things: what the Adjust SDK logs under its tag, and the bundles
 * the engine log shows on channel 65. Events given before onResume appear together in one logged
 * line. An attribution set through Adjust becomes visible through isGetAttributionExist and is
 * shipped to the engine.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjustGlueTest {
	private StaticLibLoader game;
	private final AdjustGlue glue = new AdjustGlue();

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	private static AdjustAttribution attribution(String network, String campaign) {
		AdjustAttribution attribution = new AdjustAttribution();
		attribution.network = network;
		attribution.campaign = campaign;
		// Empty strings here are what the glue reports as Undefined, so the Undefined count can be
		// checked.
		attribution.adgroup = attribution.creative = attribution.clickLabel = "";
		attribution.trackerName = attribution.trackerToken = attribution.adid = "t";
		return attribution;
	}

	@Test
	public void adjustEventsAndAttribution() {
		glue.onCreate(game, null, "app1", true, 1, 2, 3, 4, 5);
		glue.event("buy1", 4.99, "USD");
		glue.event("open1", 4.99, "");
		glue.onResume();
		// The event with an empty currency is logged with neither amount nor currency, while buy1
		// keeps both.
		assertEquals("app1 sandbox [event buy1 4.99 USD, event open1]", ShadowLog.getLogsForTag("Adjust").get(0).msg);

		assertFalse(glue.isGetAttributionExist());
		Adjust.setAttribution(attribution("Organic", "Spring"));
		assertTrue(glue.isGetAttributionExist());
		String sent = Engine.calls("deliverBundle").get(0);
		assertTrue(sent, sent.startsWith("deliverBundle(65, Bundle[{") && sent.contains("Adjust Network=Organic")
				&& sent.contains("Adjust Campaign=Spring") && sent.contains("Adjust adid=t"));
	}

	@Test
	public void attributionSendsUndefinedForEmptyValuesOncePerChange() {
		// A null attribution, even before onCreate, still produces the first bundle, with all
		// eight fields Undefined.
		glue.SendAdjustAttributionForMixpanel(null);
		glue.onCreate(game, null, "app1", false, 0, 0, 0, 0, 0);
		Adjust.setAttribution(attribution("Organic", ""));
		// Passing an attribution directly adds no bundle: the four sent are null, Organic, Paid
		// and Paid.
		glue.SendAdjustAttributionForMixpanel(attribution("Other", "Other"));
		Adjust.setAttribution(attribution("Paid", "Fall"));
		// A fresh glue that never ran onCreate still finds the current attribution and sends it
		// again, which gives the second Paid bundle.
		AdjustGlue polling = new AdjustGlue();
		assertTrue(polling.isGetAttributionExist());

		List<String> sent = Engine.calls("deliverBundle");
		assertEquals(4, sent.size());
		// Splitting on the marker and subtracting one counts its occurrences. For Organic, the
		// empty campaign, adgroup, creative and clickLabel make 4.
		assertEquals(8, sent.get(0).split("=Undefined").length - 1);
		assertEquals(4, sent.get(1).split("=Undefined").length - 1);
		assertTrue(sent.get(1).contains("Adjust Network=Organic") && sent.get(1).contains("Adjust Campaign=Undefined"));
		assertTrue(sent.get(2).contains("Adjust Network=Paid") && sent.get(3).contains("Adjust Network=Paid"));
	}
}
