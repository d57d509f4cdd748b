/*
 * Reports each scroll change to its listener as whether the new vertical offset is exactly zero.
 */
package com.evbenia.layout.widget.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its listener whether a pull-to-refresh around it may start: enabled while
 * the page is scrolled to the top, disabled once it is scrolled down.
 */
public class YLWebView extends WebView {
    private EnabledLinstener enabledLinstener;

    public interface EnabledLinstener {
        void setEnabled(boolean enabled);
    }

    public YLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledLinstener(EnabledLinstener listener) {
        enabledLinstener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (enabledLinstener != null) {
            // Called on every scroll change, not only when crossing the top, so the listener can
            // get the same value many times in a row.
            enabledLinstener.setEnabled(t == 0);
        }
    }
}
