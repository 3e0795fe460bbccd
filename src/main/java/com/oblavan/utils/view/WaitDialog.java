package com.oblavan.utils.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

import com.oblavan.utils.R;

/**
 * A spinner over a transparent window, like LayerDialog. It is not cancelable unless the caller
 * makes it so; a colour set before show() is applied when the dialog is created.
 */
public class WaitDialog extends AppCompatDialog {
    private Integer color;

    public WaitDialog(Activity context) {
        super(context);
        // Set here rather than in onCreate, so a caller's setCancelable before show() holds.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_dialog_layout);
        getWindow().setDimAmount(0f);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (color != null) {
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * Tints the spinner; called before show().
     */
    public void setColor(int color) {
        this.color = color;
    }
}
