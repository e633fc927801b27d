/*
 * Holds the state of the file being processed: its name, index, size and a progress value. It is a
 * Parcelable so it can be passed between components. Its four fields are written by writeToParcel
 * and read back by the Parcel constructor in the same order.
 */
package com.oblavan.audiocompressor_paid.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressData implements Parcelable {

    private String currentFilename;
    /**
     * These zero initialisers are always overwritten, because both constructors assign every
     * field.
     */
    private int currentIndex = 0;
    private long currentSize = 0;
    private int currentProgress = 0;

    public String getCurrentFilename() {
        return currentFilename;
    }

    public void setCurrentFilename(String currentFilename) {
        this.currentFilename = currentFilename;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public ProgressData(String currentFilename, int currentIndex, long currentSize, int currentProgress) {
        this.currentFilename = currentFilename;
        this.currentIndex = currentIndex;
        this.currentSize = currentSize;
        this.currentProgress = currentProgress;
    }

    /**
     * Reads string, int, long, int, in the order writeToParcel writes them. A filename written as
     * null is read back as null.
     */
    protected ProgressData(Parcel in) {
        currentFilename = in.readString();
        currentIndex = in.readInt();
        currentSize = in.readLong();
        currentProgress = in.readInt();
    }

    public static final Creator<ProgressData> CREATOR = new Creator<ProgressData>() {
        @Override
        public ProgressData createFromParcel(Parcel in) {
            return new ProgressData(in);
        }

        @Override
        public ProgressData[] newArray(int size) {
            return new ProgressData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to this class must be written here and read in the Parcel constructor at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(currentFilename);
        parcel.writeInt(currentIndex);
        parcel.writeLong(currentSize);
        parcel.writeInt(currentProgress);
    }
}
