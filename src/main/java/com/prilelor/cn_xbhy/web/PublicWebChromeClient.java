/*
 * Shared static handlers behind a WebView's chrome callbacks. New-window requests are reported as
 * handled, JavaScript alerts appear as a native dialog, prompts from bridge URLs are claimed, and
 * progress goes to the caller's callback.
 */
package com.prilelor.cn_xbhy.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.view.View;

import com.prilelor.cn_xbhy.R;

public class PublicWebChromeClient
{
	public static boolean onCreateWindow(View wv, boolean isDialog, boolean isUserGesture,
			Message resultMsg){

		// True claims the request, but resultMsg is never sent, so no child window is attached.
		return true;
	}

	public static boolean onJsAlert(View view, String url, String message){
		Context context = view.getContext();
		AlertDialog.Builder builder;
		// The constructor that takes a theme exists only from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context,R.style.myCorDialog);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
		// Returning true suppresses WebView's own alert dialog.
		return true;
	}

	public static boolean onJsPrompt(View view, String url, String message, String defaultValue){
		// For example, "local_js_bridge::x" yields true, while null or any other url yields false.
		if(url != null && url.startsWith("local_js_bridge::")){
			return true;
		}
		return false;
	}

	public static void onProgressChanged(final View wv, final int newProgress, final IWebViewCallback mCallback){
		mCallback.changeProgress(newProgress);
	}

}
