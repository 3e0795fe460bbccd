package com.oblavan.audiocompressor.misc;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A help dialog: title, message and an OK button that closes it.
 */
public class InfoDialog {

    public void show(Activity activity, String message, String title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
