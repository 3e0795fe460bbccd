package com.oblavan.filehelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * Opens the system folder (tree) chooser, keeps read and write access to the chosen folder across
 * restarts and hands it to a DirectoryChooserCallback. A file: URI has no permission to keep.
 * registerChooserLauncher must run while the fragment is created (before it is started).
 */
public class DirectoryHelper {

    private static final int ACCESS_FLAGS =
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    private final DirectoryChooserCallback callback;
    private ActivityResultLauncher<Intent> launcher;

    public DirectoryHelper(DirectoryChooserCallback callback) {
        this.callback = callback;
    }

    public void registerChooserLauncher(final Fragment fragment) {
        launcher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
                            callback.onCancel();
                            return;
                        }

                        Uri uri = data.getData();
                        try {
                            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                                fragment.requireContext().getContentResolver()
                                        .takePersistableUriPermission(uri, ACCESS_FLAGS);
                            }
                        } catch (Exception e) {
                            callback.onError(e);
                            return;
                        }
                        callback.onResult(uri);
                    }
                });
    }

    /**
     * A device without a folder chooser is reported through onError.
     */
    public void openChooser() {
        try {
            launcher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
        } catch (ActivityNotFoundException e) {
            callback.onError(e);
        }
    }

    /**
     * Gives back the access kept for this folder; nothing happens when none is held.
     */
    public static void forget(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try {
                context.getContentResolver().releasePersistableUriPermission(uri, ACCESS_FLAGS);
            } catch (SecurityException e) {
                // no permission was held for this uri
            }
        }
    }

    public interface DirectoryChooserCallback {
        void onResult(Uri uri);
        void onError(Exception e);
        void onCancel();
    }
}
