/*
 * Carries summary figures for a compression batch as a Parcelable: a file count, combined file
 * size and duration, an output directory and an output size. Both constructors fill the same five
 * fields, and the Parcel constructor reads them back in the same order writeToParcel writes them.
 * MainActivity keeps an instance in its saved state and resets it to null when its compression
 * page opens.
 */
package com.oblavan.audiocompressor_paid.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailsData implements Parcelable {
    private int fileCount;
    private long totalFilesize;
    private long totalDuration;
    private String outDir;
    private long outSize;

    public DetailsData(int fileCount, long totalFilesize, long totalDuration, String outDir, long outSize) {
        this.fileCount = fileCount;
        this.totalFilesize = totalFilesize;
        this.totalDuration = totalDuration;
        this.outDir = outDir;
        this.outSize = outSize;
    }

    /**
     * Reads int, long, long, string, long, the same order writeToParcel uses. Changing the order
     * on one side only would shift every later value; for example, outDir would be read from bytes
     * written as a long.
     */
    protected DetailsData(Parcel in) {
        fileCount = in.readInt();
        totalFilesize = in.readLong();
        totalDuration = in.readLong();
        outDir = in.readString();
        outSize = in.readLong();
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getTotalFilesize() {
        return totalFilesize;
    }

    public void setTotalFilesize(long totalFilesize) {
        this.totalFilesize = totalFilesize;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getOutDir() {
        return outDir;
    }

    public void setOutDir(String outDir) {
        this.outDir = outDir;
    }

    public long getOutSize() {
        return outSize;
    }

    public void setOutSize(long outSize) {
        this.outSize = outSize;
    }

    /**
     * The platform finds this static field by the name CREATOR to rebuild instances from a Parcel,
     * one at a time or as arrays.
     */
    public static final Creator<DetailsData> CREATOR = new Creator<DetailsData>() {
        @Override
        public DetailsData createFromParcel(Parcel in) {
            return new DetailsData(in);
        }

        @Override
        public DetailsData[] newArray(int size) {
            return new DetailsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must stay in step with the Parcel constructor above.
        parcel.writeInt(fileCount);
        parcel.writeLong(totalFilesize);
        parcel.writeLong(totalDuration);
        parcel.writeString(outDir);
        parcel.writeLong(outSize);
    }
}
