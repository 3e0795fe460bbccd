// Stand-in for FFmpegKit (not served here, Android-only): a small replacement that hands each run
// to Debian's ffmpeg binary (/usr/bin/ffmpeg) as a process on a thread of its own.
// Two arguments change on the way, because Debian's ffmpeg differs:
// - "libfdk_aac" (absent in Debian's ffmpeg) becomes ffmpeg's own "aac" encoder;
// - "-profile:a aac_he" and "-profile:a aac_he_v2" are dropped: the aac encoder cannot honour them
//   (it exits 0 but writes a stream that cannot be decoded), so those runs encode AAC-LC.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {

    /** The input's "  Duration: 00:03:25.40, start: ..., bitrate: ..." line. */
    private static final Pattern durationPattern = Pattern.compile("\\s*Duration: (\\d+:\\d\\d:\\d\\d\\.\\d\\d)\\b.*");

    /** How many of ffmpeg's last stderr lines a failed session keeps. */
    private static final int FAIL_LINES = 20;

    /**
     * Starts ffmpeg with the arguments and returns at once. Each stderr line goes to the log
     * callback (the input's duration also as a message of its own, only the timestamp); the
     * progress ffmpeg writes to stdout goes to the statistics callback; the execute callback comes
     * last, after the process ended and both pipes were read to the end.
     */
    public static Session executeAsync(String[] arguments, ExecuteCallback executeCallback, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1"));
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i].equals("-profile:a") && i + 1 < arguments.length
                    && (arguments[i + 1].equals("aac_he") || arguments[i + 1].equals("aac_he_v2"))) {
                i++;
            } else if (arguments[i].equals("libfdk_aac")) {
                command.add("aac");
            } else {
                command.add(arguments[i]);
            }
        }

        Session session = new Session();
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(session, arguments, command, executeCallback, logCallback, statisticsCallback);
            }
        }, "ffmpeg").start();
        return session;
    }

    private static void execute(Session session, String[] arguments, List<String> command, ExecuteCallback executeCallback, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        Deque<String> lastLines = new ArrayDeque<>();
        // log and statistics callbacks come one at a time
        Object callbackLock = new Object();
        int code;
        try {
            Process process = session.start(new ProcessBuilder(command));
            if (process == null) {
                code = ReturnCode.CANCEL;
            } else {
                // stderr on a thread of its own, stdout here, so that neither pipe fills up
                Thread logReader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLog(process.getErrorStream(), callbackLock, logCallback, lastLines);
                    }
                }, "ffmpeg-log");
                logReader.start();
                readStatistics(process.getInputStream(), callbackLock, statisticsCallback);
                logReader.join();
                code = process.waitFor();
            }
        } catch (IOException | InterruptedException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            synchronized (lastLines) {
                lastLines.add(trace.toString());
            }
            code = 1;
        }

        // A process killed before ffmpeg set up its signal handlers exits 143, not 255.
        if (session.isCancelled() && code != ReturnCode.SUCCESS) {
            code = ReturnCode.CANCEL;
        }
        String failStackTrace = null;
        if (code != ReturnCode.SUCCESS && code != ReturnCode.CANCEL) {
            synchronized (lastLines) {
                failStackTrace = String.join("\n", lastLines);
            }
        }
        session.finish(new ReturnCode(code), failStackTrace);
        FFmpegKitConfig.closeParameters(arguments);

        executeCallback.apply(session);
    }

    /** readLine splits on \n, \r and \r\n alike. */
    private static void readLog(InputStream stream, Object callbackLock, LogCallback logCallback, Deque<String> lastLines) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (lastLines) {
                    lastLines.add(line);
                    if (lastLines.size() > FAIL_LINES) {
                        lastLines.removeFirst();
                    }
                }
                log(callbackLock, logCallback, line);
                Matcher matcher = durationPattern.matcher(line);
                if (matcher.matches()) {
                    log(callbackLock, logCallback, matcher.group(1));
                }
            }
        } catch (IOException e) {
            // the pipe closed with the process
        }
    }

    /**
     * -progress writes blocks of key=value lines, each ending with a "progress=" line;
     * out_time_us is the output time in microseconds, total_size the bytes written ("N/A" until
     * known).
     */
    private static void readStatistics(InputStream stream, Object callbackLock, StatisticsCallback statisticsCallback) {
        long timeUs = 0;
        long size = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String key = line.substring(0, equals);
                String value = line.substring(equals + 1).trim();
                if (key.equals("out_time_us")) {
                    timeUs = parseLong(value, timeUs);
                } else if (key.equals("total_size")) {
                    size = parseLong(value, size);
                } else if (key.equals("progress")) {
                    Statistics statistics = new Statistics(Math.max(0, timeUs / 1000), size);
                    synchronized (callbackLock) {
                        try {
                            statisticsCallback.apply(statistics);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the pipe closed with the process
        }
    }

    /**
     * An exception thrown by the callback is printed and reading goes on, so the pipe never fills
     * up and the run still ends with the execute callback.
     */
    private static void log(Object callbackLock, LogCallback logCallback, String message) {
        synchronized (callbackLock) {
            try {
                logCallback.apply(new Log(message));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
