/*
 * Turns a single compression level into an HE-AAC bit rate, and travels as a Parcelable that holds
 * just that level.
 */
package com.oblavan.audiocompressor_paid.compress;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblavan.mobile_fdkaac.EncodeOptions;

public class SimpleM4A extends CompressFormat implements Parcelable {

    private int comValue;

    public SimpleM4A(int comValue) {
        this.comValue = comValue;
    }

    @Override
    public EncodeOptions getEncodeOptions() {
        // Each level lowers the bit rate by 16 from 128: level 0 gives 128 and level 3 gives 80.
        // No range check is made on the level.
        int bitRate = 128 - comValue * 16;

        return new EncodeOptions()
                .setBitRate(bitRate)
                .setProfile("aac_he");
    }

    public static final Parcelable.Creator<SimpleM4A> CREATOR = new Parcelable.Creator<SimpleM4A>() {
        @Override
        public SimpleM4A createFromParcel(Parcel parcel) {
            return new SimpleM4A(parcel);
        }

        @Override
        public SimpleM4A[] newArray(int size) {
            return new SimpleM4A[size];
        }
    };

    /**
     * Reads the single int that writeToParcel writes, so the level survives the trip between
     * components unchanged.
     */
    protected SimpleM4A(Parcel parcel) {
        this.comValue = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(comValue);
    }
}
