/*
 * Lazily creates one process-wide holder of a cached thread pool. getInstance is synchronized, so
 * concurrent first calls share one instance.
 */
package com.veldevel.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池(文件上传下载)
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }
}
