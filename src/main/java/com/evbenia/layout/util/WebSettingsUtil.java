/*
 * Two helpers for the WebView pages. One turns on the settings they need; the other clears the
 * app's web state between accounts.
 */
package com.evbenia.layout.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class WebSettingsUtil {

    /**
     * Settings for the SDK's pages: they run JavaScript (they call window.obj.*) and keep data in
     * DOM storage.
     */
    public static void applySettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide view port with overview mode lays out a page at its viewport width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Drops what the pages kept for the previous account: the WebView cache, cookies and web
     * storage. The cache is app-wide, so when no WebView is given (the callers pass null) a
     * short-lived one clears it. Call on the main thread.
     */
    public static void clearWebViewCache(Context context, WebView webView) {
        // A WebView must be created on the main thread. The temporary one exists only to reach the
        // shared cache, while a caller's view is left alive.
        WebView view = webView != null ? webView : new WebView(context);
        view.clearCache(true);
        if (webView == null) {
            view.destroy();
        }
        // Passing null skips the completion callback, so the call returns without waiting for the
        // cookies to be removed.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
