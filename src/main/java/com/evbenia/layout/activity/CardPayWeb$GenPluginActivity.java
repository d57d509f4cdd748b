/*
 * Hosts a WebView that loads the URL passed as the "html" extra and waits for one of two marker
 * URLs. shouldOverrideUrlLoading turns them into payOver calls. payOver finishes the page and
 * hands the result to the PayCenter$DialogPluginActivity found in ProxyActivityRegistry. A load
 * error swaps in the bundled error page and remembers the failed URL, which a page can load again
 * through the "obj" JavaScript interface.
 */
package com.evbenia.layout.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evbenia.layout.base.BaseActivity;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.manager.ProxyActivityRegistry;
import com.evbenia.layout.util.WebSettingsUtil;
import com.pudding.resloader.ReflectResource;

/**
 * Card pay page for the pay URL in "html". Its paySuccess URL reports card_pay_success, its
 * payClose URL card_pay_fail, and leaving through back (after the confirmation) card_pay_cancel,
 * each to the pay center.
 */
public class CardPayWeb$GenPluginActivity extends BaseActivity {

    private RelativeLayout layoutContent;
    private WebView mWebView;
    /**
     * The last URL that failed to load; null until an error occurs.
     */
    private String reloadURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = ReflectResource.getInstance(this).getLayoutView("evbenia_activity_msf_webview");
        setContentView(contentView);
        layoutContent = (RelativeLayout) ReflectResource.getInstance(this).getWidgetView(contentView, "evbenia_layout_msf_web");
        mWebView = (WebView) ReflectResource.getInstance(this).getWidgetView(contentView, "evbenia_web_msf_web");
        WebSettingsUtil.applySettings(mWebView.getSettings());
        // Methods of this object are called on a JavaScript thread, not the main one, so the
        // reload is posted to the WebView.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void reloadURL() {
                mWebView.post(new Runnable() {
                    public void run() {
                        mWebView.loadUrl(reloadURL);
                    }
                });
            }
        }, "obj");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                reloadURL = failingUrl;
                view.loadUrl(ReflectResource.getInstance(CardPayWeb$GenPluginActivity.this).getAssetsFilePath("EvbeNiaError.html"));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("http://pay.example/paySuccess")) {
                    payOver("card_pay_success");
                } else if (url.equals("http://pay.example/payClose")) {
                    payOver("card_pay_fail");
                } else {
                    // Any other URL is left to the WebView to load as usual.
                    return false;
                }
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("html"));
    }

    private void payOver(String result) {
        // The result is passed on after finish(); if no pay center is registered, it is dropped.
        finish();
        PayCenter$DialogPluginActivity payCenter = (PayCenter$DialogPluginActivity) ProxyActivityRegistry.getInstance()
                .getActivity(PayCenter$DialogPluginActivity.class.getName());
        if (payCenter != null) {
            payCenter.cardPayOver(result);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back alone never closes the page. The callback
        // ignores its code and result, so every call of it reports cancel.
        DialogManager.getInstance().showExitDialog(this, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object result) {
                payOver("card_pay_cancel");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of its parent before destroy().
        layoutContent.removeView(mWebView);
        mWebView.destroy();
    }
}
