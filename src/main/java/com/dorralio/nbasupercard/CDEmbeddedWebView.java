/*
 * Hosts an in-app web browser as a fragment laid over the current activity's views, driven by
 * static calls that report back through CDAndroidNativeCalls. openEmbeddedWebBrowser packs the
 * URL, placement, sandbox flag and HTTP credentials into a Bundle. openBrowser then closes any
 * existing instance, finds a ViewGroup parent and adds a new fragment on the UI thread, and
 * onCreateView builds the WebView from those arguments. The static fields mParentActivity and
 * mEmbeddedWebView, guarded by mLock, hold the single live instance that the close and go-back
 * calls act on. The inner client reports page starts, page finishes, HTTP errors and closes as
 * bundles, asks native code whether each navigation may go ahead, and answers some requests itself
 * in shouldInterceptRequest.
 */
package com.dorralio.nbasupercard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CDEmbeddedWebView extends Fragment
{
    private static final String TAG = CDEmbeddedWebView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private RelativeLayout mLayout = null;
    public WebView mWebView = null;
    /**
     * Counts history entries recorded while a page was still loading, so the back key can step
     * back past a whole redirect chain. It is reset to 0 when an approved navigation starts after
     * a finished page.
     */
    private int mRedirectedCount = 0;

    private static boolean initedAuthInfo = false;
    /**
     * Set in onCreateView from the "sandbox" argument (1 means sandbox). It is static, so the most
     * recently created fragment decides which Allow-Origin value shouldInterceptRequest returns.
     */
    public static boolean isSandbox = false;
    /**
     * The one fragment currently attached. It is assigned on the UI thread after the add
     * transaction and cleared by internalCloseEmbeddedWebBrowser.
     */
    private static CDEmbeddedWebView mEmbeddedWebView = null;
    /**
     * The activity the browser was last opened in. It stays set after a close, so later close and
     * go-back calls still post to that activity's UI thread.
     */
    private static StaticLibLoader mParentActivity = null;
    /**
     * Event codes passed to CDAndroidNativeCalls.onEmbeddedBrowserEvent, for a pending navigation
     * and for a close.
     */
    private static int EBROWSER_REDIRECT = 0;
    private static int EBROWSER_CLOSED = 1;

    /**
     * Credentials from the latest openEmbeddedWebBrowser call. onReceivedHttpAuthRequest falls
     * back to them when the WebView database has no usable pair.
     */
    private static String mAuthUsername = "";
    private static String mAuthPassword = "";
    public final static SimpleDateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy kk:mm:ss", Locale.US);

    /**
     * Guards the static parent and instance references, which are touched from the caller's thread
     * and from the UI thread.
     */
    private static Object mLock = new Object();

    /**
     * Bridges WebView events to native code. Its constructor is private, so instances come only
     * from onCreateView.
     */
    public class CDWebViewClient extends WebViewClient
    {
        /**
         * True from onPageFinished until the next onPageStarted. It starts true, so nothing is
         * counted before the first page begins loading.
         */
        private boolean mIsPageFinished = true;
        /**
         * Extra URL prefixes read from a cloud setting; HTTP errors on matching URLs do not close
         * the browser. A null value means there are no extra prefixes.
         */
        private String mErrorExceptionStrings[] = null;

        private CDWebViewClient()
        {
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            super.doUpdateVisitedHistory(view, url, isReload);

            // History entries recorded between onPageStarted and onPageFinished are treated as
            // redirects. For example, A redirecting to B and then to C before finishing adds 2.
            if (mIsPageFinished == false)
            {
                // keep track of redirected page count. need to go back this if back button is pressed
                mRedirectedCount++;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // The layout is created GONE, so the browser becomes visible only once a page has
            // finished loading.
            mLayout.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            // canGoBack is sent as 0 or 1, together with isOpen=1, so native code knows the
            // browser is open and whether back navigation is possible.
            int canGoBack = 0;
            if (mWebView.canGoBack() == true)
            {
                canGoBack = 1;
            }
            mIsPageFinished = true;
            bundle.putInt("canGoBack", canGoBack);
            bundle.putInt("isOpen", 1);
            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_EMBEDDED_WEB_VIEW, bundle);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            Bundle bundle = new Bundle();
            int canGoBack = 0;
            if (mWebView.canGoBack() == true)
            {
                canGoBack = 1;
            }
            // Takes focus so key events, including the back key handled by the OnKeyListener,
            // reach the WebView.
            view.requestFocus();
            mIsPageFinished = false;
            bundle.putInt("canGoBack", canGoBack);
            // Unlike the bundle sent in onPageFinished, this one carries no isOpen key.
            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_EMBEDDED_WEB_VIEW, bundle);
        }

        private void setErrorExceptionStrings(String[] inIgnoreStrings)
        {
            mErrorExceptionStrings = inIgnoreStrings;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            String username = null;
            String password = null;

            // Method to retrieve password
            boolean useHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();
            // Credentials are looked up only when the handler allows stored ones. Otherwise
            // username and password stay null and proceed is not called.
            if (useHttpAuthUsernamePassword && view != null)
            {
                String[] http_auth = null;
                // API 26 and later read credentials from WebViewDatabase; older versions use the
                // WebView method wrapped in deprecatedGetUserAuth.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    http_auth = WebViewDatabase.getInstance(CDEmbeddedWebView.this.getActivity()).getHttpAuthUsernamePassword(host, realm);
                }
                else
                {
                    http_auth = deprecatedGetUserAuth(view, host, realm);
                }

                // A stored result counts only if it has exactly two entries, username then
                // password. Anything else falls back to the static credentials, which may be empty
                // strings.
                if (http_auth != null && http_auth.length == 2)
                {
                    username = http_auth[0];
                    password = http_auth[1];
                }
                else
                {
                    username = mAuthUsername;
                    password = mAuthPassword;
                }
            }

            // If username/password combination exists for this Host/Realm combo, provide it to the WebView via proceed().
            if (username != null && password != null)
            {
                handler.proceed(username, password);
            }

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * Wraps WebView's older credential lookup, used below API 26.
         */
        public String[] deprecatedGetUserAuth(WebView view, String host, String realm)
        {
            return view.getHttpAuthUsernamePassword(host, realm);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            // Any HTTP error closes the browser and reports authFailed=1 and isOpen=0, unless the
            // request URL starts with one of these built-in prefixes or one of the cloud-setting
            // prefixes.
            boolean isSuccess = false;
            String[] ignoreErrorUrlStrings = {
                    "https://passport.twitch.tv/", // twitch link
                    "https://gql.twitch.tv/", // twitch link
                    "https://www.epicgames.com/id/api", // epic link
                    "https://talon-website-prod.ak.epicgames.com", // epic link
                    "https://accounts.nintendo.com/", // nintendo link
                    "https://discord.com/api/v9/", // discord link
            };

            String url = request.getUrl().toString();
            for (String partialUrl : ignoreErrorUrlStrings)
            {
                if (url.startsWith(partialUrl))
                {
                    isSuccess = true;
                    break;
                }
            }
            // check if it is cloud setting exception
            if (isSuccess == false && mErrorExceptionStrings != null)
            {
                for(String errorUrl : mErrorExceptionStrings)
                {
                    if (url.startsWith(errorUrl))
                    {
                        isSuccess = true;
                        break;
                    }
                }
            }

            if (!isSuccess)
            {
                // Closing first clears mEmbeddedWebView before native code is told about the
                // failure.
                internalCloseEmbeddedWebBrowser();
                Bundle bundle = new Bundle();
                bundle.putInt("authFailed", 1);
                bundle.putInt("isOpen", 0);
                CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_EMBEDDED_WEB_VIEW, bundle);
            }
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            // Request headers are copied into a mutable map so they can be echoed, with additions,
            // in the responses built below.
            HashMap<String, String> headerMap = new HashMap<>();
            Map<String, String> requestHeaderMap = request.getRequestHeaders();
            String url = request.getUrl().toString();
            headerMap.putAll(requestHeaderMap);

            // Favicon requests, by path suffix, get an empty local 200 with a null body, so
            // nothing is fetched over the network.
            if (request.getUrl().getPath().endsWith("/favicon.ico") == true ||
                    request.getUrl().getPath().endsWith("/favicon.png") == true)
            {
                // handle dummy favicon response
                return new WebResourceResponse("image/x-icon", "", 200, "OK", headerMap, null);
            }
            else if (url.contains("km.playstation.net") == true &&
                    headerMap.containsKey("Access-Control-Allow-Origin") == false)
            {
                // pick the allowed origin for sandbox or prod
                if (isSandbox) {
                    headerMap.put("Access-Control-Allow-Origin", "https://my.sp-int.account.sony.com");
                    headerMap.put("Access-Control-Allow-Headers", "*");
                }
                else
                {
                    headerMap.put("Access-Control-Allow-Origin", "https://id.sonyentertainmentnetwork.com");
                }
                return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headerMap, null);
            }
            else
            {
                // answer CORS preflights carrying an "origin" header with the correct Allow-Origin;
                // the real request then goes to the server
                if ("OPTIONS".equals(request.getMethod()) && headerMap.containsKey("origin") == true &&
                        (url.contains("https://auth.api.sp-int.sonyentertainmentnetwork.com") ||
                         url.contains("https://auth.api.sonyentertainmentnetwork.com")))
                {
                    // pick the allowed origin for sandbox or prod
                    if (isSandbox) {
                        headerMap.put("Access-Control-Allow-Origin", "https://my.sp-int.account.sony.com");
                        headerMap.put("Access-Control-Allow-Headers", "*");
                    } else {
                        headerMap.put("Access-Control-Allow-Origin", "https://id.sonyentertainmentnetwork.com");
                    }
                    return new WebResourceResponse("text/plain", "UTF-8", 200, "OK", headerMap, null);
                }
                else
                {
                    return super.shouldInterceptRequest(view, request);
                }
            }
        }

        /**
         * Older overload. It always returns true, so the WebView never navigates on its own, and
         * the URL is loaded only if native code approves it. Unlike the newer overload, it never
         * resets mRedirectedCount.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (CDAndroidNativeCalls.onEmbeddedBrowserEvent(EBROWSER_REDIRECT, url) == true)
            {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            String url = request.getUrl().toString();

            if (CDAndroidNativeCalls.onEmbeddedBrowserEvent(EBROWSER_REDIRECT, url) == true)
            {
                // A link followed on a finished page starts a new chain, so the count goes back to
                // 0. A redirect arriving mid-load keeps adding to the current chain.
                if (mIsPageFinished == true)
                {
                    // a new navigation after a finished page starts a fresh redirect count
                    mRedirectedCount = 0;
                }

                view.loadUrl(url);
            }

            return true;
        }
    }

    /**
     * Can be called from any thread and does nothing if no browser was ever opened. The runnable
     * checks mEmbeddedWebView again under the lock, because it may have closed between posting and
     * running; isOpen=0 is reported only when this call did the closing.
     */
    public static void closeEmbeddedWebBrowser()
    {
        synchronized (mLock)
        {
            if (mParentActivity == null)
            {
                return;
            }

            mParentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (mLock)
                    {
                        if (mEmbeddedWebView == null)
                        {
                            return;
                        }
                        internalCloseEmbeddedWebBrowser();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("isOpen", 0);
                    CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_EMBEDDED_WEB_VIEW, bundle);
                }
            });
        }
    }

    /**
     * Same pattern as closeEmbeddedWebBrowser: steps back one history entry on the UI thread, or
     * does nothing if no fragment is attached.
     */
    public static void embeddedWebBrowserGoBack()
    {
        synchronized (mLock)
        {
            if (mParentActivity == null)
            {
                return;
            }

            mParentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mEmbeddedWebView != null)
                    {
                        mEmbeddedWebView.goBack();
                    }
                }
            });
        }
    }

    /**
     * Does nothing before onCreateView has created the WebView.
     */
    public void goBack()
    {
        if (mWebView != null)
        {
            mWebView.goBack();
        }
    }

    /**
     * Tries two starting points in turn, the activity's current view and then the window's decor
     * view. From each it walks up through parents until it reaches a ViewGroup, and returns null
     * if neither start yields one.
     */
    private static View getParentView(StaticLibLoader fragParentActivity)
    {
        for (int i = 0; i < 2; i++)
        {
            View curView = null;
            switch(i)
            {
            default:
            case 0:
                curView = fragParentActivity.getCurrentView();
                break;
            case 1:
                curView = fragParentActivity.getWindow().getDecorView();
                break;
            }
            while(curView != null)
            {
                if (curView instanceof ViewGroup)
                {
                    break;
                }
                else
                {
                    curView = (View)curView.getParent();
                }
            }
            if (curView == null || (curView instanceof ViewGroup) == false)
            {
                continue;
            }

            // found a parent;
            if (curView.getId() < 0)
            {
                curView.setId(View.generateViewId());
            }
            return curView;
        }
        return null;
    }

    /**
     * Uses commitAllowingStateLoss so the removal is still committed after the activity has saved
     * its state. Once the reference is cleared, repeat calls skip the removal, but the
     * EBROWSER_CLOSED event is sent on every call, even when nothing was open.
     */
    private static void internalCloseEmbeddedWebBrowser()
    {
        if (mParentActivity != null && mEmbeddedWebView != null)
        {
            FragmentTransaction fragmentTx = mParentActivity.getSupportFragmentManager().beginTransaction();
            fragmentTx.remove(mEmbeddedWebView);
            fragmentTx.commitAllowingStateLoss();

            mEmbeddedWebView = null;
        }

        CDAndroidNativeCalls.onEmbeddedBrowserEvent(EBROWSER_CLOSED, "");
    }

    private static boolean openBrowser(Activity inActivity, final Bundle bundle)
    {
        // The cast relies on openEmbeddedWebBrowser having checked the activity type.
        final StaticLibLoader fragParentActivity = (StaticLibLoader)inActivity;

        // close if any browser exists
        synchronized (mLock)
        {
            // The new parent is recorded first, so the close and all later static calls use this
            // activity.
            mParentActivity = fragParentActivity;
            internalCloseEmbeddedWebBrowser();
        }

        final View fparentView = getParentView(fragParentActivity);

        if (fparentView == null)
        {
            Log.i(TAG, "Error: Unable to find ParentView");
            return false;
        }

        // true is returned before the fragment exists. mEmbeddedWebView is set only when this
        // runnable runs, so a close arriving earlier finds null and does nothing.
        mParentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FragmentTransaction fragmentTx = fragParentActivity.getSupportFragmentManager().beginTransaction();
                CDEmbeddedWebView embeddedWebView = new CDEmbeddedWebView();

                embeddedWebView.setArguments(bundle);
                fragmentTx.add(fparentView.getId(), embeddedWebView, null);
                fragmentTx.commit();

                synchronized (mLock)
                {
                    mEmbeddedWebView = embeddedWebView;
                }
            }
        });

        return true;
    }

    /**
     * Open embedded browser.
     *
     * @param inActivity activity where this function is invoked.
     * @param sinUrl URL
     * @param sinUsername username for http authentication
     * @param sinPassword password for http authentication
     * @param inPosX position in x
     * @param inPosY position in y
     * @param inWidth width of window
     * @param inHeight height of window
     * @param inIsSandbox 0 = prod, 1 = sandbox
     * @return false if no parent view was found, true otherwise
     */
    @Keep
    public static boolean openEmbeddedWebBrowser(Activity inActivity, String sinUrl, String sinUsername, String sinPassword,
                                                 int inPosX, int inPosY, int inWidth, int inHeight, int inIsSandbox)
    {
        // Activities of any other type get true without a browser being opened, so true does not
        // guarantee one is shown.
        if (!(inActivity instanceof StaticLibLoader))
        {
            return true;
        }

        Bundle bundle = new Bundle();
        bundle.putString("param_url", sinUrl);
        bundle.putInt("posX", inPosX);
        bundle.putInt("posY", inPosY);
        bundle.putInt("width", inWidth);
        bundle.putInt("height", inHeight);
        bundle.putInt("sandbox", inIsSandbox);
        bundle.putString("authUsername", sinUsername);
        bundle.putString("authPassword", sinPassword);

        // Kept statically as well, as the fallback for auth challenges.
        mAuthUsername = sinUsername;
        mAuthPassword = sinPassword;

        return openBrowser(inActivity, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setDomStorageEnabled(true);
        // Arguments always come from openBrowser. The geometry values default to -1 if missing.
        Bundle args = getArguments();
        String sUrl = args.getString("param_url");
        int posX = args.getInt("posX", -1);
        int posY = args.getInt("posY", -1);
        int width = args.getInt("width", -1);
        int height = args.getInt("height", -1);
        isSandbox = (args.getInt("sandbox", 0) == 1);
        String username = args.getString("authUsername", "");
        String password = args.getString("authPassword", "");

        // prepare for basic authentication
        if (username.isEmpty() == false && password.isEmpty() == false &&
            username.length() > 0 && password.length() > 0)
        {
            String host = "";
            String realm = "";

            try
            {
                URL url = new URL(sUrl);
                host = url.getProtocol() + "://" + url.getHost();
                realm = url.getPath();
            }
            catch (MalformedURLException e)
            {
                Log.e(TAG, "View onCreateView: Unable to parse url.");
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                WebViewDatabase.getInstance(getActivity()).setHttpAuthUsernamePassword(host, realm, username, password);
            }
            else
            {
                deprecatedSetHttpAuth(host, realm, username, password);
            }
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        CDWebViewClient webViewClient = new CDWebViewClient();
        // Loads the ignore-prefix list from the cloud setting with this key.
        webViewClient.setErrorExceptionStrings(CDAndroidNativeCalls.getCloudSettingStrings("AndroidEmbeddedWebViewIgnoreError"));
        mWebView.setWebViewClient(webViewClient);
        // Loading starts before the view is attached; the layout is made visible later in
        // onPageFinished.
        mWebView.loadUrl(sUrl);

        // Left and top margins place the view's corner, and the right and bottom margins are
        // computed so it spans width by height. For example, in a 1000x800 container with
        // posX=100, width=600, posY=50 and height=500, the right margin is 300 and the bottom
        // margin 250. Negative results are clamped to 0.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = posX;
        layoutParams.topMargin = posY;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;

        if (container != null)
        {
            layoutParams.rightMargin = Math.max(0, container.getWidth() - (posX + width));
            layoutParams.bottomMargin = Math.max(0, container.getHeight() - (posY + height));
        }

        mLayout = new RelativeLayout(getActivity());
        mLayout.addView(mWebView, layoutParams);
        mLayout.setVisibility(View.GONE);

        mWebView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-up of BACK is acted on and consumed; every other event returns
                // false and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    // With a count of 3, three go-back messages are queued, each stepping back one
                    // entry, and the count ends at 0. With no counted redirects, or no history to
                    // go back to, the browser closes instead.
                    if (mRedirectedCount > 0 && mWebView.canGoBack())
                    {
                        // go back mRedirectedCount times to get mRedirectedCount == 0
                        while (mRedirectedCount > 0)
                        {
                            mBackHandler.sendEmptyMessage(WEBVIEW_GO_BACK);
                            mRedirectedCount--;
                        }
                        mRedirectedCount = 0;
                    }
                    else
                    {
                        // close webview browser
                        mBackHandler.sendEmptyMessage(WEBVIEW_CLOSE);
                    }
                    return true;
                }
                return false;
            }
        });

        return mLayout;
    }

    /**
     * Message codes understood by mBackHandler.
     */
    private static final int WEBVIEW_GO_BACK = 0;
    private static final int WEBVIEW_CLOSE = 1;

    /**
     * The key listener posts messages here instead of acting directly. Each message in turn posts
     * a runnable to the hosting activity's UI thread.
     */
    private Handler mBackHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WEBVIEW_GO_BACK:
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            goBack();
                        }
                    });
                    break;
                case WEBVIEW_CLOSE:
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Same close-and-report sequence as closeEmbeddedWebBrowser, but
                            // without checking first that a fragment is attached.
                            internalCloseEmbeddedWebBrowser();
                            Bundle bundle = new Bundle();
                            bundle.putInt("isOpen", 0);
                            CDAndroidNativeCalls.deliverBundle(CDAndroidNativeCalls.ANDROID_DELIVER_EMBEDDED_WEB_VIEW, bundle);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Used below API 26 in place of WebViewDatabase.setHttpAuthUsernamePassword.
     */
    @SuppressWarnings("deprecation")
    private void deprecatedSetHttpAuth(String host, String realm, String username, String password)
    {
        mWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }
}
