/* Stand-in for the payroll base's thread pool factory: named pools on the host stand-in's workers. */
package kd.swc.hsbp.business.threadpool;

import kd.bos.threads.ThreadPool;

public final class SWCThreadPoolFactory {
    private static final ThreadPool ASYNC_PUSH = new ThreadPool("swc-async-push");
    private static final ThreadPool COMMON_HANDDATA = new ThreadPool("swc-common-handdata");
    private static final ThreadPool COMMON_PREPARE = new ThreadPool("swc-common-prepare");

    private SWCThreadPoolFactory() {
    }

    public static ThreadPool getAsyncPushThreadpool() {
        return ASYNC_PUSH;
    }

    public static ThreadPool getCommonHanddataThreadPool() {
        return COMMON_HANDDATA;
    }

    public static ThreadPool getCommonPrepareThreadPool() {
        return COMMON_PREPARE;
    }
}
