/*
 * Turns a response body into an org.json JSONArray. Request.convertString decodes the bytes as
 * UTF-8, and the parsed array is kept together with the HTTP status code.
 */
package com.prilelor.cn_xbhy.fun.request;

import com.prilelor.cn_xbhy.fun.response.FileResponse;
import com.prilelor.cn_xbhy.fun.response.HttpResponse;
import com.prilelor.cn_xbhy.fun.response.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayRequest extends Request<JSONArray> {

    public JSONArrayRequest(String url) {
        super(url);
    }

    public JSONArrayRequest(String url, int requestMethod) {
        super(url, requestMethod);
    }

    @Override
    public HttpResponse<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // A body that is not a JSON array, such as "{}", makes parsing fail. NetworkThread.execute
        // catches the wrapped RuntimeException and reports it to the listener as an IOException.
        String json = convertString(response.data);
        try {
            return new HttpResponse<>(response.statusCode, new JSONArray(json));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public HttpResponse<JSONArray> parseFileResponse(FileResponse response) {
        return null;
    }
}
