package org.dallelia.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadUtil {

    private ThreadUtil() {

    }

    /**
     * Get last calling context stack class name in the invocation chain
     *
     * @return caller class name
     */
    public static String getCallerClassName() {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        StackTraceElement elem = getCallerStackTraceElement(elems);
        return elem.getClassName();
    }

    /**
     * Get the caller function name that called the current invocation chain by stack.
     * e.g. {@code foo} called {@code bar}, here we try to get the {@code foo}.
     *
     * @return caller name
     */
    public static String getCallerMethodName() {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        StackTraceElement elem = getCallerStackTraceElement(elems);
        return elem.getMethodName();
    }

    /**
     * Get the caller function and its clazz name that called the current invocation chain by stack.
     *
     * @return caller name
     */
    public static String getCallerPrettyName() {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        StackTraceElement elem = getCallerStackTraceElement(elems);
        String className = elem.getClassName();
        int i = className.lastIndexOf('.');
        if (i != -1) {
            className = className.substring(i + 1);
        }
        return className + ":" + elem.getMethodName();
    }

    /**
     * Get the stackTraceElement of caller in link
     *
     * @return stackTraceElement
     */
    public static StackTraceElement getCaller() {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        return getCallerStackTraceElement(elems);
    }

    private static StackTraceElement getCallerStackTraceElement(StackTraceElement[] elems) {
        //noinspection UnnecessaryLocalVariable
        StackTraceElement elem = elems[Math.min(3, elems.length - 1)];
        // elems[0] is Thread.getStackTrace, [1] the ThreadUtil method and [2] the method asking,
        // so [3] is its caller; at most the last elem (application entry point)
        return elem;
    }

    /**
     * A simple thread pool that reject exception will
     * not throw exception, but run task in caller thread
     *
     * @return thread pool
     */
    public static ExecutorService newCallerRunsThreadPool(int nThreads) {
        return newCallerRunsThreadPool(nThreads, nThreads);
    }

    public static ExecutorService newCallerRunsThreadPool(int corePoolSize, int maximumPoolSize) {
        // A SynchronousQueue holds no tasks. Once maximumPoolSize threads are busy, a submission
        // is rejected and CallerRunsPolicy runs it on the submitting thread. A keep-alive of 0
        // lets threads above the core count end as soon as they are idle.
        return new ThreadPoolExecutor(
                corePoolSize, maximumPoolSize,
                0, TimeUnit.SECONDS,
                new SynchronousQueue<>(), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Create a custom {@link java.util.concurrent.ThreadFactory}
     * to control the name of {@link Thread}
     *
     * @param name name of new thread
     * @return thread factory
     */
    public static ThreadFactory newThreadFactory(String name) {
        return newThreadFactory(name, false);
    }

    public static ThreadFactory newThreadFactory(String name, boolean daemon) {
        // Every thread made by this factory gets the same name.
        return runnable -> {
            final Thread result = new Thread(runnable, name);
            result.setDaemon(daemon);
            return result;
        };
    }

}
