/*
 * A dialog of actions on one file: open it in another app, share it, delete it or rename it,
 * through FileWrapper and IntentUtils. show(Uri) builds the FileWrapper first. show() then calls
 * init, which inflates the portrait or landscape layout and binds the buttons to that file. A
 * successful delete or rename is reported to the Callback, and each of the four buttons ends by
 * dismissing the dialog. recreate dismisses and shows again, so init picks the layout for the
 * current orientation.
 */
package com.oblavan.folderview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.oblavan.filehelper.FileWrapper;
import com.oblavan.filemanager.R;
import com.oblavan.utils.IntentUtils;
import com.oblavan.utils.ViewUtils;
import com.oblavan.utils.classes.Toasted;

public class FileViewDialog extends AppCompatDialog {
    /**
     * Set by show(Uri) and read by every button handler. Calling show() alone reuses the last
     * file.
     */
    private FileWrapper file;

    private Callback callback;

    private Button btnOpenFile;
    private Button btnShare;
    private Button btnDelete;
    private Button btnRename;

    public FileViewDialog(Activity activity, Callback callback) {
        super(activity);

        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs during the first super.show(), before init sets any content, and a window
        // feature must be requested before content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Runs on every show, inflating the layout again and rebinding the buttons. Portrait uses
     * file_view_dialog_v; every other orientation uses file_view_dialog_h.
     */
    private void init() {
        if(getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.file_view_dialog_v);
        } else {
            setContentView(R.layout.file_view_dialog_h);
        }

        btnOpenFile = findViewById(R.id.btnOpenFile);
        btnShare = findViewById(R.id.btnShare);
        btnDelete = findViewById(R.id.btnDelete);
        btnRename = findViewById(R.id.btnRename);

        btnOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown while opening is logged and shown as a toast. The
                    // dialog closes either way.
                    IntentUtils.openWithActivity(
                            getContext(),
                            file.getUri(),
                            file.getType(),
                            true,
                            getContext().getString(R.string.ds_open_file)
                    );
                } catch (Exception e) {
                    Log.e(FileViewDialog.class.getName(), Log.getStackTraceString(e));
                    Toasted.showText(getContext(), getContext().getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
                }

                dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.intentShare(
                        getContext(),
                        file.getUri(),
                        getContext().getString(R.string.ds_share)
                );

                dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs only when the delete succeeds, so the host reloads the list
                // only then. A failure shows a toast instead.
                boolean success = file.delete();

                if(success) {
                    callback.onDelete(file);
                } else {
                    Toasted.showText(getContext().getApplicationContext(), getContext().getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
                }

                dismiss();
            }
        });

        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-line text field without suggestions, for the new name.
                final EditText editText = new EditText(getContext());
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                AlertDialog dialog = builder
                        .setTitle(R.string.ds_rename)
                        .setMessage(R.string.ds_enter_new_file_name)
                        .setView(editText)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The input is trimmed, so a name made only of spaces counts as
                                // empty and is refused with a toast.
                                String newFileName = editText.getText().toString().trim();

                                if(newFileName.equals("")) {
                                    Toasted.showText(getContext().getApplicationContext(), getContext().getString(R.string.ds_invalid_name), Toast.LENGTH_SHORT);
                                } else {
                                    // This runs when the positive button is pressed. By then the
                                    // action dialog has been dismissed, but the file field still
                                    // holds the file.
                                    boolean success = file.rename(newFileName);

                                    if(success) {
                                        callback.onRename(file);
                                    } else {
                                        Toasted.showText(getContext().getApplicationContext(), getContext().getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .create();

                try {
                    // The field is prefilled with the current name. The left and right margins of
                    // 20 dp are set after show, once the EditText is inside the AlertDialog.
                    editText.setText(file.getName());
                    dialog.show();

                    int margin = ViewUtils.dpToPix(getContext(), 20);

                    ViewUtils.setMargins(editText, margin, 0, margin, 0);
                } catch (Exception e) {
                    Log.e(FileViewDialog.class.getName(), Log.getStackTraceString(e));
                    Toasted.showText(getContext().getApplicationContext(), getContext().getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
                }

                // The action dialog closes straight away. The rename prompt stays open as its own
                // dialog.
                dismiss();
            }
        });
    }

    /**
     * If building the FileWrapper fails, a toast tells so and the dialog is not shown.
     */
    public void show(Uri uri) {
        try {
            file = new FileWrapper(getContext(), uri);
        } catch (Exception e) {
            Log.e(FileViewDialog.class.getName(), Log.getStackTraceString(e));
            Toasted.showText(getContext().getApplicationContext(), getContext().getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
            return;
        }
        show();
    }

    @Override
    public void show() {
        // super.show() comes first so onCreate, and its window feature request, have run before
        // init sets the content.
        super.show();

        init();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Used on configuration change. dismiss followed by show re-runs init for the new orientation,
     * with the same file.
     */
    public void recreate() {
        dismiss();
        show();
    }

    /**
     * Each method is called only after its operation succeeds, with the FileWrapper that was
     * changed.
     */
    public interface Callback {
        void onDelete(FileWrapper file);
        void onRename(FileWrapper file);
    }
}
