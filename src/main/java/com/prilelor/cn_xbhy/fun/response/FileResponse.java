/*
 * Holds a status code, the live HttpURLConnection and the originating request. The cache policy is
 * delegated to that request's heads.
 */
package com.prilelor.cn_xbhy.fun.response;

import com.prilelor.cn_xbhy.fun.request.Request;

import java.net.HttpURLConnection;

public class FileResponse {

    public final int statusCode;

    public final HttpURLConnection data;

    public final Request request;

    public FileResponse(int statusCode, HttpURLConnection data, Request request) {
        this.statusCode = statusCode;
        this.data = data;
        this.request = request;
    }

    public CacheControl cacheControl() {
        // Uses the request's cached CacheControl, which is parsed once from its heads.
        return request.cacheControl();
    }
}
