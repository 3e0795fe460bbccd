package com.oblavan.audiocompressor;

import static org.junit.Assert.assertEquals;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for work that the app does on its own threads, and making real
 * audio files with Debian's ffmpeg.
 */
public class TestSupport {

    /** Runs the main looper until the condition holds; fails after 60 seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Writes a sine tone of the given length; ffmpeg picks the format from the name. */
    public static File audio(File dir, String name, int seconds) throws Exception {
        File file = new File(dir, name);
        Process process = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, file.getAbsolutePath())
                .inheritIO().start();
        assertEquals(0, process.waitFor());
        return file;
    }
}
