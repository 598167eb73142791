package com.prilelor.cn_xbhy.fun;

import com.prilelor.cn_xbhy.fun.request.Request;
import com.prilelor.cn_xbhy.fun.work.NetworkThread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Static entry point that feeds one bounded queue shared by a fixed set of worker threads. The
 * threads start when this class is first used.
 */
public class HttpImpl {

    private static final int THREAD_POOL_SIZE = 3;
    private static final int QUEUE_SIZE = 10;

    /**
     * At most 10 requests can wait here. Requests a worker has already taken do not count toward
     * that limit.
     */
    private static final LinkedBlockingQueue<Request<?>> blockingQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);

    static {
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            new NetworkThread(blockingQueue).start();
        }
    }

    public static void execute(Request<?> request) {
        // onStart fires on the caller's thread before the request is enqueued, so no worker can
        // report on the request before it has started.
        request.sendStart();
        // add throws IllegalStateException when 10 requests are already waiting. Request.execute
        // catches it, logs it and reports it to the listener.
        blockingQueue.add(request);
    }
}
