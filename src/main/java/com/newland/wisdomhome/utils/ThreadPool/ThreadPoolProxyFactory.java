/*
 * Hands out one process-wide cached thread pool, which starts a new thread whenever none is idle
 * and reuses idle ones.
 */
package com.newland.wisdomhome.utils.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work. It grows as needed, since getMqIp holds a thread until
 * the server answers.
 */
public class ThreadPoolProxyFactory {

    private static ExecutorService normalThreadPoolProxy = Executors.newCachedThreadPool();

    public static ExecutorService getNormalThreadPoolProxy() {
        return normalThreadPoolProxy;
    }
}
