/*
 * Robolectric tests for the game's two ways of showing a web page: openWebBrowser, which starts an
 * in-app browser activity or hands the URL to another app, and CDEmbeddedWebView, a fragment put
 * in the container of the game's current view. Each test gets a newly launched game. It calls
 * Engine.idle after each action before checking the effects, and checks side effects through the
 * call strings Engine.calls returns. The fake requests are fed straight to the web view's client,
 * so navigation, preflights and HTTP errors are driven without a network.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The browser screen and the embedded web view over the game view.
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private static final String PAGE = "http://127.0.0.1/login";
	private StaticLibLoader game;

	@Before
	public void setUp() {
		game = Engine.launchGame();
	}

	/**
	 * The embedded browser's fragment is looked up by this parent's id, and its view is expected
	 * to be a child of it, beside the game view.
	 */
	private View container() {
		return (View) game.getCurrentView().getParent();
	}

	private CDEmbeddedWebView openPage() {
		// The test fails unless the open call reports success. Idling lets the fragment be added
		// before the lookup, which gives null if nothing landed in the container.
		assertTrue(CDEmbeddedWebView.openEmbeddedWebBrowser(game, PAGE, "", "", 0, 0, 800, 600, 0));
		Engine.idle();
		return (CDEmbeddedWebView) game.getSupportFragmentManager().findFragmentById(container().getId());
	}

	private static WebResourceRequest request(final String url) {
		return request(url, "GET", new HashMap<>());
	}

	/**
	 * Every fake request is a main-frame, non-redirect request with a user gesture; only the URL,
	 * method and headers vary.
	 */
	private static WebResourceRequest request(final String url, final String method, final Map<String, String> headers) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return method; }
			public Map<String, String> getRequestHeaders() { return headers; }
		};
	}

	@Test
	public void openWebBrowserLoadsThePageInTheBrowserScreenOrHandsItToAnotherApp() {
		// With true, the URL goes to CDWebViewActivity in the param_url extra; building that
		// activity from the intent checks that its web view loads the URL.
		game.openWebBrowser(PAGE, true);
		Intent embedded = shadowOf(game).getNextStartedActivity();
		assertEquals(CDWebViewActivity.class.getName(), embedded.getComponent().getClassName());
		assertEquals(PAGE, embedded.getStringExtra("param_url"));
		CDWebViewActivity browser = Robolectric.buildActivity(CDWebViewActivity.class, embedded).setup().get();
		assertEquals(PAGE, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

		// With false, an ACTION_VIEW intent with no component is started, so the system picks the
		// app.
		game.openWebBrowser(PAGE, false);
		Intent outside = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse(PAGE), outside.getData());
		assertNull(outside.getComponent());
	}

	@Test
	public void embeddedBrowserOpensOverTheGameReportsItsPagesAndCloses() {
		CDEmbeddedWebView page = openPage();
		assertSame(container(), page.getView().getParent());
		WebView web = page.mWebView;
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

		// After the page-load callbacks, the client takes the navigation (it returns true) and the
		// fragment's own web view loads the new URL and stays visible.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, request("http://127.0.0.1/next")));
		Engine.idle();
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getView().getVisibility());
		// Exactly two bundles tagged 55 arrive, in this order: canGoBack=0 first, then isOpen=1.
		assertTrue(Engine.calls().contains("onEmbeddedBrowserEvent(0, http://127.0.0.1/next)"));
		assertEquals(List.of("deliverBundle(55, Bundle[{canGoBack=0}])", "deliverBundle(55, Bundle[{isOpen=1, canGoBack=0}])"),
				Engine.calls("deliverBundle"));

		// Two history entries give goBack a page to return to; the static call must reach this web
		// view once.
		shadowOf(web).pushEntryToHistory(PAGE);
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/next");
		CDEmbeddedWebView.embeddedWebBrowserGoBack();
		Engine.idle();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// Closing removes the fragment, and the call log ends with event 1 and an empty URL, then
		// isOpen=0.
		CDEmbeddedWebView.closeEmbeddedWebBrowser();
		Engine.idle();
		assertNull(game.getSupportFragmentManager().findFragmentById(container().getId()));
		List<String> calls = Engine.calls();
		assertEquals(List.of("onEmbeddedBrowserEvent(1, )", "deliverBundle(55, Bundle[{isOpen=0}])"), calls.subList(calls.size() - 2, calls.size()));
	}

	// The login API's CORS preflight is answered here; its real requests go to the server.
	@Test
	public void onlyAuthPreflightsAreAnsweredInPlace() {
		WebView web = openPage().mWebView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		String token = "https://auth.api.sonyentertainmentnetwork.com/2.0/oauth/token";
		Map<String, String> origin = new HashMap<>(Map.of("origin", "https://id.sonyentertainmentnetwork.com"));

		// The OPTIONS request is answered in place with 200 and its origin echoed back; the POST
		// gives null, so the web view sends it on.
		WebResourceResponse preflight = client.shouldInterceptRequest(web, request(token, "OPTIONS", origin));
		assertEquals(200, preflight.getStatusCode());
		assertEquals("https://id.sonyentertainmentnetwork.com", preflight.getResponseHeaders().get("Access-Control-Allow-Origin"));
		assertNull(client.shouldInterceptRequest(web, request(token, "POST", origin)));
	}

	@Test
	public void onlyHttpErrorsOutsideTheAllowListCloseTheBrowser() {
		CDEmbeddedWebView page = openPage();
		WebView web = page.mWebView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebResourceResponse refused = new WebResourceResponse("text/plain", "UTF-8", 401, "Unauthorized", Map.of(), null);
		assertTrue(Engine.calls().contains("getCloudSettingStrings(AndroidEmbeddedWebViewIgnoreError)"));

		// A 401 on this URL is ignored: the same fragment stays and no bundle is delivered.
		client.onReceivedHttpError(web, request("https://discord.com/api/v9/users/@me"), refused);
		Engine.idle();
		assertSame(page, game.getSupportFragmentManager().findFragmentById(container().getId()));
		assertTrue(Engine.calls("deliverBundle").isEmpty());

		// The same 401 on the opened page closes the browser and delivers isOpen=0 with
		// authFailed=1.
		client.onReceivedHttpError(web, request(PAGE), refused);
		Engine.idle();
		assertNull(game.getSupportFragmentManager().findFragmentById(container().getId()));
		assertEquals(List.of("deliverBundle(55, Bundle[{isOpen=0, authFailed=1}])"), Engine.calls("deliverBundle"));
	}
}
