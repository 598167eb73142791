/*
 * Callbacks a web view implementation uses to drive loading, error and progress UI.
 */
package com.prilelor.cn_xbhy.web;

/**
 * 界面处理回调接口
 */
public interface IWebViewCallback {

    void showLoading();

    void hideLoading();

    void showError();

    void hideBackground();

    void changeProgress(int progress);
}
