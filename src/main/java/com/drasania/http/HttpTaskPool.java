/*
 * Keeps one lazily created, process-wide fixed thread pool for running HTTP tasks such as
 * HttpEngine. getInstance builds the pool on first use with MAXNUM_HTTP_TASK threads, and submit
 * hands tasks to it. clear stops the pool and replaces it with a new one of the current size.
 */
package com.drasania.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

public class HttpTaskPool
{
    public static final String TAG = HttpTaskPool.class.getSimpleName();
    public static HttpTaskPool instance = null;

    /**
     * Read only when a pool is built, so a change takes effect in the pool created on first
     * getInstance or after the next clear, not in the running one.
     */
    public static int MAXNUM_HTTP_TASK = 5;

    public static int getMAXNUM_HTTP_TASK() {
        return MAXNUM_HTTP_TASK;
    }

    public static void setMAXNUM_HTTP_TASK(int mAXNUM_HTTP_TASK) {
        MAXNUM_HTTP_TASK = mAXNUM_HTTP_TASK;
    }

    private ExecutorService executorService;

    private void initHttpTaskPool()
    {
        setExecutorService(Executors.newFixedThreadPool(HttpTaskPool.MAXNUM_HTTP_TASK));
    }

    public static HttpTaskPool getInstance()
    {

        if (instance == null)
        {
            instance = new HttpTaskPool();
            instance.initHttpTaskPool();
        }
        return instance;

    }

    public RunnableFuture<String> submit(Runnable task)
    {
        RunnableFuture<String> f = null;
        // Returns null if no pool exists; tasks beyond the thread count wait in the fixed pool's
        // queue.
        if (executorService != null)
            f = (RunnableFuture<String>) executorService.submit(task);
        return f;

    }

    public void clear()
    {
        if (executorService != null)
        {
            try
            {
                // Because this is called before shutdown, it blocks the caller for the full 500 ms
                // unless the pool has already terminated, giving running tasks that long to
                // finish.
                executorService.awaitTermination(500L,
                        TimeUnit.MILLISECONDS);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            executorService.shutdown();
            // shutdownNow interrupts running tasks and drops queued ones. The new pool from
            // initHttpTaskPool then replaces it on the same instance, so later submits keep
            // working.
            executorService.shutdownNow();
            instance.initHttpTaskPool();
        }
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }



}
