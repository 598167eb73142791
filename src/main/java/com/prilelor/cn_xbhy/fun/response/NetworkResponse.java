package com.prilelor.cn_xbhy.fun.response;

/**
 * Holds a status code and raw body bytes, which parseNetworkResponse decodes.
 */
public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
