/*
 * Base for encoding choices that travel as Parcelables and produce EncodeOptions.
 */
package com.oblavan.audiocompressor_paid.compress;

import android.os.Parcelable;

import com.oblavan.mobile_fdkaac.EncodeOptions;

public abstract class CompressFormat implements Parcelable {

    public abstract EncodeOptions getEncodeOptions();
}
