/*
 * Encodes one input file into one output file by running FFmpegKit asynchronously, while the
 * calling thread blocks until the run ends. encode resets the per-run fields, resolves both
 * FileWrapper targets into paths or SAF parameters, builds the arguments and starts the session.
 * Three library callbacks then share the fields: the log callback parses the input duration, the
 * statistics callback derives progress, and the execute callback reports the outcome and releases
 * the wait. cancel may be called from another thread and acts through the volatile flag and the
 * stored session.
 */
package com.oblavan.audiocompressor.encode;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.ExecuteCallback;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.Session;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.oblavan.filehelper.FileWrapper;
import com.oblavan.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncodeTask {

    /**
     * Matches a log line that holds only a timestamp such as " 00:03:25.40 ", capturing hours,
     * minutes, seconds and hundredths.
     */
    private static final Pattern durationPattern = Pattern.compile("\\s*(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d\\d)\\s*");

    /**
     * This is the lock for finished: the execute callback notifies on it and encode waits on it.
     */
    private final Object monitor = new Object();
    /**
     * Holds the session of the current run for cancel to act on, and stays null until encode
     * starts one.
     */
    private Session session;
    /**
     * Input length in milliseconds, taken from the first log line that matches durationPattern,
     * and 0 until such a line arrives.
     */
    private long duration;
    private long length;
    private long time;
    private int progress;
    /**
     * cancel writes this flag from another thread and the log callback reads it, so it is
     * volatile.
     */
    private volatile boolean cancel;
    private boolean finished;

    @SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter"})
    public void encode(Context context, FileWrapper inputFile, FileWrapper outputFile, EncodeOptions encodeOptions, Callback callback) {
        // onStart fires before the reset and before the targets are resolved, so it is sent even
        // when resolving then fails.
        callback.onStart();

        // The reset lets one instance run again, and duration must return to 0 for the log
        // callback to parse the new input.
        duration = 0;
        length = 0;
        time = 0;
        progress = 0;
        cancel = false;
        finished = false;

        String inputSafString;
        String outputSafString;
        try {
            // A file-scheme wrapper uses its plain path. Any other URI goes through FFmpegKit's
            // SAF helpers, which turn it into a parameter FFmpeg can open for reading or writing.
            if (inputFile.isFileScheme()) {
                inputSafString = inputFile.getFile().getAbsolutePath();
            } else {
                inputSafString = FFmpegKitConfig.getSafParameterForRead(context, inputFile.getUri());
            }
            if (outputFile.isFileScheme()) {
                outputSafString = outputFile.getFile().getAbsolutePath();
            } else {
                outputSafString = FFmpegKitConfig.getSafParameterForWrite(context, outputFile.getUri());
            }
        } catch(Exception e) {
            // If either target fails to resolve, the callback gets the exception message, or the
            // stack trace when the message is null. encode then sends onFinish and returns without
            // starting a session or waiting.
            callback.onError( (e.getMessage() != null) ? e.getMessage() : Log.getStackTraceString(e));
            callback.onFinish();
            return;
        }

        // The arguments run in this order: -y overwrites an existing output, -i names the input,
        // then come the EncodeOptions flags, with the output last. concatArrays flattens the three
        // groups into one array.
        String[][] params = new String[][] {
                new String[] { "-y", "-i", inputSafString },
                encodeOptions.getParams(),
                new String[] { outputSafString }
        };

        session = FFmpegKit.executeAsync(
                Utils.concatArrays(params),
                new ExecuteCallback() {
                    @Override
                    public void apply(Session session) {
                        // On success progress is set to 100 and reported once more, because the
                        // last statistics update may have been lower. onSuccess then receives the
                        // last known size.
                        if (session.getReturnCode().isSuccess()) {
                            progress = 100;
                            callback.onProgress(progress, time, duration, length);
                            callback.onSuccess(length);
                        } else if (session.getReturnCode().isCancel()){
                            callback.onCancel();
                        } else {
                            callback.onError(session.getFailStackTrace());
                        }

                        // onFinish follows each of the three outcomes before the waiting thread is
                        // woken.
                        callback.onFinish();

                        // wake up the thread waiting in encode()
                        synchronized (monitor) {
                            finished = true;
                            monitor.notify();
                        }
                    }
                }, new LogCallback() {
                    @Override
                    public void apply(com.arthenica.ffmpegkit.Log log) {
                        // Blank log lines are skipped, and every other line goes to onLog.
                        if (log.getMessage().trim().length() > 0) {
                            callback.onLog(log.getMessage());

                            Matcher matcher = durationPattern.matcher(log.getMessage());
                            // Only the first matching line sets duration. For example,
                            // "00:03:25.40" gives (0*3600 + 3*60 + 25)*1000 + 40*10 = 205400 ms.
                            if (duration == 0 && matcher.matches()) {
                                int hours = Utils.parseIntWithDefault(matcher.group(1), 0);
                                int minutes = Utils.parseIntWithDefault(matcher.group(2), 0);
                                int seconds = Utils.parseIntWithDefault(matcher.group(3), 0);
                                int hundredths = Utils.parseIntWithDefault(matcher.group(4), 0);
                                duration = (hours*3600L + minutes*60L + seconds)*1000L + hundredths*10L;
                            }
                        }

                        // A cancel requested while the session field was still null takes effect
                        // here, on the next log line.
                        if (cancel) {
                            session.cancel();
                        }
                    }
                }, new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        time = statistics.getTime();
                        length = statistics.getSize();
                        // Progress is elapsed time as a percentage of the input duration, so a
                        // time of 102700 with a duration of 205400 gives 50.
                        progress = (int) ((double) time / duration*100.0);
                        callback.onProgress(progress, time, duration, length);
                    }
                });

        // Blocks the calling thread until the execute callback has set finished, which may happen
        // before this block is entered. On interrupt it returns early while the session may still
        // be running.
        synchronized (monitor) {
            try {
                while (!finished) monitor.wait();
            } catch (InterruptedException e) {
                // interrupted while waiting, return without result
            }
        }
    }

    /**
     * Sets the flag first, so a run whose session is not yet stored still stops through the log
     * callback, then cancels a stored session directly.
     */
    public void cancel() {
        cancel = true;
        if(session != null) {
            session.cancel();
        }
    }

    /**
     * These getters return the latest values written by the FFmpegKit callbacks.
     */
    public long getDuration() {
        return duration;
    }

    public long getLength() {
        return length;
    }

    public int getProgress() {
        return progress;
    }

    public long getTime() {
        return time;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Events of one encode arrive in this order: onStart first, then onLog and onProgress as
     * output arrives, then exactly one of onSuccess, onCancel or onError, and onFinish last.
     */
    public interface Callback {
        void onStart();
        void onProgress(int progress, long time, long duration, long length);
        void onCancel();
        void onSuccess(long size);
        void onError(String error);
        void onFinish();
        void onLog(String msg);
    }
}
