package com.oblavan.audiocompressor.misc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.audiocompressor.R;

/**
 * Holds the views of item_audio: the "choose files" tile (layDummy, tapped through
 * layChooseFiles) and the file row (layFile) with its texts.
 */
public class AudioFileViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout dummyView;
    private LinearLayout fileView;
    private LinearLayout layChooseFiles;
    private TextView txtFilename;
    private TextView txtExt;
    private TextView txtFormat;
    private TextView txtSize;
    private TextView txtDuration;

    public AudioFileViewHolder(View itemView) {
        super(itemView);

        dummyView = itemView.findViewById(R.id.layDummy);
        fileView = itemView.findViewById(R.id.layFile);
        layChooseFiles = itemView.findViewById(R.id.layChooseFiles);
        txtFilename = itemView.findViewById(R.id.txtFilename);
        txtExt = itemView.findViewById(R.id.txtExt);
        txtFormat = itemView.findViewById(R.id.txtFormat);
        txtSize = itemView.findViewById(R.id.txtSize);
        txtDuration = itemView.findViewById(R.id.txtDuration);
    }

    public LinearLayout getDummyView() {
        return dummyView;
    }

    public LinearLayout getFileView() {
        return fileView;
    }

    public LinearLayout getLayChooseFiles() {
        return layChooseFiles;
    }

    public TextView getTxtFilename() {
        return txtFilename;
    }

    public TextView getTxtExt() {
        return txtExt;
    }

    public TextView getTxtFormat() {
        return txtFormat;
    }

    public TextView getTxtSize() {
        return txtSize;
    }

    public TextView getTxtDuration() {
        return txtDuration;
    }
}
