/*
 * Checks a directory Uri and starts DirectoryViewActivity for it, with an optional title and a
 * files-only flag passed as Intent extras. The two shorter view overloads call the four-argument
 * one, passing null for a missing title and false for onlyFiles.
 */
package com.oblavan.folderview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DirectoryView {
    /**
     * DirectoryViewActivity reads these keys in onCreate. A null title leaves the activity's own
     * title unchanged.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ONLY_FILES = "extra_only_files";

    public static void view(Context context, Uri uri) throws InvalidSchemeException {
        view(context, uri, null, false);
    }

    public static void view(Context context, Uri uri, String title) throws InvalidSchemeException {
        view(context, uri, title, false);
    }

    public static void view(Context context, Uri uri, String title, boolean onlyFiles) throws InvalidSchemeException {
        if (uri == null) throw new NullPointerException("Directory uri is null");
        if (uri.getScheme() == null) throw new NullPointerException("Uri scheme is null");
        // Only the "file" and "content" schemes pass this check. A Uri with scheme "http", for
        // example, raises InvalidSchemeException with "http" in its message.
        if (!uri.getScheme().equals("file") && !uri.getScheme().equals("content")) {
            throw new InvalidSchemeException(uri);
        }

        context.startActivity(new Intent(context, DirectoryViewActivity.class)
                .setData(uri)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ONLY_FILES, onlyFiles)
        );
    }

    private static class InvalidSchemeException extends Exception {
        InvalidSchemeException(Uri uri) {
            super("The '" + uri.getScheme() + "' scheme is not a valid scheme for DirectoryView");
        }
    }
}
