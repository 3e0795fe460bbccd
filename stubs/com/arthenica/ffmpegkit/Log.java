// Stand-in for FFmpegKit (not served here, Android-only): each run goes to Debian's ffmpeg binary;
// see FFmpegKit.java.
package com.arthenica.ffmpegkit;

/**
 * One line that ffmpeg printed on stderr.
 */
public class Log {

    private final String message;

    Log(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
