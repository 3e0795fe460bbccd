package com.oblavan.utils.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task repeatedly at a fixed rate on its own single thread, optionally stopping after a set
 * number of runs. The thread ends after a second with nothing scheduled, so a task that is done
 * with leaves no live thread behind.
 */
public class RepeatTask {
    private Runnable runnable;
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture<?> futureTask;
    private OnLimitReachedListener onLimitReachedListener;
    private long delay;
    private long period;
    private int count;
    private int limit;

    public RepeatTask(Runnable runnable, long delay, long period) {
        this.runnable = runnable;
        this.delay = delay;
        this.period = period;
        this.count = 0;
        // A limit of 0 or less means the task repeats until cancel() is called.
        this.limit = 0;
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        ((ScheduledThreadPoolExecutor) scheduledExecutorService).setKeepAliveTime(1, TimeUnit.SECONDS);
        ((ScheduledThreadPoolExecutor) scheduledExecutorService).allowCoreThreadTimeOut(true);
    }

    public RepeatTask(Runnable runnable, long delay, long period, int limit) {
        this.runnable = runnable;
        this.delay = delay;
        this.period = period;
        this.limit = limit;
        this.count = 0;
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        ((ScheduledThreadPoolExecutor) scheduledExecutorService).setKeepAliveTime(1, TimeUnit.SECONDS);
        ((ScheduledThreadPoolExecutor) scheduledExecutorService).allowCoreThreadTimeOut(true);
    }

    public synchronized void start() {
        // Resets the run count, so a restart gets the full limit again.
        count = 0;

        if (futureTask != null)
            futureTask.cancel(false);

        futureTask = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // With limit 3, runs 1 to 3 execute the task, and the third one also cancels the
                // schedule and notifies the listener.
                if (limit > 0) {
                    if (count < limit) {
                        runnable.run();
                        count++;
                    }

                    if (count >= limit) {
                        // Cancelling from inside the scheduled run stops later runs; the lock
                        // waits for start() to have stored futureTask, as a first run with no
                        // delay can come before that. The listener is then called on the executor
                        // thread, not the main thread.
                        synchronized (RepeatTask.this) {
                            futureTask.cancel(false);
                        }
                        if (onLimitReachedListener != null)
                            onLimitReachedListener.onLimitReached();
                    }

                } else {
                    runnable.run();
                }
            }
        }, delay, period, TimeUnit.MILLISECONDS);
    }

    public void cancel() {
        if (futureTask != null)
            futureTask.cancel(false);
    }

    public void setOnLimitReachedListener(OnLimitReachedListener onLimitReachedListener) {
        this.onLimitReachedListener = onLimitReachedListener;
    }

    public interface OnLimitReachedListener {
        void onLimitReached();
    }
}
