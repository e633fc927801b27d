/*
 * Lower-case extensions, without the dot, listed for video files.
 */
package com.oblavan.filepicker.media;

public class VideoMedia extends MediaFormat {
    public static final String[] FILE_EXTENSIONS = new String[]{"mp4", "m4v", "mkv", "webm", "avi", "3gp", "mov", "flv", "wmv", "mpg", "mpeg", "ts"};
}
