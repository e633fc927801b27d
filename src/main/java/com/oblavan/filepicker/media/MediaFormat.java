/*
 * Maps a file extension to a media kind by exact, case-sensitive match against the image, then
 * sound, then video extension lists; an empty or unknown extension gives OtherFiles.
 */
package com.oblavan.filepicker.media;

public class MediaFormat {

    public static MediaFormat findMediaFormat(String ext) {
        if (ext.length() <= 0) return new OtherFiles();
        for (String et : ImageMedia.FILE_EXTENSIONS) {
            if (et.equals(ext)) return new ImageMedia();
        }
        for (String et : SoundMedia.FILE_EXTENSIONS) {
            if (et.equals(ext)) return new SoundMedia();
        }
        for (String et : VideoMedia.FILE_EXTENSIONS) {
            if (et.equals(ext)) return new VideoMedia();
        }
        return new OtherFiles();
    }
}
