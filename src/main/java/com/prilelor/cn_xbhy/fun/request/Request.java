/*
 * Describes one HTTP call: a URL, a GET or POST method, ordered parameters, headers and a
 * listener. Parameters are UTF-8 form-encoded, into the query string by buildUrl or into the POST
 * body by getRequestBody, and the worker reads these together with the headers. execute hands the
 * request to HttpImpl's shared queue, which fires onStart on the calling thread first. Subclasses
 * turn the raw reply into a result, and the send* methods relay each stage to the listener, doing
 * nothing when none is set.
 */
package com.prilelor.cn_xbhy.fun.request;

import com.prilelor.cn_xbhy.AKLogUtil;
import com.prilelor.cn_xbhy.fun.HttpImpl;
import com.prilelor.cn_xbhy.fun.response.CacheControl;
import com.prilelor.cn_xbhy.fun.response.FileResponse;
import com.prilelor.cn_xbhy.fun.response.HttpResponse;
import com.prilelor.cn_xbhy.fun.response.NetworkResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 请求类
 */
public abstract class Request<T> {

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private String mUrl;
    private int mRequestMethod;

    /**
     * Parameters keep insertion order and a repeated key stays as a separate pair, so a=1 then a=2
     * gives "a=1&a=2&".
     */
    private LinkedList mParams;
    /**
     * Keyed by name: a second head call with the same key replaces the earlier value.
     */
    private Map<String, String> mHeads;

    private HttpResponse.Listener<T> mResponseListener;

    /**
     * Filled by the first cacheControl call from the headers at that moment; head calls made
     * afterwards do not change it. Two threads racing here may each parse, and the last write is
     * kept.
     */
    private volatile CacheControl cacheControl;


    public Request(String url) {
        this(url, Method.GET);
    }

    public Request(String url, int requestMethod) {
        mUrl = url;
        mRequestMethod = requestMethod;
        mParams = new LinkedList();
        mHeads = new HashMap<>();
    }


    public String getUrl() {
        return mUrl;
    }

    public int getRequestMethod() {
        return mRequestMethod;
    }

    /**
     * 请求体，只有{@link Method#POST}请求才存在。
     */
    public byte[] getRequestBody() {
        // No parameters means no body; NetworkThread then sends a POST without writing output.
        if (mParams.isEmpty()) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            // Each pair is encoded and then followed by '&', so key "a b" with value "x&y" gives
            // "a+b=x%26y&".
            for (Node node : mParams) {
                builder.append(URLEncoder.encode(node.key, DEFAULT_PARAMS_ENCODING));
                builder.append('=');
                builder.append(URLEncoder.encode(node.value, DEFAULT_PARAMS_ENCODING));
                builder.append('&');
            }
            return builder.toString().getBytes(DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            // Every Java platform must support UTF-8, so this path is not expected; wrapping keeps
            // the method free of checked exceptions.
            throw new RuntimeException(DEFAULT_PARAMS_ENCODING, uee);
        }
    }

    /**
     * 网络请求URL，{@link Method#POST}请求不包含参数。
     */
    public String getRequestUrl() {
        // Only POST keeps parameters out of the URL; any other method value gets them appended by
        // buildUrl.
        if (mParams.isEmpty() || mRequestMethod == Method.POST) {
            return mUrl;
        }
        return buildUrl();
    }

    /**
     * 请求参数
     *
     * @param key   key不能为空
     * @param value value不能为空
     */
    public Request<T> param(String key, String value) {
        if (key == null || value == null) {
            throw new NullPointerException("key：" + key + " value：" + value);
        }
        mParams.add(new Node(key, value));
        return this;
    }

    /**
     * 头部内容
     *
     * @param key   key不能为空
     * @param value value不能为空
     */
    public Request<T> head(String key, String value) {
        if (key == null || value == null) {
            throw new NullPointerException("key：" + key + " value：" + value);
        }
        mHeads.put(key, value);
        return this;
    }


    /**
     * 返回此请求的缓存策略，该缓存策略由请求头确定。计算结果会被缓存。
     *
     * @return CacheControl
     */
    public CacheControl cacheControl() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        CacheControl result = cacheControl;
        return result != null ? result : (cacheControl = CacheControl.parse(mHeads));
    }

    /**
     * Returns the map itself, so changes made through it reach the headers NetworkThread sends.
     */
    public Map<String, String> getHeads() {
        return mHeads;
    }

    /**
     * Decodes with the same UTF-8 charset that is used to encode parameters.
     */
    public String convertString(byte[] data) {
        try {
            return new String(data, DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(DEFAULT_PARAMS_ENCODING, uee);
        }
    }

    /**
     * 解析网络请求数据
     */
    public abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response);

    public abstract HttpResponse<T> parseFileResponse(FileResponse response);

    /**
     * Replaces any earlier listener; null turns every send* call into a no-op.
     */
    public Request<T> response(HttpResponse.Listener<T> listener) {
        mResponseListener = listener;
        return this;
    }

    public void sendStart() {
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    public void sendResponse(T result) {
        if (mResponseListener != null) {
            mResponseListener.onResponse(result);
        }
    }

    public void sendError(IOException e) {
        if (mResponseListener != null) {
            mResponseListener.onError(e);
        }
    }

    public void sendFinish() {
        if (mResponseListener != null) {
            mResponseListener.onFinish();
        }
    }

    /**
     * As in getRequestBody, keys and values are URL-encoded as UTF-8. "?" is always added, and so
     * is a trailing '&' per pair. For example, "p" with a=1 gives "p?a=1&".
     */
    public String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(mUrl);
        builder.append("?");
        if (!mParams.isEmpty()) {
            try {
                for (Node node : mParams) {
                    builder.append(URLEncoder.encode(node.key, DEFAULT_PARAMS_ENCODING));
                    builder.append("=");
                    builder.append(URLEncoder.encode(node.value, DEFAULT_PARAMS_ENCODING));
                    builder.append("&");
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException(DEFAULT_PARAMS_ENCODING, uee);
            }
        }
        return builder.toString();
    }

    /**
     * Hands the request to the shared worker queue. Any exception from enqueuing is logged and
     * passed to the listener as an error, followed by finish, instead of being thrown to the caller.
     */
    public void execute() {
        try {
            HttpImpl.execute(this);
        } catch (Exception e) {
            AKLogUtil.e("NetworkInfo error=>" + e.getMessage());
            e.printStackTrace();
            // The listener only takes IOException, so the failure is wrapped. These callbacks run
            // on the caller's thread, after onStart was already fired by HttpImpl.execute.
            sendError(new IOException(e));
            sendFinish();
        }
    }

    @Override
    public String toString() {
        String method;
        // A method value other than GET or POST gives an empty name, as in "==>p?a=1&". The URL
        // always includes the parameters, even for a POST.
        switch (mRequestMethod) {
            case Method.POST:
                method = "POST";
                break;
            case Method.GET:
                method = "GET";
                break;
            default:
                method = "";
                break;

        }
        return method + "==>" + buildUrl();
    }

    /**
     * Plain int constants: the constructor accepts any int, and only these two values are matched
     * elsewhere.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * 这里用了链表实现。
     */
    private static class LinkedList implements Iterable<Node> {

        /**
         * Singly linked list with only a head pointer: add walks to the tail on each call, and
         * there is no size or removal.
         */
        public Node head;

        public void add(Node node) {
            if (head == null) {
                head = node;
            } else {
                Node temp = head;
                while (true) {
                    if (temp.next == null) {
                        temp.next = node;
                        break;
                    }
                    temp = temp.next;
                }
            }
        }

        public boolean isEmpty() {
            return head == null;
        }

        @Override
        public Iterator<Node> iterator() {
            return new Iterator<Node>() {

                Node temp = head;

                @Override
                public boolean hasNext() {
                    return temp != null;
                }

                @Override
                public Node next() {
                    // next does no end check of its own; the for-each loops here call hasNext
                    // before each step.
                    Node node = temp;
                    temp = temp.next;
                    return node;
                }
            };
        }
    }

    private static class Node {
        Node next;
        String key;
        String value;

        public Node(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
