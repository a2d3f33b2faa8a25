/*
 * Lazily builds one shared fixed-size executor and rebuilds it if it has been shut down. The
 * synchronized getter ensures concurrent first calls get a single pool. Threads come from
 * NamedThreadFactory as numbered, lower-priority daemon threads.
 */
package com.pritelix.im.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pools for background work (database queries, sync requests).
 */
public class ThreadPoolFactory {

    private static ExecutorService normalPool;

    private ThreadPoolFactory() {
    }

    /**
     * The general-purpose pool: one thread per CPU core (at least two), idle threads die after 30 s,
     * and extra tasks wait in an unbounded queue.
     */
    public static synchronized ExecutorService getNormalPool() {
        if (normalPool == null || normalPool.isShutdown()) {
            // For example, 8 cores give 8 threads and a single core gives 2.
            int size = Math.max(2, Runtime.getRuntime().availableProcessors());
            // With an unbounded queue the pool never grows past size threads; extra tasks simply
            // wait in order.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("normal-pool"));
            // Lets even core threads end after 30 s idle, so an unused pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
            normalPool = executor;
        }
        return normalPool;
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        /**
         * Starts at 1, so threads are named normal-pool-1, normal-pool-2 and so on; the atomic
         * counter keeps names distinct when threads are created concurrently.
         */
        private final AtomicInteger count = new AtomicInteger(1);

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.getAndIncrement());
            // Daemon threads do not keep the JVM alive on their own.
            thread.setDaemon(true);
            // NORM_PRIORITY - 1 is 4, just below normal, so background work yields to the UI
            // thread.
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
