/*
 * Holds an explicit bit rate, sample rate, channel count and profile for an M4A encode. It hands
 * them unchanged to EncodeOptions, and lets the choice travel between Android components as a
 * Parcelable.
 */
package com.oblavan.audiocompressor_paid.compress;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblavan.mobile_fdkaac.EncodeOptions;

public class AdvancedM4A extends CompressFormat implements Parcelable {

    private int bitRate;
    private int sampleRate;
    private int channels;
    private String profile;

    public AdvancedM4A(int bitRate, int sampleRate, int channels, String profile) {
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.profile = profile;
    }

    @Override
    public EncodeOptions getEncodeOptions() {
        // The profile string is passed straight through, and nothing here checks any of the four
        // values.
        return new EncodeOptions()
                .setBitRate(bitRate)
                .setSampleRate(sampleRate)
                .setChannels(channels)
                .setProfile(profile);
    }

    public static final Parcelable.Creator<AdvancedM4A> CREATOR = new Parcelable.Creator<AdvancedM4A>() {
        @Override
        public AdvancedM4A createFromParcel(Parcel parcel) {
            return new AdvancedM4A(parcel);
        }

        @Override
        public AdvancedM4A[] newArray(int size) {
            return new AdvancedM4A[size];
        }
    };

    /**
     * Reads the four values in the order writeToParcel writes them: bit rate, sample rate,
     * channels, then profile. Changing one method's order without the other would swap fields on
     * the receiving side.
     */
    protected AdvancedM4A(Parcel parcel) {
        this.bitRate = parcel.readInt();
        this.sampleRate = parcel.readInt();
        this.channels = parcel.readInt();
        this.profile = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(bitRate);
        parcel.writeInt(sampleRate);
        parcel.writeInt(channels);
        parcel.writeString(profile);
    }
}
