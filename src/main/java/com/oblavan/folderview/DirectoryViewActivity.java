/*
 * Shows a directory's entries in a RecyclerView. The user can open subdirectories, go back up as
 * far as the starting root, and act on files through FileViewDialog. onCreate connects the adapter
 * callbacks to the shared files array, reads the Intent extras, builds root and lists it. Every
 * listing goes through browseProcess, which lists on a worker thread. Then, on the UI thread, it
 * replaces files, saves the scroll position of the directory being left in scrollMap, updates
 * currentFile and restores any position saved for the new directory. refresh and back each choose
 * between root and currentFile.
 */
package com.oblavan.folderview;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblavan.filehelper.FileInfo;
import com.oblavan.filehelper.FileWrapper;
import com.oblavan.filehelper.MimeTypeUtil;
import com.oblavan.filemanager.R;
import com.oblavan.utils.Utils;
import com.oblavan.utils.classes.Toasted;
import com.oblavan.utils.view.LayerDialog;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.HashMap;

public class DirectoryViewActivity extends AppCompatActivity {
    /**
     * The directory taken from the Intent. back finishes the activity when currentFile equals it,
     * so back does not go above it.
     */
    private FileInfo root;
    /**
     * The directory now shown. It is null until the first listing succeeds.
     */
    private FileInfo currentFile;
    /**
     * Maps a directory Uri string to the last fully visible row at the moment that directory was
     * left. An entry is removed as soon as it is used to restore the position.
     */
    private HashMap<String, Integer> scrollMap;

    private LinearLayoutManager recLayoutManager;
    private RecyclerView recFiles;
    private TextView txtRecHolder;
    private SwipeRefreshLayout swipeRefresh;

    private FileViewDialog fileViewDialog;
    private FileItemAdapter fileItemAdapter;
    /**
     * The rows the adapter reads. It starts as an empty array and is replaced only on the UI
     * thread.
     */
    private FileInfo[] files;
    private LayerDialog layerDialog;
    /**
     * Passed to every listFiles call, for the root and for subdirectories.
     */
    private boolean onlyFiles;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_dir_view_layout);

        recFiles = findViewById(R.id.recFiles);
        txtRecHolder = findViewById(R.id.txtRecHolder);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        fileItemAdapter = new FileItemAdapter(this);
        scrollMap = new HashMap<>();
        layerDialog = new LayerDialog(this);

        recFiles.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows in the cache, so scrolling back to them does not rebind
        // them.
        recFiles.setItemViewCacheSize(20);
        recFiles.setDrawingCacheEnabled(true);
        recFiles.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        files = new FileInfo[0];

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // A successful delete or rename reloads the shown directory, so the list reflects the
        // change.
        fileViewDialog = new FileViewDialog(this, new FileViewDialog.Callback() {
            @Override
            public void onDelete(FileWrapper file) {
                refresh();
            }

            @Override
            public void onRename(FileWrapper file) {
                refresh();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fileItemAdapter.setAdapterInterface(new FileItemAdapter.AdapterInterface() {
            @Override
            public int getItemCount() {
                // Returns 0 if files is null. It is assigned an empty array before this adapter is
                // set, though.
                return files != null ? files.length : 0;
            }

            @Override
            public void onBindViewHolder(FileItemAdapter.ViewHolder holder, int position) {
                final FileInfo file = files[position];

                holder.txtName.setText(file.getName());
                // Formats lastModified in the default locale's date and time style.
                String date = DateFormat.getDateTimeInstance().format(file.lastModified());
                holder.txtDate.setText(date);

                if (file.isFile()) {
                    holder.txtSize.setText(Utils.bytesToString(file.length(), false));

                    String mimeType = file.getType();
                    // A null MIME type becomes "", so the MimeTypeUtil checks below get a non-null
                    // string.
                    mimeType = mimeType != null ? mimeType : "";

                    // Checks run in this order: image, video, audio, text, application. The first
                    // match chooses the glyph, and a type none of them matches gets the generic
                    // file glyph.
                    if (MimeTypeUtil.isImage(mimeType)) {
                        holder.txtIcon.setText(R.string.ds_glyph_image);
                    } else if (MimeTypeUtil.isVideo(mimeType)) {
                        holder.txtIcon.setText(R.string.ds_glyph_video);
                    } else if (MimeTypeUtil.isAudio(mimeType)) {
                        holder.txtIcon.setText(R.string.ds_glyph_audio);
                    } else if (MimeTypeUtil.isText(mimeType)) {
                        holder.txtIcon.setText(R.string.ds_glyph_text);
                    } else if (MimeTypeUtil.isApplication(mimeType)) {
                        holder.txtIcon.setText(R.string.ds_glyph_application);
                    } else {
                        holder.txtIcon.setText(R.string.ds_glyph_file);
                    }

                    // Thumbnails are loaded only for images and videos. Other rows cancel a load
                    // still pending and clear the ImageView, so a recycled holder does not keep or
                    // later receive an earlier thumbnail.
                    if (MimeTypeUtil.isImage(mimeType) || MimeTypeUtil.isVideo(mimeType)) {
                        // thumbnail(0.01f) has Glide load a copy at 1% of full size, to show while
                        // the full image loads.
                        Glide.with(DirectoryViewActivity.this)
                                .load(file.getUri()).thumbnail(0.01f)
                                .into(holder.imgThumb);
                    } else {
                        Glide.with(DirectoryViewActivity.this).clear(holder.imgThumb);
                        holder.imgThumb.setImageDrawable(null);
                    }
                } else {
                    // Directory rows clear the thumbnail for the same reason as non-media files:
                    // the holder may be recycled from a media row.
                    Glide.with(DirectoryViewActivity.this).clear(holder.imgThumb);
                    holder.imgThumb.setImageDrawable(null);
                    holder.txtSize.setText(getString(R.string.ds_directory));
                    holder.txtIcon.setText(R.string.ds_glyph_folder);
                }

                // The listener is replaced on every bind, so a recycled row always acts on the
                // file bound to it now. Files open the action dialog by Uri, and directories are
                // listed in this same activity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (file.isFile()) {
                            fileViewDialog.show(file.getUri());
                        } else {
                            browse(file);
                        }
                    }
                });
            }
        });
        // setOn installs a LinearLayoutManager, which is what the cast on the next line relies on.
        fileItemAdapter.setOn(recFiles, true);
        recLayoutManager = (LinearLayoutManager) recFiles.getLayoutManager();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        Intent i = getIntent();

        String title;
        // The title is applied only when the extra is present.
        if ((title = i.getStringExtra(DirectoryView.EXTRA_TITLE)) != null) setTitle(title);
        onlyFiles = i.getBooleanExtra(DirectoryView.EXTRA_ONLY_FILES, false);

        // If the Intent has no data, or FileInfo.from fails, root stays null.
        if (i.getData() != null) {
            Uri uri = i.getData();

            if (uri != null) {
                try {
                    root = FileInfo.from(getApplicationContext(), uri);
                } catch (FileInfo.FileInfoException e) {
                    Log.e(DirectoryViewActivity.class.getName(), Log.getStackTraceString(e));
                    Toasted.showText(getApplicationContext(), getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
                }
            }
        }

        // If root is null, root.getUri() throws; the catch below logs it and finishes the
        // activity. The same happens when the FileWrapper cannot be built. If the root exists but
        // cannot be read, nothing is listed.
        try {
            FileWrapper fileWrapper = new FileWrapper(
                    getApplicationContext(),
                    root.getUri()
            );

            if (fileWrapper.canRead()) {
                browseRoot();
            }
        } catch (Exception e) {
            Log.e(DirectoryViewActivity.class.getName(), Log.getStackTraceString(e));
            finish();
        }
    }

    /**
     * Lists either root or the given file on a worker thread while the list is hidden under a
     * loading layer. On failure a toast tells so and the loading state is cleared.
     */
    private void browseProcess(final FileInfo file, final boolean browseRoot) {
        // The loading state is shown before the thread starts. Both result branches below clear
        // it.
        swipeRefresh.setRefreshing(true);
        layerDialog.show();
        recFiles.setVisibility(View.INVISIBLE);

        Thread thread = new Thread() {
            @Override
            public void run() {
                // A null result means failure: listFiles threw, or the target to list (root or
                // file) was null.
                FileInfo[] files = null;

                // When browseRoot is true, the file argument is ignored.
                if (browseRoot && root != null) {
                    try {
                        files = root.listFiles(getApplicationContext(), onlyFiles);
                    } catch (FileInfo.FileInfoException e) {
                        Log.e(DirectoryViewActivity.class.getName(), Log.getStackTraceString(e));
                    }
                } else if (!browseRoot && file != null) {
                    try {
                        files = file.listFiles(getApplicationContext(), onlyFiles);
                    } catch (FileInfo.FileInfoException e) {
                        Log.e(DirectoryViewActivity.class.getName(), Log.getStackTraceString(e));
                    }
                }

                if (files != null) {
                    // A final copy is needed so the UI-thread Runnable can capture the result.
                    final FileInfo[] listed = files;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list, the scroll map and currentFile change on the UI thread
                            // alone, together with the adapter's notification.
                            DirectoryViewActivity.this.files = listed;

                            // The position of the directory being left is saved before currentFile
                            // changes. Example: leaving a directory whose last fully visible row
                            // is 12 stores its Uri string with 12. A later return scrolls to row
                            // 12 and removes the entry. A refresh of the same directory saves the
                            // position and then restores it straight away.
                            if (currentFile != null) {
                                scrollMap.put(
                                        currentFile.getUri().toString(),
                                        getCurrentScroll()
                                );
                            }
                            if (browseRoot) {
                                currentFile = root;
                            } else {
                                currentFile = file;
                            }

                            // Called only after files has been replaced, so the adapter's count
                            // matches the new array.
                            fileItemAdapter.notifyDataSetChanged();

                            if(DirectoryViewActivity.this.files.length > 0) {
                                txtRecHolder.setVisibility(View.GONE);
                            } else {
                                txtRecHolder.setVisibility(View.VISIBLE);
                            }

                            // This step is deferred to a later message on the UI thread. The
                            // scroll is restored there, and only then is the list revealed and the
                            // loading state cleared.
                            recFiles.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a directory that was left earlier has a saved position.
                                    // A first visit keeps whatever scroll position the
                                    // RecyclerView has.
                                    Integer scroll = scrollMap.get(currentFile.getUri().toString());

                                    if(scroll != null) {
                                        scrollMap.remove(currentFile.getUri().toString());
                                        recLayoutManager.scrollToPosition(scroll);
                                    }

                                    recFiles.setVisibility(View.VISIBLE);
                                    layerDialog.dismiss();
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                        }
                    });
                } else {
                    // The earlier listing, if any, is shown again and the loading state cleared.
                    Toasted.showText(DirectoryViewActivity.this, getString(R.string.ds_an_error_occurred), Toast.LENGTH_SHORT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recFiles.setVisibility(View.VISIBLE);
                            layerDialog.dismiss();
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }

            }
        };
        thread.start();
    }

    private void refresh() {
        // Called from the delete and rename callbacks and from swipe-to-refresh, it reloads
        // whichever directory is shown, or the root while none has been listed.
        if (currentFile == null || currentFile.equals(root)) {
            browseRoot();
        } else {
            browse(currentFile);
        }
    }

    /**
     * On success, file becomes currentFile. On failure, currentFile and the shown rows stay as
     * they were.
     */
    private void browse(FileInfo file) {
        browseProcess(file, false);
    }

    private void browseRoot() {
        browseProcess(null, true);
    }

    /**
     * Leaves the activity at the root, or while nothing has been listed (currentFile is null until
     * the first listing succeeds), and otherwise goes to the parent.
     */
    private void back() {
        if (currentFile == null || currentFile.equals(root)) {
            finish();
        } else {
            // If getParent returns null, browseProcess has nothing to list: it shows the error
            // toast, and the current directory stays on screen.
            browse(currentFile.getParent());
        }
    }

    /**
     * super is not called, so system back finishes the activity only through back(), at the root
     * or before anything was listed.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onSupportNavigateUp() {
        back();
        // Navigation has already been handled by back().
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate shows the dialog again, so its init inflates the layout that matches the new
        // orientation.
        if (fileViewDialog.isShowing()) fileViewDialog.recreate();
    }

    private int getCurrentScroll() {
        // Returns RecyclerView.NO_POSITION (-1) when no row is fully visible.
        return recLayoutManager.findLastCompletelyVisibleItemPosition();
    }
}
