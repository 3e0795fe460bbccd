/*
 * Keeps the user's chosen output folder as a URI string in the default shared preferences and
 * checks that the folder is usable. setDirUri replaces the stored folder only when it differs, and
 * it first releases the old one through DirectoryHelper.forget. check() wraps the URI in a
 * FileWrapper and requires read access, write access and a readable name.
 */
package com.oblavan.audiocompressor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.oblavan.audiocompressor.constants.PreferenceKey;
import com.oblavan.filehelper.DirectoryHelper;
import com.oblavan.filehelper.FileWrapper;

public class OutputDirectory {

    private Context context;
    private final SharedPreferences preferences;

    public OutputDirectory(Context context){
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Uri getDirUri(){
        Uri dirUri;
        try {
            // Any exception from reading or parsing the stored string makes this return null, so
            // callers treat "no folder" and "bad value" the same.
            dirUri = Uri.parse(preferences.getString(PreferenceKey.LAST_OUTPUT_DIR, null));
        }catch (Exception e){
            dirUri = null;
        }
        return dirUri;
    }

    public void setDirUri(Uri uri){
        // Setting the same URI again does nothing, so the current folder is not forgotten and then
        // stored again.
        if(!uri.equals(getDirUri())){
            clear();
            preferences.edit().putString(PreferenceKey.LAST_OUTPUT_DIR, uri.toString()).commit();
        }
    }

    public boolean check(){
        boolean result = false;

        if(getDirUri() != null) {
            FileWrapper dir = new FileWrapper(context, getDirUri());
            boolean haveName;
            try {
                // getName may throw for a folder that is gone or has no access. That counts as
                // having no name, so check() returns false.
                haveName = dir.getName() != null;
            }catch (Exception e){
                haveName = false;
            }
            result = dir.canWrite() && dir.canRead() && haveName;
        }

        return result;
    }

    public FileWrapper getFileWrapper(Context context){
        return new FileWrapper(context, getDirUri());
    }

    public void clear(){
        Uri uri = getDirUri();
        if(uri != null) {
            DirectoryHelper.forget(context, uri);
            // Storing null under the key removes it, so getDirUri then returns null. commit()
            // writes synchronously, so a following read already sees the change.
            preferences.edit().putString(PreferenceKey.LAST_OUTPUT_DIR, null).commit();
        }
    }

}
