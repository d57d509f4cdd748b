/*
 * Shows a recharge web page in a WebView inside a pull-to-refresh layout and hands payment URLs
 * over to outside apps. onCreateView runs initView (widgets, loading animation, web settings),
 * then initListener (refresh, JavaScript bridge, page client), then initData, which loads the URL
 * given to the constructor. Page start and page finish show and hide the refresh spinner and the
 * loading animation. On a load error the failing URL is recorded and a bundled error page is
 * shown; that page's script can call the bridge, which posts a message to handler to reload the
 * recorded URL. onDestroy clears and destroys the WebView.
 */
package com.evbenia.layout.account2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.layout.activity.UserCenter$TransPluginActivity;
import com.evbenia.layout.util.DensityUtil;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.WebSettingsUtil;
import com.evbenia.layout.widget.gif.GifView;
import com.evbenia.layout.widget.plugin.YLWebView;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

import java.net.URL;
import java.util.HashMap;

/**
 * web充值界面，用于展示充值入口页面
 *
 */
@SuppressLint("ValidFragment")
public class WebRechargeFragment extends Fragment implements View.OnClickListener {
	private View mContentView;
	private String url;
	private YLWebView webView;
    /**
     * The last failing URL, written by onReceivedError and loaded again by handler message 2; it
     * stays null until an error occurs.
     */
    private String reloadURL;
	private SwipeRefreshLayout swipeRefresh;

	private ImageView ivBack;
	private RelativeLayout titleBar;
	private TextView mTvTitle;
	private RelativeLayout layoutContent;
	private GifView mGifViewLoading;

    /**
     * Scheme plus host of the first intercepted URL. Once set, it is sent as the Referer header on
     * every later intercepted load.
     */
    private String referer;
    private boolean isProceed = false;

	/**
	 * 构造方法
	 * @param url 要加载的网址
	 */
	public WebRechargeFragment(String url) {
		// Boolean.FALSE unboxes to false, so this print never runs; the block only keeps a
		// reference to AntilazyLoad.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
		// The URL is only stored here; initData loads it once the views and clients are set up.
		this.url = url;
	}

	private void initData() {
		// 加载资源
		webView.loadUrl(url);
	}

	private void initListener() {
		ivBack.setOnClickListener(this);
		swipeRefresh.setColorSchemeColors(ReflectResource.getInstance(getActivity()).getColor("evbenia_yellow_FFCD16"));
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onRefresh() {
				// Reloads the current page; onPageStarted then shows the spinner again and
				// onPageFinished hides it.
				webView.reload();
			}
		});

		// Exposes JsBridge to page scripts as window.obj, so a page can call obj.reloadURL().
		webView.addJavascriptInterface(new JsBridge(),"obj");// 设置响应js交互的容器

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			{
				if (Boolean.FALSE) {
					System.out.println(AntilazyLoad.class);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Stops the spinner both for pull refreshes and for loads the page starts itself.
				swipeRefresh.setRefreshing(false);
			    mGifViewLoading.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				swipeRefresh.setRefreshing(true);
			    mGifViewLoading.setVisibility(View.VISIBLE);
				Logger.d("onPageStarted url为：" + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.i("onReceivedError url为：" + failingUrl);
                // Kept so the error page can ask for this URL again through the bridge.
                reloadURL = failingUrl;
				// The bundled error page is loaded in place of the failed page and goes through
				// onPageStarted and onPageFinished like any other load.
				view.loadUrl(ReflectResource.getInstance(getActivity()).getAssetsFilePath("EvbeNiaError.html"));
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Asks the user about the certificate error. Both buttons call cancel on the
				// handler, so the load is not continued.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(ReflectResource.getInstance(getActivity()).getString("evbenia_java_onreeceivedsslerror_tip"));
				builder.setPositiveButton(ReflectResource.getInstance(getActivity()).getString("evbenia_java_onreeceivedsslerror_continue"),
					new DialogInterface.OnClickListener() {
						{
							if (Boolean.FALSE) {
								System.out.println(AntilazyLoad.class);
							}
						}

						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
				builder.setNegativeButton(ReflectResource.getInstance(getActivity()).getString("evbenia_java_onreeceivedsslerror_cancel"),
					new DialogInterface.OnClickListener() {
						{
							if (Boolean.FALSE) {
								System.out.println(AntilazyLoad.class);
							}
						}

						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();

						}
					});
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.isEmpty(referer)) {
					referer = getHostName(url);
					Logger.i("Referer:" + getHostName(url));

				}
				// Returning true tells the WebView that this method dealt with the URL, so the
				// WebView will not load it itself.
				boolean handled = true;
				Logger.i("即将跳转url为：" + url);
				// URLs with the weixin pay prefix go to an outside app through ACTION_VIEW. If no
				// app accepts the intent, startActivity throws and a toast is shown, and the
				// WebView still does not load the URL.
				if (url.contains("weixin://wap/pay?")) {
					// 发起微信支付
					Logger.d("即将跳转微信支付url为：" + url);
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("hxgame_java_toast_wechat"),getActivity());
					}
				} else if (parseScheme(url)) {
					// 发起支付宝支付
					try {
						// The intent is parsed from the URL and limited to browsable activities.
						// Its component and selector are cleared so the URL cannot name an exact
						// target.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToastShort(ReflectResource.getInstance(getContext()).getString("hxgame_java_toast_alipay"),getActivity());
					}
				} else if (DeviceInfoUtil.getSdkVersion() == Build.VERSION_CODES.KITKAT) {
					handled = false;
				} else {
					// On other versions the URL is loaded by hand so that the Referer header can
					// be added, and returning true stops the WebView from loading it a second
					// time.
					HashMap<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", referer);
					webView.loadUrl(url, extraHeaders);
				}
				return handled;
			}
		});
	}

	/**
	 * Calls setWebInputSetting on the activity; the back button undoes it with
	 * cancelWebInputSetting before leaving.
	 */
	private void initView() {
		((UserCenter$TransPluginActivity)getActivity()).setWebInputSetting();

		ivBack = (ImageView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_cz_iv_account_main_cz_back");
		mTvTitle = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_cz_tv_account_main_cz_title");
		titleBar = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_cz_rlay_account_main_cz_titlebody");
		webView = (YLWebView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "evbenia_cz_wb_account_main_cz_web");
		swipeRefresh = (SwipeRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "evbenia_cz_srlay_account_main_cz_swipe");
		layoutContent = (RelativeLayout) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView, "evbenia_cz_layout_msf_web");

		// The loading animation is built in code as an 80 dp square centred in layoutContent, and
		// stays hidden until onPageStarted shows it.
		mGifViewLoading = new GifView(getActivity());
		int width = DensityUtil.dip2px(getContext(),80.0F);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		mGifViewLoading.setLayoutParams(param);
		mGifViewLoading.setVisibility(View.GONE);
		layoutContent.addView(mGifViewLoading);
		mGifViewLoading.setShowDimension(width, width);
		mGifViewLoading.setGifImage("evbenia_ic_web_loading");

	    // 资源
		ivBack.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_back"));
		titleBar.setBackgroundDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_background_user_center_title"));
		ivBack.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("evbenia_ic_back"));

		// 配置webView属性
		WebSettingsUtil.applySettings(webView.getSettings());

		//在YYWebview消息刷新与ScroolView滑动产生的冲突做一些处理
		webView.setEnabledLinstener(
			new YLWebView.EnabledLinstener() {
				{
					if (Boolean.FALSE) {
						System.out.println(AntilazyLoad.class);
					}
				}

				@Override
				public void setEnabled(boolean enabled) {
					// The web view decides when pull-to-refresh may act by enabling or disabling
					// swipeRefresh.
					swipeRefresh.setEnabled(enabled);
				}
			}
		);
	}

    /**
     * "platformapi/startapp" anywhere in the URL, in any letter case, always matches. Above API
     * 23, a URL that contains "platformapi" and "startapp" separately also matches.
     */
    private boolean parseScheme(String url) {
        if (url.toLowerCase().contains("platformapi/startapp")) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.toLowerCase().contains("platformapi") && url.toLowerCase().contains("startapp")) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Returns the scheme prefix up to and including "://", followed by the host. If URL parsing
	 * throws, the input is returned unchanged.
	 */
	public String getHostName(String url) {
		try {
			URL uri = new URL(url);
			String host = uri.getHost();
			String prefix = null;
			int index = url.indexOf("://");
			if (index != -1) {
				index = index + 3;
				prefix = url.substring(0, index);
			}
			url = prefix + host;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public void onClick(View v) {
		// cancelWebInputSetting undoes the activity setting from initView before the fragment is
		// popped.
		if (v.getId() == ivBack.getId()) {
			((UserCenter$TransPluginActivity)getActivity()).cancelWebInputSetting();
			((UserCenter$TransPluginActivity)getActivity()).goChildFragmentBack();

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("evbenia_fragment_cz");
		initView();
		initListener();
		initData();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Form data, cache including disk files, history and drawn content are cleared and the
		// view is detached before destroy, because a destroyed WebView must not be called.
		webView.clearFormData();
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearView();
		layoutContent.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

    /**
     * Created without a Looper, so it posts to the Looper of the thread that constructs the
     * fragment. Bridge calls arrive on a WebView thread, and routing the load through here moves
     * it off that thread.
     */
    protected Handler handler = new Handler() {
        {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 2, which JsBridge.reloadURL sends, triggers a reload; any other message
            // is ignored.
            switch (msg.what) {
                case 2:
                    // 执行网页加载
                    webView.loadUrl(reloadURL);
                    break;
                default:
                    break;
            }
        }
    };

    class JsBridge {
        JsBridge() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        /**
         * Called from page script; it only posts message 2, so the actual reload happens on
         * handler's thread.
         */
        @JavascriptInterface
        public void reloadURL(){
            Message message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        }
    }
}
