/*
 * Shows a bare dialog over an Activity with no title, no dimming and a transparent background,
 * holding layer_dialog_layout; back presses and outside touches cannot dismiss it.
 */
package com.oblavan.utils.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.oblavan.utils.R;

public class LayerDialog extends AppCompatDialog {

    public LayerDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_dialog_layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0f);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
