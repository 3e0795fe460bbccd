// Stand-in for FFmpegKit (not served here, Android-only): each run goes to Debian's ffmpeg binary;
// see FFmpegKit.java.
package com.arthenica.ffmpegkit;

/**
 * ffmpeg's exit code: 0 is success, 255 (what ffmpeg exits with on SIGTERM) is cancel.
 */
public class ReturnCode {

    static final int SUCCESS = 0;
    static final int CANCEL = 255;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public boolean isSuccess() {
        return value == SUCCESS;
    }

    public boolean isCancel() {
        return value == CANCEL;
    }
}
