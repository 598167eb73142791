/*
 * A WebView that implements IWebView by routing its WebViewClient and WebChromeClient events to
 * the shared static handlers in PublicWebViewClient and PublicWebChromeClient. The
 * IWebViewCallback supplied at construction receives page start, finish, error and progress
 * events. Both client objects are field initializers but read mCallback only when an event fires,
 * so they see the value assigned in the constructor. Construction also applies fixed settings:
 * JavaScript on, caching off, and multiple-window support.
 */
package com.prilelor.cn_xbhy.web.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilelor.cn_xbhy.AKLogUtil;
import com.prilelor.cn_xbhy.web.IWebViewCallback;
import com.prilelor.cn_xbhy.web.PublicWebChromeClient;
import com.prilelor.cn_xbhy.web.PublicWebViewClient;

/**
 * 系统webView
 */
public class SystemWebView extends WebView implements IWebView {

    /**
     * Each override logs where needed and delegates, passing mCallback so the shared code can
     * report to the owner.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String s) {
            PublicWebViewClient.onPageFinished(webView, s, mCallback);
            AKLogUtil.e("onPageFinishedonPageFinished:");
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            AKLogUtil.e("onPageStartedonPageStarted:");
            PublicWebViewClient.onPageStarted(webView, s, bitmap, mCallback);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A true result stops WebView from loading the url itself.
            return PublicWebViewClient.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AKLogUtil.e("onReceivedError1111:");
            PublicWebViewClient.onReceivedError(view, errorCode, description, failingUrl, mCallback);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            AKLogUtil.e("onReceivedError222:");
            PublicWebViewClient.onReceivedError(view, request, error, mCallback);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            AKLogUtil.e("onConsoleMessage=>[" + consoleMessage.messageLevel() + "] "
                    + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            // The base result is false, so WebView still applies its default console handling.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
            AKLogUtil.e("onConsoleMessage=>" + message + "(" + sourceID + ":" + lineNumber + ")");
        }

        @Override
        public boolean onCreateWindow(final WebView wv, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // With multiple windows enabled, window.open from the page reaches this handler.
            return PublicWebChromeClient.onCreateWindow(wv, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            boolean rtn = PublicWebChromeClient.onJsAlert(view, url, message);
            // The native dialog does not block, so the result is confirmed at once; without this
            // the page's alert() call would never return.
            result.confirm();
            return rtn;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            boolean rtn = PublicWebChromeClient.onJsPrompt(view, url, message, defaultValue);
            // A prompt handled here must be answered, or the page script stays blocked.
            if (rtn) {
                result.confirm();
            }
            // False lets WebView show its default prompt dialog.
            return rtn;
        }

        @Override
        public void onProgressChanged(WebView wv, int newProgress) {
            // No null check, because the shared handler calls the callback directly and a null
            // callback would fail here.
            PublicWebChromeClient.onProgressChanged(wv, newProgress, mCallback);
        }
    };

    /**
     * Set once in the constructor and read by both client objects at event time.
     */
    private IWebViewCallback mCallback;

    public SystemWebView(Context context, IWebViewCallback callback) {
        super(context);
        this.mCallback = callback;
        // Runs after mCallback is assigned, so any event raised while the clients are being
        // attached already sees the callback.
        initialize();
    }

    private void initialize() {
        initWebViewSettings();
        this.setWebViewClient(webViewClient);
        this.setWebChromeClient(webChromeClient);

    }

    private void initWebViewSettings() {
        // This is a static setting. In a debuggable build it enables remote debugging for every
        // WebView in the process, not only this one.
        setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = this.getSettings();
        // Lays content out as a single column sized to the view.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        // Combined with the wide viewport, a page is zoomed out until its width fits the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        // Together with the disabled app cache, every load is fetched from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Makes window.open requests go to onCreateWindow above instead of loading in this view.
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public void requestUrl(final String url) {
        AKLogUtil.e("url:" + url);
        // Loading runs asynchronously, and its outcome reaches mCallback through the client
        // objects.
        this.loadUrl(url);
    }

    @Override
    public void againLoad() {
        this.reload();
    }


    @Override
    public void onDestroy() {
        // Child views are removed and loading is halted before destroy; after destroy this view
        // must not be used again.
        this.removeAllViews();
        this.stopLoading();
        this.destroy();
    }

    @Override
    public View getWebView() {
        // The view is its own IWebView, so callers can add the returned object straight into a
        // layout.
        return this;
    }


}
