// Stand-in for FFmpegKit (not served here, Android-only): each run goes to Debian's ffmpeg binary;
// see FFmpegKit.java.
package com.arthenica.ffmpegkit;

/**
 * One progress report: the output time reached and the output size so far.
 */
public class Statistics {

    private final long time;
    private final long size;

    Statistics(long time, long size) {
        this.time = time;
        this.size = size;
    }

    /** Output time in milliseconds. */
    public long getTime() {
        return time;
    }

    /** Output size in bytes. */
    public long getSize() {
        return size;
    }
}
