/*
 * Decodes a response body as a UTF-8 String and keeps it together with the HTTP status code.
 */
package com.prilelor.cn_xbhy.fun.request;

import com.prilelor.cn_xbhy.fun.response.FileResponse;
import com.prilelor.cn_xbhy.fun.response.HttpResponse;
import com.prilelor.cn_xbhy.fun.response.NetworkResponse;

public class StringRequest extends Request<String> {


    public StringRequest(String url) {
        super(url);
    }

    public StringRequest(String url, int requestMethod) {
        super(url, requestMethod);
    }


    @Override
    public HttpResponse<String> parseNetworkResponse(NetworkResponse response) {
        // Unlike the JSON requests, this parsing cannot fail on content, so any body bytes become
        // a result.
        return new HttpResponse<>(response.statusCode, convertString(response.data));
    }

    @Override
    public HttpResponse<String> parseFileResponse(FileResponse response) {
        return null;
    }
}
