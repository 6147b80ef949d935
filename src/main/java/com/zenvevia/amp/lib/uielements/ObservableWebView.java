/*
 * WebView subclass with only the two standard constructors, one for creating it in code and one
 * for inflating it from layout XML; all behavior is WebView's own.
 */
package com.zenvevia.amp.lib.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the layouts use for pages opened from push messages.
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(final Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout.
     */
    public ObservableWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
