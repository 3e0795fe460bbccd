// Stand-in for FFmpegKit (not served here, Android-only): each run goes to Debian's ffmpeg binary;
// see FFmpegKit.java.
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
