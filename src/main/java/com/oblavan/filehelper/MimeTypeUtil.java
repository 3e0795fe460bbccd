package com.oblavan.filehelper;

import android.webkit.MimeTypeMap;

import org.apache.commons.io.FilenameUtils;

import java.net.URLConnection;
import java.util.Locale;

/**
 * Tells the kind of a MIME type from its top-level part ("audio/mpeg" is audio). A null or empty
 * type is none of them.
 */
public class MimeTypeUtil {

    public static boolean isImage(String mimeType) {
        return isTopLevel(mimeType, "image");
    }

    public static boolean isVideo(String mimeType) {
        return isTopLevel(mimeType, "video");
    }

    public static boolean isAudio(String mimeType) {
        return isTopLevel(mimeType, "audio");
    }

    public static boolean isText(String mimeType) {
        return isTopLevel(mimeType, "text");
    }

    public static boolean isApplication(String mimeType) {
        return isTopLevel(mimeType, "application");
    }

    private static boolean isTopLevel(String mimeType, String topLevel) {
        if (mimeType == null) return false;
        int slash = mimeType.indexOf('/');
        return slash > 0 && mimeType.substring(0, slash).trim().equalsIgnoreCase(topLevel);
    }

    /**
     * The MIME type for a file name's extension, or null when the extension is missing or unknown.
     * Android's map is asked first, then the JDK's.
     */
    static String fromName(String name) {
        String extension = FilenameUtils.getExtension(name).toLowerCase(Locale.ROOT);
        if (extension.isEmpty()) return null;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Only the extension is passed on: the JDK lookup fails on names with '#' in them.
        if (type == null) type = URLConnection.guessContentTypeFromName("file." + extension);
        return type;
    }
}
