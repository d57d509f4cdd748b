/*
 * Shows a full-screen web page of terms with an agree button, and reports the user's choice
 * through an ActionCallBack. The type given at construction picks the title, the page to load and
 * what agreeing does. Every exit dismisses through DialogManager first and then calls the callback
 * with code 1 for accepted, 2 with the server's data for a failed submit, or 3 for back. A load
 * error swaps in a bundled error page and keeps the failing URL, which page script can reload
 * through the JsBridge and mHandler. The WebView is destroyed when the dialog leaves its window,
 * so the dialog cannot be shown again afterwards.
 */
package com.evbenia.layout.dialog.bind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.account.ProtocolApi;
import com.evbenia.layout.base.BaseFullScreenDialog;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.session.UserSession;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.PreferenceUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.WebSettingsUtil;
import com.evbenia.layout.widget.gif.GifView;
import com.pudding.resloader.ReflectResource;

public class AgreementDialog extends BaseFullScreenDialog {
    private View contentView;
    private TextView mTvTitle;
    private WebView webView;
    private ImageView btnBack;
    private Button btnAgree;
    private RelativeLayout layoutContent;
    private GifView mGifViewLoading;

    /**
     * May be null, so every path checks it before reporting. It must be set before the user taps a
     * button or the result is lost.
     */
    private ActionCallBack callback;
    /**
     * Written by onReceivedError and read by mHandler, so a reload always targets the last page
     * that failed.
     */
    private String reloadURL;
    /**
     * Starts false and is set by the positive button of the SSL prompt, after which later SSL
     * errors are cancelled without asking again.
     */
    private boolean isProceed = false;

    //链接类型1注册
    private int type;

    /**
     * Only types 1, 2 and 3 set a title and load a page. Any other value leaves the page blank and
     * makes the agree button do nothing. Back key and outside touches are disabled, so the buttons
     * are the only way out.
     */
    public AgreementDialog(Context context,int type) {
        super(context);
        this.type = type;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setCallback(ActionCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and widgets are looked up by resource name at run time, so each widget must be
        // cast to its real view class.
        contentView = ReflectResource.getInstance(mContext).getLayoutView("evbenia_dialog_agreement");
        setContentView(contentView);
        webView = (WebView) ReflectResource.getInstance(mContext).getWidgetView(contentView,"evbenia_agreement_webview");
        btnAgree = (Button) ReflectResource.getInstance(mContext).getWidgetView(contentView,"evbenia_agree");
        mTvTitle = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView,"evbenia_tv_title");
        layoutContent = (RelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(contentView,"evbenia_agreement_layout_content");
        //loading
        mGifViewLoading = new GifView(mContext);
        // 80 dp becomes a pixel square for the loading animation, e.g. 160 × 160 px on a screen of
        // density 2.0.
        int size = DensityUtil.dip2px(mContext, 80.0F);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mGifViewLoading.setLayoutParams(lp);
        // The loading view is added hidden, centred in the content layout above the page.
        mGifViewLoading.setVisibility(View.GONE);
        layoutContent.addView(mGifViewLoading);

        mGifViewLoading.setShowDimension(size, size);
        mGifViewLoading.setGifImage("evbenia_ic_web_loading");

        btnBack = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(contentView,"evbenia_iv_back");
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before the callback runs means the callback already sees the dialog
                // closed.
                DialogManager.getInstance().dismissAgreementDialog();
                if (callback != null){
                    callback.onActionResult(3, "");
                }
            }
        });
        webView.setWebViewClient(new AgreementWebViewClient());

        WebSettingsUtil.applySettings(webView.getSettings());
        // Page script reaches JsBridge under the name "obj", which is how the bundled error page
        // can ask for a reload.
        webView.addJavascriptInterface(new JsBridge(), "obj");

        // The device language is appended as a query parameter so the page can localise itself.
        // Type 3 also hides the back button, so agreeing is the only way to leave.
        if (type == 1) {
            mTvTitle.setText(ReflectResource.getInstance(mContext).getString("evbenia_layout_agreement_title_lable"));
            btnAgree.setVisibility(View.VISIBLE);
            webView.loadUrl("https://api.user.game.example/register.html?user_lang=" + DeviceInfoUtil.getSystemLanguage(mContext));
        }else if (type == 2){
            mTvTitle.setText(ReflectResource.getInstance(mContext).getString("evbenia_layout_xy_pay_service"));
            btnAgree.setVisibility(View.VISIBLE);
            webView.loadUrl("http://pay.game.example/TopUpService?user_lang=" + DeviceInfoUtil.getSystemLanguage(mContext));
        }else if (type == 3){
            mTvTitle.setText(ReflectResource.getInstance(mContext).getString("evbenia_layout_xy_game_service"));
            webView.loadUrl("https://api.user.game.example/register.html?user_lang=" + DeviceInfoUtil.getSystemLanguage(mContext));
            btnAgree.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1){
                    // Type 1 stores the agreement flag in preferences before closing, so the flag
                    // is saved even if no callback is set.
                    PreferenceUtil.getInstance(mContext).saveBooleanKey("argee_register_flag", true);
                    DialogManager.getInstance().dismissAgreementDialog();
                    if (callback != null){
                        callback.onActionResult(1, "");
                    }
                    return;
                }else if (type == 2){
                    // The loading indicator covers the network call and is dismissed in the result
                    // callback on both success and failure. The current user's name is sent
                    // together with status "1", so UserSession.getUserInfo() must not be null
                    // here.
                    DialogManager.getInstance().showLoading(mContext, ReflectResource.getInstance(mContext).getString("evbenia_loading"));
                    new ProtocolApi(mContext).submitProtocolStatus(new ActionCallBack() {

                        @Override
                        public void onActionResult(int resultCode, Object data) {
                            DialogManager.getInstance().dismissLoading();
                            if (resultCode == 1) {
                                DialogManager.getInstance().dismissAgreementDialog();
                                // Only a result code of 1 records protocol status 1 in the
                                // session. Any other code reports 2 and passes the server's data
                                // through unchanged.
                                UserSession.setProtocolStatus(1);
                                if (callback != null){
                                    callback.onActionResult(1, "");
                                }
                            } else {
                                DialogManager.getInstance().dismissAgreementDialog();
                                if (callback != null){
                                    callback.onActionResult(2, data);
                                }
                            }
                        }
                    }, UserSession.getUserInfo().getUserName(), "1");
                }else if (type == 3){
                    // accept only once the page has been scrolled to (near) its end
                    if ((webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY())) <= 200) {
                        // The check above is the scaled content height minus the bottom edge of
                        // the visible area. For example, content height 1000 × scale 2.0 = 2000,
                        // minus view height 800 plus scrollY 1000 = 200, which is within the 200
                        // px limit, so the user may accept.
                        DialogManager.getInstance().dismissAgreementDialog();
                        if (callback != null){
                            callback.onActionResult(1, "");
                        }
                    }else{
                        // With more than 200 px still below the view, only a toast is shown and
                        // the dialog stays open.
                        ToastUtil.showToastShort(ReflectResource.getInstance(mContext).getString("evbenia_layout_xy_service_read"), mContext);
                    }
                }
            }
        });
    }

    /**
     * Runs when the dialog leaves its window. The WebView is removed from its parent before
     * destroy, and it must not be used afterwards.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        webView.clearFormData();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearView();
        layoutContent.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void show() {
        super.show();

        try {
            // Clears the window animation so the dialog appears at once. Any failure here is
            // swallowed, so the dialog still shows.
            this.getWindow().setWindowAnimations(0);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void reloadURL() {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the dialog. It
     * ignores the message contents and always loads the stored reloadURL.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            webView.loadUrl(reloadURL);
        };
    };

    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failing URL is stored before the error page replaces it, so a later reload can
            // return to it.
            reloadURL = failingUrl;
            view.loadUrl(ReflectResource.getInstance(mContext).getAssetsFilePath("EvbeNiaError.html"));
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both buttons of the prompt cancel the load. The positive button also sets isProceed,
            // so later errors skip the prompt and cancel straight away.
            if (isProceed){
                handler.cancel();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(ReflectResource.getInstance(mContext).getString("evbenia_java_onreeceivedsslerror_tip"));
                builder.setPositiveButton(ReflectResource.getInstance(mContext).getString("evbenia_java_onreeceivedsslerror_continue"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        isProceed = true;
                    }
                });
                builder.setNegativeButton(ReflectResource.getInstance(mContext).getString("evbenia_java_onreeceivedsslerror_cancel"), new DialogInterface.OnClickListener() {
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
            // Every link is loaded inside this WebView. Returning true tells the WebView the
            // navigation has been handled, so it does not load the URL itself.
            view.loadUrl(url);
            return true;
        }

    }
}
