package com.prilelor.cn_xbhy.fun.response;

import java.io.IOException;

/**
 * Pairs a status code with a parsed result and defines the four listener callbacks: onStart, then
 * onResponse or onError, then onFinish.
 */
public class HttpResponse<T> {

    private int mResponseCode;

    private T mResult;


    public HttpResponse(int code, T result) {
        mResult = result;
        mResponseCode = code;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public T getResult() {
        return mResult;
    }

    public boolean isSuccess() {
        // Inclusive of 200, exclusive of 300: 204 gives true, 304 gives false.
        return mResponseCode >= 200 && mResponseCode < 300;
    }

    public interface Listener<T> {
        void onStart();

        void onResponse(T result);

        void onError(IOException e);

        void onFinish();
    }
}
