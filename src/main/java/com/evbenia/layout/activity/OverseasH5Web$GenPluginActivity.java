/*
 * Hosts an H5 payment page in a WebView and reports how it ended back to
 * PayCenter$DialogPluginActivity through h5PayOver. The page URL comes from the launching Intent's
 * "html" extra and an optional Referer from its "head" extra, and every navigation that isn't
 * intercepted is loaded again with that same Referer. KeyBoardWebViewClient sends WeChat pay links
 * and platformapi/startapp links to other apps, and treats two fixed pay.example URLs as success
 * or close signals that finish this screen. A failed load swaps in a bundled error page whose
 * script can call obj.reloadURL(), which goes through handler to retry the URL saved in reloadURL.
 */
package com.evbenia.layout.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evbenia.layout.base.BaseActivity;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.manager.ProxyActivityRegistry;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.WebSettingsUtil;
import com.evbenia.layout.widget.gif.GifView;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;

import java.net.URL;
import java.util.HashMap;

public class OverseasH5Web$GenPluginActivity extends BaseActivity {

    private String url;
    private View contentView;
    private RelativeLayout layoutContent;
    /**
     * Assigned in initView, so onCreate must call initView before any load; onDestroy detaches and
     * destroys it.
     */
    private WebView mWebView;
    /**
     * Created in the instance initializer at the end of the class, so it already exists before
     * onCreate and before the JavaScript bridge can post to it.
     */
    protected Handler handler;
    private GifView mGifViewLoading;
    /**
     * Set by onReceivedError to the URL that failed, then read by handler message 2 to retry it;
     * it stays null until an error occurs.
     */
    private String reloadURL;
    /**
     * Read only by the exit dialog callback in onKeyDown, where it chooses "h5_paying" over
     * "h5_cancel".
     */
    private boolean isPayed = false;
    /**
     * Becomes true once the user presses the positive button of the SSL dialog; from then on
     * onReceivedSslError cancels without asking again.
     */
    private boolean isProceed = false;
    /**
     * Taken from the "head" extra; when empty, loads go out with no extra header, otherwise every
     * load sends it as the Referer header.
     */
    private String Referer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = ReflectResource.getInstance(this).getLayoutView("evbenia_activity_msf_webview");
        setContentView(contentView);
        url = this.getIntent().getStringExtra("html");
        Referer = this.getIntent().getStringExtra("head");

        // initView must run first because it assigns mWebView, which the load below uses.
        initView();
        if (TextUtils.isEmpty(Referer)) {
            mWebView.loadUrl(url);
        } else {

            // The header map applies only to this first request; later navigations get the header
            // again through shouldOverrideUrlLoading.
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", this.Referer);
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    private void initView() {
        layoutContent = (RelativeLayout) ReflectResource.getInstance(this).getWidgetView(contentView, "evbenia_layout_msf_web");
        mGifViewLoading = new GifView(this);
        // 80dp converted to pixels, e.g. 160px on a screen with density 2.0, used as both width
        // and height of the loading GIF.
        int size = DensityUtil.dip2px(this, 80.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mGifViewLoading.setLayoutParams(params);
        // Hidden until onPageStarted shows it, and hidden again by onPageFinished.
        mGifViewLoading.setVisibility(View.GONE);
        layoutContent.addView(mGifViewLoading);
        mGifViewLoading.setShowDimension(size, size);
        mGifViewLoading.setGifImage("evbenia_ic_web_loading");
        //设置Web视图
        mWebView = (WebView) ReflectResource.getInstance(this).getWidgetView(contentView, "evbenia_web_msf_web");
        WebSettingsUtil.applySettings(mWebView.getSettings());
        // Exposes InJavaScriptLoacalObj to page script as the global "obj", so the error page can
        // call obj.reloadURL().
        mWebView.addJavascriptInterface(new InJavaScriptLoacalObj(), "obj");
        mWebView.setWebViewClient(new KeyBoardWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Matches "platformapi/startapp" in any letter case; above API 23 it also accepts URLs that
     * contain "platformapi" and "startapp" anywhere, e.g. "…/platformapi/x?action=startapp"
     * matches on API 24 but not on API 23.
     */
    private boolean parseScheme(String url) {
        if (url.toLowerCase().contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.toLowerCase().contains("platformapi")
                    && url.toLowerCase().contains("startapp")) {
                return true;
            }
        }
        return false;
    }

    public String getHostName(String url) {
        URL aURL = null;
        try {
            aURL = new URL(url);
            String host = aURL.getHost();
            String http = null;
            int index = url.indexOf("://");
            if (index != -1) {
                http = url.substring(0, index + 3);
            }
            url = http + host;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Drives the loading indicator, the error page, SSL prompts and all URL routing for mWebView.
     */
    class KeyBoardWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mGifViewLoading.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.v("onPageStarted url为：" + url);
            mGifViewLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger.v("onReceivedError url为：" + failingUrl);
            // Saved before the page is replaced, so the error page can retry exactly this URL
            // through handler.
            reloadURL = failingUrl;
            // Loads EvbeNiaError.html from the app's assets in place of the failed page.
            view.loadUrl(ReflectResource.getInstance(OverseasH5Web$GenPluginActivity.this).getAssetsFilePath("EvbeNiaError.html"));
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Once isProceed is set, further SSL errors are cancelled with no dialog.
            if (isProceed) {
                handler.cancel();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(OverseasH5Web$GenPluginActivity.this);
                builder.setMessage(ReflectResource.getInstance(OverseasH5Web$GenPluginActivity.this)
                        .getString("evbenia_java_onreeceivedsslerror_tip"));
                builder.setPositiveButton(ReflectResource.getInstance(OverseasH5Web$GenPluginActivity.this)
                        .getString("evbenia_java_onreeceivedsslerror_continue"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons cancel the request; the positive one also sets isProceed so
                        // later errors skip the dialog.
                        handler.cancel();
                        isProceed = true;
                    }
                });
                builder.setNegativeButton(ReflectResource.getInstance(OverseasH5Web$GenPluginActivity.this)
                        .getString("evbenia_java_onreeceivedsslerror_cancel"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.v("即将跳转url为：" + url);
            // WeChat pay links go to whatever app handles the weixin scheme; if startActivity
            // throws, a toast is shown and the page stays as it is.
            if (url.contains("weixin://wap/pay?")) {
                Logger.v("即将跳转微信支付url为：" + url);
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(android.net.Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastShort(ReflectResource.getInstance(OverseasH5Web$GenPluginActivity.this)
                            .getString("hxgame_java_toast_wechat"), OverseasH5Web$GenPluginActivity.this);
                }
            }
            //判断 schame 协议
            else if (parseScheme(url)) {
                try {
                    // Parses an intent: URI; adding BROWSABLE and clearing component and selector
                    // means the target is resolved from action, data and categories rather than a
                    // class named in the URL.
                    Intent intent = Intent.parseUri(
                            url,
                            Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastShort(ReflectResource.getInstance(OverseasH5Web$GenPluginActivity.this)
                            .getString("hxgame_java_toast_alipay"), OverseasH5Web$GenPluginActivity.this);
                }
            } else if (url.equals("http://pay.example/paySuccess")) {
                finish();
                PayCenter$DialogPluginActivity activity = (PayCenter$DialogPluginActivity) ProxyActivityRegistry.getInstance()
                        .getActivity(PayCenter$DialogPluginActivity.class.getName());
                activity.h5PayOver("h5_success");
            } else if (url.equals("http://pay.example/payClose")) {
                finish();
                PayCenter$DialogPluginActivity activity = (PayCenter$DialogPluginActivity) ProxyActivityRegistry.getInstance()
                        .getActivity(PayCenter$DialogPluginActivity.class.getName());
                activity.h5PayOver("h5_fail");
            } else {
                // On API 19 the WebView loads the URL itself, so no Referer header is added there.
                if (DeviceInfoUtil.getSdkVersion() == Build.VERSION_CODES.KITKAT) {
                    return false;
                }
                // Reloading manually with extraHeaders is what keeps the Referer on each
                // navigation; returning true afterwards stops the WebView loading the same URL a
                // second time.
                if (TextUtils.isEmpty(Referer)) {
                    mWebView.loadUrl(url);
                } else {
                    HashMap<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", OverseasH5Web$GenPluginActivity.this.Referer);
                    mWebView.loadUrl(url, extraHeaders);
                }
            }
            return true;
        }
    }

    /**
     * Every override only delegates to super, so alert, confirm and prompt get the default
     * WebChromeClient handling.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清除WebView缓存数据
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearView();
        //移除WebView
        layoutContent.removeView(mWebView);
        //销毁WebView
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back never closes the screen directly; it opens the exit dialog, and only that dialog's
        // callback finishes and reports to PayCenter$DialogPluginActivity. Other keys return
        // false, meaning not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogManager.getInstance().showExitDialog(this, new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object result) {
                    finish();
                    PayCenter$DialogPluginActivity activity = (PayCenter$DialogPluginActivity) ProxyActivityRegistry.getInstance()
                            .getActivity(PayCenter$DialogPluginActivity.class.getName());
                    if (isPayed) {
                        activity.h5PayOver("h5_paying");
                    } else {
                        activity.h5PayOver("h5_cancel");
                    }
                }
            });
            return true;
        }
        return false;
    }

    class InJavaScriptLoacalObj {
        @JavascriptInterface
        public void reloadURL() {
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    {
        // The no-argument Handler binds to the Looper of the thread constructing the activity,
        // which is the main thread, so handleMessage can make WebView calls there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // reload the page that failed to load
                    case 2:
                        mWebView.loadUrl(reloadURL);
                        break;
                    default:
                        break;
                }
            }
        };
    }


}
