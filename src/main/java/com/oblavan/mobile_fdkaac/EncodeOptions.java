/*
 * Holds AAC encoding settings, passes them between components as a Parcelable, and turns them into
 * the FFmpeg argument list that Encoder places between the input and output paths. Setters return
 * this so calls can be chained; numbers left at 0 are omitted from the arguments.
 */
package com.oblavan.mobile_fdkaac;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EncodeOptions implements Parcelable {

    public static final String PROFILE_LC_AAC = "aac_lc";
    public static final String PROFILE_HE_AAC = "aac_he";
    public static final String PROFILE_HE_AAC_V2 = "aac_he_v2";

    private int bitRate;
    private int sampleRate;
    /**
     * Only PROFILE_HE_AAC and PROFILE_HE_AAC_V2 add a profile argument; null, aac_lc or any other
     * string adds none.
     */
    private String profile;
    private int channels;

    public EncodeOptions() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    public EncodeOptions(Parcel in) {
        this.bitRate = in.readInt();
        this.sampleRate = in.readInt();
        this.profile = in.readString();
        this.channels = in.readInt();
    }

    public int getBitRate() {
        return bitRate;
    }

    public EncodeOptions setBitRate(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public EncodeOptions setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public String getProfile() {
        return profile;
    }

    public EncodeOptions setProfile(String profile) {
        this.profile = profile;
        return this;
    }

    public int getChannels() {
        return channels;
    }

    public EncodeOptions setChannels(int channels) {
        this.channels = channels;
        return this;
    }

    /**
     * For example, profile aac_he, bit rate 64, sample rate 0 and channels 2 give -vn -c:a
     * libfdk_aac -profile:a aac_he -b:a 64k -ac 2 -vf scale=400:-2 -hide_banner.
     */
    public String[] getParams() {
        List<String> params = new ArrayList<>();
        params.add("-vn");
        params.add("-c:a");
        params.add("libfdk_aac");
        if(profile != null && !profile.equals(PROFILE_LC_AAC)) {
            if (profile.equals(PROFILE_HE_AAC)) {
                params.add("-profile:a");
                params.add(PROFILE_HE_AAC);
            } else if (profile.equals(PROFILE_HE_AAC_V2)) {
                params.add("-profile:a");
                params.add(PROFILE_HE_AAC_V2);
            }

        }
        // The bit rate is taken in kilobits per second, so 128 becomes 128k; zero or negative adds
        // no bit rate argument.
        if(bitRate > 0) {
            params.add("-b:a");
            params.add(bitRate + "k");
        }
        if(sampleRate > 0) {
            params.add("-ar");
            params.add(sampleRate + "");
        }
        if(channels > 0) {
            params.add("-ac");
            params.add(channels + "");
        }
        params.add("-vf");
        params.add("scale=400:-2");
        params.add("-hide_banner");
        return params.toArray(new String[0]);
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bitRate);
        dest.writeInt(sampleRate);
        dest.writeString(profile);
        dest.writeInt(channels);
    }
}
