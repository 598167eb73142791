/*
 * A platform android.webkit.WebView that implements IWebView with settings for normal layout, no
 * zoom, hidden scroll bars, DOM storage, geolocation and an unlimited app cache. Its page and
 * chrome clients forward events to PublicWebViewClient and PublicWebChromeClient along with the
 * IWebViewCallback passed in, which is stored before the clients are attached. Loading and
 * reloading go straight to loadUrl and reload.
 */
package com.prilelor.cn_xbhy.web.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilelor.cn_xbhy.AKLogUtil;
import com.prilelor.cn_xbhy.web.IWebViewCallback;
import com.prilelor.cn_xbhy.web.PublicWebChromeClient;
import com.prilelor.cn_xbhy.web.PublicWebViewClient;

/**
 * XWeb的实现
 */

public class X5WebView extends WebView implements IWebView {


    WebViewClient webViewClient = new WebViewClient() {


        // These methods carry no @Override, yet their signatures match WebViewClient's, so they
        // still replace the defaults.
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            AKLogUtil.e("shouldOverrideUrlLoading:" + url);

            return PublicWebViewClient.shouldOverrideUrlLoading(webView, url);
        }

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            PublicWebViewClient.onPageStarted(webView, url, bitmap, mCallback);
        }

        public void onPageFinished(WebView webView, String url) {
            PublicWebViewClient.onPageFinished(webView, url, mCallback);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            PublicWebViewClient.onReceivedError(view, errorCode, description, failingUrl, mCallback);

        }


    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            AKLogUtil.e("onConsoleMessage=>[" + consoleMessage.messageLevel() + "] "
                    + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }

        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twenty times the space asked for, e.g. 5,000 bytes needed gives a quota of
            // 100,000.
            quotaUpdater.updateQuota(spaceNeeded * 20);
        }

        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            boolean rtn = PublicWebChromeClient.onJsAlert(webView, url, message);
            // Confirmed at once, so page script goes on without waiting for the dialog.
            jsResult.confirm();
            return rtn;
        }

        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            boolean rtn = PublicWebChromeClient.onJsPrompt(webView, url, message, defaultValue);
            // Only a claimed prompt is confirmed; unclaimed ones return false and fall back to
            // WebView's own handling.
            if (rtn) {
                jsPromptResult.confirm();
            }
            return rtn;
        }

        public void onProgressChanged(WebView webView, int i) {
            // Calls the callback directly rather than through the helper, with the same effect;
            // mCallback must be non-null.
            mCallback.changeProgress(i);
        }
    };

    private IWebViewCallback mCallback;

    public X5WebView(Context context, IWebViewCallback callback) {
        super(context);
        // Stored first so events from the first load, once the clients are attached, reach the
        // callback.
        mCallback = callback;
        initWebViewSettings();
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(webChromeClient);
    }


    private void initWebViewSettings() {
        setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Lets script call window.open without a user gesture.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        webSetting.setSavePassword(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the app cache with no practical size cap.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }


    @Override
    public void requestUrl(String url) {
        AKLogUtil.e("url:" + url);
        this.loadUrl(url);
    }


    @Override
    public void againLoad() {
        this.reload();
    }


    @Override
    public View getWebView() {
        // Returns this view itself for adding to a layout.
        return this;

    }

    @Override
    public void onDestroy() {
    }

}
