package com.prilelor.cn_xbhy.web.impl;

import android.view.View;

/**
 * webView接口
 */
public interface IWebView {

    /**
     * 加载Url
     * @param url
     */
    void requestUrl(String url);

    /**
     * 再次加载
     */
    void againLoad();

    /**
     * Returns the view to add to a layout. Both implementations return themselves.
     */
    View getWebView();

    /**
     * 销毁
     */
    void onDestroy();
}
