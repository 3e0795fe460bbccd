/*
 * Runs code on the Android main thread and blocks the calling thread until it is done, optionally
 * handing back a return value. Off the main thread, each call posts a wrapper to a new main-looper
 * Handler and waits on that Handler's monitor, while the wrapper runs the code under the same
 * monitor, sets its finished flag and wakes the waiter.
 */
package com.oblavan.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Allows to run method from main thread and work with it's return value from other thread
 */
public class SyncHandler {

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Void variant; it names java.lang.Runnable in full because the nested Runnable<T> interface
     * shadows that name inside this class.
     */
    public static void mainThreadHandler(java.lang.Runnable runnable) {
        // Running inline matters here, since posting and then waiting on the main thread would
        // block the very thread that must run the post.
        if (isMainThread()) {
            runnable.run();

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            NotifyRunnableVoid notifyRunnable = new NotifyRunnableVoid(handler, runnable);

            // The lock is taken before posting, and wait() releases it, so the wrapper cannot set
            // finished and notify before this thread is waiting; the loop re-checks the flag after
            // each wake-up.
            synchronized (handler) {
                handler.post(notifyRunnable);

                while (!notifyRunnable.isFinished()) {
                    try {
                        handler.wait();
                    } catch (InterruptedException e) {

                    }
                }
            }
        }
    }

    /**
     * Run runnable from synchronised main thread
     * @param runnable to run
     * @return return value from runnable
     */
    public static <T> T mainThreadHandler(final Runnable<T> runnable) {
        if (isMainThread()) {
            return runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            NotifyRunnable notifyRunnable = new NotifyRunnable(handler, runnable);

            synchronized (handler) {
                handler.post(notifyRunnable);

                while (!notifyRunnable.isFinished()) {
                    try {
                        handler.wait();
                    } catch (InterruptedException e) {

                    }
                }
            }

            // Unchecked cast: the wrapper stores the result as Object, but it came from the same
            // Runnable<T>, so it is a T or null.
            return (T) notifyRunnable.getReturnValue();
        }
    }

    private static class NotifyRunnableVoid implements java.lang.Runnable {
        private Handler handler;
        private java.lang.Runnable runnable;
        private boolean finished = false;

        public NotifyRunnableVoid(Handler handler, java.lang.Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        public void run() {
            synchronized (handler) {
                runnable.run();
                finished = true;
                handler.notifyAll();
            }
        }

        public boolean isFinished() {
            return finished;
        }
    }

    private static class NotifyRunnable implements java.lang.Runnable {
        private Handler handler;
        private boolean finished = false;
        private Object returnValue;
        private Runnable runnable;

        public NotifyRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            synchronized (handler) {
                setReturnValue(runnable.run());
                finished = true;
                handler.notifyAll();
            }
        }

        private void setReturnValue(Object returnValue) {
            this.returnValue = returnValue;
        }

        public Object getReturnValue() {
            return returnValue;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    public interface Runnable<T> {
        T run();
    }
}
