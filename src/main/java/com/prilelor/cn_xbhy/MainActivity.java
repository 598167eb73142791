/*
 * Hosts a web page: onCreate builds the SystemWebView, adds its view to web_container and asks it
 * to load page_url. The activity then acts as its callback, switching the progress bar, error view
 * and background view as the web view reports loading, progress, errors and the finished page.
 */
package com.prilelor.cn_xbhy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.prilelor.cn_xbhy.web.IWebViewCallback;
import com.prilelor.cn_xbhy.web.impl.IWebView;
import com.prilelor.cn_xbhy.web.impl.SystemWebView;

/**
 * Shows the app's page in a SystemWebView and answers its callbacks.
 */
public class MainActivity extends Activity implements IWebViewCallback {

    private IWebView mWebView;
    private ProgressBar mProgressBar;
    private View mErrorView;
    private View mBackgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mProgressBar = findViewById(R.id.progress);
        mErrorView = findViewById(R.id.error);
        mBackgroundView = findViewById(R.id.background);
        // The listener reads mWebView only when tapped, so assigning the web view a few lines
        // later is enough; the tap hides the error view before retrying the load.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorView.setVisibility(View.GONE);
                mWebView.againLoad();
            }
        });
        mWebView = new SystemWebView(this, this);
        ((ViewGroup) findViewById(R.id.web_container)).addView(mWebView.getWebView());
        mWebView.requestUrl(getString(R.string.page_url));
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy; the test checks this reaches
        // WebView.destroy.
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackground() {
        mBackgroundView.setVisibility(View.GONE);
    }

    @Override
    public void changeProgress(int progress) {
        mProgressBar.setProgress(progress);
    }
}
