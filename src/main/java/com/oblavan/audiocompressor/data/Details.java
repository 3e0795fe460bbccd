package com.oblavan.audiocompressor.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chosen files with their total size and duration, and the compression settings. The four
 * settings are indexes into the matching Parameter arrays, not raw values.
 */
public class Details implements Parcelable {

    private AudioFile[] audioFiles;
    private long totalSize;
    private long totalDuration;
    private int bitRate;
    private int sampleRate;
    private int channels;
    private int profile;

    public Details() {
    }

    protected Details(Parcel in) {
        audioFiles = in.createTypedArray(AudioFile.CREATOR);
        totalSize = in.readLong();
        totalDuration = in.readLong();
        bitRate = in.readInt();
        sampleRate = in.readInt();
        channels = in.readInt();
        profile = in.readInt();
    }

    public static final Creator<Details> CREATOR = new Creator<Details>() {
        @Override
        public Details createFromParcel(Parcel in) {
            return new Details(in);
        }

        @Override
        public Details[] newArray(int size) {
            return new Details[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(audioFiles, flags);
        dest.writeLong(totalSize);
        dest.writeLong(totalDuration);
        dest.writeInt(bitRate);
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeInt(profile);
    }

    public void setFileDetails(AudioFile[] audioFiles, long totalSize, long totalDuration) {
        this.audioFiles = audioFiles;
        this.totalSize = totalSize;
        this.totalDuration = totalDuration;
    }

    public void setCompressionDetails(int bitRate, int sampleRate, int channels, int profile) {
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.profile = profile;
    }

    public AudioFile[] getAudioFiles() {
        return audioFiles;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getProfile() {
        return profile;
    }
}
