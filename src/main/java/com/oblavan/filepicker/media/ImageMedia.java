/*
 * Lower-case extensions, without the dot, listed for image files.
 */
package com.oblavan.filepicker.media;

public class ImageMedia extends MediaFormat {
    public static final String[] FILE_EXTENSIONS = new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};
}
