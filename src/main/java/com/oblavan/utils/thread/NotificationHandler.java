package com.oblavan.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

/**
 * Helps to schedule runnable by delay between (actual run)
 */
public class NotificationHandler {
    /**
     * Posts to the main looper, so runnables always execute on the main thread whichever thread
     * calls run().
     */
    private Handler handler;
    private long lastRun;
    private int delay;

    /**
     * @param delay between (actual run) in millis
     */
    public NotificationHandler(int delay) {
        this.delay = delay;
        this.lastRun = 0;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Run or not runnable based delay time indicate
     * @param run what to run or not
     */
    public void run(Runnable run) {
        // The comparison is strict. With delay 500 and lastRun 1000, a call at 1400 or 1500 is
        // dropped and a call at 1501 is posted.
        if (getActualTime() > lastRun + delay) {
            lastRun = getActualTime();
            handler.post(run);
        }
    }

    /**
     * Run or schedule runnable based delay time indicate
     * @param run what to run or not
     */
    public void runTimed(Runnable run) {
        if (getActualTime() > lastRun + delay) {
            lastRun = getActualTime();
            handler.post(run);
        } else {
            // Defers instead of dropping. With lastRun 1000, delay 500 and now 1200, diff is 300,
            // so the runnable is posted 300 ms later and lastRun becomes 1500, its planned run
            // time.
            int diff = (int) (lastRun + delay - getActualTime());
            lastRun = getActualTime() + diff;
            handler.postDelayed(run, diff);
        }
    }


    private long getActualTime() {
        return Calendar.getInstance().getTimeInMillis();
    }
}
