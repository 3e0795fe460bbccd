package com.oblavan.utils.thread;

/**
 * Helps to control call thread by number of calls (2 calls also count as 2)
 *
 */

public class MulticallThread {
    private int callNumber;
    private int callCount;
    private Runnable runnable;

    /**
     * @param runnable to run
     * @param callNumber number of call's before actual run
     */
    public MulticallThread(Runnable runnable, int callNumber) {
        this.runnable = runnable;
        this.callNumber = callNumber;
        callCount = 0;
    }

    /**
     * Calls to run
     */
    public void call() {
        callCount++;
        // Fires on every callNumber-th call and then starts counting again. For example,
        // callNumber 3 runs on calls 3, 6, 9. A callNumber of 1 or less runs on every call.
        if (callCount >= callNumber) {
            runnable.run();
            callCount = 0;
        }
    }
}
