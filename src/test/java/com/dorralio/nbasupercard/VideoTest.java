/*
 * Exercises CDVideoViewActivity, a full-screen player, and CDEmbeddedVideoView, a fragment that
 * puts a GLVideoView over the game view. Static setters prepare the next video (ad placement,
 * new-player flag, URL path), and the player's prepared, completion and error listeners are fired
 * by hand through ShadowVideoView. Results are read as deliverBundle calls: id 56 carries isOpen,
 * and id 77 carries an action with the ad fields. The embedded player is driven by static methods
 * on its class, so every test that embeds a video closes it at the end.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// The full-screen player and the embedded player over the game view: what they hand the engine.
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private static final String CLIP = "http://127.0.0.1/ad.mp4";
	private StaticLibLoader game;

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	/**
	 * playVideo only starts the activity, so the test builds it from the started intent and runs
	 * it through setup.
	 */
	private ActivityController<CDVideoViewActivity> playFullScreen() {
		Bundle extras = new Bundle();
		extras.putString("url", CLIP);
		extras.putString("progressTitle", "Video");
		extras.putString("progressLoadingMsg", "Loading");
		CDVideoViewActivity.playVideo(game, extras);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(CDVideoViewActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(CDVideoViewActivity.class, started).setup();
	}

	private static VideoView player(ActivityController<CDVideoViewActivity> screen) {
		return screen.get().findViewById(R.id.videoview);
	}

	private CDEmbeddedVideoView embed() {
		Bundle clip = new Bundle();
		clip.putString("url", CLIP);
		CDEmbeddedVideoView.createVideo(game, clip, 0, 0, 1080, 1920);
		Engine.idle();
		// The fragment is placed in the container that holds the game view, so it is looked up by
		// that parent's id.
		return (CDEmbeddedVideoView) game.getSupportFragmentManager().findFragmentById(((View) game.getCurrentView().getParent()).getId());
	}

	/**
	 * Only the layout's direct children are searched.
	 */
	private static GLVideoView player(CDEmbeddedVideoView fragment) {
		ViewGroup layout = (ViewGroup) fragment.getView();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof GLVideoView) return (GLVideoView) layout.getChildAt(i);
		}
		throw new AssertionError("no GLVideoView");
	}

	@Test
	public void fullScreenAdPlaysAndItsCloseButtonReportsTheReward() {
		// From the bundles below, the arguments become adTypeName, name, placementName, a deep
		// link URL (null here) and an impression URL.
		CDVideoViewActivity.setAdPlacementName("rewarded", "ad1", "shop", null, "", true);
		ActivityController<CDVideoViewActivity> screen = playFullScreen();
		VideoView video = player(screen);
		assertEquals(CLIP, shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Completion shows the close cross as the layout's last child and delivers action=4. The
		// click then finishes the screen with action=5, where screenClicked is false and deepLink
		// is false because no link was set.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		ViewGroup layout = screen.get().findViewById(R.id.videolayout);
		ImageButton cross = (ImageButton) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals(View.VISIBLE, cross.getVisibility());
		cross.performClick();
		screen.pause().stop();

		assertTrue(screen.get().isFinishing());
		assertEquals(List.of("deliverBundle(77, Bundle[{action=4}])",
				"deliverBundle(77, Bundle[{screenClicked=false, action=5, placementName=shop, name=ad1, deepLink=false, adTypeName=rewarded}])"),
				Engine.calls("deliverBundle"));
	}

	@Test
	public void embeddedVideoPlaysOverTheGameUnderTheEnginesControlAndCloses() {
		CDEmbeddedVideoView.setToPlayNewPlayer(false);
		CDEmbeddedVideoView.setVideoPathToURL(true);
		CDEmbeddedVideoView fragment = embed();
		assertSame(game.getCurrentView().getParent(), fragment.getView().getParent());
		GLVideoView video = player(fragment);
		// With setVideoPathToURL(true) the player's path is the URL itself.
		assertEquals(CLIP, shadowOf(video).getVideoPath());

		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		shadowOf(video).setDuration(30000);
		// Duration and position are read from the one embedded player through the class's static
		// methods, so seeking to 5000 reads back 5000.
		assertEquals(30000, CDEmbeddedVideoView.getDuration());
		CDEmbeddedVideoView.seek(5000);
		assertEquals(5000, CDEmbeddedVideoView.getPosition());
		CDEmbeddedVideoView.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		CDEmbeddedVideoView.play();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertTrue(CDEmbeddedVideoView.isPlaying());

		CDEmbeddedVideoView.closeEmbeddedVideo();
		Engine.idle();
		assertNull(game.getSupportFragmentManager().findFragmentById(((View) game.getCurrentView().getParent()).getId()));
		// Opening delivers isOpen=1, closing adds action=3, and isOpen=0 comes last.
		assertEquals(List.of("deliverBundle(56, Bundle[{isOpen=1}])", "deliverBundle(77, Bundle[{action=3}])",
				"deliverBundle(56, Bundle[{isOpen=0}])"), Engine.calls("deliverBundle"));
	}

	@Test
	public void fullScreenAdResultsFollowHowThePlayerWasLeft() {
		CDVideoViewActivity.setAdPlacementName("rewarded", "ad2", "shop", "http://127.0.0.1/store", "", true);
		// Leaving a screen that never played delivers action=6. deepLink is true because a link
		// was set, but the bundle has no deeplinkURL key.
		playFullScreen().pause().stop();
		assertEquals(List.of("deliverBundle(77, Bundle[{action=6, placementName=shop, name=ad2, deepLink=true, adTypeName=rewarded}])"),
				Engine.calls("deliverBundle"));

		ActivityController<CDVideoViewActivity> screen = playFullScreen();
		VideoView video = player(screen);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// A touch after completion makes screenClicked true and adds deeplinkURL to the action=5
		// bundle. subList(1, ...) skips the first screen's action=6.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		screen.pause().stop();
		List<String> calls = Engine.calls("deliverBundle");
		assertEquals(List.of("deliverBundle(77, Bundle[{action=4}])",
				"deliverBundle(77, Bundle[{screenClicked=true, deeplinkURL=http://127.0.0.1/store, action=5, placementName=shop, name=ad2, deepLink=true, adTypeName=rewarded}])"),
				calls.subList(1, calls.size()));
	}

	@Test
	public void fullScreenVideoThatCannotBeOpenedOrIsLeftClosesWithItsLoadingNotification() {
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<CDVideoViewActivity> screen = playFullScreen();
		// Notification 9002 is shown while the video opens. An open error finishes the screen and
		// removes it, and leaving through destroy removes it as well.
		assertTrue(shadowOf(notifications).getNotification(9002) != null);
		shadowOf(player(screen)).getOnErrorListener().onError(null, 1, -1004);

		assertTrue(screen.get().isFinishing());
		assertNull(shadowOf(notifications).getNotification(9002));

		playFullScreen().pause().stop().destroy();
		assertNull(shadowOf(notifications).getNotification(9002));
	}

	// Back from the background the embedded player keeps its one video; with no game view there is none.
	@Test
	public void embeddedVideoIsSetUpOnceAcrossABackgroundAndNeedsAGameView() {
		Bundle clip = new Bundle();
		clip.putString("url", CLIP);
		// This activity is built but never set up, so it has no game view and createVideo delivers
		// nothing.
		CDEmbeddedVideoView.createVideo(Robolectric.buildActivity(StaticLibLoader.class).get(), clip, 0, 0, 1080, 1920);
		Engine.idle();
		assertEquals(List.of(), Engine.calls("deliverBundle"));

		ActivityController<StaticLibLoader> screen = Robolectric.buildActivity(StaticLibLoader.class).setup();
		game = screen.get();
		ViewGroup layout = (ViewGroup) embed().getView();
		// A full pause, stop, restart and resume cycle leaves a single cross button and sends no
		// second isOpen.
		screen.pause().stop().restart().start().resume();

		int crossButtons = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof ImageButton) crossButtons++;
		}
		assertEquals(1, crossButtons);
		assertEquals(List.of("deliverBundle(56, Bundle[{isOpen=1}])"), Engine.calls("deliverBundle"));
		CDEmbeddedVideoView.closeEmbeddedVideo();
		Engine.idle();
	}

	@Test
	public void embeddedAdMakesItsImpressionRequestOncePrepared() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		CountDownLatch made = new CountDownLatch(1);
		// Port 0 lets the system pick a free port. The handler counts each request and answers
		// 204, and the latch waits up to 10 seconds for the request, which arrives on the server's
		// own thread.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/impression", x -> {
			requests.incrementAndGet();
			x.sendResponseHeaders(204, -1);
			x.close();
			made.countDown();
		});
		server.start();
		try {
			CDEmbeddedVideoView.setAdPlacementName("rewarded", "ad3", "shop", null,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/impression", true);
			shadowOf(player(embed())).getOnPreparedListener().onPrepared(null);
			assertTrue(made.await(10, TimeUnit.SECONDS));
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
			// Stopping the server and closing the video in finally keeps this test's static player
			// state away from the next test.
			CDEmbeddedVideoView.closeEmbeddedVideo();
			Engine.idle();
		}
	}

	@Test
	public void embeddedAdResultsFollowTheFlowAndErrors() {
		CDEmbeddedVideoView.setToPlayNewPlayer(false);
		GLVideoView video = player(embed());
		// With setToPlayNewPlayer(false), completion delivers action=8, closes the player
		// (isOpen=0) and then delivers action=7, and the player is no longer playing.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Engine.idle();
		assertEquals(List.of("deliverBundle(56, Bundle[{isOpen=1}])", "deliverBundle(77, Bundle[{action=8}])",
				"deliverBundle(56, Bundle[{isOpen=0}])", "deliverBundle(77, Bundle[{action=7}])"), Engine.calls("deliverBundle"));
		assertTrue(!CDEmbeddedVideoView.isPlaying());

		video = player(embed());
		// An error hides the player view and ends with action=6 as the last bundle.
		shadowOf(video).getOnErrorListener().onError(null, 1, -1004);
		assertEquals(View.GONE, video.getVisibility());
		List<String> calls = Engine.calls("deliverBundle");
		assertEquals("deliverBundle(77, Bundle[{action=6}])", calls.get(calls.size() - 1));
		CDEmbeddedVideoView.closeEmbeddedVideo();
		Engine.idle();
	}
}
