package com.oblavan.utils;

import java.util.Locale;

public class Utils {

    /**
     * Joins the arrays in order into one array.
     */
    public static String[] concatArrays(String[][] arrays) {
        int length = 0;
        for (String[] array : arrays) {
            length += array.length;
        }

        String[] result = new String[length];
        int pos = 0;
        for (String[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }

    /**
     * Parses a decimal int, or returns defaultValue when the text is null or not a number.
     */
    public static int parseIntWithDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Human-readable size with one decimal, e.g. "1.5 MB". With si the units are 1000-based (kB,
     * MB, GB...); without it they are 1024-based and labelled KB, MB, GB...
     */
    public static String bytesToString(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * Formats seconds as m:ss, or h:mm:ss from one hour up, e.g. "3:25", "1:02:03".
     */
    public static String secondsToTimeString(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
