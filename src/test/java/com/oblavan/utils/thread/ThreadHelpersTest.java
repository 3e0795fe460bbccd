/*
 * Robolectric tests of DelayTask, RepeatTask, MulticallThread, NotificationHandler and
 * SyncHandler. They time the helpers with TimeUtil, Thread.sleep and the main looper, and count
 * runs through atomics or lists the tasks write to.
 */
package com.oblavan.utils.thread;

import static com.oblavan.audiocompressor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.oblavan.utils.view.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThreadHelpersTest {

    @Test
    public void delayTaskRunsOnceAndASecondStartRestartsTheDelay() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        AtomicLong ranAt = new AtomicLong();
        DelayTask task = new DelayTask(() -> {
            ranAt.set(TimeUtil.getCurrentTime());
            runs.incrementAndGet();
        }, 300);
        // The second start, 50 ms after the first, must push the single run to at least 290 ms
        // after the restart, which leaves 10 ms of the 300 ms delay as slack.
        task.start();
        Thread.sleep(50);
        long restarted = TimeUtil.getCurrentTime();
        task.start();
        idleUntil(() -> runs.get() > 0);
        assertTrue(ranAt.get() - restarted >= 290);
        assertEquals(1, runs.get());
    }

    @Test
    public void repeatTaskStopsAtItsLimitAndTellsItsListener() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        AtomicInteger told = new AtomicInteger();
        // The test expects three runs in all and one call of the limit listener.
        RepeatTask task = new RepeatTask(runs::incrementAndGet, 0, 10, 3);
        task.setOnLimitReachedListener(told::incrementAndGet);
        task.start();
        idleUntil(() -> told.get() > 0);
        Thread.sleep(50);
        assertEquals(3, runs.get());
        assertEquals(1, told.get());
    }

    @Test
    public void multicallThreadRunsOnEveryNthCall() {
        List<Integer> ranOn = new ArrayList<>();
        int[] call = {0};
        MulticallThread thread = new MulticallThread(() -> ranOn.add(call[0]), 3);
        // Seven calls run the task on calls 3 and 6 only; the seventh does not reach the next
        // third.
        for (call[0] = 1; call[0] <= 7; call[0]++) thread.call();
        assertEquals(List.of(3, 6), ranOn);
    }

    @Test
    public void notificationHandlerDropsCallsInsideItsDelayWhileRunTimedDefersThem() {
        List<String> ran = new ArrayList<>();
        // With a 10000 ms delay, run executes the first task and drops the second inside the
        // delay, while runTimed queues b and c, each 10 seconds after the one before.
        NotificationHandler handler = new NotificationHandler(10000);
        handler.run(() -> ran.add("a"));
        handler.run(() -> ran.add("dropped"));
        handler.runTimed(() -> ran.add("b"));
        handler.runTimed(() -> ran.add("c"));
        // Idling without moving the clock runs only what is already due, which is a alone.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a"), ran);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of("a", "b"), ran);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of("a", "b", "c"), ran);
    }

    @Test
    public void syncHandlerRunsOnTheMainThreadAndHandsTheValueToTheWorker() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        AtomicReference<Thread> voidRanOn = new AtomicReference<>();
        AtomicReference<Integer> got = new AtomicReference<>();
        // The worker calls the main-thread helper both with a Runnable and with a value-returning
        // lambda; the test thread is the main looper's thread, so that work runs while idleUntil
        // waits there.
        Thread worker = new Thread(() -> {
            SyncHandler.mainThreadHandler(() -> voidRanOn.set(Thread.currentThread()));
            got.set(SyncHandler.mainThreadHandler(() -> {
                ranOn.set(Thread.currentThread());
                return 42;
            }));
        });
        worker.start();
        idleUntil(() -> got.get() != null);
        assertEquals(42, (int) got.get());
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
        assertSame(Looper.getMainLooper().getThread(), voidRanOn.get());
        // On the main thread it runs at once.
        assertEquals("now", SyncHandler.mainThreadHandler(() -> "now"));
    }
}
