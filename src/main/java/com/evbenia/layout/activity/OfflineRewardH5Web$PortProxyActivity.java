/*
 * Hosts a full-screen WebView page whose start URL and optional Referer come from the launching
 * intent's "html" and "head" extras. onCreate inflates the layout by resource name. initView then
 * sets up the WebView, its two clients and the "obj" JavaScript bridge, and initListener builds
 * the back-button handler and the photo-choice callback. Navigation goes through
 * KeyBoardWebViewClient, which hands payment and chat schemes to other apps and reloads ordinary
 * links with a Referer header. A file input stores the page's ValueCallback in a field and shows a
 * camera/album dialog; onActivityResult later answers that callback once and clears it.
 */
package com.evbenia.layout.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.base.BaseActivity;
import com.evbenia.layout.callback.function.ChoosePhotoFromCallBack;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.FileCopier;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.UriUtil;
import com.evbenia.layout.util.WebInputSettingManager;
import com.evbenia.layout.util.WebSettingsUtil;
import com.evbenia.layout.widget.gif.GifView;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OfflineRewardH5Web$PortProxyActivity extends BaseActivity {
      private WebView mWebView;
      private boolean isProceed;
      /**
       * Sent as the Referer header on every load this activity starts. It comes from the intent,
       * or failing that from the scheme and host of the first URL passed to
       * shouldOverrideUrlLoading.
       */
      private String Referer;
      private View contentView;
   
      /**
       * The same request code is used for both camera and album, so onActivityResult tells them
       * apart only by whether imageUri is set.
       */
      private static int REQUEST_CODE = 109;
      /**
       * Pending answers for the page's file input, one per WebView callback style. Each is
       * answered once, with a Uri or with null, and then set to null so it is never answered
       * twice.
       */
      private ValueCallback<Uri> mUploadCallbackBelow;
      private ValueCallback<Uri[]> mUploadCallbackAboveL;
      /**
       * Output location of the camera capture. photoFromCamera sets it, and onActivityResult reads
       * it and then clears it.
       */
      private Uri imageUri;
      private RelativeLayout layoutContent;
      private ImageView actionBack;
      private TextView actionTitle;
      private RelativeLayout actionBar;
      private ChoosePhotoFromCallBack mChoosePhotoFromCallBack;
      private GifView mGifViewLoading;
      private WebInputSettingManager softKeyBoardUtil;
    /**
     * The URL whose load failed last, kept so the bridge's reloadURL() can retry it from the error
     * page.
     */
    private String reloadURL;
    private void initListener() {

        // The action-bar back arrow steps back through WebView history, and only closes the
        // activity once there is no history left.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    // Undoes the input setup made in initView before the activity finishes.
                    softKeyBoardUtil.cancelWebInputSetting();
                    finish();
                }
            }
        });

        // Receives the choice from the photo dialog: 0 opens the camera, 1 opens the album, and 2
        // answers any pending callback with null. Any other value is ignored.
        mChoosePhotoFromCallBack = new ChoosePhotoFromCallBack() {
            @Override
            public void onChooseResult(int type) {
                if (0 == type) {
                    photoFromCamera();
                } else if (1 == type) {
                    photoFromAlbum();
                } else if (2 == type){
                    if (mUploadCallbackBelow != null) {
                        mUploadCallbackBelow.onReceiveValue(null);
                        mUploadCallbackBelow = null;
                    }
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                }
            }
        };
    }
    
    @SuppressLint("AddJavascriptInterface")
    private void initView() {
        
        // Keyboard and input handling is set up before any view is looked up, and is torn down
        // again in both finish paths.
        softKeyBoardUtil = new WebInputSettingManager();
        softKeyBoardUtil.setupInputListeners(this);
        softKeyBoardUtil.setWebInputSetting();
        
        // Views are found by resource name at run time, so contentView must already be set, which
        // onCreate does before calling initView.
        layoutContent = (RelativeLayout) ReflectResource.getInstance(this).getWidgetView(contentView,
                "evbenia_layout_offline_reward_web");
        actionBar = (RelativeLayout) ReflectResource.getInstance(this).getWidgetView(contentView,"evbenia_action_bar");
        actionBack = (ImageView) ReflectResource.getInstance(this).getWidgetView(contentView,"evbenia_activty_title_iv_back");
        actionTitle = (TextView) ReflectResource.getInstance(this).getWidgetView(contentView,"evbenia_activty_title_tv_title");
        // The bar stays hidden until onPageFinished decides from the URL whether to show it.
        actionBar.setVisibility(View.GONE);
        mGifViewLoading = new GifView(OfflineRewardH5Web$PortProxyActivity.this);
        // An 80 dp square converted to pixels, used both for the spinner's layout size and for its
        // drawn size.
        int minSize = DensityUtil.dip2px(OfflineRewardH5Web$PortProxyActivity.this, 80.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(minSize, minSize);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mGifViewLoading.setLayoutParams(layoutParams);
        mGifViewLoading.setVisibility(View.GONE);
        layoutContent.addView(mGifViewLoading);
        mGifViewLoading.setShowDimension(minSize, minSize);
        mGifViewLoading.setGifImage("evbenia_ic_web_loading");

        mWebView = (WebView) ReflectResource.getInstance(this).getWidgetView(contentView,"evbenia_offline_reward_web");

        WebSettings settings = mWebView.getSettings();

        WebSettingsUtil.applySettings(settings);

        // Page scripts reach InJavaScriptLoacalObj under the global name "obj".
        mWebView.addJavascriptInterface(new InJavaScriptLoacalObj(), "obj");

        mWebView.setWebViewClient(new KeyBoardWebViewClient());

        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    private boolean isShowActionBar(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("https://api.user.gameportal.example/".replace("https://", "").replace("http://", ""))) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相应调用选择照片／上传照片成功后的回调
        if (resultCode == RESULT_OK) {
            // Runs before the callbacks are answered, while imageUri still holds the camera
            // output.
            updatePhotos();
            if (mUploadCallbackBelow != null) {
                Uri result = null;
                if (data != null) {
                    result = data.getData();
                }
                // A camera capture writes to imageUri, so that Uri wins over any Uri carried in
                // data. For an album pick imageUri is null and data's Uri is used.
                if (imageUri != null) {
                    result = imageUri;
                }
                String filePath = null;
                if (result != null) {
                    filePath = UriUtil.getFilePathByUri(OfflineRewardH5Web$PortProxyActivity.this, result);
                }
                // The pick counts as failed only when a path was resolved and no file exists
                // there. If no path can be resolved, the Uri is still passed on to the page.
                if (filePath != null && !new File(filePath).exists()) {
                    ToastUtil.showToastShort(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("evbenia_java_control_feedback_select_pic_fail"), OfflineRewardH5Web$PortProxyActivity.this);
                    mUploadCallbackBelow.onReceiveValue(null);
                    mUploadCallbackBelow = null;
                } else {
                    mUploadCallbackBelow.onReceiveValue(result);
                    mUploadCallbackBelow = null;
                }
            }
            // Same steps for the newer callback style, which expects an array, here always one
            // element.
            if (mUploadCallbackAboveL != null) {
                Uri result = null;
                if (data != null) {
                    result = data.getData();
                }
                if (imageUri != null) {
                    result = imageUri;
                }
                String filePath = null;
                if (result != null) {
                    filePath = UriUtil.getFilePathByUri(OfflineRewardH5Web$PortProxyActivity.this, result);
                }
                if (filePath != null && !new File(filePath).exists()) {
                    ToastUtil.showToastShort(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("evbenia_java_control_feedback_select_pic_fail"), OfflineRewardH5Web$PortProxyActivity.this);
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                    mUploadCallbackAboveL = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // On a cancelled pick the page gets null, so its file input can be used again.
            if (mUploadCallbackBelow != null) {
                mUploadCallbackBelow.onReceiveValue(null);
                mUploadCallbackBelow = null;
            }
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
        // Cleared on every result, so a later album pick is not overridden by an old camera Uri.
        imageUri = null;
    }

    private boolean parseScheme(String url) {
        return url.toLowerCase().contains("platformapi/startapp")
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && url.toLowerCase().contains("platformapi")
                && url.toLowerCase().contains("startapp"));
    }

    /**
     * 拍照获取图片
     */
    private void photoFromCamera() {
        try {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.resolveActivity(this.getPackageManager());
            // The capture is written to this temporary Uri through EXTRA_OUTPUT.
            Uri uri = FileCopier.createTempImageUri(this);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result arrives later through onActivityResult, so setting imageUri after this
            // call still happens in time.
            startActivityForResult(cameraIntent, REQUEST_CODE);
            String imageFilePath = UriUtil.getFilePathByUri(
                    this, uri);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (imageFilePath != null) {
                        imageUri = Uri.fromFile(new File(imageFilePath));
                    }
                }
            } catch (Exception e) {
                imageUri = null;
            }
            if (imageUri == null) {
                imageUri = uri;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // no camera or no temp file: answer the page as if cancelled, so it can choose again
            mChoosePhotoFromCallBack.onChooseResult(2);
        }
    }

    /**
     * 更新相册
     */
    private void updatePhotos() {
        // Asks the media scanner to index the captured image. After an album pick imageUri is
        // null, so nothing is sent.
        if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(imageUri);
            this.sendBroadcast(intent);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        /**
         * All three openFileChooser variants lead here. This one stores the single-Uri callback
         * and opens the same camera/album dialog as onShowFileChooser.
         */
        private void openFileChooser(ValueCallback<Uri> valueCallback) {
            Log.e("WangJ", "运行方法 openFileChooser-1");
            mUploadCallbackBelow = valueCallback;
            DialogManager.getInstance().showChoosePhotoDialog(OfflineRewardH5Web$PortProxyActivity.this, mChoosePhotoFromCallBack);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            Log.e("WangJ", "运行方法 openFileChooser-2"
                    + " (acceptType: " + acceptType + ")");
            openFileChooser(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.e("WangJ", "运行方法 openFileChooser-3"
                    + " (acceptType: " + acceptType + "; capture: " + capture + ")");
            openFileChooser(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.e("WangJ", "运行方法 onShowFileChooser");
            mUploadCallbackAboveL = filePathCallback;
            DialogManager.getInstance().showChoosePhotoDialog(OfflineRewardH5Web$PortProxyActivity.this, mChoosePhotoFromCallBack);
            // Returning true tells WebView that this activity now owns filePathCallback and must
            // call it, which onActivityResult or the cancel choice always does.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The String argument resolves to the private setTitle(String) below, so the page
            // title is shown in actionTitle.
            setTitle(title);
        }
    }

    private void photoFromAlbum() {
        // The result comes back to onActivityResult with imageUri null, so data.getData() supplies
        // the chosen image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE);
    }

    class KeyBoardWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            
            super.onPageFinished(view, url);
            // Pairs with onPageStarted: the spinner is visible from the start of a load until it
            // finishes, and then the action bar is set for the final URL.
            mGifViewLoading.setVisibility(View.GONE);
            setActionBar(url);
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
           
           // Remembered before the failing page is replaced, so the error page can ask to retry it
           // through obj.reloadURL().
           reloadURL = failingUrl;
           
           String error= ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getAssetsFilePath("EvbeNiaError.html");
           // Loads a bundled error page from assets in place of the failed one.
           view.loadUrl(error);
       }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(OfflineRewardH5Web$PortProxyActivity.this);
                builder.setMessage(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("evbenia_java_onreeceivedsslerror_tip"));
                builder.setPositiveButton(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("evbenia_java_onreeceivedsslerror_continue"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("evbenia_java_onreeceivedsslerror_cancel"), new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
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
            // Stays true for every handled scheme, so the WebView never tries to load weixin:,
            // platformapi or mqqwpa URLs itself.
            boolean isProcess = true;
            if (TextUtils.isEmpty(Referer)) {
                Referer = getHostName(url);
                Logger.i("Referer:" + getHostName(url));
            }
            Logger.i("即将跳转url为：" + url);

            if (url.contains("weixin://wap/pay?")) {
                Logger.d("即将跳转微信支付url为：" + url);
                // Opens the URL in whatever app handles it. If no app is installed, startActivity
                // throws and the user gets a toast instead.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastShort(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("hxgame_java_toast_wechat"), OfflineRewardH5Web$PortProxyActivity.this);
                }
            } else if (parseScheme(url)) {//支付宝
                //拦截动作，即在WebView中点击某个连接，获取连接的url，然后根据不同的url进而进行不同的操作
                //获取当前拦截url，继而跳转到其支付宝H5支付页面
                try {
                    // Turns an intent: style URL into an Intent. A malformed URL throws, and the
                    // catch below turns that into a toast.
                    Intent intent= Intent.parseUri(url,Intent.URI_INTENT_SCHEME );
                    // Marking it browsable and clearing component and selector means the intent
                    // can only resolve through ordinary browsable intent filters, not a component
                    // named in the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastShort(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("hxgame_java_toast_alipay"), OfflineRewardH5Web$PortProxyActivity.this);
                }
            } else if (url.startsWith("mqqwpa://")) {  //是否为mqqwpa://
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToastShort(ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getString("hxgame_java_toast_qq"), OfflineRewardH5Web$PortProxyActivity.this);
                }
            } else {
                // On KitKat, returning false lets the WebView load the URL itself, without the
                // Referer header. On other versions the load is restarted here with the header,
                // and true stops the WebView from loading it a second time.
                if (DeviceInfoUtil.getSdkVersion() == Build.VERSION_CODES.KITKAT) {
                    isProcess = false;
                }else {
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", Referer);
                    mWebView.loadUrl(url, header);
                    isProcess = true;
                }
            }
            return isProcess;
        }
    }

    /**
     * Methods are called from page scripts on a thread other than the UI thread, so each one posts
     * its work with runOnUiThread before touching views or finishing.
     */
    class InJavaScriptLoacalObj {
        
        @JavascriptInterface
        public void closeWindow() {
            
        	runOnUiThread(new Runnable() {

				@Override
				public void run() {
				    if(softKeyBoardUtil!=null){
				        softKeyBoardUtil.cancelWebInputSetting();
				    }
					finish();
				}
			});

        }
        @JavascriptInterface
        public void reloadURL() {
            
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    
                    
                    // Loads the URL recorded by onReceivedError.
                    mWebView.loadUrl(reloadURL);
                }
            });

        }
    }

    public String getHostName(String url) {
        String head = url;
        try {
            URL aURL = new URL(url);
            String host = aURL.getHost();
            String protocol = null;
            int index = url.indexOf("://");
            if (index != -1) {
                index += 3;
                protocol = url.substring(0, index);
            }
            head = protocol + host;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    private void setActionBar(String url) {
        if (isShowActionBar(url)) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
        }
    }

    private void setTitle(String title) {
        actionTitle.setText(title);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is created with the full-screen, title-less
        // theme.
        this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);

        DensityUtil.initScreen(this);
        contentView = ReflectResource.getInstance(OfflineRewardH5Web$PortProxyActivity.this).getLayoutView(
                "evbenia_activity_offline_reward_webview");
        setContentView(contentView);
        Intent intent = getIntent();
        String url = intent.getStringExtra("html");
        Referer = intent.getStringExtra("head");
        // initView has to run first, because initListener attaches to actionBack, which initView
        // looks up.
        initView();
        initListener();
        // The Referer header is attached only when the intent supplied a value.
        if (!TextUtils.isEmpty(Referer)) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("Referer", Referer);
            mWebView.loadUrl(url, header);
        } else {
            mWebView.loadUrl(url);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean isIntercept=false;
    	
        // Back steps through WebView history, or closes the activity when there is none. Only the
        // back key returns true; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {//回退键
            
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            isIntercept= true;
        }
        return isIntercept;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.clearFormData();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearView();
        // The WebView is detached from its parent and its children before destroy() is called.
        layoutContent.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }
}
