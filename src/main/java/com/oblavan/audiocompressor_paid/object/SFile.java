/*
 * Pairs an audio file path with a processing status, so a list of files can be sorted by name and
 * kept in a Bundle. The path is stored as an absolute string, and getFile builds a new File from
 * it on each call.
 */
package com.oblavan.audiocompressor_paid.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class SFile implements Comparable<SFile>, Parcelable {
    /**
     * Per-file status codes stored in status. They are non-final statics, so they act as shared
     * variables, not constants.
     */
    public static int ERROR = -1;
    public static int READY = 0;
    public static int STARTED = 2;
    public static int SUCCESSFUL = 3;
    private String file;
    private int status;

    /**
     * Stores getAbsolutePath(), so a relative File is resolved when the object is built.
     */
    public SFile(File file, int status) {
        this.file = file.getAbsolutePath();
        this.status = status;
    }

    protected SFile(Parcel in) {
        file = in.readString();
        status = in.readInt();
    }

    public static final Creator<SFile> CREATOR = new Creator<SFile>() {
        @Override
        public SFile createFromParcel(Parcel in) {
            return new SFile(in);
        }

        @Override
        public SFile[] newArray(int size) {
            return new SFile[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public File getFile() {
        return new File(file);
    }

    public void setFile(File file) {
        this.file = file.getAbsolutePath();
    }

    @Override
    public int compareTo(SFile sFile) {
        // Compares only the last path component, lower-cased, so a/Song.m4a and b/song.m4a compare
        // as equal. Sorting therefore ignores folders and case.
        File f1 = new File(file);
        File f2 = sFile.getFile();
        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(file);
        parcel.writeInt(status);
    }
}
