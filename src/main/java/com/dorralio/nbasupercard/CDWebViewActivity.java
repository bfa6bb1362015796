/*
 * Shows one web page, whose URL comes from the launching intent's "param_url" extra, in a WebView
 * with JavaScript turned on. The inner client keeps network links in the view, hands other schemes
 * to any installed app that can view them, and otherwise tries the URL's browser fallback. While a
 * page is still loading, the client counts the history entries it adds as redirects. Back then
 * steps past those redirect entries in one press, or closes the activity when there are none. The
 * client and the key listener share mRedirectedCount, and the back actions run through a
 * main-looper handler.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class CDWebViewActivity extends Activity
{
    private static final String TAG = CDWebViewActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    ////////////////////////////////////////////////////////////////////////////////////
    // Web view
    private WebView webView;

    ////////////////////////////////////////////////////////////////////////////////////
    private int mRedirectedCount = 0;

    private static final int WEBVIEW_GO_BACK = 0;
    private static final int WEBVIEW_CLOSE = 1;
    /**
     * Messages posted here run after the key callback has returned. Each WEBVIEW_GO_BACK message
     * moves exactly one history entry back, and WEBVIEW_CLOSE finishes the activity only while the
     * view reference is still set.
     */
    private Handler mBackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WEBVIEW_GO_BACK:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.goBack();
                            }
                        }
                    });
                    break;
                case WEBVIEW_CLOSE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                finish();
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Parses the URL as an intent: URI and loads its "browser_fallback_url" extra only if that is
     * an http or https URL. Otherwise nothing is loaded, and a parse failure is only printed.
     */
    private void OpenFallbackURL(String url)
    {
        try
        {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl))
            {
                webView.loadUrl(fallbackUrl);
            }
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
    }

    private void SendToOtherApp(WebView view, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);
    }

    /**
     * Returns true when any activity resolves an ACTION_VIEW for the URL, whatever its scheme. It
     * does not look for a particular package.
     */
    private boolean isAppInstalled(String url) {
        Uri webpage = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        PackageManager pm = getPackageManager();
        if (intent.resolveActivity(pm) != null) {
            return true;
        }

        return false;

    }
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        webView = findViewById(R.id.webview);
        if (webView != null) {
            // The launching intent must carry extras with "param_url", because getExtras() is
            // dereferenced without a check.
            String url = getIntent().getExtras().getString("param_url");
            Log.i(TAG, "Found webView, open web page: " + url);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new CDWebViewClient());
            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            // For example, with two counted redirects and a view that can go back,
                            // two WEBVIEW_GO_BACK messages are queued, one step each. Without
                            // counted redirects, Back closes the activity instead of walking the
                            // history.
                            if (mRedirectedCount > 0 && webView.canGoBack()) {
                                while (mRedirectedCount > 0){
                                    mBackHandler.sendEmptyMessage(WEBVIEW_GO_BACK);
                                    mRedirectedCount--;
                                }
                                mRedirectedCount = 0;
                            } else {
                                mBackHandler.sendEmptyMessage(WEBVIEW_CLOSE);
                            }
                            // Only the key-up of Back is consumed. The key-down falls through and
                            // returns false.
                            return true;
                        }
                    }
                    return false;
                }
            });

            webView.loadUrl(url);
        } else {
            Log.e(TAG, "DID NOT find webView");
        }

        return;
    }

    /**
     * Routes link clicks and tracks whether a page is mid-load, so that doUpdateVisitedHistory can
     * tell redirect entries from user navigation.
     */
    public class CDWebViewClient extends WebViewClient {
        /**
         * Starts true, so the first link followed before any page has started resets the redirect
         * count.
         */
        private boolean mIsPageFinished = true;

        private CDWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                // A link followed while no page is loading counts as a fresh navigation. A link
                // arriving mid-load adds to the existing count instead.
                if (mIsPageFinished) {
                    // New url has been loaded
                    mRedirectedCount = 0;
                }
                // The view loads the URL itself and true is returned, so the WebView does not also
                // load it.
                view.loadUrl(url);
            } else if (isAppInstalled(url)) {
                SendToOtherApp(view, url);
                if (!url.startsWith("market://")) {
                    return false;
                }
            } else {
                OpenFallbackURL(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            mIsPageFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mIsPageFinished = true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // Only history entries recorded between onPageStarted and onPageFinished are counted.
            if (!mIsPageFinished) {
                // This is a redirect page
                mRedirectedCount++;
            }
        }
    }
}
