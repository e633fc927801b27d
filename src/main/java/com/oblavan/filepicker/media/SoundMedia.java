/*
 * Lower-case extensions, without the dot, listed for sound files.
 */
package com.oblavan.filepicker.media;

public class SoundMedia extends MediaFormat {
    public static final String[] FILE_EXTENSIONS = new String[]{"mp3", "wav", "m4a", "aac", "ogg", "oga", "opus", "flac", "wma", "amr", "aiff", "mka"};
}
