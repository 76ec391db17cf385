/*
 * Lazily created process-wide singleton around a fixed pool of 8 threads. start submits a task and
 * returns its Future, and stop shuts the pool down. The instance is kept after stop, and the
 * executor rejects tasks submitted later.
 */
package com.rentetor.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolManager {
    /** 睡眠时间 **/
    private static final int SLEEP_TIME = 200;

    private static final int MAX_POOL_SIZE = 8;

    private ExecutorService threadPool;

    /**
     * volatile lets the double-checked locking in sharedManager publish a fully built instance.
     */
    private static volatile ThreadPoolManager sharedManagerInstance;

    private ThreadPoolManager() {
        // Tasks beyond 8 running ones wait in the executor's unbounded queue.
        threadPool = Executors.newFixedThreadPool(MAX_POOL_SIZE);// 创建固定数量的线程
    }

    public static ThreadPoolManager sharedManager() {
        if (sharedManagerInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sharedManagerInstance == null) {
                    sharedManagerInstance = new ThreadPoolManager();
                }
            }
        }
        return sharedManagerInstance;
    }

    public Future<?> start(Runnable task) {
        if (task == null) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return threadPool.submit(task);
    }

    public void stop() {
        threadPool.shutdown();
    }


}
