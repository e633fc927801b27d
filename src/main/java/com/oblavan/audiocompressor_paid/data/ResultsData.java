/*
 * Records the outcome of a compression batch: counts of successful and failed files, a compressed
 * size and the paths of the produced files. MainActivity saves it under its saved-state key so it
 * survives recreation, and sets it to null whenever its compression page opens.
 */
package com.oblavan.audiocompressor_paid.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultsData implements Parcelable {
    private int success;
    private int error;
    private long compressedSize;
    /**
     * The constructor, getter and setter all pass this array by reference, so a caller that
     * changes the array also changes what this object holds.
     */
    private String[] outFiles;

    public ResultsData(int success, int error, long compressedSize, String[] outFiles) {
        this.success = success;
        this.error = error;
        this.compressedSize = compressedSize;
        this.outFiles = outFiles;
    }

    protected ResultsData(Parcel in) {
        success = in.readInt();
        error = in.readInt();
        compressedSize = in.readLong();
        // Pairs with writeStringArray in writeToParcel; an array written as null comes back as
        // null.
        outFiles = in.createStringArray();
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public String[] getOutFiles() {
        return outFiles;
    }

    public void setOutFiles(String[] outFiles) {
        this.outFiles = outFiles;
    }

    public static final Creator<ResultsData> CREATOR = new Creator<ResultsData>() {
        @Override
        public ResultsData createFromParcel(Parcel in) {
            return new ResultsData(in);
        }

        @Override
        public ResultsData[] newArray(int size) {
            return new ResultsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(success);
        parcel.writeInt(error);
        parcel.writeLong(compressedSize);
        parcel.writeStringArray(outFiles);
    }
}
