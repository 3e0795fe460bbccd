package com.oblavan.filehelper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One file or folder by URI: a file: URI goes through java.io.File, a content: URI through
 * DocumentFile (a tree URI for folders and their documents, a single document otherwise) and the
 * ContentResolver.
 * getName and length throw FileNotFoundException when the file cannot be read: a file: file that
 * is missing or unreadable, or a content: document whose row the resolver does not return.
 */
public class FileWrapper {

    private final Context context;
    private Uri uri;
    // Exactly one of these is set: file for the file: scheme, document otherwise.
    private File file;
    private DocumentFile document;

    public FileWrapper(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else if (DocumentsContract.isTreeUri(uri)) {
            document = DocumentFile.fromTreeUri(context, uri);
        } else {
            document = DocumentFile.fromSingleUri(context, uri);
        }
    }

    public FileWrapper(Context context, String uri) {
        this(context, Uri.parse(uri));
    }

    public boolean isFileScheme() {
        return file != null;
    }

    /**
     * The java.io.File of a file: URI, null for content: URIs.
     */
    public File getFile() {
        return file;
    }

    /**
     * For a tree URI this is the document URI DocumentFile built from it, and it follows a rename.
     */
    public Uri getUri() {
        return file != null ? uri : document.getUri();
    }

    public String getName() throws FileNotFoundException {
        if (file != null) {
            checkReadable();
            return file.getName();
        }
        return query(OpenableColumns.DISPLAY_NAME);
    }

    public long length() throws FileNotFoundException {
        if (file != null) {
            checkReadable();
            return file.length();
        }
        // A provider that does not know the size leaves the column null: that counts as 0.
        String size = query(OpenableColumns.SIZE);
        return size != null ? Long.parseLong(size) : 0;
    }

    /**
     * The MIME type, or null when unknown: from the extension for file:, from the resolver for
     * content:.
     */
    public String getType() {
        if (file != null) {
            return MimeTypeUtil.fromName(file.getName());
        }
        return context.getContentResolver().getType(getUri());
    }

    public boolean canRead() {
        return file != null ? file.canRead() : document.canRead();
    }

    public boolean canWrite() {
        return file != null ? file.canWrite() : document.canWrite();
    }

    /**
     * Creates a file with this name in this folder. For file: an existing file of that name is
     * reused (ffmpeg runs with -y and overwrites it); a tree's provider picks its own name then.
     */
    public FileWrapper createFile(String name) throws IOException {
        if (file != null) {
            File created = new File(file, name);
            created.createNewFile();
            return new FileWrapper(context, Uri.fromFile(created));
        }
        String type = MimeTypeUtil.fromName(name);
        DocumentFile created = document.createFile(type != null ? type : "application/octet-stream", name);
        if (created == null) throw new IOException("Could not create " + name + " in " + getUri());
        return new FileWrapper(context, created.getUri());
    }

    public boolean delete() {
        return file != null ? file.delete() : document.delete();
    }

    /**
     * Renames within the same folder; on success this wrapper points at the renamed file. For
     * file: an existing file of the new name is not overwritten.
     */
    public boolean rename(String newName) {
        if (file != null) {
            File renamed = new File(file.getParentFile(), newName);
            if (renamed.exists() || !file.renameTo(renamed)) return false;
            file = renamed;
            uri = Uri.fromFile(renamed);
            return true;
        }
        return document.renameTo(newName);
    }

    private void checkReadable() throws FileNotFoundException {
        if (!file.canRead()) throw new FileNotFoundException("Cannot read " + file.getPath());
    }

    /**
     * One column of this document's row, null when the column is null; no row throws.
     */
    private String query(String column) throws FileNotFoundException {
        Cursor cursor = context.getContentResolver().query(getUri(), new String[]{column}, null, null, null);
        if (cursor == null) throw new FileNotFoundException("Cannot read " + getUri());
        try {
            if (!cursor.moveToFirst()) throw new FileNotFoundException("Cannot read " + getUri());
            return cursor.isNull(0) ? null : cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
