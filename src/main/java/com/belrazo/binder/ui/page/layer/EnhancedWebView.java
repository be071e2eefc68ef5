/*
 * Adds to WebView one setter that passes the JavaScript switch through to its WebSettings. The
 * three constructors only hand on to WebView's.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with shortcuts for the settings that the app's pages change.
 */
public class EnhancedWebView extends WebView {

    public EnhancedWebView(Context context) {
        super(context);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }
}
