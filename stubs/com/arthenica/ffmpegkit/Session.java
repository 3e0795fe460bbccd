// Stand-in for FFmpegKit (not served here, Android-only): each run goes to Debian's ffmpeg binary;
// see FFmpegKit.java.
package com.arthenica.ffmpegkit;

import java.io.IOException;

/**
 * One ffmpeg run. It exists before the process starts, so cancel() may come at any time: before
 * the start it keeps the process from starting, after it the process is sent SIGTERM.
 */
public class Session {

    private Process process;
    private boolean cancelled;
    private ReturnCode returnCode;
    private String failStackTrace;

    /** Null until the run ends. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** ffmpeg's last stderr lines when the run failed, else null. */
    public String getFailStackTrace() {
        return failStackTrace;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    /** Starts the process unless cancel() came first; then returns null. */
    synchronized Process start(ProcessBuilder builder) throws IOException {
        if (!cancelled) {
            process = builder.start();
        }
        return process;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    void finish(ReturnCode returnCode, String failStackTrace) {
        this.returnCode = returnCode;
        this.failStackTrace = failStackTrace;
    }
}
