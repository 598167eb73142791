/*
 * Worker thread that blocks on the shared request queue and runs each request it takes over
 * HttpURLConnection. It opens the connection with timeouts, adds headers, sets the method and any
 * form body, checks the status, reads the whole reply and lets the request parse it. The outcome
 * goes back through ThreadUtil.runOnUiThread as a success or an error, then a finish. HttpImpl
 * starts three of these on one queue, so up to three requests run at once with no order between
 * workers.
 */
package com.prilelor.cn_xbhy.fun.work;

import com.prilelor.cn_xbhy.fun.ThreadUtil;
import com.prilelor.cn_xbhy.fun.request.Request;
import com.prilelor.cn_xbhy.fun.response.HttpResponse;
import com.prilelor.cn_xbhy.fun.response.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class NetworkThread extends Thread {

    /**
     * Both timeouts are in milliseconds, 10 seconds each.
     */
    private static final int READ_TIME_OUT = 10 * 1000;
    private static final int CONNECT_TIME_OUT = 10 * 1000;

    public BlockingQueue<Request<?>> mQueue;

    /**
     * Checked only after take is interrupted. A quit during a request still ends the loop, because
     * take throws at once while the interrupt status is set.
     */
    private boolean mQuit;

    public NetworkThread(BlockingQueue<Request<?>> queue) {
        this.mQueue = queue;
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }


    @Override
    public void run() {
        while (true) {
            Request<?> request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    break;
                }
                // An interrupt without quit is ignored, and the thread waits for the next request.
                continue;
            }
            // execute catches IOException and RuntimeException, so one failed request does not end
            // this worker.
            execute(request);
        }
    }

    /**
     * 执行网络请求。
     *
     * @param request 请求对象。
     */
    private void execute(Request<?> request) {
        try {
            // For GET the parameters are already in this URL; for POST, sendData writes them as
            // the body.
            URL url = new URL(request.getRequestUrl()); //建立网络链接
            HttpURLConnection connection = openConnection(url);
            // 添加自定义的请求头。
            handleHeads(connection, request.getHeads());
            sendData(connection, request); //发送数据
            // For POST the body has already been written and closed by sendData before the status
            // is read.
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                //当HTTP响应代码无法提取时返回-1。这样，对连接和输入流的返回的错误都是通常的IOException
                throw new IOException("连接失败：" + request.getRequestUrl());
            }
            // Any status outside 2xx, e.g. 304 or 404, becomes an error, and the body is never
            // read.
            if(responseCode < 200||responseCode>299){
                connection.disconnect();
                throw new IOException("网络异常,状态码：" + responseCode);
            }
            byte[] data = readData(connection);//读取流中的数据
            // Parsing runs on this worker thread; only the callbacks are posted.
            HttpResponse<?> response =  request.parseNetworkResponse(new NetworkResponse(responseCode, data));
            sendSuccess(response, request);
        } catch (IOException e) {
            e.printStackTrace();
            sendError(e, request);
        } catch (RuntimeException e) {
            // A parser's unchecked exception is reported as an error, so this worker keeps running.
            e.printStackTrace();
            sendError(new IOException(e), request);
        } finally {
            // Finish is posted last on every path, after either success or error.
            sendFinish(request);
        }
    }

    private void sendSuccess(final HttpResponse response, final Request request) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //noinspection unchecked
                request.sendResponse(response.getResult());
            }
        });
    }

    private void sendError(final IOException error, final Request<?> request) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendError(error);
            }
        });
    }

    private void sendFinish(final Request<?> request) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendFinish();
            }
        });
    }


    private byte[] readData(HttpURLConnection conn) throws IOException {
        byte[] data;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            int i;
            byte[] bytes = new byte[1024];
            // Reads up to 1024 bytes per call until end of stream, so the whole reply is held in
            // memory.
            while ((i = is.read(bytes, 0, 1024)) != -1) {
                baos.write(bytes, 0, i);
            }
            data = baos.toByteArray();
        } finally {
            if (is != null) {
                is.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
        return data;
    }

    /**
     * 设置数据提交。
     *
     * @param connection 连接对象。
     * @param request    网络请求对象。
     * @throws IOException 抛出IO异常
     */
    private void sendData(HttpURLConnection connection, Request<?> request) throws IOException {
        // 默认为GET请求。
        int requestMethod = request.getRequestMethod();
        // A method value other than GET or POST matches no case and leaves the connection's own
        // setting.
        switch (requestMethod) {
            case Request.Method.GET:
                connection.setRequestMethod("GET");
                break;
            case Request.Method.POST:
                // A POST with no params still goes out as a POST, with no body.
                connection.setRequestMethod("POST");
                byte[] body = request.getRequestBody();
                if (body != null) {
                    // Added after handleHeads with addRequestProperty, so a Content-Type set
                    // through head is sent alongside this one.
                    connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // doOutput has to be enabled before getOutputStream is called.
                    connection.setDoOutput(true);
                    DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                    stream.write(body);
                    stream.close();
                }
                break;
        }
    }

    private void handleHeads(HttpURLConnection connection, Map<String, String> heads) {
        for (String key : heads.keySet()) {
            // addRequestProperty appends, so a name already present on the connection gets an
            // extra value.
            connection.addRequestProperty(key, heads.get(key));
        }
    }

    /**
     * 处理HttpURLConnection
     *
     * @param url 网络链接URL
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIME_OUT);
        conn.setReadTimeout(READ_TIME_OUT);
        // The HTTP cache is bypassed, and the request's CacheControl is not consulted here.
        conn.setUseCaches(false);
        conn.setDoInput(true);
        return conn;
    }
}
