package com.oblavan.filehelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

/**
 * Opens the system document chooser and hands the picked URIs to a FileChooserCallback.
 * registerChooserLauncher must run while the fragment is created (before it is started).
 */
public class FileHelper {

    private final FileChooserCallback callback;
    private ActivityResultLauncher<Intent> launcher;

    public FileHelper(FileChooserCallback callback) {
        this.callback = callback;
    }

    public void registerChooserLauncher(Fragment fragment) {
        launcher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                            return;
                        }

                        Uri[] uris;
                        try {
                            // Several picks come in the clip data, a single one in getData.
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                uris = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < uris.length; i++) {
                                    uris[i] = clipData.getItemAt(i).getUri();
                                }
                            } else if (data.getData() != null) {
                                uris = new Uri[]{data.getData()};
                            } else {
                                uris = new Uri[0];
                            }
                        } catch (Exception e) {
                            callback.onError(e);
                            return;
                        }

                        if (uris.length == 0) {
                            callback.onCancel();
                        } else {
                            callback.onResult(uris);
                        }
                    }
                });
    }

    /**
     * Lets the user pick openable documents of the given MIME types (one or several). A device
     * without a chooser is reported through onError.
     */
    public void openChooser(boolean multiple, String[] mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            launcher.launch(intent);
        } catch (ActivityNotFoundException e) {
            callback.onError(e);
        }
    }

    public interface FileChooserCallback {
        void onResult(Uri[] uris);
        void onError(Exception e);
        void onCancel();
    }
}
