// Stand-in for FFmpegKit (not served here, Android-only): each run goes to Debian's ffmpeg binary;
// see FFmpegKit.java.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a URI into a path the ffmpeg process can open. A file: URI gives its path. A content: URI
 * is opened through the ContentResolver and named /proc/PID/fd/N, PID being this JVM's (the child
 * process's /proc/self is its own, and it inherits no descriptors). For writing, ffmpeg picks the
 * format from the name, so the parameter is a symbolic link that carries the document's display
 * name and points at that /proc path. The descriptor stays open until the run that uses it ends.
 */
public class FFmpegKitConfig {

    private static final Map<String, ParcelFileDescriptor> descriptors = new HashMap<>();

    public static String getSafParameterForRead(Context context, Uri uri) throws IOException {
        return getSafParameter(context, uri, "r");
    }

    public static String getSafParameterForWrite(Context context, Uri uri) throws IOException {
        return getSafParameter(context, uri, "w");
    }

    private static String getSafParameter(Context context, Uri uri, String mode) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, mode);
        String parameter = "/proc/" + ProcessHandle.current().pid() + "/fd/" + descriptor.getFd();
        if (mode.equals("w")) {
            String name = null;
            try (Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
            if (name != null) {
                Path link = Files.createTempDirectory("saf").resolve(name);
                Files.createSymbolicLink(link, Paths.get(parameter));
                parameter = link.toString();
            }
        }
        synchronized (descriptors) {
            descriptors.put(parameter, descriptor);
        }
        return parameter;
    }

    /** Called by FFmpegKit when a run ended: closes the descriptors its arguments name. */
    static void closeParameters(String[] arguments) {
        for (String argument : arguments) {
            ParcelFileDescriptor descriptor;
            synchronized (descriptors) {
                descriptor = descriptors.remove(argument);
            }
            if (descriptor == null) {
                continue;
            }
            try {
                descriptor.close();
                Path path = Paths.get(argument);
                if (Files.isSymbolicLink(path)) {
                    Files.delete(path);
                    Files.delete(path.getParent());
                }
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
