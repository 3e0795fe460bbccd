package com.oblavan.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the common outside intents (store, share, browser, mail, open with). A context that is
 * not an activity gets FLAG_ACTIVITY_NEW_TASK.
 */
public class IntentUtils {

    /**
     * Opens the store page of the package in the store app, or in the browser when nothing
     * handles market: links.
     */
    public static void intentGooglePlay(Context context, String packageName) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The store page of this app.
     */
    public static void intentRateApp(Activity activity) {
        intentGooglePlay(activity, activity.getPackageName());
    }

    /**
     * Shares plain text through a chooser.
     */
    public static void intentShare(Context context, String text, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Shares a file through a chooser, with read permission on its URI. The type comes from the
     * ContentResolver, or is any type when it is unknown.
     */
    public static void intentShare(Context context, Uri uri, String chooserTitle) {
        String type = context.getContentResolver().getType(uri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    public static void intentShowOnBrowser(Context context, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    public static void intentMailTo(Context context, String email, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Views the URI as the given type with read permission, through a chooser when asked. Throws
     * ActivityNotFoundException when nothing can open it.
     */
    public static void openWithActivity(Context context, Uri uri, String type, boolean chooser, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (chooser) {
            start(context, Intent.createChooser(intent, title));
        } else {
            start(context, intent);
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
