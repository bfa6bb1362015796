/*
 * Exercises the Tapjoy and IronSource glues and reads back what each posted to the engine: Tapjoy
 * on channel 80, IronSource on 68. Each case configures a glue, runs the main looper with
 * Engine.idle so queued callbacks fire, and compares the ordered bundle bodies. Because bundles()
 * clears the log, each comparison covers only what happened since the previous one.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorralio.nbasupercard.ironsource.IronSourceGlue;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private StaticLibLoader game;

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	// The bundles the engine was handed on one channel, and forgets them.
	private static List<String> bundles(int channel) {
		List<String> bundles = new ArrayList<>();
		for (String call : Engine.calls("deliverBundle")) {
			String prefix = "deliverBundle(" + channel + ", Bundle[{";
			// Cuts the prefix and the trailing "}])", leaving the key=value body;
			// "deliverBundle(80, Bundle[{action=3}])" becomes "action=3".
			if (call.startsWith(prefix)) bundles.add(call.substring(prefix.length(), call.length() - 3));
		}
		// Clearing drops every logged call on every channel and tag, not only the ones returned.
		ShadowLog.clear();
		return bundles;
	}

	private CDTapjoyGlue tapjoy(String... placements) {
		CDTapjoyGlue glue = new CDTapjoyGlue();
		glue.onCreate(game, null, "app", "key");
		glue.callConfigure("", placements);
		// Idling lets the configure callbacks posted to the main thread deliver their availability
		// bundles before the test reads them.
		Engine.idle();
		return glue;
	}

	private IronSourceGlue ironSource(String... placements) {
		IronSourceGlue glue = new IronSourceGlue();
		glue.onCreate(game, null);
		glue.callConfigure("key", placements);
		Engine.idle();
		return glue;
	}

	private static RewardedVideoManualListener listenerOf(IronSourceGlue glue) throws Exception {
		// Reflection reaches the private listener so the test can fire the reward callback itself.
		Field field = IronSourceGlue.class.getDeclaredField("mRVManualListener");
		field.setAccessible(true);
		return (RewardedVideoManualListener) field.get(glue);
	}

	private static TJActionRequest request(String id, String token) {
		return new TJActionRequest() {
			public String getRequestId() {
				return id;
			}

			public String getToken() {
				return token;
			}
		};
	}

	@Test
	public void placementAdsReachTheEngine() {
		CDTapjoyGlue tapjoy = tapjoy("offers");
		assertEquals(List.of("action=2, available=true, placement=offers"), bundles(80));
		assertEquals(1, tapjoy.showAd("offers"));
		Engine.idle();
		// After a show, the placement reports unavailable twice and then available again as
		// content reloads.
		assertEquals(List.of("action=3", "action=4", "action=2, available=false, placement=offers",
				"action=2, available=false, placement=offers", "action=2, available=true, placement=offers"), bundles(80));

		IronSourceGlue ironSource = ironSource("video");
		assertEquals(List.of("action=1, available=true", "action=2, available=true, placement=video"), bundles(68));
		assertEquals(1, ironSource.showAd("video"));
		Engine.idle();
		// Without a reward, the IronSource show closes with action 6. It reports general
		// availability (action 1) alongside the placement.
		assertEquals(List.of("action=3", "action=6", "action=1, available=false", "action=2, available=true, placement=video",
				"action=1, available=true", "action=2, available=true, placement=video"), bundles(68));
	}

	@Test
	public void tapjoyReportsAPlacementOnlyWhenItsContentIsReady() {
		CDTapjoyGlue glue = tapjoy();
		glue.getPlacementAvailable("daily");
		// Before idling, the content is not ready: showAd returns -1 and the availability query
		// posts nothing. An unknown name also gives -1.
		assertEquals(-1, glue.showAd("daily"));
		assertEquals(-1, glue.showAd("unknown"));
		assertEquals(List.of(), bundles(80));
		Engine.idle();
		glue.getPlacementAvailable("daily");
		// After idling, the earlier query and the new one each report the placement available.
		assertEquals(List.of("action=2, available=true, placement=daily", "action=2, available=true, placement=daily"), bundles(80));

		glue.setCustomID("player");
		Engine.idle();
		// Setting a custom id makes the glue report the known placement again once its posted work
		// runs.
		assertEquals(List.of("action=2, available=true, placement=daily"), bundles(80));
	}

	@Test
	public void rewardsReachTheEngineOnlyWhenGranted() throws Exception {
		CDTapjoyGlue tapjoy = tapjoy();
		// The listener is called directly with a placement and request built here, so no ad is
		// shown. Rewards and purchases each go to the engine with their request id and token.
		tapjoy.m_PlacementListener.onRewardRequest(Tapjoy.getPlacement("bonus", tapjoy.m_PlacementListener), request("r1", "t1"), "coins", 5);
		tapjoy.m_PlacementListener.onPurchaseRequest(Tapjoy.getPlacement("bonus", tapjoy.m_PlacementListener), request("r2", "t2"), "pack");
		assertEquals(List.of("action=5, quantity=5, itemId=coins, requestId=r1, requestToken=t1",
				"action=7, productId=pack, requestId=r2, requestToken=t2"), bundles(80));

		IronSourceGlue glue = ironSource("video");
		// Discards the configure bundles so the list below starts at the show.
		bundles(68);
		glue.showAd("video");
		// runOneTask advances exactly one posted task, which places the reward callback between
		// the show and the close rather than after both.
		shadowOf(Looper.getMainLooper()).runOneTask();
		listenerOf(glue).onRewardedVideoAdRewarded(new Placement("video", "coins", 20));
		shadowOf(Looper.getMainLooper()).runOneTask();
		// With a reward, action 5 carries the placement's amount and reward name, and the show
		// closes with action 4 instead of 6.
		assertEquals(List.of("action=3", "success=true, action=5, amount=20, placementName=video, rewardName=coins", "action=4",
				"action=1, available=false", "action=2, available=true, placement=video"), bundles(68));

		// Idling first lets the reload from the previous show finish; its bundles open the next
		// list.
		Engine.idle();
		glue.showAd("video");
		shadowOf(Looper.getMainLooper()).runOneTask();
		// A null placement gives no action 5: the list shows action 6 twice.
		listenerOf(glue).onRewardedVideoAdRewarded(null);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(List.of("action=1, available=true", "action=2, available=true, placement=video",
				"action=3", "action=6", "action=6", "action=1, available=false", "action=2, available=true, placement=video"), bundles(68));
	}

	@Test
	public void ironSourceManualLoadReportsOnlyLoadedAds() {
		IronSourceGlue glue = new IronSourceGlue();
		glue.onCreate(game, null);
		// Before configuration the status is unknown; with manual loading, configuring only starts
		// a load.
		assertEquals("unknown", glue.getAdStatus(""));
		glue.setTestUser();
		glue.callConfigure("key", new String[] {"video"});
		Engine.idle();
		assertEquals("loading", glue.getAdStatus(""));
		assertEquals(1, glue.showAd("video"));
		// showAd reports 1 even though nothing is loaded, and the only bundle is action 6.
		assertEquals(List.of("action=6"), bundles(68));

		// loadVideo makes the ad available, which flips the status to active and yields the
		// available pair on actions 1 and 2.
		glue.loadVideo();
		Engine.idle();
		assertEquals("active", glue.getAdStatus(""));
		glue.showAd("video");
		Engine.idle();
		// After the show the placement turns unavailable and comes back only through the reload.
		assertEquals(List.of("action=1, available=true", "action=2, available=true, placement=video", "action=3", "action=6",
				"action=1, available=false", "action=2, available=false, placement=video",
				"action=1, available=true", "action=2, available=true, placement=video"), bundles(68));
	}
}
