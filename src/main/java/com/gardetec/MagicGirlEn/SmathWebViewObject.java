package com.gardetec.MagicGirlEn;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * One WebView laid over the game view at a pixel rectangle. Stopping takes it off the screen but
 * keeps it, so a refresh puts the same view back.
 */
public class SmathWebViewObject {
    private Activity context;
    WebView webView;
    private FrameLayout.LayoutParams params;

    public SmathWebViewObject(Context context) {
        this.context = (Activity) context;
    }

    public void loadWebViewAndAdd(String url, int x, int y, int width, int height) {
        webView = new WebView(context);
        params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = x;
        params.topMargin = y;
        webView.loadUrl(url);
        context.addContentView(webView, params);
    }

    public void refreshWebView() {
        if (webView.getParent() == null) {
            context.addContentView(webView, params);
        }
        webView.reload();
        webView.setVisibility(View.VISIBLE);
    }

    public void stopWebView() {
        webView.stopLoading();
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
    }

    // isShow: 1 shows, 0 hides
    public void hiddenWebView(int isShow) {
        webView.setVisibility(isShow == 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
