/*
 * Parcelable summary of a finished batch: how many files succeeded and failed, the total input and
 * output bytes, and a compression ratio. The first four match the totals that EncodeMultiple
 * passes to onComplete. There are no setters, so values are fixed once it is built or unparcelled.
 */
package com.oblavan.audiocompressor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Results implements Parcelable {

    private int success;
    private int error;
    private long processedLength;
    private long compressedLength;
    /**
     * This is stored exactly as the caller passes it. Nothing here derives it from processedLength
     * and compressedLength.
     */
    private double compressionRatio;

    public Results(int success, int error, long processedLength, long compressedLength, double compressionRatio) {
        this.success = success;
        this.error = error;
        this.processedLength = processedLength;
        this.compressedLength = compressedLength;
        this.compressionRatio = compressionRatio;
    }

    /**
     * The reads must follow the order of writeToParcel: two ints, two longs, then the double.
     */
    protected Results(Parcel in) {
        success = in.readInt();
        error = in.readInt();
        processedLength = in.readLong();
        compressedLength = in.readLong();
        compressionRatio = in.readDouble();
    }

    public static final Creator<Results> CREATOR = new Creator<Results>() {
        @Override
        public Results createFromParcel(Parcel in) {
            return new Results(in);
        }

        @Override
        public Results[] newArray(int size) {
            return new Results[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(success);
        dest.writeInt(error);
        dest.writeLong(processedLength);
        dest.writeLong(compressedLength);
        dest.writeDouble(compressionRatio);
    }

    public long getCompressedLength() {
        return compressedLength;
    }

    public double getCompressionRatio() {
        return compressionRatio;
    }

    public int getError() {
        return error;
    }

    public long getProcessedLength() {
        return processedLength;
    }

    public int getSuccess() {
        return success;
    }
}
