/*
 * Holds a process-wide flag that EncodeService sets in init and clears in stop.
 */
package com.oblavan.audiocompressor.encode;

public class  ServiceMonitor {

    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean running) {
        ServiceMonitor.running = running;
    }
}
