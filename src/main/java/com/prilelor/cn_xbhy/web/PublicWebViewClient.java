package com.prilelor.cn_xbhy.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.prilelor.cn_xbhy.AKLogUtil;

public class PublicWebViewClient
{
	public static void onPageStarted(View wv, String url, Bitmap favicon, IWebViewCallback mCallback){
		mCallback.showLoading();
	}

	public static void onPageFinished(View wv, String url, IWebViewCallback mCallback){
		mCallback.hideLoading();
		mCallback.hideBackground();
	}

	public static void onReceivedError(View view, int errorCode, String description, String failingUrl,
			IWebViewCallback mCallback){
		mCallback.showError();
	}

	/**
	 * Only a failed page shows the error. A failed image or script leaves the page as it is.
	 */
	public static void onReceivedError(View view, WebResourceRequest request, WebResourceError error,
			IWebViewCallback mCallback){
		if (request.isForMainFrame()) {
			mCallback.showError();
		}
	}

	/**
	 * http and https links load in the WebView. Any other scheme (tel:, mailto:, an app's own) goes
	 * to the system.
	 */
	public static boolean shouldOverrideUrlLoading(View view, String url){
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			AKLogUtil.e("no activity for url:" + url);
		}
		return true;
	}
}
