/*
 * Holds the AAC encoding choices and turns them into ffmpeg command-line arguments for libfdk_aac.
 * Setters return this so options can be chained, and a value of 0 for bit rate, sample rate or
 * channels leaves that setting to ffmpeg's default. Parcelling writes and reads the four ints in
 * one fixed order.
 */
package com.oblavan.audiocompressor.encode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EncodeOptions implements Parcelable {

    /**
     * In kbit/s, since getParams appends "k". For example, 128 becomes "-b:a 128k".
     */
    private int bitRate;
    private int sampleRate;
    private int channels;
    private int profile;

    /**
     * The numbers match Parameter.PROFILE_VALUES, so a profile chosen from that table maps
     * straight onto these.
     */
    public static final int PROFILE_AAC_LC = 0;
    public static final int PROFILE_AAC_HE = 1;
    public static final int PROFILE_AAC_HE_V2 = 2;

    /**
     * All four fields start at 0. getParams then adds no bit-rate, sample-rate, channel or profile
     * flags.
     */
    public EncodeOptions(){

    }

    /**
     * The reads must follow the order of writeToParcel: bit rate, sample rate, channels, profile.
     */
    protected EncodeOptions(Parcel in) {
        bitRate = in.readInt();
        sampleRate = in.readInt();
        channels = in.readInt();
        profile = in.readInt();
    }

    public static final Creator<EncodeOptions> CREATOR = new Creator<EncodeOptions>() {
        @Override
        public EncodeOptions createFromParcel(Parcel in) {
            return new EncodeOptions(in);
        }

        @Override
        public EncodeOptions[] newArray(int size) {
            return new EncodeOptions[size];
        }
    };

    /**
     * Get ffmpeg parameters for current options
     * @return string array with parameters
     */
    public String[] getParams(){
        // For example, bit rate 128, sample rate 44100, 2 channels and profile HE give -vn -c:a
        // libfdk_aac -b:a 128k -ar 44100 -ac 2 -profile:a aac_he -vf scale=400:-2 -hide_banner.
        List<String> params = new ArrayList<>();
        params.add("-vn"); // to ignore albumart video stream
        params.add("-c:a");
        params.add("libfdk_aac");
        if(bitRate > 0) { // to use default bit rate if 0
            params.add("-b:a");
            params.add(bitRate + "k");
        }
        if(sampleRate > 0) { // to use default sample rate if 0
            params.add("-ar");
            params.add(sampleRate + "");
        }
        if(channels > 0) { // to use default channels number if 0
            params.add("-ac");
            params.add(channels + "");
        }
        // Any profile other than 1 or 2, including 0 for LC, adds no profile flag and leaves the
        // encoder's default profile.
        if(profile == PROFILE_AAC_HE){
            params.add("-profile:a");
            params.add("aac_he");
        }else if(profile == PROFILE_AAC_HE_V2){
            params.add("-profile:a");
            params.add("aac_he_v2");
        }
        params.add("-vf");
        params.add("scale=400:-2");
        params.add("-hide_banner");

        // Passing an empty array lets toArray create a String[] of exactly the list's size.
        return params.toArray(new String[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bitRate);
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeInt(profile);
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getProfile() {
        return profile;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public EncodeOptions setBitRate(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public EncodeOptions setChannels(int channels) {
        this.channels = channels;
        return this;
    }

    public EncodeOptions setProfile(int profile) {
        this.profile = profile;
        return this;
    }

    public EncodeOptions setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }
}
