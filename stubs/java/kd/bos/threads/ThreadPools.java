/*
 * Host stand-in: the platform's thread pools. Tasks run on worker threads; the stand-in counts the
 * tasks not yet finished, so that a host run or a test can wait until all of them are done.
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "stand-in-pool");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger UNFINISHED = new AtomicInteger();

    private ThreadPools() {
    }

    public static void executeOnce(String name, Runnable task) {
        run(name, task);
    }

    static void run(String name, Runnable task) {
        UNFINISHED.incrementAndGet();
        WORKERS.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException ex) {
                System.err.println("task " + name + " failed: " + ex);
                ex.printStackTrace();
            } finally {
                UNFINISHED.decrementAndGet();
            }
        });
    }

    /** Stand-in: waits until every task given to the pools has finished; false on timeout. */
    public static boolean awaitIdle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (UNFINISHED.get() > 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
