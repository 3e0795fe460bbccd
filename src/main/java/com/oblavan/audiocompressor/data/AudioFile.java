/*
 * Parcelable description of one input audio file: its name, URI string, type, extension, duration
 * and size, plus a flag marking placeholder entries. writeToParcel and the Parcel constructor
 * handle the fields in the same fixed order, so both must change together. EncodeMultiple reads
 * only the URI and gets the name and length again from the file itself.
 */
package com.oblavan.audiocompressor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioFile implements Parcelable {

    private String filename;
    private String uri;
    private String type;
    private String ext;
    private long duration;
    private long size;
    /**
     * This is false for the full constructor and true only for the no-argument placeholder
     * constructor, unless setDummy changes it.
     */
    private boolean dummy;

    public AudioFile(String filename, String uri, String type, String ext, long duration, long size) {
        this.filename = filename;
        this.uri = uri;
        this.type = type;
        this.ext = ext;
        this.duration = duration;
        this.size = size;
    }

    /**
     * Constructor without parameters will return dummy object, which can be used when need to fill
     * list with placeholder objects
     */
    public AudioFile(){
        // Every other field stays null or 0 here, so callers should check isDummy before using a
        // placeholder's data.
        dummy = true;
    }

    /**
     * The reads must follow the exact order of writeToParcel. Swapping two reads of the same type
     * would silently mix up values instead of failing.
     */
    protected AudioFile(Parcel in) {
        filename = in.readString();
        uri = in.readString();
        type = in.readString();
        ext = in.readString();
        duration = in.readLong();
        size = in.readLong();
        dummy = in.readByte() != 0;
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(uri);
        dest.writeString(type);
        dest.writeString(ext);
        dest.writeLong(duration);
        dest.writeLong(size);
        // The boolean travels as a byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (dummy ? 1 : 0));
    }

    public long getDuration() {
        return duration;
    }

    public String getExt() {
        return ext;
    }

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
