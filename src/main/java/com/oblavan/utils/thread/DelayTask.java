package com.oblavan.utils.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Allows you to run task after delay
 */
public class DelayTask {
    /**
     * Holds at most one worker thread for this instance, reused by every start(); the thread ends
     * after a second with nothing scheduled, so a discarded DelayTask leaves no live thread behind.
     */
    private Runnable runnable;
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture<?> futureTask;
    private long delay;

    /**
     * @param runnable runnable to run after delay
     * @param delay of delay in millis
     */
    public DelayTask(Runnable runnable, long delay) {
        this.runnable = runnable;
        this.delay = delay;
        // One thread per DelayTask, so runs of this task never overlap one another.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        ((ScheduledThreadPoolExecutor) scheduledExecutorService).setKeepAliveTime(1, TimeUnit.SECONDS);
        ((ScheduledThreadPoolExecutor) scheduledExecutorService).allowCoreThreadTimeOut(true);
    }

    /**
     * Start task
     */
    public void start() {
        // Cancels any pending run, so calling start() again restarts the delay rather than queuing
        // a second run. With cancel(false), a run already executing is allowed to finish.
        if (futureTask != null)
            futureTask.cancel(false);

        futureTask = scheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancel task
     */
    public void cancel() {
        if (futureTask != null)
            futureTask.cancel(false);
    }
}
