/*
 * Tests MainActivity under Robolectric by taking the web view out of web_container and calling its
 * WebViewClient and WebChromeClient methods directly, as the WebView engine would. Each test then
 * checks the activity's views, the shadow's recorded loads, reloads and destroy, started intents
 * and shown dialogs. launch builds a fresh activity before every test, so no view state carries
 * over.
 */
package com.prilelor.cn_xbhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prilelor.cn_xbhy.web.impl.SystemWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Drives MainActivity's SystemWebView through its own clients, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch before every test; the controller is kept so a test can drive the lifecycle,
     * as the first test does with destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadow;
    private String url;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The web view is the first child of web_container because onCreate adds it there; casting
        // to WebView lets Robolectric hand back its shadow.
        webView = (WebView) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
        shadow = shadowOf(webView);
        url = activity.getString(R.string.page_url);
    }

    @Test
    public void showsThePageAndAnswersItsEvents() {
        assertTrue(webView instanceof SystemWebView);
        // A last loaded URL equal to page_url shows that onCreate's requestUrl reached WebView
        // loading.
        assertEquals(url, shadow.getLastLoadedUrl());
        ProgressBar progress = activity.findViewById(R.id.progress);
        View error = activity.findViewById(R.id.error);
        View background = activity.findViewById(R.id.background);
        // Before any page event the background is still showing.
        assertEquals(View.VISIBLE, background.getVisibility());

        // Page start shows the bar, chrome progress 60 is copied into it, and page finish hides
        // both the bar and the background.
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, progress.getProgress());
        shadow.getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, background.getVisibility());

        // The four-argument error callback shows the error view; tapping it hides the view and
        // triggers exactly one reload through againLoad.
        shadow.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadow.getReloadInvocations());

        controller.destroy();
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void onlyAMainFrameErrorShowsTheError() {
        View error = activity.findViewById(R.id.error);
        // A failed subresource request, with isForMainFrame false, leaves the error hidden; only
        // the main-frame request shows it.
        shadow.getWebViewClient().onReceivedError(webView, request(false), null);
        assertEquals(View.GONE, error.getVisibility());
        shadow.getWebViewClient().onReceivedError(webView, request(true), null);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void webLinksLoadInPlaceAndOtherSchemesGoToTheSystem() {
        // false lets the WebView load the https link itself, and no activity is started.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://localhost/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // true means the client handled the tel link itself by starting an ACTION_VIEW intent
        // carrying that URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
    }

    @Test
    public void javaScriptAlertShowsThePageMessage() {
        // The receiver does nothing; the test only needs a JsResult whose result it can read
        // afterwards.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        // Returning true claims the alert, so the client, not the WebView, is responsible for
        // showing it.
        assertTrue(shadow.getWebChromeClient().onJsAlert(webView, url, "你好", result));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你好", shadowOf(dialog).getMessage().toString());
        // The result is already confirmed although no button was pressed, so the alert path
        // confirms it on its own.
        assertTrue(result.getResult());
    }

    /**
     * Builds a request for page_url whose isForMainFrame returns the given flag; the other getters
     * return fixed values: GET, no redirect, no gesture and null headers.
     */
    private WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
