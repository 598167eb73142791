/*
 * Turns a response body into an org.json JSONObject. Request.convertString decodes the bytes as
 * UTF-8, and the parsed object is kept together with the HTTP status code.
 */
package com.prilelor.cn_xbhy.fun.request;

import com.prilelor.cn_xbhy.fun.response.FileResponse;
import com.prilelor.cn_xbhy.fun.response.HttpResponse;
import com.prilelor.cn_xbhy.fun.response.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectRequest extends Request<JSONObject> {


    public JSONObjectRequest(String url) {
        super(url);
    }

    public JSONObjectRequest(String url, int requestMethod) {
        super(url, requestMethod);
    }

    @Override
    public HttpResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // A body that is not a JSON object, such as "[]", makes parsing fail.
        // NetworkThread.execute catches the wrapped RuntimeException and reports it to the
        // listener as an IOException.
        String json = convertString(response.data);
        try {
            return new HttpResponse<>(response.statusCode, new JSONObject(json));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public HttpResponse<JSONObject> parseFileResponse(FileResponse response) {
        return null;
    }
}
