package com.oblavan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission checks and requests. The requests go through the fragment, so its
 * onRequestPermissionsResult receives the answer.
 */
public class AppUtils {

    /**
     * Android 13+: whether READ_MEDIA_AUDIO is granted.
     */
    public static boolean hasReadMediaAudioPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Android 13+: asks for READ_MEDIA_AUDIO and POST_NOTIFICATIONS together.
     */
    public static void requestReadMediaAudioPermissionsAndNotifications(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS
        }, requestCode);
    }

    /**
     * Whether both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are granted.
     */
    public static boolean hasRWPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestRWPermissions(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, requestCode);
    }
}
